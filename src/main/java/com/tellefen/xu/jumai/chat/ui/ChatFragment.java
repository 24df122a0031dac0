/*
 * Shows one conversation with a friend as a plain scrolling list of text rows above an input bar,
 * all built in code. The friend's chat id comes from the arguments in onActivityCreated; refresh
 * pulls every message of that conversation from EMClient, marks them read and hands the list to
 * the adapter. The message listener is added in onResume and removed in onPause, and it only
 * schedules refresh on the UI thread, so incoming messages redraw the screen only while it is
 * visible.
 */
package com.tellefen.xu.jumai.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen inside ChatActivity: the conversation with one friend (arguments "userId" = the
 * friend's chat id, "userName", "avatar"), newest message at the bottom, and an input box whose
 * text the send button sends through EMClient.
 */
public class ChatFragment extends Fragment {
    /**
     * Null when the arguments lack a user id; then refresh shows nothing and the send button stays
     * disabled.
     */
    protected String toChatUsername;
    protected String userName;
    protected String avatar;

    private TextView titleView;
    private ListView messageListView;
    private EditText inputView;
    private Button sendButton;
    /**
     * Created with the fragment, not the view, so the same adapter is set on each newly built
     * list.
     */
    private final MessageAdapter adapter = new MessageAdapter();

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // One matching sender is enough: the whole conversation is reloaded once for the
            // batch, and messages from other chats are ignored.
            for (EMMessage message : messages) {
                if (toChatUsername != null && toChatUsername.equals(message.getFrom())) {
                    refreshOnUiThread();
                    return;
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
        }

        // Any changed message triggers a reload, even one from another conversation.
        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            refreshOnUiThread();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // 8 dp converted to pixels for this screen, e.g. 16 px at density 2; the title and input
        // bar derive their padding from it.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageListView = new ListView(context);
        messageListView.setDivider(null);
        // Keeps the list scrolled to the newest row whenever the data changes.
        messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        messageListView.setAdapter(adapter);
        // Zero height with weight 1 lets the list take all the height left between the title and
        // the input bar.
        root.addView(messageListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        // Vertical padding is half, e.g. 8 px above and below when pad is 16.
        inputBar.setPadding(pad, pad / 2, pad, pad / 2);
        inputBar.setBackgroundColor(0xffffffff);
        inputView = new EditText(context);
        // The box grows to four lines and then scrolls.
        inputView.setMaxLines(4);
        sendButton = new Button(context);
        sendButton.setText("发送");
        inputBar.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            toChatUsername = args.getString(EaseConstant.EXTRA_USER_ID);
            userName = args.getString("userName");
            avatar = args.getString("avatar");
        }
        // The title falls back from the display name to the chat id, then to an empty string.
        titleView.setText(userName != null ? userName : (toChatUsername != null ? toChatUsername : ""));
        // Without a friend's chat id there is no one to send to.
        sendButton.setEnabled(toChatUsername != null);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so blank or whitespace-only input sends nothing.
                String content = inputView.getText().toString().trim();
                if (content.length() > 0) {
                    sendTextMessage(content);
                }
            }
        });
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause so the listener never outlives the visible screen;
        // the refresh below picks up messages that arrived while paused.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /** Sends {@code content} to the friend; the input is cleared once it is sent. */
    protected void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        EMClient.getInstance().chatManager().sendMessage(message);
        // Only a status of FAIL right after the send call counts as failure; the input is then
        // kept so the text can be sent again.
        if (message.status() == EMMessage.Status.FAIL) {
            Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
            return;
        }
        inputView.getText().clear();
        refresh();
    }

    /** Shows the conversation's messages and marks them read. */
    protected void refresh() {
        List<EMMessage> messages = new ArrayList<EMMessage>();
        if (toChatUsername != null) {
            // A friend with no stored conversation yields null and an empty list.
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
            if (conversation != null) {
                // Runs on every refresh, so messages that arrive while the screen is open are
                // marked read at once.
                conversation.markAllMessagesAsRead();
                messages = conversation.getAllMessages();
            }
        }
        adapter.setMessages(messages);
        // Jumps to the last row, e.g. position 4 of 5 messages; skipped on an empty list, where
        // count - 1 would be -1.
        if (adapter.getCount() > 0) {
            messageListView.setSelection(adapter.getCount() - 1);
        }
    }

    private void refreshOnUiThread() {
        // Listener callbacks can come after the fragment has left its activity; then there is
        // nothing to update.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because the fragment may be removed between
                // posting and running.
                if (isAdded()) {
                    refresh();
                }
            }
        });
    }

    /** One row per message: sent ones on the right, received ones on the left. */
    private class MessageAdapter extends BaseAdapter {
        private List<EMMessage> messages = new ArrayList<EMMessage>();

        void setMessages(List<EMMessage> list) {
            messages = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Only TextView rows are reused; anything else gets a new row whose padding and text
            // size are set once.
            if (convertView instanceof TextView) {
                textView = (TextView) convertView;
            } else {
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        parent.getContext().getResources().getDisplayMetrics());
                textView = new TextView(parent.getContext());
                textView.setPadding(pad * 2, pad, pad * 2, pad);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            EMMessage message = messages.get(position);
            // A message without a body shows as an empty row.
            textView.setText(message.getBody() == null ? "" : message.getBody().getMessage());
            // Sent messages align to the end edge, received ones to the start edge.
            textView.setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
            return textView;
        }
    }
}
