/*
 * Shows the chat conversation list, adds a connection-error banner, and downloads the user's
 * friend list so that tapping a conversation can open a chat. After setup, the friend list is
 * posted with the logged-in uid and pwd; a successful reply is flattened into EaseUser records,
 * saved through SaveTools, and then a message is sent to the handler. Only when that message
 * arrives does the handler register the context menu, refresh the list and attach the click
 * listener. A click looks up the conversation's user name among the saved friends and starts
 * ChatActivity with that friend's id, name and avatar.
 */
package com.tellefen.xu.jumai.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.chat.db.InviteMessgeDao;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.domain.EaseUserOne;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * conversation list fragment
 */
public class ConversationListFragment extends EaseConversationListFragment {
    // 连接异常的错误提示 View
    private TextView errorText;
    // 用户信息
    private UserInfoDTO userInfoDTO;
    // 加载进度dialog
    private LoadingDialog loadingDialog;

    @Override
    protected void initView() {
        super.initView();
        // The error row is added to the inherited errorItemContainer, and its text view is kept so
        // that onConnectionDisconnected can change the message later.
        View errorView = (LinearLayout) View.inflate(getActivity(), R.layout.em_chat_neterror_item, null);
        errorItemContainer.addView(errorView);
        errorText = (TextView) errorView.findViewById(R.id.tv_connect_errormsg);
        // 用户信息
        userInfoDTO = SaveTools.getUserInfo(getActivity());

    }

    @Override
    protected void setUpView() {
        super.setUpView();
        getFriendListData();
    }

    @Override
    protected void onConnectionDisconnected() {
        super.onConnectionDisconnected();
        // The message depends on whether any network is present. With a network, the chat server
        // itself is unreachable; without one, the device is offline.
        if (NetUtils.hasNetwork(getActivity())) {
            errorText.setText(R.string.can_not_connect_chat_server_connection);
        } else {
            errorText.setText(R.string.the_current_network);
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.em_delete_message, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean deleteMessage = false;
        if (item.getItemId() == R.id.delete_conversation) {
            deleteMessage = false;
        }
        // The position comes from the AdapterContextMenuInfo of the long-pressed row, so this only
        // works for menus registered on conversationListView.
        EMConversation tobeDeleteCons = conversationListView.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        if (tobeDeleteCons != null) {
            // The conversation is removed from the chat SDK and its invite records from the local
            // database, both keyed by the same user name. A failure in either step is printed, and
            // the list is still refreshed.
            try {
                // 删除会话，是否删除聊天记录
                EMClient.getInstance().chatManager().deleteConversation(tobeDeleteCons.getUserName(), deleteMessage);
                InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
                inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            //刷新ui
            refresh();
        }
        // Returning true marks the menu item as handled for every item id.
        return true;
    }

    // 获取好友列表
    private void getFriendListData() {
        // Nothing is requested when the fragment is detached or the network check fails, so the
        // dialog and the handler message never happen in that case.
        if (getActivity() != null && NetWrokCheck.isCheck(getActivity())) {

            // 显示加载开始
            if (loadingDialog == null) loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            loadingDialog.setText("请稍候...");

            // 请求好友列表
            RequestParams requestParams = new RequestParams("https://api.example/api5.php/Newapi/getUserFriends.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    // A reply that comes after the screen has gone has nothing to save or show to.
                    if (getActivity() == null) return;
                    LogUtils.i("@@@    json=" + json);
                    if (json != null) {
                        JsonOneListObjectDTO<EaseUserOne> easeUserJsonOneListObjectDTO = JsonUtils.getEaseUserOne(json);
                        if (easeUserJsonOneListObjectDTO != null) {
                            // Code 200 with a non-null result is the only path that saves friends
                            // and updates the list. A non-200 code shows the server's own msg text
                            // instead.
                            if (easeUserJsonOneListObjectDTO.getCode() == 200) {
                                if (easeUserJsonOneListObjectDTO.getResult() != null) {
                                    List<EaseUser> easeUsers = new ArrayList<>();
                                    // The result is grouped: each EaseUserOne pairs a key K, used
                                    // as the initial letter, with a list V of users. The nested
                                    // loops flatten all groups into one list.
                                    for (EaseUserOne easeUserOne : easeUserJsonOneListObjectDTO.getResult()) {
                                        for (int i = 0; i < easeUserOne.getV().size(); i++) {
                                            EaseUser easeUser = easeUserOne.getV().get(i);
                                            easeUser.setInitialLetter(easeUserOne.getK());
                                            easeUser.setAvatar(easeUserOne.getV().get(i).getHeadpic());
                                            easeUser.setUserName(easeUserOne.getV().get(i).getName());
                                            LogUtils.i("@@@@@@@@@@@@@+Avatar：" + easeUserOne.getV().get(i).getHeadpic());
                                            LogUtils.i("@@@@@@@@@@@@@+Name：" + easeUserOne.getV().get(i).getName());
                                            // The chat id is built from touid. For example, touid
                                            // "42" gives "fjmuid42", which is the value later
                                            // compared with a conversation's user name on click.
                                            easeUser.setUserHXId("fjmuid" + easeUserOne.getV().get(i).getTouid());
                                            // Every saved friend is tagged with the logged-in
                                            // user's uid rather than the friend's own.
                                            easeUser.setUserId(userInfoDTO.getUid());
                                            easeUsers.add(easeUser);
                                        }
                                    }

                                    //存储全部的好友列表
                                    SaveTools.saveFriendList(getActivity(), new Gson().toJson(easeUsers));

                                    //更新列表
                                    handler.sendMessage(Message.obtain());
                                } else {
                                    ShowToast.showToast(getActivity(), getResources().getString(R.string.fail_server_data_str));
                                    LogUtils.i("@@@@@@@@@@@@@+返回参数错误：");
                                }
                            } else {
                                ShowToast.showToast(getActivity(), easeUserJsonOneListObjectDTO.getMsg());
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
                    //显示进度的消失
                    if (loadingDialog != null) loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * handleMessage runs once per successful fetch and sets up the context menu, the refresh and
     * the click listener each time; before the first success, rows have no click handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            registerForContextMenu(conversationListView);
            conversationListView.refresh();
            conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 获取条目处的聊天对象
                    EMConversation conversation = conversationListView.getItem(position);
                    // 获取条目处的聊天对象的username，就是获取条目所对应人的数据
                    String username = conversation.getUserName();
                    // 首先判断本地好友列表的是否包括当前群聊人员
                    EaseUser mapHasUser = null;
                    // 获取本地保存的好友列表数据
                    List<EaseUser> users = SaveTools.getFriendList(getContext());
                    // The loop does not stop at the first match, so if two saved friends share a
                    // chat id, the last one wins. An empty saved list leaves mapHasUser null.
                    for (EaseUser easeUser : users) {
                        if (easeUser.getUserHXId() != null && username != null) {
                            if (easeUser.getUserHXId().equals(username)) {
                                mapHasUser = easeUser;
                            }
                        }
                    }
                    // 判断条目是否是当前登录的用户
                    if (username.equals(EMClient.getInstance().getCurrentUser()))
                        Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
                    else if (mapHasUser != null) {
                        //进入聊天页面
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        // 设置聊天类型
                        if (conversation.isGroup()) {
                            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                                // 聊天类型是聊天室
                                intent.putExtra("chatType", 3);
                            } else {
                                // 聊天类型是群聊
                                intent.putExtra("chatType", 2);
                            }
                        }
                        // 将当前的聊天对象传递给ChatActivity
                        Bundle bundle = new Bundle();
                        // 使用bundle传输用户数据
                        if (mapHasUser != null) {
                            // The keys userId, userName and avatar are what ChatActivity receives
                            // in the extras bundle; userId holds the prefixed chat id built during
                            // the fetch.
                            bundle.putString("userId", mapHasUser.getUserHXId());
                            bundle.putString("userName", mapHasUser.getUsername());
                            bundle.putString("avatar", mapHasUser.getAvatar());

                            LogUtils.i("@@@@@@@@@@@@@+Avatar：" + mapHasUser.getUsername());
                            LogUtils.i("@@@@@@@@@@@@@+Name：" + mapHasUser.getAvatar());

                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                    } else {
                        // 非法参数
                        ShowToast.showToast(getActivity(), "参数错误");
                    }
                }
            });
        }
    };


}
