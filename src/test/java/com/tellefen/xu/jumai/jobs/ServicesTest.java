/*
 * Exercises, under Robolectric, how the app's own classes sit on the chat SDK, its per-user SQLite
 * file, the chat activity and the payment helpers. Most tests switch users through EMClient login
 * and logout, which decides which contact list DemoHelper holds and which database file the DAOs
 * open. Unique chat ids from a shared counter keep one test's users and files apart from
 * another's. Payment outcomes are read back from the broadcast intents that Robolectric records on
 * the application.
 */
package com.tellefen.xu.jumai.jobs;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.tellefen.xu.jumai.AppTest;
import com.tellefen.xu.jumai.activitys.MailActivity;
import com.tellefen.xu.jumai.alipay.ALiPay;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.ALiPayDTO;
import com.tellefen.xu.jumai.chat.DemoHelper;
import com.tellefen.xu.jumai.chat.PreferenceManager;
import com.tellefen.xu.jumai.chat.db.DemoDBManager;
import com.tellefen.xu.jumai.chat.db.InviteMessgeDao;
import com.tellefen.xu.jumai.chat.db.UserDao;
import com.tellefen.xu.jumai.chat.ui.ChatActivity;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.wxapi.WXPay;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app's own classes over the outside services (chat helper and database, chat screen, payment
 * helpers), on the rules the jobs rest on; the job tests in FriendChatPushTest take the main paths.
 */
public class ServicesTest extends AppTest {

    /**
     * Shared by every test in the run and only increased, so two calls never return the same id
     * even when nanoTime repeats.
     */
    private static int ids = 0;

    private static synchronized String chatId() {
        ids++;
        // Suffix is nanoTime mod 100000 in base 36 plus the counter; e.g. 12345 gives "9ix", so
        // the third call yields "fjmuidsvc9ix3". Synchronized so concurrent callers cannot read
        // the same counter value.
        return "fjmuidsvc" + Long.toString(System.nanoTime() % 100000L, 36) + ids;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // ------------------------------------------------------------------ MyApplication and DemoHelper

    @Test
    public void theApplicationStartsPushAndTheChatHelperOnThisApp() {
        // The application must publish itself as the static context before any test code runs.
        assertSame(app(), MyApplication.context);
        assertTrue("JPush inited", JPushInterface.isInited(app()));
        // the chat UI's names come from this application's saved friend list
        String friend = chatId();
        // The friend list is saved as a JSON array of EaseUser; EaseUI resolves a chat id to its
        // saved name and returns null for an id not in the list.
        SaveTools.saveFriendList(app(), new Gson().toJson(Arrays.asList(friend(friend, "丁一"))));
        assertEquals("丁一", EaseUI.getInstance().getUser(friend).getUsername());
        assertNull(EaseUI.getInstance().getUser(chatId()));
    }

    @Test
    public void chatHelperKnowsTheContactsAndProfileOfWhoeverIsLoggedIn() throws Exception {
        String first = chatId();
        String second = chatId();
        SaveTools.saveFriendList(app(), new Gson().toJson(Arrays.asList(friend(chatId(), "甲友"))));
        // Null callback: the login is taken as done once the call returns, as the assertion right
        // after relies on.
        EMClient.getInstance().login(first, "pwd", null);
        assertTrue(DemoHelper.getInstance().isLoggedIn());
        // The contact map is keyed by the display name, not by the chat id.
        assertTrue(DemoHelper.getInstance().getContactList().containsKey("甲友"));

        // the same user keeps the list loaded; another user's login loads the saved list again
        SaveTools.saveFriendList(app(), new Gson().toJson(Arrays.asList(friend(chatId(), "乙友"))));
        // The newly saved list is not picked up while the same user stays logged in.
        assertTrue(DemoHelper.getInstance().getContactList().containsKey("甲友"));
        EMClient.getInstance().login(second, "pwd", null);
        // After another user's login the map holds only the new list, with nothing kept from the
        // first.
        assertEquals(Arrays.asList("乙友"), new ArrayList<>(DemoHelper.getInstance().getContactList().keySet()));

        // my own chat profile comes from my saved card
        SaveTools.modfiyUserInfo(app(), "name", "自己");
        // The profile load is asynchronous, so the check below polls instead of asserting at once.
        DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
        waitFor("my profile", () -> {
            EaseUser me = EaseUI.getInstance().getUser(second);
            return me != null && "自己".equals(me.getUsername());
        });

        // logged out: the remembered chat user name stays
        DemoHelper.getInstance().setCurrentUserName(second);
        EMClient.getInstance().logout(true);
        assertFalse(DemoHelper.getInstance().isLoggedIn());
        assertEquals(second, PreferenceManager.getInstance().getCurrentUsername());
    }

    // ------------------------------------------------------------------ chat database

    @Test
    public void chatDatabaseIsKeptPerUserAndDeletesOnlyTheNamedRows() {
        String first = chatId();
        EMClient.getInstance().login(first, "pwd", null);
        // Deleting an absent name is done only so the DAO opens, and thereby creates, this user's
        // database file.
        new UserDao(app()).deleteContact("nobody");
        File firstFile = app().getDatabasePath(first + "_chat.db");
        assertTrue("database of " + first, firstFile.exists());
        // A separate handle on the same file lets the test insert rows directly and watch what the
        // DAOs remove.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(firstFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A name with a single quote checks that the delete matches it literally.
        for (String name : new String[]{"amy", "o'neil"}) {
            ContentValues contact = new ContentValues();
            contact.put("username", name);
            db.insert("contacts", null, contact);
        }
        // Two rows from "amy" show that deleteMessage removes every row of a sender, not just one.
        for (String from : new String[]{"amy", "amy", "o'neil"}) {
            ContentValues invite = new ContentValues();
            invite.put("from_user", from);
            invite.put("reason", "hi");
            db.insert("invite_messages", null, invite);
        }

        new UserDao(app()).deleteContact("o'neil");
        new InviteMessgeDao(app()).deleteMessage("amy");
        assertEquals(Arrays.asList("amy"), column(db, "SELECT username FROM contacts"));
        assertEquals(Arrays.asList("o'neil"), column(db, "SELECT from_user FROM invite_messages"));

        // another user: another file; the first user's rows stay
        String second = chatId();
        EMClient.getInstance().login(second, "pwd", null);
        // The open handle still points at the first user's file, so this delete must leave its
        // "amy" row in place.
        new UserDao(app()).deleteContact("amy");
        assertTrue(app().getDatabasePath(second + "_chat.db").exists());
        assertEquals(Arrays.asList("amy"), column(db, "SELECT username FROM contacts"));
        db.close();

        // nobody logged in: the remembered chat user's file
        String remembered = chatId();
        // Order matters: after logout the DAO falls back to the remembered name, and the file
        // below is named after it.
        EMClient.getInstance().logout(true);
        DemoHelper.getInstance().setCurrentUserName(remembered);
        new InviteMessgeDao(app()).deleteMessage("amy");
        assertTrue(app().getDatabasePath(remembered + "_chat.db").exists());
        // Releases the manager's open database.
        DemoDBManager.getInstance().closeDB();
    }

    // ------------------------------------------------------------------ chat screen

    @Test
    public void chatScreenSendsOnlyToAFriendWhileLoggedInAndShowsWhatArrives() {
        // An empty friend list, so the peer is known only through the intent extras.
        SaveTools.saveFriendList(app(), "[]");
        String me = chatId();
        String peer = chatId();
        String other = chatId();

        // no friend's id: nothing to send to
        EMClient.getInstance().login(me, "pwd", null);
        // No "userId" extra, so the send button must stay disabled.
        View none = FriendChatPushTest.chatScreen(start(ChatActivity.class, new Intent(app(), ChatActivity.class)));
        assertFalse(find(none, Button.class).isEnabled());

        // logged out: the message fails and stays typed
        EMClient.getInstance().logout(true);
        View out = FriendChatPushTest.chatScreen(start(ChatActivity.class, chatWith(peer)));
        find(out, EditText.class).setText("发不出去");
        find(out, Button.class).performClick();
        assertEquals("发送失败", toast());
        assertEquals("发不出去", find(out, EditText.class).getText().toString());

        // blank input sends nothing
        EMClient.getInstance().login(me, "pwd", null);
        ChatActivity open = start(ChatActivity.class, chatWith(peer));
        View screen = FriendChatPushTest.chatScreen(open);
        find(screen, EditText.class).setText("   ");
        find(screen, Button.class).performClick();
        // Whitespace-only text is not sent, so no conversation with the peer is ever created.
        assertNull(EMClient.getInstance().chatManager().getConversation(peer));

        // while the chat is open, the peer's message shows; someone else's does not
        sendAs(other, me, "别人的话");
        sendAs(peer, me, "对方的话");
        ListView messages = find(screen, ListView.class);
        EMClient.getInstance().login(me, "pwd", null);
        waitFor("the peer's message", () -> messages.getAdapter().getCount() > 0);
        // Only the open chat's peer appears, though two messages arrived.
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("对方的话", ((EMMessage) messages.getAdapter().getItem(0)).getBody().getMessage());
        // The open chat marks the peer's message read, while the other sender's stays unread.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(peer).getUnreadMsgCount());
        assertEquals(1, EMClient.getInstance().chatManager().getConversation(other).getUnreadMsgCount());
    }

    // ------------------------------------------------------------------ payment helpers

    @Test
    public void paymentHelpersWithoutAnOrderReportFailure() {
        MailActivity screen = start(MailActivity.class, null);
        new WXPay(screen, null).pay();
        assertEquals("faile", lastPayResult());
        // Clears the WXPay broadcast so the next read can only find the ALiPay result.
        Shadows.shadowOf(app()).clearBroadcastIntents();
        new ALiPay(screen, new ALiPayDTO()).pay();
        assertEquals("faile", lastPayResult());
    }

    // ================================================================== helpers

    private static EaseUser friend(String chatId, String name) {
        // The display name becomes the username; the chat id is kept apart as the HX id.
        EaseUser user = new EaseUser(name);
        user.setUserHXId(chatId);
        return user;
    }

    private static Intent chatWith(String chatId) {
        Intent intent = new Intent(app(), ChatActivity.class);
        // The chat screen reads the peer's id, name and avatar from these extras.
        intent.putExtra("userId", chatId);
        intent.putExtra("userName", "对方");
        intent.putExtra("avatar", "");
        return intent;
    }

    /** A message from one chat user to another, sent on the chat stand-in. */
    private static void sendAs(String from, String to, String text) {
        EMClient.getInstance().login(from, "pwd", null);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, to));
    }

    private static List<String> column(SQLiteDatabase db, String sql) {
        List<String> out = new ArrayList<>();
        // Try-with-resources closes the cursor even if a read fails; only the first column of each
        // row is kept.
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    private static String lastPayResult() {
        List<Intent> sent = Shadows.shadowOf(app()).getBroadcastIntents();
        // Walks from the newest broadcast back, so the latest pay result wins; null when none was
        // sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (WXPay.ACTION_PAY_RESULT.equals(sent.get(i).getAction())) {
                return sent.get(i).getStringExtra("key");
            }
        }
        return null;
    }
}
