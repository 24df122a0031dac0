// Stand-in for the app's modified EaseUI EaseConversationListFragment (com.hyphenate.easeui.ui),
// from a chat UI library copy that no registry serves. A support Fragment that builds in code an
// error bar (errorItemContainer, shown while not connected to the chat) over the list of the
// current user's conversations (conversationListView), newest first. Hooks initView() and
// setUpView() run, in that order, once the view exists; refresh() reloads the list, and runs on
// every resume and whenever the fragment is shown again.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseConversationList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EaseConversationListFragment extends Fragment {
    protected ViewGroup errorItemContainer;
    protected EaseConversationList conversationListView;
    protected List<EMConversation> conversationList = new ArrayList<EMConversation>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        LinearLayout errorBar = new LinearLayout(context);
        errorBar.setOrientation(LinearLayout.VERTICAL);
        errorBar.setVisibility(View.GONE);
        errorItemContainer = errorBar;
        root.addView(errorBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        conversationListView = new EaseConversationList(context);
        root.addView(conversationListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setUpView();
    }

    /** Hook: the views exist; loads the conversations. Subclasses call super first. */
    protected void initView() {
        conversationList.clear();
        conversationList.addAll(loadConversationList());
    }

    /** Hook: shows the conversations and the connection state. */
    protected void setUpView() {
        conversationListView.init(conversationList);
        showConnectionState();
    }

    /** Shows the error bar. */
    protected void onConnectionDisconnected() {
        errorItemContainer.setVisibility(View.VISIBLE);
    }

    /** Hides the error bar. */
    protected void onConnectionConnected() {
        errorItemContainer.setVisibility(View.GONE);
    }

    /** Reloads the current user's conversations and redraws the list. */
    public void refresh() {
        if (conversationListView == null) {
            return;
        }
        conversationList.clear();
        conversationList.addAll(loadConversationList());
        conversationListView.init(conversationList);
        conversationListView.refresh();
        showConnectionState();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    private void showConnectionState() {
        if (EMClient.getInstance().isConnected()) {
            onConnectionConnected();
        } else {
            onConnectionDisconnected();
        }
    }

    /** Conversations that hold messages, the one with the latest message first. */
    protected List<EMConversation> loadConversationList() {
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getAllMsgCount() > 0) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                EMMessage la = a.getLastMessage();
                EMMessage lb = b.getLastMessage();
                long ta = la == null ? 0 : la.getMsgTime();
                long tb = lb == null ? 0 : lb.getMsgTime();
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        return list;
    }
}
