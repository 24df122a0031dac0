/*
 * Drives the app's circle screens end to end under Robolectric, checking both what the screens
 * show and what the server reports afterwards. Most tests first create users, circles, join
 * requests and notices by posting straight to the server. They then log one user in with as() and
 * click through MainActivity's Circle tab and the circle activities. State shared across calls is
 * the logged-in user kept by SaveTools, the static counter behind unique(), and app statics that
 * the @Before method resets. Activities started for a result get their result only when giveBack
 * hands it over, so each child must finish first.
 */
package com.tellefen.xu.jumai.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tellefen.xu.jumai.AppTest;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.CircleCheckActivity;
import com.tellefen.xu.jumai.activitys.CircleCreatActivity;
import com.tellefen.xu.jumai.activitys.CircleEditActivity;
import com.tellefen.xu.jumai.activitys.CircleInfoActivity;
import com.tellefen.xu.jumai.activitys.CircleMemberActivity;
import com.tellefen.xu.jumai.activitys.CircleNoticeActivity;
import com.tellefen.xu.jumai.activitys.CircleNoticeCreatActivity;
import com.tellefen.xu.jumai.activitys.CirclePartyActivity;
import com.tellefen.xu.jumai.activitys.CircleTagActivity;
import com.tellefen.xu.jumai.activitys.CircleWebActivity;
import com.tellefen.xu.jumai.activitys.MainActivity;
import com.tellefen.xu.jumai.activitys.SplashActivity;
import com.tellefen.xu.jumai.fragments.CircleFragment;
import com.tellefen.xu.jumai.tools.MD5;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs: circles, reached from MainActivity's Circle tab, against the backend stand-in holding an owner
 * and one or more applicants.
 */
public class CircleTest extends AppTest {

    /**
     * Every user made by user() gets this password: the login screen receives it as is, while
     * server posts send MD5.md5(PWD).
     */
    private static final String PWD = "123456";
    /**
     * Counter behind unique(); it is static, so it keeps counting across all tests in the JVM and
     * never resets.
     */
    private static int made = 0;

    /** A user of the backend stand-in: phone, uid and name. */
    static final class User {
        /**
         * Phone number used to log in through the app; comes from newPhone().
         */
        String tel;
        /**
         * Server id returned at registration; as() compares it with the stored login to confirm
         * the right user is in.
         */
        String uid;
        /**
         * Display name, made unique, so tests can find this user's row in member and applicant
         * lists by text.
         */
        String name;
    }

    /**
     * Statics outlive one test: a city chosen earlier in CircleFragment would still filter lists,
     * and a stale LAST_SHARE could satisfy the share assertion, so both are cleared before each
     * test.
     */
    @Before
    public void noCityPicked() {
        CircleFragment.addressDTO_2 = null;
        OnekeyShare.LAST_SHARE = null;
    }

    // ================================================================ browse recommended circles

    @Test
    public void browsesRecommendedCirclesAndOpensOne() {
        // The circle is created through the server before any screen opens, so the recommended
        // list loaded by the Circle tab can already contain it.
        User owner = user("荐主");
        String title = unique("推荐圈");
        String id = circle(owner, title, "1");

        MainActivity main = circleTab();
        // Waiting for the title proves the list arrived; the server call then confirms the same id
        // is in the type "2" listing that the tab appears to show.
        waitShown(main, title);
        assertTrue(ids(post("Circle/get_circle", "type", "2").getAsJsonArray("result")).contains(id));
        // make() writes the description as title + "的简介：…", so the shown summary contains this
        // prefix.
        assertTrue(shows(main, title + "的简介"));

        // "现有1成员" means the member count shows one, only the owner, since nobody has applied.
        CircleInfoActivity info = openRow(main, title, CircleInfoActivity.class);
        waitShown(info, "现有1成员");
        assertEquals(title, text(info, R.id.circle_info_name_tv));
        // The address comes from circle(), which always creates circles in "广东深圳市".
        assertEquals("广东深圳市", text(info, R.id.circle_info_address_tv));
    }

    @Test
    public void recommendedMoreGoesToAllAndTheMineTabAsksForLogin() {
        // The test expects the login prompt on the Mine tab and on the add button, so it relies on
        // no user being logged in when it starts.
        MainActivity main = circleTab();
        // The "more" link under the recommended list switches to the middle (All) tab, whose
        // search box becomes visible.
        main.findViewById(R.id.circle_recom_more_tv).performClick();
        idle();
        assertTrue(((RadioButton) main.findViewById(R.id.circle_middle_rb)).isChecked());
        assertEquals(View.VISIBLE, main.findViewById(R.id.circle_all_select_et).getVisibility());

        // Tapping the Mine tab while logged out asks to log in and puts the check back on the All
        // tab instead of moving to Mine.
        main.findViewById(R.id.circle_right_rb).performClick();
        idle();
        assertTrue(dialogShows("是否登录？"));
        assertTrue(((RadioButton) main.findViewById(R.id.circle_middle_rb)).isChecked());
        assertFalse(((RadioButton) main.findViewById(R.id.circle_right_rb)).isChecked());

        main.findViewById(R.id.circle_add_tv).performClick();
        idle();
        assertTrue(dialogShows("是否登录？"));
    }

    @Test
    public void activeCircleArrowsWithoutNetworkKeepTheTab() {
        // Setting no active network makes the app see no connection, so the active-circle list
        // never fills.
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(net).setActiveNetworkInfo(null);
        MainActivity main = circleTab();
        // no active circles have come: the arrows have nothing to scroll
        main.findViewById(R.id.circle_action_right_iv).performClick();
        main.findViewById(R.id.circle_action_left_iv).performClick();
        idle();
        assertTrue(((RadioButton) main.findViewById(R.id.circle_left_rb)).isChecked());
    }

    // ================================================================ search by keyword and city

    @Test
    public void searchesCirclesByKeywordAndCity() {
        // Two circles share one unique word but sit in different cities, so a keyword search finds
        // both and only the city filter can tell them apart.
        User owner = user("搜主");
        String word = unique("搜词");
        String inShenzhen = word + "深圳圈";
        String inHangzhou = word + "杭州圈";
        circle(owner, inShenzhen, "1");
        circleIn(owner, inHangzhou, "浙江杭州市");

        MainActivity main = circleTab();
        search(main, word);
        waitShown(main, inShenzhen);
        waitShown(main, inHangzhou);

        // The location label opens the city picker; pickCity chooses the province and city, and
        // the list reloads filtered to Shenzhen.
        main.findViewById(R.id.circle_location_tv).performClick();
        pickCity("广东", "深圳市");
        idle();
        // The filter is done when the Shenzhen circle is shown and the Hangzhou one is gone; the
        // label then shows the picked city.
        waitFor("only the Shenzhen circle", () -> shows(main, inShenzhen) && !shows(main, inHangzhou));
        assertEquals("深圳市", text(main, R.id.circle_location_tv));
        // The same search with keyword and address is posted to the server, which must return
        // exactly the Shenzhen circle.
        JsonArray found = post("Circle/get_circle", "type", "3", "keyword", word, "address", "深圳市")
                .getAsJsonArray("result");
        assertEquals(1, found.size());
        assertEquals(inShenzhen, found.get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void searchWithoutMatchSaysNoData() {
        MainActivity main = circleTab();
        // A fresh unique keyword matches no circle, so the list answers with the "no data" toast.
        search(main, unique("无此圈"));
        waitToast("暂无数据");
    }

    // ================================================================ view, share, report

    @Test
    public void viewsSharesAndReportsACircle() {
        // The owner creates the circle, then a different user logs in, so the page is seen as a
        // non-member.
        User owner = user("看主");
        User visitor = user("访客");
        String title = unique("看圈");
        String id = circle(owner, title, "1");
        as(visitor);

        CircleInfoActivity info = openFromSearch(title);
        // A visitor's page hides the contact line, offers "apply to join", shows the tags from
        // make() and hides members-only content behind "加入后可见".
        assertEquals(View.GONE, info.findViewById(R.id.circle_info_contact_tv).getVisibility());
        assertEquals("申请加入", text(info, R.id.circle_info_apply_join_tv));
        assertEquals("同城,创业", text(info, R.id.circle_info_tag_tv));
        assertTrue(shows(info, "加入后可见"));

        // The top-right button of a visitor's page shares; OnekeyShare.LAST_SHARE records the last
        // share object for the test to read.
        topRight(info);
        OnekeyShare share = OnekeyShare.LAST_SHARE;
        assertNotNull("shared", share);
        assertEquals("<点击加入>" + title, share.getTitle());
        // The shared link ends with the circle id, as in "/web/circle/42.html" for id 42.
        assertTrue(share.getUrl(), share.getUrl().endsWith("/web/circle/" + id + ".html"));

        // The report dialog needs a reason: the second radio button is picked before the
        // right-hand button sends it.
        info.findViewById(R.id.circle_info_report_tv).performClick();
        idle();
        Dialog report = ShadowDialog.getLatestDialog();
        RadioButton second = (RadioButton) report.findViewById(R.id.dialog_circle_report_2_rb);
        second.performClick();
        report.findViewById(R.id.dialog_right_tv).performClick();
        waitToast("举报成功，我们会尽快处理");
    }

    @Test
    public void nonMembersMayNotOpenMembersAndOwnersSeeContact() {
        User owner = user("权主");
        User visitor = user("路人");
        String title = unique("权圈");
        circle(owner, title, "1");
        as(visitor);
        CircleInfoActivity info = openFromSearch(title);
        // A non-member tapping the member list gets a refusal dialog and no activity is started.
        info.findViewById(R.id.circle_info_memberlist_ll).performClick();
        idle();
        assertTrue(dialogShows("对不起，非圈中好友暂无权查看！"));
        assertTrue(Shadows.shadowOf(info).getNextStartedActivity() == null);

        // Logging the owner in and reopening the page shows the owner view: contact visible with
        // make()'s "微信 " + title, apply button gone.
        as(owner);
        CircleInfoActivity own = openFromSearch(title);
        assertEquals(View.VISIBLE, own.findViewById(R.id.circle_info_contact_tv).getVisibility());
        assertEquals("微信 " + title, text(own, R.id.circle_info_contact_tv));
        assertEquals(View.GONE, own.findViewById(R.id.circle_info_apply_join_tv).getVisibility());
        topRight(own);
        // The owner's top-right button opens a menu rather than sharing; it holds three rows, and
        // other tests use row 1 to edit and row 2 to disband.
        assertEquals(3, menu().getChildCount());
    }

    // ================================================================ apply to join, quit

    @Test
    public void appliesToJoinAndQuitsAfterApproval() {
        // The circle is created with setting "1"; here an application waits for the owner instead
        // of joining at once.
        User owner = user("审主");
        User applicant = user("申请人");
        String title = unique("入圈");
        String id = circle(owner, title, "1");
        as(applicant);

        CircleInfoActivity info = openFromSearch(title);
        // Applying shows a "submitted, awaiting review" dialog and changes the button text to
        // "审核中".
        info.findViewById(R.id.circle_info_apply_join_tv).performClick();
        waitFor("applied", () -> dialogShows("申请提交，等待审核"));
        assertEquals("审核中", text(info, R.id.circle_info_apply_join_tv));
        // After applying, the server reports join_status 3 for the applicant, and the owner's join
        // list holds the request with status "0".
        assertEquals(3, joinStatus(id, applicant));
        assertEquals("0", joinRow(owner, id, applicant).get("status").getAsString());
        // A second tap while the request is pending only toasts a wait message and sends nothing.
        info.findViewById(R.id.circle_info_apply_join_tv).performClick();
        assertEquals("审核中，请耐心等待", toast());

        // The owner's approval is posted directly: userid is a JSON array string, e.g. ["57"], and
        // status "1" approves.
        post("Circle/get_join_test", "uid", owner.uid, "pwd", MD5.md5(PWD), "circleid", id,
                "userid", "[\"" + applicant.uid + "\"]", "status", "1");
        // The applicant is still logged in; reopening the page loads it again as a member, which
        // shows the contact line.
        CircleInfoActivity member = openFromSearch(title);
        assertEquals(View.VISIBLE, member.findViewById(R.id.circle_info_contact_tv).getVisibility());
        topRight(member);
        // For a member, menu row 1 is quit; confirming the warning dialog leaves the circle,
        // toasts, and closes the page.
        clickMenu(1);
        assertTrue(dialogShows("退圈容易进圈难"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_tv).performClick();
        waitToast("已退出圈子");
        assertTrue(member.isFinishing());
        // After quitting, join_status reads 4, the same value a closed circle reports for a
        // refused applicant.
        assertEquals(4, joinStatus(id, applicant));
    }

    @Test
    public void aClosedCircleRefusesApplicants() {
        User owner = user("闭主");
        User applicant = user("敲门人");
        String title = unique("闭圈");
        // Setting "3" makes the circle refuse applications outright.
        String id = circle(owner, title, "3");
        as(applicant);
        CircleInfoActivity info = openFromSearch(title);
        info.findViewById(R.id.circle_info_apply_join_tv).performClick();
        // The refusal toast comes without a pending state: the button keeps "申请加入" and join_status
        // stays 4.
        waitToast("该圈子不允许加入");
        assertEquals("申请加入", text(info, R.id.circle_info_apply_join_tv));
        assertEquals(4, joinStatus(id, applicant));
    }

    // ================================================================ create or edit a circle

    @Test
    public void createsACircle() {
        User owner = user("建主");
        as(owner);
        String title = unique("新建圈");
        MainActivity main = circleTab();
        // The add button on the Circle tab opens the create screen, whose title bar reads "创建圈子"
        // when not editing.
        main.findViewById(R.id.circle_add_tv).performClick();
        CircleCreatActivity creat = next(main, CircleCreatActivity.class);
        assertEquals("创建圈子", title(creat));

        // Each of name, city and tags is entered in its own child screen and handed back through
        // giveBack, as the fill helpers do.
        fillName(creat, title);
        fillCity(creat);
        fillTags(creat);
        ((EditText) creat.findViewById(R.id.circle_creat_describe_et)).setText("新建的圈子，欢迎同城的朋友加入交流");
        ((EditText) creat.findViewById(R.id.circle_creat_free_et)).setText("13800138000");
        pickLogo(creat);
        // The settings dialog's first option sets the label to "allow anyone to join"; the server
        // stores that choice as setting "2".
        creat.findViewById(R.id.circle_creat_setting_ll).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_circle_creat_setting_one_rl).performClick();
        assertEquals("允许任何人参加", text(creat, R.id.circle_creat_setting_tv));

        // The top-right button submits; success toasts and finishes the create screen, after which
        // the circle is read back from the owner's own list (type "1").
        topRight(creat);
        waitToast("创建成功");
        assertTrue(creat.isFinishing());
        JsonObject saved = byTitle(post("Circle/get_mycircle", "uid", owner.uid, "pwd", MD5.md5(PWD), "type", "1"),
                title);
        assertNotNull("in my circles", saved);
        assertEquals("广东深圳市", saved.get("address").getAsString());
        assertEquals("同城,校友,行业交流", saved.get("tag").getAsString());
        assertEquals("2", saved.get("setting").getAsString());
        assertEquals("13800138000", saved.get("contact").getAsString());
        // The uploaded logo is stored as a server path containing "/Uploads/u/", showing the
        // cropped bitmap was sent.
        assertTrue(saved.toString(), saved.get("circle_logo").getAsString().contains("/Uploads/u/"));
    }

    @Test
    public void createChecksSayWhatIsMissing() {
        User owner = user("缺主");
        as(owner);
        MainActivity main = circleTab();
        main.findViewById(R.id.circle_add_tv).performClick();
        CircleCreatActivity creat = next(main, CircleCreatActivity.class);
        // Submitting an empty form toasts only the first missing field; the checks run in the
        // order name, address, tags, description, logo.
        topRight(creat);
        assertEquals("圈子名称不能为空", toast());

        // The name editor refuses to close with nothing typed: it toasts and stays open, and the
        // result is never handed back.
        creat.findViewById(R.id.circle_creat_name_tv).performClick();
        CircleEditActivity edit = next(creat, CircleEditActivity.class);
        topRight(edit);
        assertEquals("请输入名称", toast());
        assertFalse(edit.isFinishing());
        // fillName opens a fresh editor, since the refused one was left open.
        fillName(creat, unique("缺圈"));
        topRight(creat);
        assertEquals("地址不能为空", toast());

        // The city editor likewise refuses to close until a city is chosen.
        creat.findViewById(R.id.circle_creat_address_tv).performClick();
        CircleEditActivity city = next(creat, CircleEditActivity.class);
        topRight(city);
        assertEquals("请选择城市", toast());
        fillCity(creat);
        topRight(creat);
        assertEquals("标签不能为空", toast());

        creat.findViewById(R.id.circle_creat_tag_tv).performClick();
        CircleTagActivity tags = next(creat, CircleTagActivity.class);
        waitFor("tags", () -> shows(tags, "兴趣"));
        // The picker allows three tags: the fourth click toasts "at most three" and is not added,
        // so the handed-back result still holds three.
        for (String tag : new String[]{"同城", "校友", "行业交流", "兴趣"}) {
            click(tags, tag);
        }
        assertEquals("最多三个标签", toast());
        topRight(tags);
        giveBack(creat, tags);
        topRight(creat);
        assertEquals("简介不能为空", toast());

        ((EditText) creat.findViewById(R.id.circle_creat_describe_et)).setText("只缺图标的圈子简介");
        topRight(creat);
        assertEquals("圈子Logo不能为空", toast());
        assertFalse(creat.isFinishing());
    }

    @Test
    public void leavingTheCityPickBeforeTheCityListArrivesShowsNoList() {
        as(user("离开"));
        MainActivity main = circleTab();
        main.findViewById(R.id.circle_add_tv).performClick();
        CircleCreatActivity creat = next(main, CircleCreatActivity.class);
        creat.findViewById(R.id.circle_creat_address_tv).performClick();
        CircleEditActivity edit = next(creat, CircleEditActivity.class);
        // Clearing SplashActivity.addressDTOs forces the city screen to fetch the list when the
        // address row is tapped.
        SplashActivity.addressDTOs = null;
        edit.findViewById(R.id.edit_address_rl).performClick();
        // Backing out right after the tap leaves the screen before the list arrives.
        edit.onBackPressed();
        // Once the list has arrived, no city popup may be showing, since its screen is already
        // closed.
        waitFor("city list", () -> SplashActivity.addressDTOs != null);
        idle();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup == null || !popup.isShowing());
    }

    @Test
    public void aTypedTagIsAddedByTappingTheChosenTags() {
        // The tag screen is started on its own, with no circle, to test typed tags alone.
        CircleTagActivity tags = start(CircleTagActivity.class, null);
        View chosen = tags.findViewById(R.id.circle_tag_fl);
        // The chosen-tags layout holds an EditText; typing there and then tapping the layout adds
        // the typed text as a tag.
        find(chosen, EditText.class).setText("读书");
        chosen.performClick();
        topRight(tags);
        assertTrue(tags.isFinishing());
        // The result intent carries the tags as a comma-joined string in the "tags" extra; one tag
        // gives just "读书".
        assertEquals("读书", Shadows.shadowOf(tags).getResultIntent().getStringExtra("tags"));
    }

    @Test
    public void ownerEditsACircle() {
        User owner = user("改主");
        String title = unique("改圈");
        String id = circle(owner, title, "1");
        as(owner);
        CircleInfoActivity info = openFromSearch(title);
        topRight(info);
        // For the owner, menu row 1 opens the create screen in edit mode, titled "修改圈子".
        clickMenu(1);
        CircleCreatActivity edit = next(info, CircleCreatActivity.class);
        assertEquals("修改圈子", title(edit));
        // The editor loads the circle from the server, so the test waits until the name field
        // holds the title before changing anything.
        waitFor("loaded", () -> title.equals(text(edit, R.id.circle_creat_name_tv)));
        assertEquals("同城,创业", text(edit, R.id.circle_creat_tag_tv));

        EditText describe = (EditText) edit.findViewById(R.id.circle_creat_describe_et);
        describe.setText("修改后的简介，每周六聚会");
        // Submitting toasts "修改成功" and closes the editor; the server then returns the new
        // description for the circle.
        topRight(edit);
        waitToast("修改成功");
        assertTrue(edit.isFinishing());
        assertEquals("修改后的简介，每周六聚会", view(id, owner).get("description").getAsString());

        // the circle page resumes when the editor closes, and reloads
        info.onResume();
        waitShown(info, "修改后的简介，每周六聚会");
    }

    // ================================================================ disband a circle

    @Test
    public void ownerDisbandsACircle() {
        User owner = user("散主");
        String title = unique("散圈");
        String id = circle(owner, title, "1");
        as(owner);
        CircleInfoActivity info = openFromSearch(title);
        topRight(info);
        // Menu row 2 is disband; it asks for confirmation before the server call.
        clickMenu(2);
        assertTrue(dialogShows("圈子宜结不宜结"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_tv).performClick();
        waitToast("圈子已解散");
        assertTrue(info.isFinishing());
        // A disbanded circle's detail lookup returns code 404, and a keyword search no longer
        // finds its title.
        JsonObject gone = post("Circle/get_view_circle", "id", id, "uid", owner.uid);
        assertEquals(404, gone.get("code").getAsInt());
        assertEquals(null, byTitle(post("Circle/get_circle", "type", "3", "keyword", title), title));
    }

    @Test
    public void aDisbandedCircleLeavesTheListOfMyCircles() {
        User owner = user("散表主");
        String title = unique("散表圈");
        circle(owner, title, "1");
        as(owner);
        // An ActivityController is used here instead of start() so the tab's activity can later be
        // paused, stopped and resumed like a real back stack.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_tab_circle_rb).performClick();
        idle();
        main.get().findViewById(R.id.circle_right_rb).performClick();
        idle();
        main.get().findViewById(R.id.circle_my_put_rl).performClick();
        waitShown(main.get(), title);
        CircleInfoActivity info = openRow(main.get(), title, CircleInfoActivity.class);
        // The list activity is moved to the background while the circle page is in front, as
        // Android would do.
        main.pause().stop();
        topRight(info);
        clickMenu(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_tv).performClick();
        waitToast("圈子已解散");
        // Restarting and resuming the list must reload it; the wait idles on each poll until the
        // title is gone.
        main.restart().resume();
        waitFor("the list without it", () -> {
            idle();
            return !shows(main.get(), title);
        });
    }

    // ================================================================ approve join requests

    @Test
    public void ownerAgreesAndRefusesApplicantsOneRowAtATime() {
        // Three applicants apply to a setting "1" circle, so all three are pending when the owner
        // opens the review page.
        User owner = user("批主");
        User first = user("甲申请");
        User second = user("乙申请");
        User third = user("丙申请");
        String title = unique("批圈");
        String id = circle(owner, title, "1");
        CircleCheckActivity check = applicantsOf(owner, id, title, first, second, third);
        // Each row has its own agree and refuse buttons; each click toasts its result before the
        // next row is touched.
        clickInRow(check, first.name, R.id.item_check_party_agree_tv);
        waitToast("已同意");
        clickInRow(check, second.name, R.id.item_check_party_refuse_tv);
        waitToast("已拒绝");
        clickInRow(check, third.name, R.id.item_check_party_agree_tv);
        waitToast("已同意");
        idle();
        // Each row's result label reflects its own decision, and the server join rows read "1" for
        // agreed and "-1" for refused.
        assertEquals("已同意", rowText(check, first.name, R.id.item_check_party_result_tv));
        assertEquals("已拒绝", rowText(check, second.name, R.id.item_check_party_result_tv));
        assertEquals("已同意", rowText(check, third.name, R.id.item_check_party_result_tv));
        assertEquals("1", joinRow(owner, id, first).get("status").getAsString());
        assertEquals("-1", joinRow(owner, id, second).get("status").getAsString());
        assertEquals("1", joinRow(owner, id, third).get("status").getAsString());
    }

    @Test
    public void ownerAgreesToAllPendingAtOnce() {
        User owner = user("全主");
        User first = user("丁申请");
        User second = user("戊申请");
        User refused = user("己申请");
        String title = unique("全批圈");
        String id = circle(owner, title, "1");
        CircleCheckActivity check = applicantsOf(owner, id, title, first, second, refused);
        // One applicant is refused first, so the batch agree must leave that row alone.
        clickInRow(check, refused.name, R.id.item_check_party_refuse_tv);
        waitToast("已拒绝");
        // The top-right button of the review page agrees to every pending request after a confirm
        // dialog.
        topRight(check);
        assertTrue(dialogShows("确定批量同意？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_sure_tv).performClick();
        waitToast("已同意");
        assertEquals("1", joinRow(owner, id, first).get("status").getAsString());
        assertEquals("1", joinRow(owner, id, second).get("status").getAsString());
        assertEquals("-1", joinRow(owner, id, refused).get("status").getAsString());
        // An approved applicant's join_status reads 2.
        assertEquals(2, joinStatus(id, second));
    }

    // ================================================================ view and remove members

    @Test
    public void ownerRemovesAMember() {
        User owner = user("员主");
        User member = user("圈员");
        String title = unique("员圈");
        // With setting "2", an apply call alone makes the user a member, so the page counts two
        // members without any review.
        String id = circle(owner, title, "2");
        apply(member, id);
        as(owner);

        CircleInfoActivity info = openFromSearch(title);
        assertEquals("现有2成员", text(info, R.id.circle_info_memberlist_tv));
        info.findViewById(R.id.circle_info_memberlist_ll).performClick();
        CircleMemberActivity members = next(info, CircleMemberActivity.class);
        waitShown(members, member.name);
        assertTrue(shows(members, owner.name));
        // Removal is offered by long-clicking a member row, then confirming the dialog.
        row(members, member.name).performLongClick();
        idle();
        assertTrue(dialogShows("是否删除该成员?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_sure_tv).performClick();
        waitToast("已移除");
        idle();
        assertFalse(shows(members, member.name));
        // The server's member list then holds only the owner's uid.
        List<String> left = uids(post("Circle/get_circle_member", "uid", owner.uid, "pwd", MD5.md5(PWD),
                "circleid", id).getAsJsonArray("result"));
        assertEquals(1, left.size());
        assertEquals(owner.uid, left.get(0));
    }

    @Test
    public void aMemberIsOfferedRemovalButTheServerRefuses() {
        User owner = user("拒主");
        User member = user("普通员");
        String title = unique("拒圈");
        String id = circle(owner, title, "2");
        apply(member, id);
        // The member, not the owner, is logged in; the long-click dialog still appears, so the
        // refusal comes from the server.
        as(member);

        CircleInfoActivity info = openFromSearch(title);
        info.findViewById(R.id.circle_info_memberlist_ll).performClick();
        CircleMemberActivity members = next(info, CircleMemberActivity.class);
        waitShown(members, owner.name);
        row(members, owner.name).performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_sure_tv).performClick();
        waitToast("只有圈主可以操作");
        assertTrue(shows(members, owner.name));
        // Both members remain; this member-list query sends only the circle id, with no login.
        assertEquals(2, post("Circle/get_circle_member", "circleid", id).getAsJsonArray("result").size());
    }

    // ================================================================ notices

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture decoded as shown
    public void ownerPublishesReadsEditsAndDeletesANotice() throws IOException {
        // NATIVE graphics mode lets the picked images decode to their real sizes, which the width
        // check below depends on.
        User owner = user("告主");
        String title = unique("告圈");
        String id = circle(owner, title, "1");
        as(owner);
        CircleInfoActivity info = openFromSearch(title);

        CircleNoticeActivity notices = openNotices(info);
        // A new circle has no notices, so opening the list toasts "no data"; the owner's top-right
        // button reads "发布" (publish).
        waitToast("暂无数据");
        assertEquals("发布", ((TopBarTitle) notices.findViewById(R.id.tbt)).getRightText());
        topRight(notices);
        CircleNoticeCreatActivity creat = next(notices, CircleNoticeCreatActivity.class);
        assertEquals("发布公告", title(creat));
        writeNotice(creat, "周六聚会通知", "本周六下午三点在创客咖啡举行圈子聚会，欢迎参加");
        // Picking twice, at widths 10 and 30, shows that the second picture replaces the first in
        // the add image.
        pickPicture(creat, 10);
        pickPicture(creat, 30);
        assertEquals(30, ((BitmapDrawable) ((ImageView) creat.findViewById(R.id.circle_notice_create_add_iv))
                .getDrawable()).getBitmap().getWidth());
        topRight(creat);
        waitToast("发布成功");
        assertTrue(creat.isFinishing());
        // onlyNotice asserts the server holds exactly one notice, so publishing did not create
        // duplicates.
        JsonObject notice = onlyNotice(owner, id);
        assertEquals("周六聚会通知", notice.get("title").getAsString());

        CircleNoticeActivity again = openNotices(info);
        waitShown(again, "周六聚会通知");
        // Tapping a notice opens it in CircleWebActivity, titled with the notice title.
        click(again, "周六聚会通知");
        CircleWebActivity web = next(again, CircleWebActivity.class);
        assertEquals("周六聚会通知", title(web));
        topRight(web);
        // The notice page's menu row 0 opens the notice editor, titled "修改公告" and pre-filled with
        // the current title.
        clickMenu(0);
        CircleNoticeCreatActivity edit = next(web, CircleNoticeCreatActivity.class);
        assertEquals("修改公告", title(edit));
        assertEquals("周六聚会通知", ((EditText) edit.findViewById(R.id.circle_notice_create_title_et))
                .getText().toString());
        ((EditText) edit.findViewById(R.id.circle_notice_create_title_et)).setText("周日聚会通知");
        topRight(edit);
        waitToast("修改成功");
        assertEquals("周日聚会通知", onlyNotice(owner, id).get("title").getAsString());

        topRight(web);
        // Row 1 deletes the notice, toasts, closes the page and leaves the server with zero
        // notices.
        clickMenu(1);
        waitToast("删除成功");
        assertTrue(web.isFinishing());
        assertEquals(0, post("Circle/get_circle_notice", "circleid", id).getAsJsonArray("result").size());
    }

    @Test
    public void noticeChecksAndMembersCannotPublish() {
        User owner = user("查主");
        User member = user("读者");
        String title = unique("查圈");
        String id = circle(owner, title, "2");
        apply(member, id);
        as(owner);
        CircleNoticeActivity notices = openNotices(openFromSearch(title));
        topRight(notices);
        CircleNoticeCreatActivity creat = next(notices, CircleNoticeCreatActivity.class);
        // The checks run in order: empty title, title shorter than 4 characters ("短题" has 2),
        // empty content, content shorter than 15 ("内容太短" has 4).
        writeNotice(creat, "", "");
        topRight(creat);
        assertEquals("标题不能为空", toast());
        writeNotice(creat, "短题", "");
        topRight(creat);
        assertEquals("标题不能少于4个字", toast());
        writeNotice(creat, "足够长的标题", "");
        topRight(creat);
        assertEquals("内容不能为空", toast());
        writeNotice(creat, "足够长的标题", "内容太短");
        topRight(creat);
        assertEquals("内容不能少于15个字", toast());
        // Every failed check leaves the editor open and the server without notices.
        assertFalse(creat.isFinishing());
        assertEquals(0, post("Circle/get_circle_notice", "circleid", id).getAsJsonArray("result").size());

        // The notice is posted directly so the member has something to read without the owner's
        // screens.
        post("Circle/add_circle_notice", "uid", owner.uid, "pwd", MD5.md5(PWD), "type", "1", "circleid", id,
                "title", "圈员须知公告", "content", "进圈请先修改名片，填写公司和职位信息");
        as(member);
        CircleNoticeActivity read = openNotices(openFromSearch(title));
        waitShown(read, "圈员须知公告");
        // For a member the publish button is not clickable and each row's delete icon is hidden.
        assertFalse(((TopBarTitle) read.findViewById(R.id.tbt)).getRightBtn().isClickable());
        assertEquals(View.GONE, row(read, "圈员须知公告").findViewById(R.id.item_circle_notice_delete_iv)
                .getVisibility());
    }

    // ================================================================ a circle's parties

    @Test
    public void aMemberSeesTheCirclesParties() {
        User owner = user("会主");
        User member = user("会员");
        String title = unique("会圈");
        String id = circle(owner, title, "2");
        apply(member, id);
        String party = unique("圈内派对");
        // The party is posted with type "2" and the circle id so it belongs to this circle; the
        // reply must carry code 200.
        JsonObject added = post("Play/get_add_play", "uid", owner.uid, "pwd", MD5.md5(PWD), "title", party,
                "date", "2030-06-01 19:00", "address", "深圳市南山区科技园", "type", "2", "circleid", id,
                "info", "圈子成员的周末聚会");
        assertEquals(added.toString(), 200, added.get("code").getAsInt());
        as(member);

        CircleInfoActivity info = openFromSearch(title);
        info.findViewById(R.id.circle_info_party_ll).performClick();
        CirclePartyActivity parties = next(info, CirclePartyActivity.class);
        waitShown(parties, party);
        // The server's party list for the circle, page 1, holds exactly this one party.
        JsonArray listed = post("Play/get_play", "circleid", id, "uid", member.uid, "page", "1")
                .getAsJsonArray("result");
        assertEquals(1, listed.size());

        // The parties screen's top-right button closes both the parties screen and the circle page
        // below it.
        topRight(parties);
        assertTrue(parties.isFinishing());
        assertTrue(info.isFinishing());
    }

    // ================================================================ my circles

    @Test
    public void myCirclesListCreatedAndJoined() {
        User me = user("我圈主");
        User other = user("他圈主");
        String mine = unique("我建圈");
        String joined = unique("我入圈");
        String pending = unique("待入圈");
        String mineId = circle(me, mine, "1");
        // The joined circle uses setting "2", so applying makes a member; the pending one uses
        // "1", so the request waits.
        String joinedId = circle(other, joined, "2");
        String pendingId = circle(other, pending, "1");
        apply(me, joinedId);
        apply(me, pendingId);
        as(me);

        MainActivity main = circleTab();
        main.findViewById(R.id.circle_right_rb).performClick();
        idle();
        waitShown(main, joined);
        waitShown(main, pending);
        // The Mine tab first shows joined circles with their state: "已同意" for the accepted one,
        // "待审核" for the pending one; the server's type "2" list holds both.
        assertEquals("已同意", rowText(main, joined, R.id.item_circle_my_join_result_tv));
        assertEquals("待审核", rowText(main, pending, R.id.item_circle_my_join_result_tv));
        assertEquals(2, post("Circle/get_mycircle", "uid", me.uid, "pwd", MD5.md5(PWD), "type", "2")
                .getAsJsonArray("result").size());

        // The "created" entry switches the list to circles this user owns; the user owns only one,
        // so the server's first row is that circle.
        main.findViewById(R.id.circle_my_put_rl).performClick();
        idle();
        waitShown(main, mine);
        assertEquals("已审核", rowText(main, mine, R.id.item_circle_my_put_result_tv));
        assertEquals(mineId, post("Circle/get_mycircle", "uid", me.uid, "pwd", MD5.md5(PWD), "type", "1")
                .getAsJsonArray("result").get(0).getAsJsonObject().get("id").getAsString());
        CircleInfoActivity info = openRow(main, mine, CircleInfoActivity.class);
        waitShown(info, "现有1成员");
        assertEquals(mine, text(info, R.id.circle_info_name_tv));
    }

    @Test
    public void myCreatedCircleShowsNewApplicants() {
        User me = user("点主");
        User applicant = user("新来者");
        String mine = unique("点圈");
        String id = circle(me, mine, "1");
        as(me);
        MainActivity main = circleTab();
        main.findViewById(R.id.circle_right_rb).performClick();
        idle();
        main.findViewById(R.id.circle_my_put_rl).performClick();
        waitShown(main, mine);
        // Before anyone applies, the row's new-applicant icon is hidden.
        assertEquals(View.GONE, row(main, mine).findViewById(R.id.item_circle_my_put_join_circle_iv)
                .getVisibility());

        apply(applicant, id);
        as(me);
        // A fresh MainActivity is started so the list loads again after the application.
        MainActivity later = circleTab();
        later.findViewById(R.id.circle_right_rb).performClick();
        idle();
        later.findViewById(R.id.circle_my_put_rl).performClick();
        waitShown(later, mine);
        assertEquals(View.VISIBLE, row(later, mine).findViewById(R.id.item_circle_my_put_join_circle_iv)
                .getVisibility());
    }

    // ================================================================ helpers: users and data

    private static synchronized String unique(String base) {
        // The counter separates calls within one run, and the microsecond clock modulo 100000 adds
        // 0 to 99999, which makes clashes with earlier runs unlikely: with base "圈", count 3 and
        // clock part 45678 the result is "圈345678".
        made++;
        return base + made + (System.nanoTime() / 1000 % 100000);
    }

    /** A registered user with a filled card, not logged in. */
    private static User user(String name) {
        // The name is made unique so the user's rows can be found by text among other tests'
        // users.
        User u = new User();
        u.name = unique(name);
        u.tel = newPhone();
        u.uid = registerWithCard(u.tel, u.name);
        return u;
    }

    /** Logs the given user in through LoginActivity (logging out whoever was logged in). */
    private static void as(User u) {
        // Clearing saved user info first means login() always starts from a logged-out app,
        // whoever was logged in before.
        SaveTools.clearUserInfo(RuntimeEnvironment.getApplication());
        login(u.tel, PWD);
        // Confirms the login actually took effect for this user and not a leftover session.
        assertEquals(u.uid, SaveTools.getUserInfo(RuntimeEnvironment.getApplication()).getUid());
    }

    /**
     * Every circle made here is in "广东深圳市"; setting decides how applications are handled, as the
     * tests above show for "1", "2" and "3".
     */
    private static String circle(User owner, String title, String setting) {
        return make(owner, title, "广东深圳市", setting);
    }

    /**
     * Used where a circle must be in another city; it always uses setting "1".
     */
    private static String circleIn(User owner, String title, String city) {
        return make(owner, title, city, "1");
    }

    private static String make(User owner, String title, String city, String setting) {
        // The fixed tags "同城,创业", description prefix title + "的简介" and contact "微信 " + title are
        // what the screen assertions later look for.
        JsonObject reply = post("Circle/get_create_circle", "type", "1", "uid", owner.uid, "pwd", MD5.md5(PWD),
                "title", title, "address", city, "tag", "同城,创业", "description", title + "的简介：同城创业者交流",
                "setting", setting, "contact", "微信 " + title);
        // A non-200 reply fails here with the whole reply in the message, before any screen is
        // touched.
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return reply.getAsJsonObject("result").get("id").getAsString();
    }

    private static void apply(User u, String circleId) {
        // Applies as the given user through the server, so no login is needed; type "1" is the
        // value posted for applying.
        JsonObject reply = post("Circle/get_join_circle", "uid", u.uid, "pwd", MD5.md5(PWD), "circleid", circleId,
                "type", "1");
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
    }

    private static JsonObject view(String id, User u) {
        // Reads the circle as seen by the given user, so fields such as join_status depend on that
        // user.
        return post("Circle/get_view_circle", "id", id, "uid", u.uid).getAsJsonObject("result");
    }

    private static int joinStatus(String id, User u) {
        return view(id, u).get("join_status").getAsInt();
    }

    /** The owner's join-request row of the given user. */
    private static JsonObject joinRow(User owner, String id, User u) {
        // Walks the owner's join list for the circle and returns the first row whose uid matches
        // the user.
        for (JsonElement e : post("Circle/get_join_list", "uid", owner.uid, "pwd", MD5.md5(PWD), "circleid", id)
                .getAsJsonArray("result")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(u.uid)) {
                return e.getAsJsonObject();
            }
        }
        // Failing here instead of returning null gives a clear message when the request never
        // reached the owner.
        throw new AssertionError("no join row of " + u.name);
    }

    private static JsonObject onlyNotice(User owner, String id) {
        JsonArray list = post("Circle/get_circle_notice", "uid", owner.uid, "pwd", MD5.md5(PWD), "circleid", id)
                .getAsJsonArray("result");
        // Exactly one notice is required; zero or several fail before the first row is read.
        assertEquals(1, list.size());
        return list.get(0).getAsJsonObject();
    }

    private static JsonObject byTitle(JsonObject reply, String title) {
        // Returns the first result row whose title matches exactly, or null when none does, which
        // the disband test relies on.
        for (JsonElement e : reply.getAsJsonArray("result")) {
            if (e.getAsJsonObject().get("title").getAsString().equals(title)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<String> ids(JsonArray list) {
        // Collects each row's "id" as a string, in the server's order.
        List<String> out = new ArrayList<>();
        for (JsonElement e : list) {
            out.add(e.getAsJsonObject().get("id").getAsString());
        }
        return out;
    }

    private static List<String> uids(JsonArray list) {
        // Same as ids() but for the "uid" field, used to check member lists.
        List<String> out = new ArrayList<>();
        for (JsonElement e : list) {
            out.add(e.getAsJsonObject().get("uid").getAsString());
        }
        return out;
    }

    // ================================================================ helpers: screens

    /** MainActivity with the Circle tab chosen. */
    private static MainActivity circleTab() {
        // A new MainActivity is started each time, so its lists load fresh from the server.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.main_tab_circle_rb).performClick();
        idle();
        return main;
    }

    /** On the All tab: types the keyword and presses search. */
    private static void search(MainActivity main, String keyword) {
        // The keyword box lives on the middle (All) tab; its hint is tapped first, and the search
        // is triggered through the IME search action as the keyboard would.
        main.findViewById(R.id.circle_middle_rb).performClick();
        idle();
        main.findViewById(R.id.circle_all_select_hint_tv).performClick();
        EditText box = (EditText) main.findViewById(R.id.circle_all_select_et);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** The circle page of the given title, reached by searching for it on the Circle tab. */
    private static CircleInfoActivity openFromSearch(String title) {
        // Searching by the unique title yields a list in which the target row is found by text.
        MainActivity main = circleTab();
        search(main, title);
        waitShown(main, title);
        CircleInfoActivity info = openRow(main, title, CircleInfoActivity.class);
        // The page is ready only when the name matches and the member count starts with "现有";
        // before the reply arrives the fields hold layout defaults.
        waitFor("circle page", () -> title.equals(text(info, R.id.circle_info_name_tv))
                && shows(info, "成员") && ((TextView) info.findViewById(R.id.circle_info_memberlist_tv)).getText()
                .toString().startsWith("现有"));
        return info;
    }

    /** The owner's join-request page of a circle: Circle tab, Mine, Created, the row's applicants. */
    private static CircleCheckActivity openCheck(String title) {
        // The owner's own circle list is on the Mine tab under "created"; each row there has an
        // applicants entry.
        MainActivity main = circleTab();
        main.findViewById(R.id.circle_right_rb).performClick();
        idle();
        main.findViewById(R.id.circle_my_put_rl).performClick();
        waitShown(main, title);
        row(main, title).findViewById(R.id.item_circle_my_put_join_ll).performClick();
        return next(main, CircleCheckActivity.class);
    }

    /** The users apply to the circle, and its owner opens the join-request page once all of them show. */
    private static CircleCheckActivity applicantsOf(User owner, String id, String title, User... applicants) {
        // All applications go in through the server before the owner logs in, so the review page
        // loads them together.
        for (User u : applicants) {
            apply(u, id);
        }
        as(owner);
        CircleCheckActivity check = openCheck(title);
        // Waiting for every name keeps later row lookups from failing on a list that is still
        // loading.
        for (User u : applicants) {
            waitShown(check, u.name);
        }
        return check;
    }

    private static CircleNoticeActivity openNotices(CircleInfoActivity info) {
        // The notice entry on the circle page opens the notice list for that circle.
        info.findViewById(R.id.circle_info_notice_ll).performClick();
        return next(info, CircleNoticeActivity.class);
    }

    /**
     * Both fields are set each call, so passing "" clears a field, which the validation test uses.
     */
    private static void writeNotice(CircleNoticeCreatActivity creat, String title, String content) {
        ((EditText) creat.findViewById(R.id.circle_notice_create_title_et)).setText(title);
        ((EditText) creat.findViewById(R.id.circle_notice_create_contact_et)).setText(content);
    }

    /** Picks a picture from the gallery; the crop writes one of the given width to its output. */
    private static void pickPicture(Activity creat, int width) throws IOException {
        // The picker flow checks storage before offering the crop output file, so storage is
        // reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        creat.findViewById(R.id.circle_notice_create_add_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_head_channel_album_tv).performClick();
        // The gallery pick is started for a result; the reply names a content URI whose last part
        // is the width, only to make each pick distinct.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(creat).getNextStartedActivityForResult();
        Shadows.shadowOf(creat).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + width)));
        // The crop request carries its output URI in MediaStore.EXTRA_OUTPUT; the test writes a
        // width-by-width PNG there before answering.
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(creat).getNextStartedActivityForResult();
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(out)) {
            Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        // The crop reply intent is empty, so the app must read the picture from the output file it
        // chose.
        Shadows.shadowOf(creat).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    private static void fillName(CircleCreatActivity creat, String name) {
        // Opens the name editor, types into its only field, confirms and hands the result back,
        // then checks the create screen shows the name.
        creat.findViewById(R.id.circle_creat_name_tv).performClick();
        CircleEditActivity edit = next(creat, CircleEditActivity.class);
        ((EditText) edit.findViewById(R.id.edit_circle_et)).setText(name);
        topRight(edit);
        giveBack(creat, edit);
        assertEquals(name, text(creat, R.id.circle_creat_name_tv));
    }

    private static void fillCity(CircleCreatActivity creat) {
        creat.findViewById(R.id.circle_creat_address_tv).performClick();
        CircleEditActivity edit = next(creat, CircleEditActivity.class);
        // The address row opens the city picker; pickCity chooses "广东" then "深圳市", which the
        // editor shows joined as "广东深圳市".
        edit.findViewById(R.id.edit_address_rl).performClick();
        pickCity("广东", "深圳市");
        idle();
        assertEquals("广东深圳市", text(edit, R.id.edit_address_show_tv));
        topRight(edit);
        giveBack(creat, edit);
        assertEquals("广东深圳市", text(creat, R.id.circle_creat_address_tv));
    }

    private static void fillTags(CircleCreatActivity creat) {
        creat.findViewById(R.id.circle_creat_tag_tv).performClick();
        CircleTagActivity tags = next(creat, CircleTagActivity.class);
        // The tag list loads asynchronously, so the test waits for a tag text before clicking.
        waitFor("tags", () -> shows(tags, "行业交流"));
        for (String tag : new String[]{"同城", "校友", "行业交流"}) {
            click(tags, tag);
        }
        topRight(tags);
        giveBack(creat, tags);
        // Clicked tags come back comma-joined in click order.
        assertEquals("同城,校友,行业交流", text(creat, R.id.circle_creat_tag_tv));
    }

    /** Logo from the gallery: album, a picked image, the crop's bitmap. */
    private static void pickLogo(CircleCreatActivity creat) {
        creat.findViewById(R.id.circle_creat_logo_up_tv).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_head_channel_album_tv).performClick();
        // Unlike pickPicture, the logo flow is read with getNextStartedActivity, and the pick and
        // crop actions are both asserted.
        Intent pick = Shadows.shadowOf(creat).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(creat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = Shadows.shadowOf(creat).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result is a 120×120 bitmap filled with one colour, passed in the "data" extra
        // as a crop returning inline data would.
        Bitmap logo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.rgb(40, 120, 200));
        Shadows.shadowOf(creat).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", logo));
    }

    /** Hands the finished child's result to the parent that started it for a result. */
    private static void giveBack(Activity parent, Activity child) {
        // Robolectric does not deliver results by itself; the child must have finished, or the
        // result would be handed back too early.
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        // The child's own starting intent identifies which for-result request of the parent is
        // being answered.
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
    }

    /** The rows of the shown PopupWindowMore menu. */
    private static ViewGroup menu() {
        // The menu is found as the application's most recent popup; it must exist and be showing,
        // otherwise the test fails here.
        PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("menu shown", p);
        assertTrue("menu shown", p.isShowing());
        return (ViewGroup) p.getContentView();
    }

    private static void clickMenu(int index) {
        // Rows are addressed by child index, so reordering the menu's rows changes which action
        // each test triggers.
        menu().getChildAt(index).performClick();
        idle();
    }

    private static void topRight(Activity a) {
        ((TopBarTitle) a.findViewById(R.id.tbt)).getRightBtn().performClick();
        idle();
    }

    private static boolean dialogShows(String part) {
        // Only the most recent dialog is checked, and a dismissed one counts as not shown.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return false;
        }
        // Any text in the dialog's view tree that contains part is a match, so a short fragment is
        // enough.
        for (String t : texts(d.getWindow().getDecorView())) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper, letting the simulated clock move so that layout passes happen. */
    private static void idle() {
        // Advancing the clock 50 ms per call also runs delayed posts that fall due, not just
        // queued messages.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static void waitToast(String expected) {
        try {
            // On timeout the error is rethrown with the last toast seen, so a wrong message is
            // shown instead of only "timed out".
            waitFor("toast " + expected, () -> expected.equals(toast()));
        } catch (AssertionError e) {
            throw new AssertionError("expected toast '" + expected + "', last toast: " + toast(), e);
        }
    }

    private static void waitShown(Activity a, String part) {
        waitFor("'" + part + "' on " + a.getClass().getSimpleName(), () -> {
            // Each poll idles first, so replies that arrive in between get laid out before the
            // text is searched.
            idle();
            return shows(a, part);
        });
    }

    private static boolean shows(Activity a, String part) {
        return find(a.getWindow().getDecorView(), part) != null;
    }

    /** The first shown TextView whose text contains part. */
    private static TextView find(View view, String part) {
        // A view that is not visible hides its whole subtree, so gone or invisible text never
        // matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // EditTexts are skipped, so text the test has just typed cannot be mistaken for shown
        // content.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)
                && !(view instanceof EditText)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched depth-first in order, so the first match in layout order wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list or recycler row that shows the text. */
    private static View row(Activity a, String part) {
        TextView tv = find(a.getWindow().getDecorView(), part);
        assertNotNull("shown: " + part, tv);
        View v = tv;
        // Walks up from the matching text to the child sitting directly in a list or RecyclerView,
        // which is the row itself.
        while (v.getParent() instanceof View) {
            View parent = (View) v.getParent();
            if (parent instanceof AdapterView || parent instanceof RecyclerView) {
                return v;
            }
            v = parent;
        }
        // Text found outside any list fails here, since row buttons cannot be looked up without a
        // row.
        throw new AssertionError("not in a list: " + part);
    }

    private static String rowText(Activity a, String part, int id) {
        // Looks up the view id inside that row only, so identical ids in other rows are not
        // confused.
        return ((TextView) row(a, part).findViewById(id)).getText().toString();
    }

    private static void clickInRow(Activity a, String part, int id) {
        row(a, part).findViewById(id).performClick();
        idle();
    }

    /** Clicks the shown text (a tag, a row); list rows are clicked as their list clicks them. */
    private static void click(Activity a, String part) {
        TextView tv = find(a.getWindow().getDecorView(), part);
        assertNotNull("shown: " + part, tv);
        View v = tv;
        while (v.getParent() instanceof View) {
            View parent = (View) v.getParent();
            // AdapterView rows do not handle their own clicks; performItemClick calls the list's
            // item listener with the row's position and id, as a tap would.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            // RecyclerView rows handle clicks themselves, so the row view is clicked.
            if (parent instanceof RecyclerView) {
                v.performClick();
                idle();
                return;
            }
            v = parent;
        }
        // Text outside any list, such as a tag chip, is clicked directly.
        tv.performClick();
        idle();
    }

    private static <T extends Activity> T openRow(Activity from, String part, Class<T> type) {
        // Clicks the row showing the text and returns the activity of the given type started from
        // the previous screen.
        click(from, part);
        return next(from, type);
    }
}
