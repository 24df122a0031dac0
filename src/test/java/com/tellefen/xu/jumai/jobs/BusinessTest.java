/*
 * Robolectric tests that drive the business-opportunity screens reached from the business strip on
 * the Home tab of MainActivity. They check what the screens show against what the HTTP API
 * returns. Each test seeds users and opportunities through the API, opens the list with openList,
 * then moves screen to screen by clicking views and taking the next started activity. UI text is
 * cross-checked with replies from Business/getBusinessList and Business/manageBusinessList, sent
 * with a user's uid and the PWD hash. Loading is asynchronous, so checks first use waitFor on
 * toasts, adapter counts or dialogs, and helpers at the end handle menus, row lookup, multipart
 * upload and reading replies.
 */
package com.tellefen.xu.jumai.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tellefen.xu.jumai.AppTest;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.ImageSwitchActivity;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.MainActivity;
import com.tellefen.xu.jumai.activitys.RecomBussinessActivity;
import com.tellefen.xu.jumai.activitys.RecomBussinessManageActivity;
import com.tellefen.xu.jumai.activitys.RecomBussinessPreviewWebViewActivity;
import com.tellefen.xu.jumai.activitys.RecomBussinessSeacherActivity;
import com.tellefen.xu.jumai.activitys.RecomBussinessSeacherResultActivtiy;
import com.tellefen.xu.jumai.activitys.RecomBussinessURLWebViewActivity;
import com.tellefen.xu.jumai.activitys.RecomBussinessWebViewActivity;
import com.tellefen.xu.jumai.activitys.ReleaseBussinessActvity;
import com.tellefen.xu.jumai.tools.JsUtil;
import com.tellefen.xu.jumai.tools.MD5;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs: business opportunities, from the Home tab's business strip. Native graphics: the publish screen
 * shows a picked picture with ImageView.setImageURI, which decodes it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusinessTest extends AppTest {

    /**
     * Every API call sent as a test user passes this digest as pwd, so it must match the password
     * those users are created with; register below uses the same plain text.
     */
    private static final String PWD = MD5.md5("123456");

    // ------------------------------------------------------------------ browse

    @Test
    public void browsesOpportunitiesFromTheHomeStrip() {
        // The tag is appended to each seeded text so row lookups and API searches match only what
        // this test created.
        String tag = tag();
        String a = newUser("商家甲");
        // A null picture makes seed send a plain form post; the returned id is the key later used
        // with find.
        String id = seed(a, "需要代理商" + tag, "提供货源" + tag, null);
        String b = newUser("浏览乙");
        // openList returns only once the list has rows or has shown its empty toast.
        RecomBussinessActivity list = openList().get();

        View row = row(list, "需要代理商" + tag);
        assertNotNull("the published opportunity is listed", row);
        // The reply is read as the browsing user, and its ptime must appear verbatim in the row,
        // so the list prints the server's time text as is.
        JsonObject shown = find(post("Business/getBusinessList", "uid", b, "pwd", PWD, "page", "1"), id);
        List<String> texts = texts(row);
        assertTrue(texts.toString(), texts.contains("商家甲"));
        // The row shows the publisher's name and a company name formed from it with the 公司 suffix.
        assertTrue(texts.toString(), texts.contains("商家甲公司"));
        assertTrue(texts.toString(), texts.contains("提供货源" + tag));
        assertTrue(texts.toString(), texts.contains(shown.get("ptime").getAsString()));
    }

    /**
     * register, unlike newUser, leaves the app logged out, so every action that needs an account
     * must raise the login prompt instead.
     */
    @Test
    public void withoutLoginTheListAsksToLogIn() {
        String tag = tag();
        String tel = newPhone();
        seed(register(tel, "123456"), "找合伙人" + tag, "", null);
        RecomBussinessActivity list = openList().get();

        // Tapping a row, the release entry and the manage entry are each checked; assertLoginAsked
        // takes the started LoginActivity intent off the queue, so each check sees only what its
        // own click started.
        row(list, "找合伙人" + tag).performClick();
        assertLoginAsked(list);
        menu(list, R.id.popupwindow_release_tv);
        assertLoginAsked(list);
        menu(list, R.id.popupwindow_manage_tv);
        assertLoginAsked(list);
    }

    // ------------------------------------------------------------------ search

    @Test
    public void searchesOpportunitiesByWhatTheyNeed() {
        // The same keyword goes into the requires of one opportunity and the resources of another,
        // to show that the search type separates them.
        String kw = "渠道" + tag();
        String a = newUser("商家丙");
        String needs = seed(a, "寻找" + kw, "软件外包", null);
        String offers = seed(newUser("商家丁"), "资金", "提供" + kw, null);
        RecomBussinessActivity list = openList().get();
        menu(list, R.id.popupwindow_seach_tv);
        // The controller is kept so the search screen can be paused and resumed at the end.
        ActivityController<RecomBussinessSeacherActivity> searchCtl =
                nextController(list, RecomBussinessSeacherActivity.class);
        RecomBussinessSeacherActivity search = searchCtl.get();
        // Suggested tags come from the server, so the test waits until a known tag is shown before
        // typing.
        waitFor("suggested tags", () -> texts(search.findViewById(R.id.recom_bussiness_seacher_networkkey_fl))
                .contains("代理"));

        // Tapping the requires entry picks the requires search type that the API call below
        // repeats with sotype=requires.
        search.findViewById(R.id.recom_bussiness_seacher_requires_ll).performClick();
        EditText et = (EditText) search.findViewById(R.id.recom_bussiness_seacher_et);
        et.setText(kw);
        // Calling onEditorAction with the search action triggers the same handling as the
        // keyboard's search key.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecomBussinessSeacherResultActivtiy result = next(search, RecomBussinessSeacherResultActivtiy.class);
        waitFor("search result", () -> row(result, "寻找" + kw) != null);
        assertNull("an opportunity that only offers the keyword is not a requires match", row(result, "提供" + kw));
        // The result screen's title is the keyword with the 搜索- prefix.
        assertEquals("搜索-" + kw, title(result));

        // No uid is sent, so searching does not need a login.
        JsonObject data = post("Business/getBusinessList", "keywords", kw, "sotype", "requires", "page", "1");
        assertNotNull(find(data, needs));
        // The tag makes the keyword unique, so exactly one opportunity can match on requires.
        assertEquals(1, data.getAsJsonArray("result").size());
        assertNotNull(find(post("Business/getBusinessList", "keywords", kw, "sotype", "resources", "page", "1"),
                offers));

        // Pausing and resuming the search screen makes it redraw its recent-search row, which must
        // now hold the keyword just searched.
        searchCtl.pause().resume();
        assertTrue("the keyword is kept as a recent search",
                texts(search.findViewById(R.id.recom_bussiness_seacher_locatkey_fl)).contains(kw));
    }

    @Test
    public void searchIgnoresEmptyKeywordsAndTellsWhenNothingMatches() {
        String kw = "无此" + tag();
        RecomBussinessSeacherActivity search = fromMenu(R.id.popupwindow_seach_tv, RecomBussinessSeacherActivity.class);
        EditText et = (EditText) search.findViewById(R.id.recom_bussiness_seacher_et);
        // A keyword of spaces only counts as empty, so no result screen is started.
        et.setText("  ");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull("an empty keyword starts no search", Shadows.shadowOf(search).getNextStartedActivity());

        et.setText(kw);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        next(search, RecomBussinessSeacherResultActivtiy.class);
        // An empty result still opens the result screen, and the empty state is reported by toast.
        waitFor("no result message", () -> "暂无数据".equals(toast()));
    }

    // ------------------------------------------------------------------ read, like, comment

    @Test
    public void readsLikesAndCommentsOnAnOpportunity() throws Exception {
        String tag = tag();
        String a = newUser("商家戊");
        // Passing a PNG gives the row a picture thumbnail to tap.
        String id = seed(a, "需要设计" + tag, "提供场地", png());
        String b = newUser("读者己");
        RecomBussinessActivity list = openList().get();
        View row = row(list, "需要设计" + tag);

        ((android.view.ViewGroup) row.findViewById(R.id.item_recom_bussiness_pic_fl)).getChildAt(0).performClick();
        ImageSwitchActivity pictures = next(list, ImageSwitchActivity.class);
        assertTrue(texts(pictures.getWindow().getDecorView()).toString(),
                texts(pictures.getWindow().getDecorView()).contains("1/1"));

        row.performClick();
        RecomBussinessWebViewActivity detail = next(list, RecomBussinessWebViewActivity.class);
        // The detail page loads the opportunity's url from the reply with the viewer's uid
        // appended as a query parameter.
        String url = find(post("Business/getBusinessList", "uid", b, "pwd", PWD, "page", "1"), id)
                .get("url").getAsString();
        assertEquals(url + "?uid=" + b, Shadows.shadowOf(webView(detail, R.id.recom_bussiness_webview_wv))
                .getLastLoadedUrl());
        TextView like = (TextView) detail.findViewById(R.id.recom_bussiness_webview_like_tv);
        // The like count is shown with a leading space, so " 0" goes to " 1" after a like.
        assertEquals(" 0", like.getText().toString());
        like.performClick();
        waitFor("liked", () -> " 1".equals(like.getText().toString()));
        assertEquals("点赞成功", toast());
        // The like is checked on the server too: both the count and the viewer's like_status
        // become "1".
        JsonObject data = find(post("Business/getBusinessList", "uid", b, "pwd", PWD, "page", "1"), id);
        assertEquals("1", data.get("like").getAsString());
        assertEquals("1", data.get("like_status").getAsString());

        EditText et = (EditText) detail.findViewById(R.id.recom_bussiness_webview_et);
        et.setText("想和您合作" + tag);
        detail.findViewById(R.id.recom_bussiness_webview_message_tv).performClick();
        waitFor("commented", () -> "评论成功".equals(toast()));
        // After a successful comment the input box is cleared.
        assertEquals("", et.getText().toString());
        // get fetches the detail page itself, which renders each comment as the commenter's name,
        // a full-width colon and the text.
        assertTrue(get(url + "?uid=" + b).contains("读者己：想和您合作" + tag));
    }

    @Test
    public void afterALikeOnTheSecondPageTheListStartsAgainFromTheFirst() {
        String tag = tag();
        // Eleven opportunities are seeded so the list spans two pages, since a page holds at most
        // ten rows (see the waits below).
        for (int i = 0; i < 11; i++) { // the first post of each user is free
            seed(registerWithCard(newPhone(), "商家" + i), "需要零件" + tag + "-" + i, "", null);
        }
        newUser("读者癸");
        ActivityController<RecomBussinessActivity> ctl = openList();
        RecomBussinessActivity list = ctl.get();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recom_bussiness_rv);
        // Scrolling to the last item and then calling row, whose result is ignored, forces a
        // layout at the end so the pull-up can load the next page.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        row(list, ""); // lays the list out, at its end
        // pullUp triggers loading the second page; the adapter then holds more than ten items.
        pullUp(list.findViewById(R.id.recom_bussiness_mrl));
        waitFor("second page", () -> rv.getAdapter().getItemCount() > 10);

        // row looks only at laid-out children, so the list is scrolled back to the top where the
        // newest opportunity sits.
        rv.scrollToPosition(0);
        row(list, "需要零件" + tag + "-10").performClick();
        // Pausing the list before the detail screen opens lets the later resume act like returning
        // to it.
        ctl.pause();
        RecomBussinessWebViewActivity detail = next(list, RecomBussinessWebViewActivity.class);
        detail.findViewById(R.id.recom_bussiness_webview_like_tv).performClick();
        waitFor("liked", () -> "点赞成功".equals(toast()));
        ctl.resume();
        // A count of ten or fewer after resume shows the list was reloaded from the first page
        // rather than kept with both pages.
        waitFor("reloaded", () -> rv.getAdapter().getItemCount() <= 10);
        assertNotNull(row(list, "需要零件" + tag + "-10"));
    }

    @Test
    public void detailUnlikesIgnoresEmptyCommentsAndFollowsPageLinks() {
        String tag = tag();
        String a = newUser("商家庚");
        String id = seed(a, "需要物流" + tag, "", null);
        String b = newUser("读者辛");
        RecomBussinessActivity list = openList().get();

        // On a row that is not one's own, the right icon of the more popup likes the opportunity
        // straight from the list.
        more(list, "需要物流" + tag, R.id.popupwindow_recom_bussiness_more_right_iv);
        waitFor("liked in the list", () -> "点赞成功".equals(toast()));
        assertEquals("1", find(post("Business/getBusinessList", "uid", b, "pwd", PWD, "page", "1"), id)
                .get("like_status").getAsString());

        row(list, "需要物流" + tag).performClick();
        RecomBussinessWebViewActivity detail = next(list, RecomBussinessWebViewActivity.class);
        TextView like = (TextView) detail.findViewById(R.id.recom_bussiness_webview_like_tv);
        // The detail screen starts from the like made in the list, so a tap here takes it back.
        assertEquals(" 1", like.getText().toString());
        like.performClick();
        waitFor("unliked", () -> " 0".equals(like.getText().toString()));
        assertEquals("已取消点赞", toast());
        assertEquals("0", find(post("Business/getBusinessList", "uid", b, "pwd", PWD, "page", "1"), id)
                .get("like").getAsString());

        detail.findViewById(R.id.recom_bussiness_webview_message_tv).performClick();
        // After a short settle the last toast is still the unlike message, which shows an empty
        // comment sent no request and showed no toast.
        settle(500);
        assertEquals("an empty comment sends nothing", "已取消点赞", toast());

        // The object registered with the page under the name JsUtil is called directly, just as
        // the page's script would call it.
        JsUtil page = (JsUtil) Shadows.shadowOf(webView(detail, R.id.recom_bussiness_webview_wv))
                .getJavascriptInterface("JsUtil");
        // goChat opens the message dialog; confirming sends a card-exchange request that appears
        // in the publisher's friend request list.
        page.goChat(a, "商家庚", "", "0");
        Dialog message = ShadowDialog.getLatestDialog();
        ((EditText) message.findViewById(R.id.dialog_message_3_et)).setText("交换名片" + tag);
        message.findViewById(R.id.dialog_message_3_sure_tv).performClick();
        waitFor("card request sent", () -> "请求已发送，等待对方同意".equals(toast()));
        assertTrue(post("Index/get_friendrequest_list", "uid", a, "pwd", PWD, "page", "1").toString()
                .contains("交换名片" + tag));

        // goWebView opens a plain web screen titled with the second argument and loading the given
        // address.
        page.goWebView("http://app.service.example/web/about.html", "合作说明");
        RecomBussinessURLWebViewActivity link = next(detail, RecomBussinessURLWebViewActivity.class);
        assertEquals("合作说明", title(link));
        assertEquals("http://app.service.example/web/about.html",
                Shadows.shadowOf(webView(link, R.id.webview_web_wv)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ publish

    @Test
    public void publishesAnOpportunityWithAPicture() throws Exception {
        String tag = tag();
        String a = newUser("发布壬");
        ActivityController<RecomBussinessActivity> listCtl = openList();
        RecomBussinessActivity list = listCtl.get();
        // build keeps the controller; the hint states that today's free publish is still open, as
        // nothing was posted yet.
        ReleaseBussinessActvity release =
                build(list, R.id.popupwindow_release_tv, ReleaseBussinessActvity.class).get();
        assertEquals("今天可免费发布一次",
                ((TextView) release.findViewById(R.id.release_bussiness_hint_tv)).getText().toString());
        fill(release, "需要投资" + tag, "提供专利" + tag);
        addPicture(release);
        ((TopBarTitle) release.findViewById(R.id.tbt)).getRightBtn().performClick();
        // peek leaves the intent queued so next can take it.
        waitFor("preview", () -> Shadows.shadowOf(release).peekNextStartedActivity() != null);
        RecomBussinessPreviewWebViewActivity preview = next(release, RecomBussinessPreviewWebViewActivity.class);

        // The newest entry of the manage list is the draft just saved, with status "0" meaning not
        // yet published.
        JsonObject saved = post("Business/manageBusinessList", "uid", a, "pwd", PWD, "page", "1")
                .getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals("0", saved.get("status").getAsString());
        assertEquals(saved.get("url").getAsString() + "?uid=" + a,
                Shadows.shadowOf(webView(preview, R.id.recom_bussiness_preview_webview_wv)).getLastLoadedUrl());
        TextView bottom = (TextView) preview.findViewById(R.id.recom_bussiness_preview_webview_bottom_tv);
        // With the free chance still open, the preview's bottom button reads 发布 and publishes
        // without payment.
        assertEquals("发布", bottom.getText().toString());
        bottom.performClick();
        waitFor("published", () -> preview.isFinishing());
        assertEquals("发布成功", toast());
        // Publishing closes both the preview and the release screen.
        assertTrue(release.isFinishing());

        // The published opportunity now appears in the public list, fetched without a uid, with
        // its texts and one picture.
        JsonObject shown = find(post("Business/getBusinessList", "page", "1"), saved.get("id").getAsString());
        assertEquals("需要投资" + tag, shown.get("requires").getAsString());
        assertEquals("提供专利" + tag, shown.get("resources").getAsString());
        assertEquals(1, shown.getAsJsonArray("pic").size());
        // Pausing and resuming the list reloads it so the new row appears.
        listCtl.pause().resume();
        waitFor("list reloaded", () -> row(list, "需要投资" + tag) != null);
    }

    @Test
    public void publishNeedsTextAndSavingAgainEditsTheSameDraft() {
        String tag = tag();
        String a = newUser("发布癸");
        ReleaseBussinessActvity release = fromMenu(R.id.popupwindow_release_tv, ReleaseBussinessActvity.class);
        TopBarTitle bar = (TopBarTitle) release.findViewById(R.id.tbt);
        // A requires of spaces and an empty resources count as no text; the release screen shows a
        // toast and opens no preview.
        fill(release, " ", "");
        bar.getRightBtn().performClick();
        assertEquals("请填写需求或资源", toast());
        assertNull(Shadows.shadowOf(release).getNextStartedActivity());

        fill(release, "初稿" + tag, "");
        bar.getRightBtn().performClick();
        // getNextStartedActivity removes the intent, so the second wait can only pass on a newly
        // started preview.
        waitFor("preview", () -> Shadows.shadowOf(release).getNextStartedActivity() != null);
        // Saving again after an edit updates the same draft instead of adding one, leaving one
        // entry with the latest text.
        fill(release, "定稿" + tag, "");
        bar.getRightBtn().performClick();
        waitFor("preview again", () -> Shadows.shadowOf(release).getNextStartedActivity() != null);
        JsonObject mine = post("Business/manageBusinessList", "uid", a, "pwd", PWD, "page", "1");
        assertEquals(1, mine.getAsJsonArray("result").size());
        assertEquals("定稿" + tag, mine.getAsJsonArray("result").get(0).getAsJsonObject().get("requires")
                .getAsString());
    }

    // ------------------------------------------------------------------ pay, delete, manage

    @Test
    public void payingToPublishLeavesTheOrderUnpaid() {
        String tag = tag();
        String a = newUser("付费甲");
        // Seeding uses this user's free publish for the day, so the release screen now asks for
        // the 1.0 fee.
        seed(a, "今天第一条" + tag, "", null);
        ReleaseBussinessActvity release = fromMenu(R.id.popupwindow_release_tv, ReleaseBussinessActvity.class);
        assertEquals("今天的免费机会已使用，发布需支付1.0元",
                ((TextView) release.findViewById(R.id.release_bussiness_hint_tv)).getText().toString());
        fill(release, "今天第二条" + tag, "");
        ((TopBarTitle) release.findViewById(R.id.tbt)).getRightBtn().performClick();
        waitFor("preview", () -> Shadows.shadowOf(release).peekNextStartedActivity() != null);
        RecomBussinessPreviewWebViewActivity preview = next(release, RecomBussinessPreviewWebViewActivity.class);

        TextView bottom = (TextView) preview.findViewById(R.id.recom_bussiness_preview_webview_bottom_tv);
        // With the free chance used, the bottom button reads 支付 and opens the payment panel
        // instead of publishing.
        assertEquals("支付", bottom.getText().toString());
        bottom.performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.dialog_recom_bussiness_preview_webview_pay_rl)
                .getVisibility());
        assertEquals("1.0", ((TextView) preview.findViewById(R.id.dialog_recom_bussiness_preview_webview_pay_money_tv))
                .getText().toString());
        // One payment method row is picked before pressing pay; the test expects the payment to
        // fail.
        preview.findViewById(R.id.dialog_recom_bussiness_preview_webview_ali_pay_rl).performClick();
        preview.findViewById(R.id.dialog_recom_bussiness_preview_webview_pay_bottom_tv).performClick();
        assertPaymentFailed(preview);

        // The unpaid draft is found by its requires text; it must stay at status "0" and stay out
        // of the public list.
        for (JsonElement e : post("Business/manageBusinessList", "uid", a, "pwd", PWD, "page", "1")
                .getAsJsonArray("result")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("requires").getAsString().equals("今天第二条" + tag)) {
                assertEquals("unpaid: not published", "0", b.get("status").getAsString());
                assertNull(find(post("Business/getBusinessList", "page", "1"), b.get("id").getAsString()));
                return;
            }
        }
        // Reached only when no entry of the user's manage list has the second requires text.
        throw new AssertionError("the saved opportunity is missing");
    }

    @Test
    public void refreshingOwnByWeChatStaysUnpaidAndOwnCanBeDeleted() {
        String tag = tag();
        String a = newUser("付费乙");
        String id = seed(a, "刷新我" + tag, "", null);
        // ptime is recorded so a refresh, which would change it, can be ruled out after the failed
        // payment.
        String ptime = find(post("Business/getBusinessList", "page", "1"), id).get("ptime").getAsString();
        RecomBussinessActivity list = openList().get();

        // On one's own row the right icon of the more popup asks to refresh; the free chance is
        // gone, so a fee prompt appears.
        more(list, "刷新我" + tag, R.id.popupwindow_recom_bussiness_more_right_iv);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您好，今天的免费机会已使用。支付1.0元。立即完成刷新。",
                ((TextView) ask.findViewById(R.id.dialog_exit_title_tv)).getText().toString());
        ask.findViewById(R.id.dialog_exit_sure_tv).performClick();
        RecomBussinessPreviewWebViewActivity preview = next(list, RecomBussinessPreviewWebViewActivity.class);
        preview.findViewById(R.id.recom_bussiness_preview_webview_bottom_tv).performClick();
        // Pay is pressed with the panel's default method; the result dialog reports failure.
        preview.findViewById(R.id.dialog_recom_bussiness_preview_webview_pay_bottom_tv).performClick();
        assertPaymentFailed(preview);
        assertEquals("not refreshed", ptime, find(post("Business/getBusinessList", "page", "1"), id)
                .get("ptime").getAsString());

        // The left icon of the more popup deletes one's own opportunity, which leaves both the
        // list and the manage reply.
        more(list, "刷新我" + tag, R.id.popupwindow_recom_bussiness_more_left_iv);
        waitFor("deleted", () -> "删除成功".equals(toast()));
        assertNull(row(list, "刷新我" + tag));
        assertNull(find(post("Business/manageBusinessList", "uid", a, "pwd", PWD, "page", "1"), id));
    }

    @Test
    public void managesOnlyOwnOpportunities() {
        String tag = tag();
        // An opportunity of another user is seeded first so the manage screen can be shown to
        // leave it out.
        seed(newUser("别人"), "别人的" + tag, "", null);
        String a = newUser("管理丙");
        String id = seed(a, "我的" + tag, "", null);
        RecomBussinessManageActivity manage = fromMenu(R.id.popupwindow_manage_tv, RecomBussinessManageActivity.class);
        waitFor("own list", () -> row(manage, "我的" + tag) != null);
        assertNull(row(manage, "别人的" + tag));
        assertNotNull(find(post("Business/manageBusinessList", "uid", a, "pwd", PWD, "page", "1"), id));

        // A fresh user with nothing published gets the empty toast on the manage screen.
        newUser("管理丁");
        build(openList().get(), R.id.popupwindow_manage_tv, RecomBussinessManageActivity.class);
        waitFor("empty message", () -> "暂无数据".equals(toast()));
    }

    // ------------------------------------------------------------------ helpers

    /** MainActivity, Home tab, the business strip: the list of opportunities, loaded. */
    private static ActivityController<RecomBussinessActivity> openList() {
        // MainActivity is started fresh on each call, so every openList begins from the Home tab.
        MainActivity main = start(MainActivity.class, null);
        // The Home strip may appear only after loading, so the test waits for its view before
        // clicking.
        waitFor("home strip", () -> main.findViewById(R.id.main_home_recommend_bussiness_ll) != null);
        main.findViewById(R.id.main_home_recommend_bussiness_ll).performClick();
        ActivityController<RecomBussinessActivity> ctl = nextController(main, RecomBussinessActivity.class);
        RecyclerView rv = (RecyclerView) ctl.get().findViewById(R.id.recom_bussiness_rv);
        // The wait also ends on the empty toast, so a list with no opportunities does not block
        // until timeout.
        waitFor("business list", () -> rv.getAdapter().getItemCount() > 0 || "暂无数据".equals(toast()));
        return ctl;
    }

    /** Opens the list's top-right menu, clicks an entry and builds the screen it starts. */
    private static <T extends Activity> ActivityController<T> build(RecomBussinessActivity list, int entry,
                                                                     Class<T> type) {
        // The menu entry starts the screen, and nextController builds it from the started intent.
        menu(list, entry);
        return nextController(list, type);
    }

    /** The list from the Home strip, its menu entry, and the screen that entry opens. */
    private static <T extends Activity> T fromMenu(int entry, Class<T> type) {
        return build(openList().get(), entry, type).get();
    }

    /**
     * The top bar's right button shows the popup menu, whose entry is then clicked by id.
     */
    private static void menu(RecomBussinessActivity list, int entry) {
        ((TopBarTitle) list.findViewById(R.id.tbt)).getRightBtn().performClick();
        popup().getContentView().findViewById(entry).performClick();
    }

    /** The list row's more icon, then an icon of its popup. */
    private static void more(Activity list, String text, int icon) {
        // The row must be laid out, or row returns null and this call throws.
        row(list, text).findViewById(R.id.item_recom_bussiness_more_iv).performClick();
        popup().getContentView().findViewById(icon).performClick();
    }

    private static PopupWindow popup() {
        // This relies on the popup just shown by the caller being the latest popup window of the
        // application.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The shown row of the opportunity list that shows the text, or null. */
    private static View row(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // An exact 1080 by 4000 measure and layout make the RecyclerView bind and place its rows;
        // only rows inside that area are searched.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.recom_bussiness_rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // A row matches when one of its texts equals the given text exactly.
            if (texts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static void assertLoginAsked(Activity from) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("尚未登录,是否去登录",
                ((TextView) dialog.findViewById(R.id.dialog_exit_title_tv)).getText().toString());
        // Confirming the prompt must start LoginActivity from the given screen.
        dialog.findViewById(R.id.dialog_exit_sure_tv).performClick();
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void assertPaymentFailed(Activity preview) {
        // The wait checks for the pay-result title view, so another dialog shown in the meantime
        // does not count.
        waitFor("pay result", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.pay_result_title_tv) != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("支付失败", ((TextView) d.findViewById(R.id.pay_result_title_tv)).getText().toString());
        assertEquals("很抱歉，支付失败\n\n请重新支付，完成商机发布",
                ((TextView) d.findViewById(R.id.pay_result_text_tv)).getText().toString());
        // Closing the failure dialog leaves the preview open so the user can pay again.
        d.findViewById(R.id.pay_result_sure_tv).performClick();
        assertFalse(d.isShowing());
        assertFalse("the preview stays open for another try", preview.isFinishing());
    }

    private static void fill(Activity release, String requires, String resources) {
        ((EditText) release.findViewById(R.id.release_bussiness_requires_et)).setText(requires);
        ((EditText) release.findViewById(R.id.release_bussiness_resources_et)).setText(resources);
    }

    /** Taps the add-picture tile, chooses the album and hands back a picture from the gallery. */
    private static void addPicture(ReleaseBussinessActvity release) throws Exception {
        android.view.ViewGroup pics = (android.view.ViewGroup) release.findViewById(R.id.release_bussiness_pic_fl);
        // The last child of the picture frame is the add tile; pictures go before it.
        pics.getChildAt(pics.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_head_channel_album_tv).performClick();
        // The album choice starts a pick request for a result, checked here by its action.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(release).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick intent is also queued among plainly started activities; taking it off keeps
        // later queue checks from seeing it.
        Shadows.shadowOf(release).getNextStartedActivity();
        // The tag makes the content URI new on each call, so a stream is registered for a fresh
        // address each time.
        Uri uri = Uri.parse("content://media/external/images/media/" + tag());
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png()));
        // receiveResult passes the picked URI to the release screen's onActivityResult, which
        // decodes it with native graphics.
        Shadows.shadowOf(release).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("the picture and the add tile", 2, pics.getChildCount());
    }

    private static android.webkit.WebView webView(Activity activity, int id) {
        return (android.webkit.WebView) activity.findViewById(id);
    }

    /** The opportunity with the id in a list reply, or null. */
    private static JsonObject find(JsonObject reply, String id) {
        // Any reply code other than 200 fails the test here, with the whole reply as its message.
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        for (JsonElement e : reply.getAsJsonArray("result")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Publishes an opportunity on the backend stand-in for the user (its free chance of the day); its id. */
    private static String seed(String uid, String requires, String resources, byte[] picture) {
        // With a picture the publish goes as multipart form data, otherwise as a plain form post.
        JsonObject saved = picture == null
                ? post("Business/publishBusiness", "uid", uid, "pwd", PWD, "requires", requires,
                "resources", resources)
                : multipart("Business/publishBusiness", picture, "uid", uid, "pwd", PWD, "requires", requires,
                "resources", resources);
        String id = saved.getAsJsonObject("result").get("id").getAsString();
        // Submitting the saved opportunity publishes it; this pay_type value is accepted because
        // the day's free chance is still open.
        JsonObject sent = post("Business/submitOrRefreshBusiness", "uid", uid, "pwd", PWD, "business_id", id,
                "pay_type", "wxpay");
        assertEquals(sent.toString(), 200, sent.get("code").getAsInt());
        return id;
    }

    private static byte[] png() throws java.io.IOException {
        // A blank 60 by 40 RGB image is enough for the publish and decode paths.
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JsonObject multipart(String path, byte[] picture, String... keysAndValues) {
        try {
            // The nanoTime suffix makes each boundary differ from one call to the next.
            String boundary = "----business" + System.nanoTime();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Arguments are read as key and value pairs; an odd count throws, and the catch below
            // turns that into an AssertionError.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + keysAndValues[i]
                        + "\"\r\n\r\n" + keysAndValues[i + 1] + "\r\n").getBytes("UTF-8"));
            }
            // The file part is named pic1 and sent as image/png after all the text fields.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic1\"; filename=\"a.png\""
                    + "\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
            body.write(picture);
            // The closing boundary, with a trailing "--", ends the body.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            // The output stream is closed before the reply is read, which completes the request
            // body.
            HttpsURLConnection c = api(path);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toByteArray());
            }
            return com.google.gson.JsonParser.parseString(read(c.getInputStream())).getAsJsonObject();
        } catch (Exception e) {
            // Any failure, whether I/O, HTTP or parsing, fails the test with the API path as its
            // message.
            throw new AssertionError(path, e);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; each pass copies the n bytes
            // just read.
            for (int n; (n = stream.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        // Reply bodies are decoded as UTF-8 so the Chinese text compares correctly.
        return bytes.toString("UTF-8");
    }
}
