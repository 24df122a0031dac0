/*
 * Shows the signed-in user's friend list, which it fetches from a web service rather than from the
 * chat SDK's contact store. initView and the search actions set keyword and call
 * getFriendListData, which posts the uid, password and keyword. On success it passes the grouped
 * reply through setAdapterData to build EaseUser rows and caches the full list when keyword is
 * empty. Tapping a row opens ChatActivity. The context menu deletes a friend with another post; on
 * success it sets the static isChannel flag so that refresh reloads the list, and refresh does
 * nothing while that flag is false.
 */
package com.tellefen.xu.jumai.chat.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.chat.DemoHelper;
import com.tellefen.xu.jumai.chat.db.UserDao;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.adapter.EaseContactAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.domain.EaseUserOne;
import com.hyphenate.easeui.ui.EaseContactListFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 联系人列表页
 * 
 */
public class ContactListFragment extends EaseContactListFragment {
    private static final String TAG = ContactListFragment.class.getSimpleName();
    /**
     * Search text sent with each fetch; empty means the full list, which also shows the header row
     * and is saved locally.
     */
    private String keyword = "";
    /**
     * Created by setAdapterData on the first successful reply and reused afterwards; its
     * headViewSize offsets list positions.
     */
    private EaseContactAdapter adapter;
    private View headerView;
    /**
     * Shared by both requests and created on first use.
     */
    private LoadingDialog loadingDialog;
    /**
     * Signed-in user's credentials, sent with every request and stamped into each row's userId.
     */
    private UserInfoDTO userInfoDTO;
    /**
     * Placeholder added to the content container on init and hidden when a friend-list request
     * finishes, whatever the outcome.
     */
    private View loadingView;
    /**
     * Static, so all instances share it; it is set after a successful delete and cleared by
     * refresh once it starts a reload.
     */
    public static boolean isChannel = false;

    @SuppressWarnings("deprecation")
	@Override
    protected void initView() {
        super.initView();
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.em_contacts_header, null);
        userInfoDTO = SaveTools.getUserInfo(getActivity());
        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.em_layout_loading_data, null);
        contentContainer.addView(loadingView);
        registerForContextMenu(listView);
        // Picks up any text already in the search box so the first fetch honours it.
        keyword = query.getText().toString().trim();
        getFriendListData();
    }

    @Override
    public void refresh() {
        // Returns early unless a delete has flagged a change and the fragment is attached.
        if (!isChannel || getActivity() == null){
            return;
        }
        userInfoDTO = SaveTools.getUserInfo(getActivity());
        // Clears only the filter value, not the search box, so the reload fetches the full list
        // and, on success, saves it.
        keyword = "";
        getFriendListData();
        // Cleared only after the request is queued, so a later refresh without another successful
        // delete returns at the first check.
        isChannel = false;

    }

    @Override
    protected void setUpView() {
        super.setUpView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 进入聊天页面
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                Bundle bundle = new Bundle();
                // List positions count the header row, so headViewSize is subtracted to reach the
                // adapter item; for example, with headViewSize 1, tapping position 3 reads item 2.
                bundle.putString("userId", ((EaseUser) listView.getItemAtPosition(position - adapter.headViewSize)).getUserHXId());
                bundle.putString("userName", ((EaseUser) listView.getItemAtPosition(position - adapter.headViewSize)).getUsername());
                bundle.putString("avatar", ((EaseUser) listView.getItemAtPosition(position - adapter.headViewSize)).getAvatar());
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the box and then rereading it makes keyword empty, so this reloads the
                // full, unfiltered list.
                query.getText().clear();
                hideSoftKeyboard();
                keyword = query.getText().toString().trim();
                getFriendListData();
            }
        });

        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a fetch; other editor actions go on
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = query.getText().toString().trim();
                    getFriendListData();
                    return true;
                }
                return false;
            }
        });

    }

    protected class HeaderItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            v.getId();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Stores the long-pressed row in inherited fields for onContextItemSelected, using the
        // same header offset as item clicks.
        toBeProcessUser = (EaseUser) listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position - adapter.headViewSize);
        toBeProcessUsername = toBeProcessUser.getUsername();
        getActivity().getMenuInflater().inflate(R.menu.em_context_contact_list, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_contact) {
            try {
                // Deletes through the web service, not through deleteContact below; exceptions are
                // printed and the menu event is still reported as handled.
                deleteFriend(toBeProcessUser);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 删除联系人
     *
     * @param tobeDeleteUser
     */
    public void deleteContact(final EaseUser tobeDeleteUser) {
        // Removes the contact from the chat server, the local UserDao store and DemoHelper's
        // in-memory map on a worker thread, then updates the list on the UI thread; because of
        // this order, a server failure leaves the local data untouched.
        String st1 = getResources().getString(R.string.deleting);
        final String st2 = getResources().getString(R.string.Delete_failed);
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(st1);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().contactManager().deleteContact(tobeDeleteUser.getUsername());
                    UserDao dao = new UserDao(getActivity());
                    dao.deleteContact(tobeDeleteUser.getUsername());
                    DemoHelper.getInstance().getContactList().remove(tobeDeleteUser.getUsername());

                    // View changes must run on the main thread, and the progress dialog is
                    // dismissed on both the success path and the failure path.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            contactList.remove(tobeDeleteUser);
                            contactListLayout.refresh();

                        }
                    });

                } catch (final Exception e) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            // The failure text is the localized prefix followed by the exception
                            // message.
                            Toast.makeText(getActivity(), st2 + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        }).start();

    }

    /**
     * 拿取好友列表数据
     */
    private void getFriendListData() {
        // Returns before showing the dialog when the fragment is detached or the network check
        // fails.
        if (getActivity() == null || NetWrokCheck.isCheck(getActivity()) == false) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
        loadingDialog.setText("请稍候...");
        RequestParams requestParams = new RequestParams("https://api.chatapp.example/api5.php/Newapi/getUserFriends.html");
        requestParams.addBodyParameter("uid", userInfoDTO.getUid());
        requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
        // keyword starts as an empty string and is only ever set from trimmed text, so it is sent
        // on each request, empty for the full list.
        if (keyword != null) {
        	requestParams.addBodyParameter("keywords", keyword);
        }
        Xutils.Post(requestParams, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String data) {
                // A reply that comes after the screen has gone has nothing to save or show to.
                if (getActivity() == null) return;
                if (data != null) {
                    JsonOneListObjectDTO<EaseUserOne> jsonOneListObjectDTO = JsonUtils.getEaseUserOne(data);
                    if (jsonOneListObjectDTO != null) {
                        // Only code 200 with a non-null result replaces the rows; any other code
                        // shows the server's message and leaves the rows as they were.
                        if (jsonOneListObjectDTO.getCode() == 200) {
                            if (jsonOneListObjectDTO.getResult() != null) {
                                setAdapterData(jsonOneListObjectDTO.getResult());
                                // An empty result still goes through setAdapterData, which leaves
                                // zero rows, and the server's message then appears in the no-data
                                // text.
                                if (jsonOneListObjectDTO.getResult().size() > 0) {
                                    if (contact_no_data_tv.getVisibility() == View.VISIBLE) {
                                        contact_no_data_tv.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (contact_no_data_tv.getVisibility() == View.GONE) {
                                        contact_no_data_tv.setVisibility(View.VISIBLE);
                                    }
                                    contact_no_data_tv.setText(jsonOneListObjectDTO.getMsg());
                                    if (MainFragment.height >= 600) {
                                        contact_no_data_tv.setPadding(0, 60, 0, 0);
                                    }
                                }
                            } else {
                                ShowToast.showToast(getActivity(), getResources().getString(R.string.fail_server_data_str));
                            }
                        } else {
                            ShowToast.showToast(getActivity(), jsonOneListObjectDTO.getMsg());
                        }
                    } else {
                        ShowToast.showToast(getActivity(), getResources().getString(R.string.fail_json_str));
                    }
                } else {
                    ShowToast.showToast(getActivity(), getResources().getString(R.string.fail_server_data_str));
                }
            }

            @Override
            public void callCancelBack() {
                if (getActivity() == null) return;
                ShowToast.showToast(getActivity(), getResources().getString(R.string.fail_server_connect_str));
            }

            @Override
            public void callErrorBack() {
                if (getActivity() == null) return;
                ShowToast.showToast(getActivity(), getResources().getString(R.string.fail_server_connect_str));
            }

            @Override
            public void callFinishBack() {
                // Runs after success or failure, closes the loading dialog and hides the placeholder.
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
                if (null != loadingView) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 设置数据
     *
     * @param easeUserOnes
     */
    private void setAdapterData(List<EaseUserOne> easeUserOnes) {
        // Flattens the groups into one list: each user in a group's v list takes the group's k as
        // initial letter, its headpic and name as avatar and username, and "fjmuid" plus touid as
        // chat id; for example, touid 42 in group "A" becomes fjmuid42 with letter A.
        if (easeUserOnes != null) {
            List<EaseUser> easeUsers = new ArrayList<EaseUser>();
            for (EaseUserOne easeUserOne : easeUserOnes) {
                for (int i = 0; i < easeUserOne.getV().size(); i++) {
                    EaseUser easeUser = easeUserOne.getV().get(i);
                    easeUser.setInitialLetter(easeUserOne.getK());
                    easeUser.setAvatar(easeUserOne.getV().get(i).getHeadpic());
                    easeUser.setUserName(easeUserOne.getV().get(i).getName());
                    easeUser.setUserHXId("fjmuid" + easeUserOne.getV().get(i).getTouid());
                    // userId is set to the signed-in user's uid on every row, not to the friend's
                    // uid.
                    easeUser.setUserId(userInfoDTO.getUid());
                    easeUsers.add(easeUser);
                }
            }
            // Only an unfiltered result is saved, so a search does not overwrite the saved list
            // with partial hits.
            if ("".equals(keyword)) {
                SaveTools.saveFriendList(getActivity(), new Gson().toJson(easeUsers));
            }
            if (adapter == null) {
                adapter = new EaseContactAdapter(getActivity(), 0);
                // The header row shows only for the full list and is removed while a search is
                // active; isAddHead keeps it from being added twice.
                if ("".equals(keyword)) {
                    if (!adapter.isAddHead) {
                        adapter.addHeadView(headerView);
                    }
                } else {
                    if (adapter.isAddHead) {
                        adapter.removeHeadView();
                    }
                }

                // setAdapter runs once, when the adapter is created; later replies only swap its
                // data.
                listView.setAdapter(adapter);
                adapter.setData(easeUsers);
            } else {
                if ("".equals(keyword)) {
                    if (!adapter.isAddHead) {
                        adapter.addHeadView(headerView);
                    }
                } else {
                    if (adapter.isAddHead) {
                        adapter.removeHeadView();
                    }
                }
                adapter.setData(easeUsers);
            }
            LogUtils.i("@@@@     adapter.count=" + adapter.getCount());
        }
    }

    /**
     * 删除好友
     *
     * @param easeUser
     */
    private void deleteFriend(final EaseUser easeUser) {
        // Posts the friend's touid for deletion; without network no request is made, and on code
        // 200 the list is reloaded through refresh.
        if (NetWrokCheck.isCheck(getActivity()) == false) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
        loadingDialog.setText("请稍候...");
        RequestParams requestParams = new RequestParams("https://api.chatapp.example/api5.php/Index/del_my_friend.html");
        requestParams.addBodyParameter("uid", userInfoDTO.getUid());
        requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
        requestParams.addBodyParameter("touid", easeUser.getTouid());
        Xutils.Post(requestParams, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String data) {
                // The dialog is dismissed again in callFinishBack, which runs after this.
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
                if (TextTools.isNull(data)) {
                    JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(data);
                    if (TextTools.isNull(jsonOneObjectDTO)) {
                        // The server's message is shown whatever the code; code 200 then triggers
                        // a reload.
                        ShowToast.showToast(getActivity(), jsonOneObjectDTO.getMsg());
                        if (jsonOneObjectDTO.getCode() == 200) {
                            // The flag must be set first, because refresh returns early while
                            // isChannel is false.
                            isChannel = true;
                            refresh();
                        } else {
                            ShowToast.showToast(getActivity(), jsonOneObjectDTO.getMsg());
                        }
                    } else {
                        ShowToast.showToast(getActivity(), "服务器返回为空");
                    }
                } else {
                    ShowToast.showToast(getActivity(), "服务器返回为空");
                }
            }

            @Override
            public void callCancelBack() {
                ShowToast.showToast(getActivity(), "连接服务器失败");
            }

            @Override
            public void callErrorBack() {
                ShowToast.showToast(getActivity(), "连接服务器失败");
            }

            @Override
            public void callFinishBack() {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

}
