/*
 * Robolectric tests drive the app's home-tab screens against a live backend. They create users and
 * friend requests through direct backend posts, open activities and click their views, and then
 * check both what the screens show and what the backend's JSON reports. Each test adds a fresh
 * `tag()` suffix to every name it creates, so that the text searches (`rowOf`, `positionOf`) match
 * only its own rows among whatever the shared backend already holds. Data is set up before
 * `openMain`, because the home lists load as MainActivity starts. The helpers at the bottom build
 * complete cards, read request lists and search view trees.
 */
package com.tellefen.xu.jumai.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tellefen.xu.jumai.AppTest;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.AddFriendActivity;
import com.tellefen.xu.jumai.activitys.AllIndustryActivity;
import com.tellefen.xu.jumai.chat.ui.ChatActivity;
import com.tellefen.xu.jumai.activitys.HomeAllActivity;
import com.tellefen.xu.jumai.activitys.HomeSecondActivity;
import com.tellefen.xu.jumai.activitys.InvitationActivity;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.MainActivity;
import com.tellefen.xu.jumai.activitys.RecomBussinessActivity;
import com.tellefen.xu.jumai.activitys.UserInfoActivity;
import com.tellefen.xu.jumai.activitys.WebViewActivity;
import com.tellefen.xu.jumai.bean.BannerDTO;
import com.tellefen.xu.jumai.tools.MD5;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.ImageDialog;
import com.tellefen.xu.jumai.views.Message3Dialog;



import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs: people and cards on the Home tab, card requests, invited people. */
public class PeopleTest extends AppTest {

    /**
     * Every user these tests register shares this password; backend calls send its MD5 rather than
     * the plain text, so `person`, `requestTo` and the direct posts all depend on this one value.
     */
    private static final String PWD = "123456";

    // ------------------------------------------------------------------ browse the home page

    @Test
    public void homePageShowsBannersIndustriesAndPeople() throws Exception {
        // The unique suffix keeps this run's names apart from rows left on the backend by earlier
        // runs.
        String tag = tag();
        // The person is created before `openMain`, so the lists that MainActivity loads at start
        // can already contain the card.
        person("浏览" + tag, "21", "201", "理财顾问" + tag);
        // `newUser` is called after `person`, so the session that `openMain` runs under belongs to
        // this viewer; later tests show such a user can exchange cards without a login or profile
        // prompt.
        newUser("看客" + tag);
        MainActivity main = openMain();

        // recommended people: the other user's card row
        ListView recommended = (ListView) main.findViewById(R.id.main_home_3_recommend_lv);
        // The list is filled from a network reply, so the test polls with a labelled condition
        // instead of checking once.
        waitFor("recommended people", () -> rowOf(recommended, "浏览" + tag) >= 0);
        // The row index is looked up again because the value computed inside the lambda is not
        // kept.
        int row = rowOf(recommended, "浏览" + tag);
        List<String> rowTexts = texts(rowView(recommended, row));
        assertTrue("recommended row shows the company: " + rowTexts, rowTexts.contains("浏览" + tag + "公司"));
        assertTrue("recommended row shows the business: " + rowTexts, rowTexts.contains("理财顾问" + tag));

        // the head picture opens full size: a double tap keeps it open, a single tap closes it
        rowView(recommended, row).findViewById(R.id.item_home_3_listview_head_iv).performClick();
        ImageDialog picture = dialog(ImageDialog.class);
        View image = picture.findViewById(R.id.dialog_image_siv);
        // A fixed base time controls the spacing between taps: the first two start 100 ms apart,
        // and the third starts 500 ms after the second.
        long t = SystemClock.uptimeMillis();
        tap(image, t);
        tap(image, t + 100);
        // Runs the callbacks queued by the two taps before the dialog is checked.
        ShadowLooper.idleMainLooper();
        assertTrue("a double tap keeps the picture open", picture.isShowing());
        tap(image, t + 600);
        // Advances the main looper's clock by 400 ms and runs whatever falls due, so any delayed
        // handling of a single tap can act before the check.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertFalse("a single tap closes the picture", picture.isShowing());

        // active people gallery
        RecyclerView active = (RecyclerView) main.findViewById(R.id.main_home_3_active_mrv);
        waitFor("active people", () -> positionOf(active, "浏览" + tag) >= 0);

        // recommended industries: the backend's hot ones plus 全部
        RecyclerView industries = (RecyclerView) main.findViewById(R.id.main_home_3_rv);
        waitFor("industries", () -> positionOf(industries, "全部") >= 0);
        assertTrue(positionOf(industries, "银行") >= 0);
        // The grid must hold exactly the backend's category count plus one extra entry for 全部;
        // `hotIndustries` asks the backend directly, so the expectation follows its live data.
        assertEquals("hot industries of the backend plus 全部", hotIndustries() + 1, industries.getAdapter().getItemCount());

        // the industry grid opens the filtered people list
        click(item(industries, positionOf(industries, "银行")));
        // `next` gets the launching activity and the expected class, and its result is used as the
        // screen that was opened.
        HomeAllActivity byIndustry = next(main, HomeAllActivity.class);
        waitFor("people of 银行", () -> positionOf(list(byIndustry), "浏览" + tag) >= 0);
        // The filtered list's title is the industry name that was tapped.
        assertEquals("银行", title(byIndustry));

        // banners come from the start-up cache; tapping one opens its page
        List<BannerDTO> banners = SaveTools.getBanner(main);
        assertNotNull("banners were cached at start", banners);
        ViewGroup bannerRoot = (ViewGroup) main.findViewById(R.id.main_home_3_banner);
        // Uses the first view in depth-first order that has a click listener, whichever banner
        // that is.
        View first = findClickable(bannerRoot);
        assertNotNull("a banner can be tapped", first);
        first.performClick();
        // Robolectric only records the intent here and does not start the activity, so the extras
        // can be read straight from it.
        Intent web = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        BannerDTO banner = (BannerDTO) web.getSerializableExtra("bannerDTO");
        // Fetches the banner's page from the backend and requires that it contains the banner's
        // title.
        assertTrue("banner page of the backend: " + banner.getUrl(), get(banner.getUrl()).contains(banner.getTitle()));

        // the business strip opens the business list
        main.findViewById(R.id.main_home_recommend_bussiness_ll).performClick();
        // Only the type of the opened screen is checked.
        next(main, RecomBussinessActivity.class);
    }

    /**
     * An empty title must not stop WebViewActivity from loading the banner's address; the shadow
     * WebView reports the last URL it was asked to load, because no page actually renders under
     * Robolectric.
     */
    @Test
    public void bannerWithoutATitleOpensItsPage() {
        BannerDTO banner = new BannerDTO();
        banner.setUrl("http://app.service.example/web/banner/1/0.html");
        banner.setTitle("");
        // Passes the banner as the Serializable extra `bannerDTO`, the same key the home banner
        // click was seen to use.
        WebViewActivity web = start(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("bannerDTO", banner));
        assertEquals(banner.getUrl(),
                Shadows.shadowOf((WebView) web.findViewById(R.id.webview_web_wv)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ search and filter people

    @Test
    public void searchPeopleByKeywordCityAndIndustry() throws Exception {
        String tag = tag();
        // The two people get different city and industry codes, so the city filter can be checked
        // to keep one and drop the other.
        person("北京" + tag, "11", "101", "网站建设" + tag);
        person("上海" + tag, "21", "201", "贷款咨询" + tag);
        newUser("找人" + tag);
        MainActivity main = openMain();

        main.findViewById(R.id.main_home_3_select_iv).performClick();
        HomeAllActivity all = next(main, HomeAllActivity.class);
        // Either person may show up first, depending on the order and paging of the unfiltered
        // list.
        waitFor("people list", () -> positionOf(list(all), "北京" + tag) >= 0 || positionOf(list(all), "上海" + tag) >= 0);

        // city: 上海 → 上海市
        pickCity(all, "上海", "上海市");
        waitFor("people of 上海市", () -> positionOf(list(all), "上海" + tag) >= 0);
        // -1 means absent only among the items the adapter currently holds.
        assertEquals(-1, positionOf(list(all), "北京" + tag));

        // keyword search, with the suggested tags shown in the panel
        all.findViewById(R.id.home_all_select_et).performClick();
        // Clicking the search box must open the panel with the tags.
        assertEquals(View.VISIBLE, all.findViewById(R.id.main_home_3_select_ll).getVisibility());
        waitFor("suggested tags", () -> texts(all.findViewById(R.id.main_home_3_tag_fl)).contains("金融"));
        // The city is set back to 北京市 so that the keyword search runs in the city where the
        // matching person lives.
        pickCity(all, "北京", "北京市");
        waitFor("people of 北京市", () -> positionOf(list(all), "北京" + tag) >= 0);
        ((EditText) all.findViewById(R.id.home_all_select_et)).setText("网站建设" + tag);
        all.findViewById(R.id.main_home_3_sure_tv).performClick();
        // An exact match yields exactly one item at position 0, with no header row before it.
        waitFor("search result", () -> list(all).getAdapter().getItemCount() == 1
                && positionOf(list(all), "北京" + tag) == 0);
        assertFalse("the header of a loose match is not shown", texts(item(list(all), 0)).contains("全部人脉"));

        // the keyword is kept as a recent search, shown when the search box gets the focus
        all.findViewById(R.id.home_all_select_et).clearFocus();
        all.findViewById(R.id.home_all_select_et).requestFocus();
        assertTrue(texts(all.findViewById(R.id.main_home_3_my_tag_fl)).contains("网站建设" + tag));

        // no exact match: code 202, a header, and people to look at instead
        ((EditText) all.findViewById(R.id.home_all_select_et)).setText("无此人" + tag);
        all.findViewById(R.id.main_home_3_sure_tv).performClick();
        // More than one item, because the header row comes first and the suggested people follow
        // it.
        waitFor("loose match", () -> list(all).getAdapter().getItemCount() > 1
                && texts(item(list(all), 0)).contains("全部人脉"));

        // all industries: 全部 → 投资 opens the people of that industry
        RecyclerView industries = (RecyclerView) main.findViewById(R.id.main_home_3_rv);
        waitFor("industries", () -> positionOf(industries, "全部") >= 0);
        click(item(industries, positionOf(industries, "全部")));
        AllIndustryActivity groups = next(main, AllIndustryActivity.class);
        RecyclerView groupList = (RecyclerView) groups.findViewById(R.id.industry_all_rv);
        waitFor("industry groups", () -> positionOf(groupList, "金融") >= 0);
        View finance = item(groupList, positionOf(groupList, "金融"));
        // Searches the 金融 group's item for a TextView whose whole text is 银行.
        TextView bank = findText(finance, "银行");
        assertNotNull(bank);
        bank.performClick();
        HomeAllActivity banking = next(groups, HomeAllActivity.class);
        assertEquals("银行", title(banking));
        // The same city filter is used on the newly opened industry screen.
        pickCity(banking, "上海", "上海市");
        waitFor("bankers of 上海市", () -> positionOf(list(banking), "上海" + tag) >= 0);
    }

    // ------------------------------------------------------------------ a person's card page

    @Test
    public void cardPageShowsThePersonsWebCard() throws Exception {
        String tag = tag();
        // `person` returns the new uid, which builds the card URL and identifies the person in
        // later checks.
        String other = person("名片" + tag, "41", "301", "企业培训" + tag);
        String me = newUser("访客" + tag);
        MainActivity main = openMain();
        ListView recommended = (ListView) main.findViewById(R.id.main_home_3_recommend_lv);
        waitFor("recommended people", () -> rowOf(recommended, "名片" + tag) >= 0);
        int row = rowOf(recommended, "名片" + tag);
        // The row index serves as both position and id for the item click.
        recommended.performItemClick(rowView(recommended, row), row, row);
        HomeSecondActivity card = next(main, HomeSecondActivity.class);

        String url = loadedUrl(card);
        // The card screen loads the person's card URL with the viewer's uid appended as `userid`;
        // the whole string must match exactly.
        assertEquals(cardUrl(other) + "?userid=" + me, url);
        // The page is fetched from the backend, because the shadow WebView renders nothing.
        String page = get(url);
        assertTrue("the card page names the person: " + page, page.contains("名片" + tag + "的名片"));
        assertTrue(page.contains("名片" + tag + "公司"));
        assertTrue(page.contains("企业培训" + tag));
        TextView exchange = (TextView) card.findViewById(R.id.home_second_get_code_tv);
        assertEquals(View.VISIBLE, card.findViewById(R.id.home_second_get_code_ll).getVisibility());
        // The exchange button must show the text of the `get_code_str` string resource.
        assertEquals(card.getString(R.string.get_code_str), exchange.getText().toString());
    }

    // ------------------------------------------------------------------ exchange cards

    @Test
    public void exchangeCardsSendsARequestWithAMessage() throws Exception {
        String tag = tag();
        String other = person("交换" + tag, "12", "401", "电商运营" + tag);
        String me = newUser("发起" + tag);
        MainActivity main = openMain();
        ListView recommended = (ListView) main.findViewById(R.id.main_home_3_recommend_lv);
        waitFor("recommended people", () -> rowOf(recommended, "交换" + tag) >= 0);
        View row = rowView(recommended, rowOf(recommended, "交换" + tag));

        row.findViewById(R.id.item_home_3_listview_message_tv).performClick();
        Message3Dialog dialog = dialog(Message3Dialog.class);
        ((EditText) dialog.findViewById(R.id.dialog_message_3_et)).setText("想认识你" + tag);
        dialog.findViewById(R.id.dialog_message_3_sure_tv).performClick();
        // The request is answered asynchronously, so the test waits for the confirmation toast.
        waitFor("reply toast", () -> "请求已发送，等待对方同意".equals(toast()));
        assertFalse(dialog.isShowing());

        // Reads the receiver's request list from the backend, which confirms the request was
        // stored and not only shown.
        JsonObject request = requestTo(other, me);
        assertNotNull("the other user has the request", request);
        assertEquals("想认识你" + tag, request.get("content").getAsString());
        // Type 0 is the state before any reply; acceptAndRefuseCardRequests shows the same field
        // reading 1 after acceptance and -1 after refusal.
        assertEquals("0", request.get("type").getAsString());
    }

    @Test
    public void exchangeCardsChecks() throws Exception {
        String tag = tag();
        String other = person("检查" + tag, "12", "401", "检查业务" + tag);

        // not logged in: asked to log in
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSecondActivity.class);
        intent.putExtra("id", other);
        intent.putExtra("from", "homeFragment");
        intent.putExtra("userInfoUrl", cardUrl(other));
        HomeSecondActivity guest = start(HomeSecondActivity.class, intent);
        guest.findViewById(R.id.home_second_get_code_tv).performClick();
        ExitDialog login = dialog(ExitDialog.class);
        assertEquals("是否登录?", ((TextView) login.findViewById(R.id.dialog_exit_title_tv)).getText().toString());
        login.findViewById(R.id.dialog_exit_sure_tv).performClick();
        // Confirming the login prompt must lead to LoginActivity.
        next(guest, LoginActivity.class);

        // profile not complete: asked to complete it
        String tel = newPhone();
        register(tel, PWD);
        login(tel, PWD);
        HomeSecondActivity half = start(HomeSecondActivity.class, intent);
        half.findViewById(R.id.home_second_get_code_tv).performClick();
        ExitDialog complete = dialog(ExitDialog.class);
        assertTrue(((TextView) complete.findViewById(R.id.dialog_exit_title_tv)).getText().toString()
                .startsWith("您的资料未完善"));
        complete.findViewById(R.id.dialog_exit_sure_tv).performClick();
        next(half, UserInfoActivity.class);

        // empty message: the dialog stays with a message
        String me = newUser("检查者" + tag);
        HomeSecondActivity card = start(HomeSecondActivity.class, intent);
        card.findViewById(R.id.home_second_get_code_tv).performClick();
        Message3Dialog dialog = dialog(Message3Dialog.class);
        ((EditText) dialog.findViewById(R.id.dialog_message_3_et)).setText("   ");
        dialog.findViewById(R.id.dialog_message_3_sure_tv).performClick();
        assertEquals("输入内容不能为空", toast());
        assertTrue(dialog.isShowing());
        // No request may reach the backend after a rejected message.
        assertNull(requestTo(other, me));

        // a ready-made message, sent from the card page
        dialog.findViewById(R.id.dialog_message_3_tag_2_tv).performClick();
        dialog.findViewById(R.id.dialog_message_3_sure_tv).performClick();
        waitFor("sent", () -> "请求已发送，等待对方同意".equals(toast()));
        assertEquals("交个朋友", requestTo(other, me).get("content").getAsString());

        // already friends: the server's refusal is shown
        post("Index/get_handle_addfriend", "uid", other, "pwd", MD5.md5(PWD), "touid", me, "type", "1");
        card.findViewById(R.id.home_second_get_code_tv).performClick();
        Message3Dialog again = dialog(Message3Dialog.class);
        ((EditText) again.findViewById(R.id.dialog_message_3_et)).setText("再来一次");
        again.findViewById(R.id.dialog_message_3_sure_tv).performClick();
        // The refusal text comes from the server's reply and is shown as a toast.
        waitFor("refusal", () -> "你们已经是好友了".equals(toast()));
    }

    // ------------------------------------------------------------------ card requests

    @Test
    public void acceptAndRefuseCardRequests() throws Exception {
        String tag = tag();
        String meTel = newPhone();
        // `registerWithCard` returns the receiver's uid; the phone number is kept for the login
        // below.
        String me = registerWithCard(meTel, "收件" + tag);
        String friend = person("同意" + tag, "11", "101", "同意业务");
        String stranger = person("拒绝" + tag, "11", "101", "拒绝业务");
        // Both requests are posted directly by the senders before the receiver logs in.
        post("Index/get_add_friend", "uid", friend, "pwd", MD5.md5(PWD), "touid", me, "content", "你好" + tag);
        post("Index/get_add_friend", "uid", stranger, "pwd", MD5.md5(PWD), "touid", me, "content", "推销" + tag);
        login(meTel, PWD);
        SaveTools.setIsRead(RuntimeEnvironment.getApplication(), true);

        MainActivity main = openMain();
        main.findViewById(R.id.main_tab_friend_rb).performClick();
        ShadowLooper.idleMainLooper();
        // The friend tab's dot must be visible while requests are unseen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_circle_friend_iv).getVisibility());
        main.findViewById(R.id.message_friend_iv).performClick();
        AddFriendActivity requests = next(main, AddFriendActivity.class);
        RecyclerView rows = (RecyclerView) requests.findViewById(R.id.add_friend_recyclerview);
        waitFor("requests", () -> positionOf(rows, "同意" + tag) >= 0 && positionOf(rows, "拒绝" + tag) >= 0);
        assertTrue(texts(item(rows, positionOf(rows, "同意" + tag))).contains("留言:你好" + tag));
        // Opening the request list must make the backend report `ismessage` as 0.
        waitFor("requests marked seen", () -> "0".equals(post("Index/get_ismessage", "uid", me, "pwd", MD5.md5(PWD))
                .getAsJsonObject("result").get("ismessage").getAsString()));

        item(rows, positionOf(rows, "同意" + tag)).findViewById(R.id.item_add_friend_agree_tv).performClick();
        waitFor("accepted", () -> "已添加为好友".equals(toast()));
        // The row is looked up again after acceptance, because the adapter rebinds its items.
        View accepted = item(rows, positionOf(rows, "同意" + tag));
        assertTrue(texts(accepted).contains("开始聊天"));
        item(rows, positionOf(rows, "拒绝" + tag)).findViewById(R.id.item_add_friend_refuse_tv).performClick();
        waitFor("refused", () -> "已拒绝".equals(toast()));
        assertTrue(texts(item(rows, positionOf(rows, "拒绝" + tag))).contains("已拒绝"));

        JsonArray friends = post("Index/get_friend", "uid", me, "pwd", MD5.md5(PWD)).getAsJsonArray("result");
        assertTrue("friend added: " + friends, has(friends, "touid", friend));
        assertFalse("refused one is no friend: " + friends, has(friends, "touid", stranger));
        JsonArray list = post("Index/get_friendrequest_list", "uid", me, "pwd", MD5.md5(PWD))
                .getAsJsonArray("result");
        // The stored types tell the two replies apart: 1 for the accepted request, -1 for the
        // refused one.
        assertEquals("1", find(list, "uid", friend).get("type").getAsString());
        assertEquals("-1", find(list, "uid", stranger).get("type").getAsString());

        // the accepted row starts a chat with the friend
        item(rows, positionOf(rows, "同意" + tag)).findViewById(R.id.item_add_friend_result_tv).performClick();
        Intent chat = Shadows.shadowOf(requests).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the friend's uid prefixed by `fjmuid`.
        assertEquals("fjmuid" + friend, chat.getStringExtra("userId"));
    }

    // ------------------------------------------------------------------ invited people

    @Test
    public void invitedPeopleAreListedWithTheirCards() throws Exception {
        String tag = tag();
        String meTel = newPhone();
        String me = registerWithCard(meTel, "邀请人" + tag);
        String tel = newPhone();
        // The backend returns the verification code in `result`, so registration can finish
        // without a real SMS.
        String code = post("User/get_verifily", "usertel", tel, "type", "1").get("result").getAsString();
        // Passing the inviter's phone as `recommend` is what links the new user to the inviter.
        String invited = post("User/get_adduser", "act", "register", "usertel", tel, "pwd", MD5.md5(PWD),
                "verifily", code, "recommend", meTel).get("uid").getAsString();
        post("User/get_updateuser", "uid", invited, "pwd", MD5.md5(PWD), "name", "受邀" + tag, "company", "受邀公司" + tag);
        login(meTel, PWD);

        MainActivity main = openMain();
        main.findViewById(R.id.main_tab_mine_rb).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.mine_my_add_friend_rl).performClick();
        InvitationActivity invitations = next(main, InvitationActivity.class);
        ListView rows = (ListView) invitations.findViewById(R.id.add_invitation_plv);
        // Each invited row shows the name followed by the company in parentheses.
        waitFor("invited people", () -> rowOf(rows, "受邀" + tag + "(受邀公司" + tag + ")") >= 0);
        // The inviter was registered in this test, so the invited user must be its only entry.
        assertEquals(1, rows.getAdapter().getCount());

        rows.performItemClick(rowView(rows, 0), 0, 0);
        HomeSecondActivity card = next(invitations, HomeSecondActivity.class);
        // Same URL form as on the home card page: the invited person's card URL plus the viewer's
        // uid.
        assertEquals(cardUrl(invited) + "?userid=" + me, loadedUrl(card));
        assertTrue(get(loadedUrl(card)).contains("受邀" + tag + "的名片"));
        // When the card is opened from the invitations list, the exchange bar is hidden entirely
        // instead of being left empty.
        assertEquals("no exchange button for an invited person", View.GONE,
                card.findViewById(R.id.home_second_get_code_ll).getVisibility());
    }

    // ================================================================== helpers

    /** A registered user (not logged in) with a complete card in the given industry and city. */
    static String person(String name, String industry, String city, String business) {
        // The profile is written in three posts, each carrying the uid and the MD5 password;
        // `person` never logs in, so the current session stays as it was.
        String uid = register(newPhone(), PWD);
        post("User/get_updateuser", "uid", uid, "pwd", MD5.md5(PWD), "name", name, "company", name + "公司",
                "work", "总监", "business", business);
        post("User/get_updateuser", "uid", uid, "pwd", MD5.md5(PWD), "industry", industry);
        post("User/get_updateuser", "uid", uid, "pwd", MD5.md5(PWD), "address", city, "address2", "一号路");
        return uid;
    }

    /** A finger put down on the view at the given time and lifted 50 ms later. */
    private static void tap(View view, long at) {
        // Both events share `at` as their down time and sit at the same point (20, 20); the up
        // event is stamped 50 ms later, so the press reads as a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    /** MainActivity as a user reaches it after the start screen: its cached start-up data is loaded first. */
    static MainActivity openMain() {
        // The splash screen runs first so that it fetches and caches the start-up data; once the
        // banner cache is non-null it is finished and MainActivity is started on its own.
        com.tellefen.xu.jumai.activitys.SplashActivity splash =
                start(com.tellefen.xu.jumai.activitys.SplashActivity.class, null);
        waitFor("start-up data", () -> SaveTools.getBanner(splash) != null);
        splash.finish();
        MainActivity main = start(MainActivity.class, null);
        settle(300);
        return main;
    }

    /**
     * The result is the base address the card screens load; they append `?userid=` and the
     * viewer's uid to it.
     */
    static String cardUrl(String uid) {
        return "http://app.service.example/web/user/" + uid + ".html";
    }

    static String loadedUrl(Activity activity) {
        // Searches the activity's whole view tree for a WebView.
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        assertNotNull("a web view", web);
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    static int hotIndustries() {
        // Counts the entries in the backend's `result` array.
        return post("Newapi/getIndustryCategories").getAsJsonArray("result").size();
    }

    /** The request from one user to another as the receiver's list has it, or null. */
    static JsonObject requestTo(String to, String from) {
        // Returns null when the backend reply has no `result` array, and otherwise the first entry
        // whose `uid` is the sender; this only works for receivers registered with PWD.
        JsonArray list = post("Index/get_friendrequest_list", "uid", to, "pwd", MD5.md5(PWD)).getAsJsonArray("result");
        return list == null ? null : find(list, "uid", from);
    }

    /**
     * Linear scan that returns the first match; objects without the key are skipped, and values
     * are compared through `getAsString`, so numbers match their text form.
     */
    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A null list counts as having no match.
     */
    static boolean has(JsonArray list, String key, String value) {
        return list != null && find(list, key, value) != null;
    }

    static RecyclerView list(HomeAllActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.home_all_lv);
    }

    /** Picks a province and its city in HomeAllActivity's city window (top right). */
    static void pickCity(HomeAllActivity activity, String province, String city) {
        com.tellefen.xu.jumai.views.TopBarTitle bar = (com.tellefen.xu.jumai.views.TopBarTitle) activity.findViewById(R.id.tbt);
        bar.getRightBtn().performClick();
        pickCity(province, city);
        // After a pick, the button shows the city name with two leading spaces.
        assertEquals("  " + city, bar.getRightBtn().getText().toString());
    }

    /** The first position of a recycler view whose item shows the text, or -1. */
    static int positionOf(RecyclerView list, String text) {
        // A list whose data has not arrived yet has no adapter, which counts as not found.
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (texts(item(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static void click(View view) {
        // `performClick` returns true only when a click listener ran, so this asserts the view is
        // really wired.
        assertTrue("clickable: " + view, view.performClick());
    }

    static TextView findText(View root, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the given
        // string; partial matches do not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View findClickable(View view) {
        // Pre-order search: a parent with a listener is returned before any of its children are
        // visited.
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findClickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
