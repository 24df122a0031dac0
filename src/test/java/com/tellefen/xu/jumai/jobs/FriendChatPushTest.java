/*
 * Drives the friend, chat, message-board and push screens under Robolectric against the backend
 * reached through post. Each test builds fresh users with user(), links them with befriend()
 * straight through the backend, and logs one in with as(). Only then does it open screens and
 * check both what they show and what the backend or the chat client now holds. The state the steps
 * share is global: the stored user in SaveTools, the static MainFragment.userInfoDTO, the EMClient
 * singleton's current user and conversations, and the system notification list. That is why as()
 * has to come after the backend setup and before any screen is opened.
 */
package com.tellefen.xu.jumai.jobs;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.tellefen.xu.jumai.AppTest;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.AddFriendActivity;
import com.tellefen.xu.jumai.activitys.AuthenticationResultActivity;
import com.tellefen.xu.jumai.activitys.CircleCheckActivity;
import com.tellefen.xu.jumai.activitys.FriendSecondActivity;
import com.tellefen.xu.jumai.activitys.MailActivity;
import com.tellefen.xu.jumai.activitys.MainActivity;
import com.tellefen.xu.jumai.activitys.PartyCheckActivity;
import com.tellefen.xu.jumai.activitys.WebActivity;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.MailDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.chat.ui.ChatActivity;
import com.tellefen.xu.jumai.chat.ui.ChatFragment;
import com.tellefen.xu.jumai.chat.ui.ContactListFragment;
import com.tellefen.xu.jumai.chat.ui.ConversationListFragment;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.MD5;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.MessageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs: chat with a friend, the friend list, the friend message board, push notifications and mail. */
public class FriendChatPushTest extends AppTest {

    /**
     * Every user is registered with this password. The backend calls send its MD5 as pwd, the same
     * hash login sends.
     */
    private static final String PWD = "123456";

    // ------------------------------------------------------------------ chat with a friend

    @Test
    public void aMessageSentToAFriendShowsInTheFriendsConversation() {
        // The tag is appended to every name and message so this test finds its own rows among
        // whatever the backend already holds.
        String tag = tag();
        User me = user("甲聊" + tag);
        User friend = user("乙聊" + tag);
        // The friendship is made through the backend before login, so the friend list already has
        // this friend when the screen first asks for it.
        befriend(friend, me);
        as(me);

        // Friends tab → 好友 → the friend's row opens the chat
        MainActivity main = friendsTab();
        ContactListFragment contacts = contactsPage(main);
        ListView list = find(contacts.getView(), ListView.class);
        // The row index is read only after the wait, because the list changes while rows arrive.
        waitFor("friend listed", () -> rowOf(list, friend.name) >= 0);
        int row = rowOf(list, friend.name);
        // The row is passed as both the position and the id of the click.
        list.performItemClick(rowView(list, row), row, row);
        ChatActivity chat = next(main, ChatActivity.class);
        // Chat ids are the backend uid prefixed with "fjmuid", so the row for a friend with uid 42
        // opens a chat with "fjmuid42".
        assertEquals("fjmuid" + friend.uid, chat.getToChatUsername());
        View screen = chatScreen(chat);
        assertTrue(texts(screen).contains(friend.name));

        // typed and sent: shown in my chat, kept in my conversation with the friend
        String text = "周末一起喝茶" + tag;
        find(screen, EditText.class).setText(text);
        find(screen, Button.class).performClick();
        ListView messages = find(screen, ListView.class);
        assertTrue(rowOf(messages, text) >= 0);
        // Sending clears the input box.
        assertEquals("", find(screen, EditText.class).getText().toString());
        // The sent message is read back from the chat client's conversation keyed by the friend's
        // chat id, and it must be marked as sent by me.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("fjmuid" + friend.uid).getLastMessage();
        assertEquals(text, sent.getBody().getMessage());
        assertEquals(EMMessage.Direct.SEND, sent.direct());

        // the friend logs in: the conversation list shows me, the message and one unread
        as(friend);
        MainActivity theirs = friendsTab();
        ListView conversations = find(fragment(theirs, ConversationListFragment.class).getView(), ListView.class);
        // The wait also requires the click listener. A click on a row before the listener is set
        // would open nothing.
        waitFor("conversation with my name", () -> rowOf(conversations, me.name) >= 0
                && conversations.getOnItemClickListener() != null);
        int c = rowOf(conversations, me.name);
        List<String> shown = texts(rowView(conversations, c));
        // The "1" among the row's texts is the unread count of the single message.
        assertTrue(shown.toString(), shown.contains(text) && shown.contains("1"));

        // the row opens the chat with me, showing the message, now read
        conversations.performItemClick(rowView(conversations, c), c, c);
        ChatActivity reply = next(theirs, ChatActivity.class);
        assertEquals("fjmuid" + me.uid, reply.getToChatUsername());
        View replyScreen = chatScreen(reply);
        assertTrue(texts(replyScreen).contains(me.name));
        assertTrue(rowOf(find(replyScreen, ListView.class), text) >= 0);
        EMConversation received = EMClient.getInstance().chatManager().getConversation("fjmuid" + me.uid);
        assertEquals(EMMessage.Direct.RECEIVE, received.getLastMessage().direct());
        assertEquals("fjmuid" + me.uid, received.getLastMessage().getFrom());
        // Opening the chat marks the received message read, so the unread count drops to 0.
        assertEquals(0, received.getUnreadMsgCount());
    }

    @Test
    public void leavingBeforeTheFriendListArrivesIsNoCrash() {
        as(user("离开" + tag()));
        leaveBeforeTheReply(R.id.main_tab_friend_rb);
        leaveBeforeTheReply(R.id.main_tab_friend_rb, R.id.friend_friend);
    }

    /** Taps the tabs on a new main screen, closes it before the replies come, then lets them come. */
    private static void leaveBeforeTheReply(int... tabs) {
        // setup() runs the screen through create, start and resume before any tab is clicked.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        for (int tab : tabs) {
            main.get().findViewById(tab).performClick();
            // Idling after each click lets the work posted by that tab switch run, including the
            // request for the friend list.
            ShadowLooper.idleMainLooper();
        }
        // The screen is torn down while the replies are still outstanding. The settle below then
        // lets them arrive, and the test passes as long as nothing throws.
        main.pause().stop().destroy();
        settle(2000);
    }

    @Test
    public void conversationsWithoutAFriendOpenNoChat() {
        String tag = tag();
        User me = user("无友" + tag);
        User stranger = user("陌生" + tag);
        // the stranger writes to me, and I once wrote to myself (set up on the chat stand-in)
        EMClient.getInstance().login("fjmuid" + stranger.uid, "x", null);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("推销" + tag, "fjmuid" + me.uid));
        as(me);
        // Sent after my own login, this message goes from my chat id to my own chat id, giving a
        // conversation with myself.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("备忘" + tag, "fjmuid" + me.uid));

        MainActivity main = friendsTab();
        ListView conversations = find(fragment(main, ConversationListFragment.class).getView(), ListView.class);
        waitFor("conversations", () -> rowOf(conversations, "推销" + tag) >= 0 && rowOf(conversations, "备忘" + tag) >= 0
                && conversations.getOnItemClickListener() != null);
        int strangers = rowOf(conversations, "推销" + tag);
        conversations.performItemClick(rowView(conversations, strangers), strangers, strangers);
        // A conversation with a non-friend is refused with "参数错误", and a conversation with myself
        // with "不能和自己聊天".
        assertEquals("参数错误", toast());
        int mine = rowOf(conversations, "备忘" + tag);
        conversations.performItemClick(rowView(conversations, mine), mine, mine);
        assertEquals("不能和自己聊天", toast());
        // Neither refused click starts a screen.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ friend list: search, delete

    @Test
    public void searchesTheFriendListAndDeletesAFriend() {
        String tag = tag();
        User me = user("主人" + tag);
        User keep = user("留友" + tag);
        User gone = user("删友" + tag);
        befriend(keep, me);
        befriend(gone, me);
        as(me);

        MainActivity main = friendsTab();
        ContactListFragment contacts = contactsPage(main);
        ListView list = find(contacts.getView(), ListView.class);
        waitFor("both friends", () -> rowOf(list, keep.name) >= 0 && rowOf(list, gone.name) >= 0);
        // The list always begins with a header row, so two friends give a count of 3.
        assertEquals("header row and two friends", 3, list.getAdapter().getCount());

        // search by name: one friend, no header row
        EditText query = find(contacts.getView(), EditText.class);
        query.setText("留友" + tag);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search result is shown without the header row: one match means count 1 with the friend
        // at position 0.
        waitFor("search result", () -> list.getAdapter().getCount() == 1 && rowOf(list, keep.name) == 0);

        // no match: the server's message in place of the list
        query.setText("查无此人" + tag);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("empty result", () -> texts(contacts.getView()).contains("没有找到相关好友"));
        // With no match the server's message replaces the rows, and the adapter is empty.
        assertEquals(0, list.getAdapter().getCount());

        // clear: the whole list again
        find(contacts.getView(), ImageButton.class).performClick();
        waitFor("whole list", () -> list.getAdapter().getCount() == 3);
        assertFalse(texts(contacts.getView()).contains("没有找到相关好友"));

        // long press → 删除联系人: gone from the list and from the backend
        deleteFromMenu(list, gone.name);
        waitFor("deleted", () -> "删除成功".equals(toast()) && rowOf(list, gone.name) < 0);
        assertTrue(rowOf(list, keep.name) >= 0);
        List<String> left = friendUids(me);
        assertTrue(left.toString(), left.contains(keep.uid) && !left.contains(gone.uid));
        assertFalse(friendUids(gone).contains(me.uid));
    }

    @Test
    public void deletingSomeoneNoLongerAFriendIsRefused() {
        String tag = tag();
        User me = user("孤单" + tag);
        User friend = user("已走" + tag);
        befriend(friend, me);
        as(me);
        MainActivity main = friendsTab();
        ContactListFragment contacts = contactsPage(main);
        ListView list = find(contacts.getView(), ListView.class);
        waitFor("friend listed", () -> rowOf(list, friend.name) >= 0);

        // the friend has already removed me: the server refuses, the row stays
        post("Index/del_my_friend", "uid", friend.uid, "pwd", MD5.md5(PWD), "touid", me.uid);
        deleteFromMenu(list, friend.name);
        waitFor("refused", () -> "对方不是您的好友".equals(toast()));
        assertTrue(rowOf(list, friend.name) >= 0);

        // searched again with an empty box, the empty list shows the server's message
        find(contacts.getView(), EditText.class).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("empty list", () -> texts(contacts.getView()).contains("还没有好友，快去交换名片吧"));
        assertEquals("only the header row", 1, list.getAdapter().getCount());
    }

    @Test
    public void theLoadingPlaceholderGoesOnceTheFriendsAreShown() {
        String tag = tag();
        User me = user("等候" + tag);
        User friend = user("来友" + tag);
        befriend(friend, me);
        as(me);
        ContactListFragment contacts = contactsPage(friendsTab());
        ListView list = find(contacts.getView(), ListView.class);
        waitFor("friend listed", () -> rowOf(list, friend.name) >= 0);
        // The loading text must be gone once a friend row is shown.
        assertFalse(texts(contacts.getView()).contains("加载中…"));
    }

    // ------------------------------------------------------------------ the friend message board

    @Test
    public void theMessageBoardShowsBothDirectionsAndDeletesMyMessage() {
        String tag = tag();
        User me = user("板主" + tag);
        User friend = user("板友" + tag);
        befriend(friend, me);
        // One message is written in each direction straight through the backend, so the board has
        // something to show before the screen opens.
        post("Index/get_addmessage", "uid", friend.uid, "pwd", MD5.md5(PWD), "touid", me.uid, "content", "来信" + tag);
        post("Index/get_addmessage", "uid", me.uid, "pwd", MD5.md5(PWD), "touid", friend.uid, "content", "去信" + tag);
        as(me);

        // the friend's board message arrives as a push; its notification opens the board
        Intent open = push("{\"type\":1,\"url\":{\"id\":\"" + friend.uid + "\"}}", friend.name + "给你留言了");
        FriendSecondActivity board = start(FriendSecondActivity.class, open);
        ListView rows = (ListView) board.findViewById(R.id.friend_second_plv);
        waitFor("both messages", () -> rowOf(rows, "来信" + tag) >= 0 && rowOf(rows, "去信" + tag) >= 0);
        assertTrue(texts(rowView(rows, rowOf(rows, "来信" + tag))).contains(friend.name + " → 我"));
        assertTrue(texts(rowView(rows, rowOf(rows, "去信" + tag))).contains("我 → " + friend.name));

        // an empty message is not sent
        board.findViewById(R.id.friend_second_put_message_tv).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        assertTrue(write instanceof MessageDialog);
        write.findViewById(R.id.dialog_message_sure_tv).performClick();
        assertEquals("输入内容不能为空", toast());
        // The dialog of the refused attempt is closed before a new one is opened for the real
        // message.
        write.dismiss();

        // a written message goes to the friend and shows on the board
        board.findViewById(R.id.friend_second_put_message_tv).performClick();
        MessageDialog reply = dialog(MessageDialog.class);
        ((EditText) reply.findViewById(R.id.party_creat_explain_et)).setText("回信" + tag);
        reply.findViewById(R.id.dialog_message_sure_tv).performClick();
        waitFor("reply sent", () -> "留言成功".equals(toast()));
        waitFor("reply shown", () -> rowOf(rows, "回信" + tag) >= 0);
        assertTrue(texts(rowView(rows, rowOf(rows, "回信" + tag))).contains("我 → " + friend.name));

        // long press on my message → 删除: gone from the board and from the backend
        shownRow(rows, rowOf(rows, "去信" + tag)).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ExitDialog);
        assertTrue(texts(ask.getWindow().getDecorView()).contains("是否删除该条消息"));
        ask.findViewById(R.id.dialog_exit_sure_tv).performClick();
        waitFor("deleted", () -> "删除成功".equals(toast()) && rowOf(rows, "去信" + tag) < 0);
        assertTrue(rowOf(rows, "来信" + tag) >= 0);
        // The backend is asked from the friend's side. After the deletion only the received
        // message and my new reply remain, two in all.
        JsonArray left = post("Index/get_lookmessage", "uid", friend.uid, "pwd", MD5.md5(PWD), "touid", me.uid,
                "page", "1").getAsJsonArray("result");
        List<String> contents = new ArrayList<>();
        for (JsonElement e : left) {
            contents.add(e.getAsJsonObject().get("content").getAsString());
        }
        assertEquals(2, contents.size());
        assertTrue(contents.toString(), contents.contains("来信" + tag) && contents.contains("回信" + tag));
    }

    // ------------------------------------------------------------------ push notifications and mail

    @Test
    public void eachPushTypeNotifiesAndOpensItsScreen() {
        String tag = tag();
        User me = user("推送" + tag);
        as(me);
        Application app = RuntimeEnvironment.getApplication();
        // The read flag starts false so that the friend-request dot is hidden before the push
        // arrives.
        SaveTools.setIsRead(app, false);
        MainActivity main = friendsTab();

        // 2: a friend request lights the Friends tab's dot and opens the requests
        assertEquals(View.GONE, main.findViewById(R.id.message_circle_friend_iv).getVisibility());
        assertOpens(push("{\"type\":2}", "有人想加你为好友"), AddFriendActivity.class);
        // Idling lets the main screen react to the stored flag, so the dot shows.
        ShadowLooper.idleMainLooper();
        assertTrue(SaveTools.getIsRead(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_circle_friend_iv).getVisibility());

        // 3: a sign-up for my party opens its review with the pushed party
        Intent party = push("{\"type\":3,\"id\":\"31\",\"url\":{\"url\":\"http://app.service.example/web/play/31.html\"}}",
                "有人报名了你的派对");
        assertOpens(party, PartyCheckActivity.class);
        // The party to review is built from the push's id and url.url, and "from" tells the screen
        // it was opened from the push receiver.
        PartyDTO partyDTO = (PartyDTO) party.getSerializableExtra("partyDTO");
        assertEquals("31", partyDTO.getId());
        assertEquals("http://app.service.example/web/play/31.html", partyDTO.getUrl());
        assertEquals("MyReceiver", party.getStringExtra("from"));

        // 4 / 6 / 7 / 9: the tab host at my parties, my joined parties, my circles
        assertEquals("circleMyParty", assertOpens(push("{\"type\":4}", "派对已审核"), MainActivity.class).getStringExtra("key"));
        assertEquals("partyMyJoin", assertOpens(push("{\"type\":6}", "报名已通过"), MainActivity.class).getStringExtra("key"));
        assertEquals("circleMyJoinCircle", assertOpens(push("{\"type\":9}", "圈子已审核"), MainActivity.class).getStringExtra("key"));
        Intent circles = push("{\"type\":7}", "入圈已通过");
        assertEquals("circleMyJoinCircle", assertOpens(circles, MainActivity.class).getStringExtra("key"));
        // Starting the host with the type-7 intent shows the circle tab with its right-hand
        // sub-tab, which is the page that key selects.
        MainActivity opened = start(MainActivity.class, circles);
        ShadowLooper.idleMainLooper();
        assertTrue(((RadioButton) opened.findViewById(R.id.main_tab_circle_rb)).isChecked());
        assertTrue(((RadioButton) opened.findViewById(R.id.circle_right_rb)).isChecked());

        // 8: the verification result is stored and shown
        Intent result = push("{\"type\":8,\"victory\":1}", "实名认证已通过");
        assertOpens(result, AuthenticationResultActivity.class);
        // The victory value from the push is written into the stored user before the result screen
        // reads it.
        assertEquals(1, SaveTools.getUserInfo(app).getVictory());
        AuthenticationResultActivity shown = start(AuthenticationResultActivity.class, result);
        assertTrue(texts(shown.getWindow().getDecorView()).contains("恭喜你已验证成功"));

        // 10: a new applicant for my circle opens the applicants of that circle
        Intent applicants = push("{\"type\":10,\"id\":\"52\"}", "有人申请加入你的圈子");
        assertOpens(applicants, CircleCheckActivity.class);
        assertEquals("52", ((CircleDTO) applicants.getSerializableExtra("circleDTO")).getId());

        // 11: mails are kept and listed, newest first
        push("{\"type\":11,\"url\":{\"desc\":\"第一封" + tag + "\",\"url\":\"2024-05-01 09:00\"}}", "站内信");
        Intent mail = push("{\"type\":11,\"url\":{\"desc\":\"第二封" + tag + "\",\"url\":\"2024-05-02 10:00\"}}", "站内信");
        assertOpens(mail, MailActivity.class);
        List<MailDTO> kept = SaveTools.getMail(app);
        // Stored mails keep arrival order, so the newest is last in the list.
        assertEquals("第二封" + tag, kept.get(kept.size() - 1).getContent());
        assertEquals("2024-05-02 10:00", kept.get(kept.size() - 1).getTime());
        MailActivity mails = start(MailActivity.class, mail);
        RecyclerView mailList = (RecyclerView) mails.findViewById(R.id.mail_recyclerview);
        assertEquals(kept.size(), mailList.getAdapter().getItemCount());
        // The screen reverses that order, so item 0 is the newest mail and item 1 the one before
        // it.
        List<String> top = texts(item(mailList, 0));
        assertTrue(top.toString(), top.contains("第二封" + tag) && top.contains("2024-05-02 10:00"));
        assertTrue(texts(item(mailList, 1)).contains("第一封" + tag));

        // 12: a page to open
        Intent page = push("{\"type\":12,\"url\":{\"id\":\"61\",\"url\":\"http://app.service.example/web/play/61.html\","
                + "\"title\":\"新派对" + tag + "\"}}", "新派对");
        assertOpens(page, WebActivity.class);
        PartyDTO pushed = (PartyDTO) page.getSerializableExtra("partyDTO");
        assertEquals("http://app.service.example/web/play/61.html", pushed.getUrl());
        assertEquals("新派对" + tag, pushed.getTitle());

        // 5: silent
        notifications().cancelAll();
        sendPush("{\"type\":5}", "静默");
        assertEquals(0, Shadows.shadowOf(notifications()).getAllNotifications().size());
    }

    // ================================================================== helpers

    static final class User {
        final String uid;
        final String tel;
        final String name;

        User(String uid, String tel, String name) {
            this.uid = uid;
            this.tel = tel;
            this.name = name;
        }
    }

    /** A registered user with a filled card, not logged in. */
    static User user(String name) {
        // A fresh phone number per user, so each registration is new.
        String tel = newPhone();
        // registerWithCard returns the uid of the new account, which becomes the user's uid.
        return new User(registerWithCard(tel, name), tel, name);
    }

    /** Friends through the backend: from asks, to accepts. */
    static void befriend(User from, User to) {
        // A friend request from one user, then acceptance by the other with handling type "1".
        // Both calls go through the backend with no screen involved.
        post("Index/get_add_friend", "uid", from.uid, "pwd", MD5.md5(PWD), "touid", to.uid, "content", "交个朋友");
        post("Index/get_handle_addfriend", "uid", to.uid, "pwd", MD5.md5(PWD), "touid", from.uid, "type", "1");
    }

    /** Logs in through LoginActivity and waits until the app and the chat have this user. */
    static void as(User user) {
        login(user.tel, PWD);
        // Login is done only when both the stored user and the chat client's current user belong
        // to this user. Either alone would leave the next screen with a mixed identity.
        waitFor("login of " + user.name, () -> user.uid.equals(SaveTools.getUserInfo(RuntimeEnvironment.getApplication()).getUid())
                && ("fjmuid" + user.uid).equals(EMClient.getInstance().getCurrentUser()));
        // The static field is refreshed so that any code reading MainFragment.userInfoDTO sees
        // this user instead of one from an earlier login.
        MainFragment.userInfoDTO = SaveTools.getUserInfo(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens a new main screen and switches it to the Friends tab. The idle lets the tab's
     * fragments be added.
     */
    static MainActivity friendsTab() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.main_tab_friend_rb).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Switches the Friends tab to its 好友 page and returns the fragment that lists the contacts.
     */
    static ContactListFragment contactsPage(MainActivity main) {
        main.findViewById(R.id.friend_friend).performClick();
        ShadowLooper.idleMainLooper();
        return fragment(main, ContactListFragment.class);
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Pending transactions are run first, so fragments committed just before this call are in
        // the list searched.
        activity.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of the wanted type is returned. If there is none, the test fails
            // with the type's name.
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static View chatScreen(ChatActivity chat) {
        // The idle lets the chat fragment be attached to R.id.container before it is looked up.
        ShadowLooper.idleMainLooper();
        ChatFragment fragment = (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(fragment);
        return fragment.getView();
    }

    static List<String> friendUids(User user) {
        List<String> uids = new ArrayList<>();
        // The reply's result is a list of groups, each with a "v" array of friends. Their touid
        // values are collected across all groups, and an empty keyword asks for every friend.
        for (JsonElement group : post("Newapi/getUserFriends", "uid", user.uid, "pwd", MD5.md5(PWD), "keywords", "")
                .getAsJsonArray("result")) {
            for (JsonElement f : group.getAsJsonObject().getAsJsonArray("v")) {
                uids.add(f.getAsJsonObject().get("touid").getAsString());
            }
        }
        return uids;
    }

    /** Long-presses the contact's row and picks 删除联系人 from the context menu. */
    static void deleteFromMenu(ListView list, String name) {
        // The dialog shadow is reset so that the latest dialog afterwards can only be the menu
        // this long press opens.
        ShadowDialog.reset();
        // performLongClick returns true only when a listener handled the press, so this also
        // checks that the row has one.
        assertTrue(shownRow(list, rowOf(list, name)).performLongClick());
        ShadowLooper.idleMainLooper();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("context menu shown: " + menu, menu instanceof AlertDialog);
        ListView items = ((AlertDialog) menu).getListView();
        // The menu item is found by its text, not by a fixed position.
        int delete = rowOf(items, "删除联系人");
        assertTrue(delete >= 0);
        items.performItemClick(rowView(items, delete), delete, delete);
        ShadowLooper.idleMainLooper();
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void sendPush(String extra, String message) {
        // The intent is built like the push SDK's message broadcast: the app's package as
        // category, with the text and the JSON extra as its extras.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.addCategory(RuntimeEnvironment.getApplication().getPackageName());
        push.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // The broadcast is handed to receivers on the main looper, so idling makes the receiver
        // run before this returns.
        ShadowLooper.idleMainLooper();
    }

    /** Sends a push as JPush broadcasts it; returns the Intent its notification opens. */
    static Intent push(String extra, String message) {
        // Old notifications are cleared so that exactly one, the one for this push, can be
        // counted.
        notifications().cancelAll();
        sendPush(extra, message);
        List<Notification> shown = Shadows.shadowOf(notifications()).getAllNotifications();
        assertEquals("one notification for " + extra, 1, shown.size());
        Notification n = shown.get(0);
        assertEquals(message, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.contentIntent);
        // The saved intent inside the notification's PendingIntent is the one tapping it would
        // start.
        return Shadows.shadowOf(n.contentIntent).getSavedIntent();
    }

    static Intent assertOpens(Intent intent, Class<?> screen) {
        // Compares the screen class the intent targets. The intent is returned so that its extras
        // can be checked in the same line.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The row as the list lays it out on a phone screen (a real child, for long presses). */
    static View shownRow(ListView list, int position) {
        assertTrue(position >= 0);
        // Measuring and laying out at a phone size of 1080 by 1920 makes the list create child
        // views for the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Children exist only for visible rows, so the child index is the position minus the first
        // visible position. A row off screen gives null and fails the assertion below.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " shown", row);
        return row;
    }
}
