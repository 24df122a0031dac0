package com.tellefen.xu.jumai.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tellefen.xu.jumai.AppTest;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.AddFriendActivity;
import com.tellefen.xu.jumai.activitys.FriendSecondActivity;
import com.tellefen.xu.jumai.activitys.MainActivity;
import com.tellefen.xu.jumai.activitys.MyJoinActivity;
import com.tellefen.xu.jumai.activitys.TagActivity;
import com.tellefen.xu.jumai.bean.MessageDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.tools.MD5;
import com.tellefen.xu.jumai.views.FlowLayout;
import com.tellefen.xu.jumai.views.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's own refresh layouts, switches, flow layouts and swipe rows, driven as a user's finger drives them on
 * the screens that use them: a pull down reloads the list, a pull up at its end asks for the next page.
 */
public class ViewsTest extends AppTest {

    private static final String PWD = "123456";

    /** PullToRefreshLayout (message board with a friend): pull down reloads, pull up loads the next page. */
    @Test
    public void messagesPullDownReloadsAndPullUpLoadsMore() throws Exception {
        String other = registerWithCard(newPhone(), "留言人");
        String me = newUser("读留言");
        post("Index/get_addmessage", "uid", other, "pwd", MD5.md5(PWD), "touid", me, "content", "第一条");
        // as the friends list opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendSecondActivity.class)
                .putExtra("id", other).putExtra("from", "friendFragment");
        FriendSecondActivity board = start(FriendSecondActivity.class, intent);
        ListView list = (ListView) board.findViewById(R.id.friend_second_plv);
        PullToRefreshLayout pull = (PullToRefreshLayout) board.findViewById(R.id.friend_second_refresh_prl);
        waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        post("Index/get_addmessage", "uid", other, "pwd", MD5.md5(PWD), "touid", me, "content", "第二条");
        drag(board, pull, 0, 60, 0, 400);
        waitFor("reloaded", () -> list.getAdapter().getCount() == 2);
        assertEquals("第二条", ((MessageDTO) list.getAdapter().getItem(0)).getContent());

        Thread.sleep(1100); // the screen takes a load-more at most once a second
        drag(board, pull, 0, 400, 0, 40);
        waitFor("end reached", () -> "已经到底了".equals(toast()));
        assertEquals(2, list.getAdapter().getCount());

        // a second pull up within the second is closed at once, and the layout takes the next one
        ShadowToast.reset();
        drag(board, pull, 0, 400, 0, 40);
        settle(300);
        assertNull(toast());
        Thread.sleep(1100);
        drag(board, pull, 0, 400, 0, 40);
        waitFor("end reached again", () -> "已经到底了".equals(toast()));
    }

    /** MaterialRefreshLayout (card requests): pull down shows a new request, pull up at the end asks for more. */
    @Test
    public void requestsPullDownReloadsAndPullUpLoadsMore() {
        String first = registerWithCard(newPhone(), "请求甲");
        String me = newUser("收请求");
        post("Index/get_add_friend", "uid", first, "pwd", MD5.md5(PWD), "touid", me, "content", "你好甲");
        AddFriendActivity requests = start(AddFriendActivity.class, null);
        RecyclerView rows = (RecyclerView) requests.findViewById(R.id.add_friend_recyclerview);
        waitFor("first page", () -> rows.getAdapter().getItemCount() == 1);

        String second = registerWithCard(newPhone(), "请求乙");
        post("Index/get_add_friend", "uid", second, "pwd", MD5.md5(PWD), "touid", me, "content", "你好乙");
        View refresh = requests.findViewById(R.id.add_friend_refresh);
        drag(requests, refresh, 0, 60, 0, 400);
        waitFor("reloaded", () -> rows.getAdapter().getItemCount() == 2);
        relayout(requests);
        assertTrue(texts(rows).toString(), texts(rows).toString().contains("请求乙"));

        ShadowToast.reset();
        drag(requests, refresh, 0, 400, 0, 40);
        waitFor("end reached", () -> "到底了".equals(toast()));
        assertEquals(2, rows.getAdapter().getItemCount());
        // loading more has finished: the layout takes the next pull down again
        post("Index/get_add_friend", "uid", registerWithCard(newPhone(), "请求丙"), "pwd", MD5.md5(PWD), "touid", me,
                "content", "你好丙");
        drag(requests, refresh, 0, 60, 0, 400);
        waitFor("reloaded again", () -> rows.getAdapter().getItemCount() == 3);
    }

    /**
     * BGARefreshLayout and swipe rows (parties I joined, from the Mine tab): pull down reloads; a page that comes
     * back empty turns loading more off; a row swiped open shows its delete button, opening another closes it.
     */
    @Test
    public void joinedPartiesReloadStopAtTheEndAndSwipeToDelete() {
        String host = registerWithCard(newPhone(), "派对主人");
        String tel = newPhone();
        String guest = registerWithCard(tel, "派对客人");
        String early = party(host, "早场派对");
        post("Play/get_play_join", "id", early, "uid", guest, "pwd", MD5.md5(PWD));
        login(tel, PWD);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.main_tab_mine_rb).performClick();
        waitFor("Mine tab", () -> main.findViewById(R.id.mine_myjoin_rl) != null);
        main.findViewById(R.id.mine_myjoin_rl).performClick();
        MyJoinActivity joined = next(main, MyJoinActivity.class);
        ListView list = (ListView) joined.findViewById(R.id.my_join_lv);
        View refresh = joined.findViewById(R.id.my_join_bgrl);
        waitFor("first page", () -> list.getAdapter().getCount() == 1);

        String late = party(host, "晚场派对");
        post("Play/get_play_join", "id", late, "uid", guest, "pwd", MD5.md5(PWD));
        drag(joined, refresh, 100, 150, 100, 500);
        waitFor("reloaded", () -> list.getAdapter().getCount() == 2);
        assertEquals("晚场派对", ((PartyDTO) list.getAdapter().getItem(0)).getTitle());

        ShadowToast.reset();
        drag(joined, refresh, 100, 500, 100, 100);
        waitFor("end reached", () -> "到底了".equals(toast()));
        ShadowToast.reset();
        drag(joined, refresh, 100, 500, 100, 100);
        settle(500);
        assertNull("loading more is off after an empty page", toast());

        relayout(joined);
        BGASwipeItemLayout lateRow = (BGASwipeItemLayout) list.getChildAt(0).findViewById(R.id.sil_item_swipe_root);
        BGASwipeItemLayout earlyRow = (BGASwipeItemLayout) list.getChildAt(1).findViewById(R.id.sil_item_swipe_root);
        swipeOpen(joined, earlyRow);
        assertTrue(earlyRow.isOpened());
        swipeOpen(joined, lateRow);
        assertTrue(lateRow.isOpened());
        assertFalse("opening a row closes the other", earlyRow.isOpened());
        lateRow.findViewById(R.id.item_my_join_party_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_sure_tv).performClick();
        waitFor("deleted", () -> list.getAdapter().getCount() == 1);
        assertEquals("早场派对", ((PartyDTO) list.getAdapter().getItem(0)).getTitle());
        String left = post("Play/get_my_join_play", "uid", guest, "pwd", MD5.md5(PWD), "page", "1").toString();
        assertTrue(left, left.contains("早场派对") && !left.contains("晚场派对"));
    }

    /** FlowLayout (personal tags): suggestions wrap into rows inside the screen; a tapped one moves to mine. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void tagsWrapIntoRowsAndMoveBetweenFlows() {
        newUser("标签");
        TagActivity tags = start(TagActivity.class, new Intent(RuntimeEnvironment.getApplication(), TagActivity.class)
                .putExtra("from", 1));
        FlowLayout samples = (FlowLayout) tags.findViewById(R.id.tag_sample_fl);
        FlowLayout mine = (FlowLayout) tags.findViewById(R.id.tag_my_fl);
        waitFor("suggestions", () -> samples.getChildCount() == 6);
        relayout(tags);
        Set<Integer> rows = new HashSet<>();
        for (int i = 0; i < samples.getChildCount(); i++) {
            View chip = samples.getChildAt(i);
            rows.add(chip.getTop());
            assertTrue("chip " + i + " inside the row", chip.getLeft() >= 0 && chip.getRight() <= samples.getWidth());
            if (i > 0 && chip.getTop() == samples.getChildAt(i - 1).getTop()) {
                assertTrue("left to right", chip.getLeft() >= samples.getChildAt(i - 1).getRight());
            }
        }
        assertTrue("wrapped into rows: " + rows, rows.size() > 1);
        int lastBottom = samples.getChildAt(samples.getChildCount() - 1).getBottom();
        assertTrue(samples.getHeight() >= lastBottom);

        String picked = ((TextView) samples.getChildAt(0)).getText().toString();
        samples.getChildAt(0).performClick();
        assertEquals(5, samples.getChildCount());
        assertEquals(picked + "\t", ((TextView) mine.getChildAt(0)).getText().toString());
        mine.getChildAt(0).performClick();
        assertEquals(6, samples.getChildCount());
        assertEquals(1, mine.getChildCount()); // the edit box alone
    }

    // ------------------------------------------------------------------ helpers

    /** A public party of the host three days ahead; returns its id. */
    private static String party(String host, String title) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                .format(new Date(System.currentTimeMillis() + 3 * 86400000L));
        JsonObject reply = post("Play/get_add_play", "uid", host, "pwd", MD5.md5(PWD), "title", title, "date", date,
                "zhuti", "1", "playmoney", "1", "number", "10", "cityid", "101", "address", "东长安街1号",
                "info", "聊聊创业", "type", "1");
        JsonObject result = reply.getAsJsonObject("result");
        return result.has("playid") && !result.get("playid").getAsString().isEmpty()
                ? result.get("playid").getAsString() : result.get("id").getAsString();
    }

    /** Lays the screen out again (after lists were filled). */
    private static void relayout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    /** A finger put down on the view at (x0, y0), moved to (x1, y1) and lifted; animations then run out. */
    private static void drag(Activity activity, View view, float x0, float y0, float x1, float y1) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // a result shown by the layout goes away
        relayout(activity);
        swipe(view, x0, y0, x1, y1);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Swipes a list row to the left across most of its width. */
    private static void swipeOpen(Activity activity, BGASwipeItemLayout row) {
        float y = row.getHeight() / 2f;
        drag(activity, row, row.getWidth() - 10, y, 10, y);
    }
}
