// Stand-in for EaseUI's EaseConversationList widget (com.hyphenate.easeui.widget): a ListView of
// conversations, each row showing the peer's name (from EaseUI's user profile provider, else the
// chat id), the last message, its time and the unread count.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EaseConversationList extends ListView {

    private final List<EMConversation> conversations = new ArrayList<EMConversation>();
    private final ConversationAdapter adapter = new ConversationAdapter();

    public EaseConversationList(Context context) {
        super(context);
        setAdapter(adapter);
    }

    /** Shows {@code list} (kept as a copy until the next init). */
    public void init(List<EMConversation> list) {
        conversations.clear();
        if (list != null) {
            conversations.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public EMConversation getItem(int position) {
        return position >= 0 && position < conversations.size() ? conversations.get(position) : null;
    }

    /** Redraws the rows (names, last messages, unread counts). */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /** Display name of a conversation's peer. */
    public static String displayName(EMConversation conversation) {
        EaseUser user = EaseUI.getInstance().getUser(conversation.conversationId());
        if (user != null && user.getUsername() != null && !user.getUsername().isEmpty()) {
            return user.getUsername();
        }
        return conversation.conversationId();
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row;
            if (convertView == null) {
                row = new Row(getContext());
                convertView = row.root;
                convertView.setTag(row);
            } else {
                row = (Row) convertView.getTag();
            }
            EMConversation conversation = conversations.get(position);
            // Rows here carry no avatar, unlike EaseUI's conversation list, which draws the peer's
            // avatar beside the name.
            row.name.setText(displayName(conversation));
            EMMessage last = conversation.getLastMessage();
            if (last != null) {
                row.message.setText(last.getBody() == null ? "" : last.getBody().getMessage());
                // The time always takes the fixed form MM-dd HH:mm. EaseUI's own list formats it
                // relative to the current day through its DateUtils.
                row.time.setText(DateFormat.format("MM-dd HH:mm", new Date(last.getMsgTime())));
            } else {
                row.message.setText("");
                row.time.setText("");
            }
            int unread = conversation.getUnreadMsgCount();
            row.unread.setText(unread > 0 ? String.valueOf(unread) : "");
            row.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    private static class Row {
        final LinearLayout root;
        final TextView name;
        final TextView message;
        final TextView time;
        final TextView unread;

        Row(Context context) {
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    context.getResources().getDisplayMetrics());
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setPadding(pad, pad, pad, pad);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            message = new TextView(context);
            message.setSingleLine(true);
            texts.addView(name);
            texts.addView(message);
            root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout side = new LinearLayout(context);
            side.setOrientation(LinearLayout.VERTICAL);
            time = new TextView(context);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            unread = new TextView(context);
            unread.setTextColor(0xffffffff);
            unread.setBackgroundColor(0xffe53935);
            unread.setPadding(pad / 2, 0, pad / 2, 0);
            side.addView(time);
            side.addView(unread);
            root.addView(side, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
