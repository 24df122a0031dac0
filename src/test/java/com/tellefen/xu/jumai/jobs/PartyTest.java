/*
 * Runs the party features of the app end to end under Robolectric. Each test first creates users
 * and parties directly on the backend through user(), party() and post(). It then logs one user
 * in, opens the party tab with partyTab(), clicks views and checks toasts, dialogs, started
 * activities and what the backend reports afterwards. A screen started for a result is driven
 * separately: ask() takes the recorded request, start() builds the child screen from it, and
 * handBack() delivers the child's result to the caller. List rows are never laid out; bind() has
 * the adapter build and bind a row, so indexOf(), item() and waitItem() can search that row's
 * texts.
 */
package com.tellefen.xu.jumai.jobs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tellefen.xu.jumai.AppTest;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.BaiDuMapActivity;
import com.tellefen.xu.jumai.activitys.BaiDuMapPickUpActivity;
import com.tellefen.xu.jumai.activitys.CooperationAddressActivity;
import com.tellefen.xu.jumai.activitys.MainActivity;
import com.tellefen.xu.jumai.activitys.MyPutPartyInfoActivity;
import com.tellefen.xu.jumai.activitys.PartyCheckActivity;
import com.tellefen.xu.jumai.activitys.PartyCreat5Activity;
import com.tellefen.xu.jumai.activitys.PartyExplainWebViewActivity;
import com.tellefen.xu.jumai.activitys.PayActivity;
import com.tellefen.xu.jumai.activitys.PreviewActivity;
import com.tellefen.xu.jumai.activitys.QRCodeActivity;
import com.tellefen.xu.jumai.activitys.SplashActivity;
import com.tellefen.xu.jumai.activitys.WebActivity;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.HomeUserDTO;
import com.tellefen.xu.jumai.fragments.PartyMainFragment;
import com.tellefen.xu.jumai.tools.JsUtil;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.MD5;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs (parties): browse, search, view and message, join, pay, create and publish, share and QR code,
 * map, manage published and joined parties. A host and a guest on the backend stand-in; each job starts at
 * MainActivity's party tab.
 */
public class PartyTest extends AppTest {

    /**
     * Logins use this password, and every backend call that takes a pwd gets its MD5 digest, so it
     * must match the password the registration helpers gave the users.
     */
    private static final String PWD = "123456";
    /** Where the location stand-in puts the device (its default fix). */
    private static final String HERE_LAT = "39.908823";
    /**
     * Both coordinates are used only by away(), so the expected distance text is computed for this
     * point and not for wherever the app's own location ends up.
     */
    private static final String HERE_LNG = "116.397470";

    /**
     * Runs before each test. The two fields it sets are static, so a value left by an earlier test
     * in the same JVM would otherwise still be there.
     */
    @Before
    public void startScreenState() {
        // as SplashActivity leaves the app: the address list loaded from the same call (read as it reads it),
        // and no city chosen on the party tab yet
        String json = post("User/get_addresbus").toString();
        // The replace turns every "null" in the raw reply, including any inside a string, into an
        // empty string before parsing, so the DTOs get empty strings rather than nulls.
        SplashActivity.addressDTOs = JsonUtils.getAddressBussDTO(json.replace("null", "\"\"")).getResult()
                .getAddress();
        // Without this reset, a city picked in another test (sortsSearchesAndFiltersOfflineParties
        // picks 上海市) could still be selected when the tab opens, and the check that it starts on
        // 北京 would fail.
        PartyMainFragment.addressDTO_2 = null;
    }

    // ------------------------------------------------------------------ browse

    @Test
    public void browsesRecommendedPartiesAndOpensOne() {
        String[] host = user("推荐主人");
        String title = "线上分享会" + tag();
        // The override "playmoney" "3" replaces the default "1", and the row is then expected to
        // show "其他".
        String pid = party(host, title, "playmoney", "3");
        String[] guest = user("推荐来宾");
        login(guest[1], PWD);

        MainActivity main = partyTab();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_party_recom_5_recyclerview);
        View item = waitItem(list, title);
        assertTrue(texts(item).toString(), texts(item).contains("其他"));
        // This checks the backend directly with the same guest uid, so a failure here points at
        // the data rather than at the list.
        assertTrue("the backend lists it", post("Play/get_play", "type", "1", "uid", guest[0], "address", "0",
                "page", "1", "keyword", "").toString().contains(title));

        item.performClick();
        WebActivity web = next(main, WebActivity.class);
        // The page URL must carry both the party id and the viewer's uid; the share test later
        // checks the same pair in the shared link.
        assertTrue(webUrl(web, R.id.web_web_wv), webUrl(web, R.id.web_web_wv).contains("?id=" + pid + "&uid=" + guest[0]));

        // the list's footer leads to the offline parties
        bind(list, list.getAdapter().getItemCount() - 1).performClick();
        // The footer click is expected to switch the tab to the offline radio button; the list
        // that page shows is then checked to exist.
        waitFor("offline tab", () -> ((RadioButton) main.findViewById(R.id.main_party_3_middle_rb)).isChecked());
        assertNotNull(main.findViewById(R.id.main_party_3_select_rv));
    }

    /**
     * This test has no login() call, and it expects the click to start no activity and to open a
     * dialog that asks 是否登录.
     */
    @Test
    public void openingAPartyNeedsALogin() {
        String title = "需登录派对" + tag();
        party(user("登录主人"), title);
        MainActivity main = partyTab();
        View item = waitItem((RecyclerView) main.findViewById(R.id.fragment_party_recom_5_recyclerview), title);
        item.performClick();
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertTrue(dialogTexts().toString(), dialogTexts().contains("是否登录"));
    }

    /**
     * The first party proves the list loaded while online. The second party, created after
     * reconnecting, can only show up if the next pull really fetches again.
     */
    @Test
    public void aPullWithoutNetworkLeavesTheListRefreshable() {
        String[] host = user("断网主人");
        String before = "断网前" + tag();
        party(host, before);
        MainActivity main = partyTab();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_party_recom_5_recyclerview);
        waitItem(list, before);
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored after the offline pull.
        NetworkInfo online = net.getActiveNetworkInfo();
        // A null active network makes the app see no connection, which the pull is expected to
        // report with the toast below.
        Shadows.shadowOf(net).setActiveNetworkInfo(null);
        pullDown(main.findViewById(R.id.fragment_party_recom_5_refresh));
        assertEquals("当前网络不可用，请检查网络", toast());
        // back online, the next pull loads the list again
        Shadows.shadowOf(net).setActiveNetworkInfo(online);
        String after = "断网后" + tag();
        party(host, after);
        pullDown(main.findViewById(R.id.fragment_party_recom_5_refresh));
        waitItem(list, after);
    }

    // ------------------------------------------------------------------ search offline parties

    @Test
    public void sortsSearchesAndFiltersOfflineParties() {
        // Party "near" sits about 0.1 degree from HERE_LAT/HERE_LNG in the default cityid "101".
        // Party "far" has other coordinates and cityid "201", which the city check below pairs
        // with 上海市.
        String[] host = user("线下主人");
        String tag = tag();
        String near = "咖啡小聚" + tag;
        String far = "户外徒步" + tag;
        party(host, near, "latitude", "39.9100", "longitude", "116.3980", "playmoney", "2", "money", "80",
                "number", "8");
        party(host, far, "latitude", "31.2304", "longitude", "121.4737", "cityid", "201", "address", "外滩");
        String[] guest = user("线下来宾");
        login(guest[1], PWD);

        MainActivity main = partyTab();
        RecyclerView list = offline(main);
        View nearItem = waitItem(list, near);
        List<String> shown = texts(nearItem);
        // The row must show the AA-pay label, the price, the invite count and the host line built
        // from the card that user() registered.
        assertTrue(shown.toString(), shown.contains("AA制") && shown.contains(" 人均消费:¥80")
                && shown.contains("邀请8人") && shown.contains("线下主人  经理  线下主人公司"));
        // away() asks the backend for the distance from the fixed point, so the row must show the
        // backend's text unchanged.
        assertTrue(shown.toString(), shown.contains("距离" + away(near, guest)));
        String later = "公园晨跑" + tag;
        // Party "later" is created after the list has loaded, so it can only appear if a sort
        // click fetches the list again.
        party(host, later, "latitude", "39.9600", "longitude", "116.4500");
        assertEquals("北京", ((TextView) main.findViewById(R.id.main_party_3_location_tv)).getText().toString());
        // Party "far" has another cityid, so the first page, filtered to the default city 北京, must
        // not contain it.
        assertEquals("the first city only", -1, indexOf(list, far));
        // by time (the newest first), then by distance (the nearest first)
        main.findViewById(R.id.main_party_3_timesort_rl).performClick();
        // Each sort click reloads asynchronously, so waitFor polls until both rows are present in
        // the expected order. By distance, "near" (about 0.1 degree from the fix) comes before
        // "later" (about 0.06 by 0.05 degrees away).
        waitFor("time order", () -> indexOf(list, later) >= 0 && indexOf(list, later) < indexOf(list, near));
        main.findViewById(R.id.main_party_3_distancesort_rl).performClick();
        waitFor("distance order", () -> indexOf(list, near) >= 0 && indexOf(list, near) < indexOf(list, later));

        // search by a tag of the panel
        main.findViewById(R.id.main_party_3_select_rl).performClick();
        waitFor("tags", () -> texts(main.findViewById(R.id.main_party_3_tag_fl)).contains("咖啡"));
        // clickText walks the whole tag panel and clicks the view whose text equals "咖啡". The
        // search field must then hold the tag.
        clickText(main.findViewById(R.id.main_party_3_tag_fl), "咖啡");
        assertEquals("咖啡", ((EditText) main.findViewById(R.id.main_party_3_select_et)).getText().toString());
        main.findViewById(R.id.main_party_3_sure_tv).performClick();
        // Only "near" has "咖啡" in its title, so the result must drop "later" and keep "near".
        waitFor("search result", () -> indexOf(list, later) < 0 && indexOf(list, near) >= 0);

        // by city: 上海 / 上海市
        main.findViewById(R.id.main_party_3_location_tv).performClick();
        // pickCity returns the picker dialog, and choosing a city must close it.
        assertFalse(pickCity("上海", "上海市").isShowing());
        assertEquals("上海市", ((TextView) main.findViewById(R.id.main_party_3_location_tv)).getText().toString());
        waitFor("city filter", () -> indexOf(list, far) >= 0 && indexOf(list, near) < 0);
        // The backend query with address "201" must list only the Shanghai party, which ties the
        // picked city to that cityid.
        String inCity = post("Play/get_play", "address", "201", "uid", guest[0], "page", "1", "keyword", "")
                .toString();
        assertTrue(inCity.contains(far) && !inCity.contains(near));

        // nothing found
        main.findViewById(R.id.main_party_3_select_rl).performClick();
        ((EditText) main.findViewById(R.id.main_party_3_select_et)).setText("没有这种派对" + tag);
        main.findViewById(R.id.main_party_3_sure_tv).performClick();
        // An empty result must show the toast and also clear the old rows; checking "far" is gone
        // proves the list did not keep the previous page.
        waitFor("empty toast", () -> "暂无数据".equals(toast()));
        assertEquals(-1, indexOf(list, far));
    }

    // ------------------------------------------------------------------ view and message

    @Test
    public void leavesAMessageOnAParty() {
        String[] host = user("留言主人");
        String title = "留言派对" + tag();
        String pid = party(host, title);
        String[] guest = user("留言来宾");
        login(guest[1], PWD);
        WebActivity web = openFromRecommended(title);

        // The web screen's left button opens the message dialog. Its EditText and sure button are
        // found in the latest dialog.
        web.findViewById(R.id.web_left_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.party_creat_explain_et)).setText("几点开始？带朋友可以吗");
        dialog.findViewById(R.id.dialog_message_sure_tv).performClick();
        waitFor("message sent", () -> "留言成功".equals(toast()));
        assertFalse(dialog.isShowing());
        // The party's message counter goes from 0 to 1 on the backend.
        assertEquals("1", info(pid).get("message").getAsString());
        // The test fetches the URL the WebView loaded and checks that the message appears with the
        // sender's name before the text.
        String page = get(webUrl(web, R.id.web_web_wv));
        assertTrue(page, page.contains("留言来宾：几点开始？带朋友可以吗"));
    }

    @Test
    public void messageChecks() {
        String title = "留言检查" + tag();
        party(user("检查主人"), title);
        login(user("检查来宾")[1], PWD);
        WebActivity web = openFromRecommended(title);
        web.findViewById(R.id.web_left_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty message is refused with a toast, and the dialog stays open so the user can
        // type.
        dialog.findViewById(R.id.dialog_message_sure_tv).performClick();
        assertEquals("输入内容不能为空", toast());
        assertTrue(dialog.isShowing());
        EditText text = (EditText) dialog.findViewById(R.id.party_creat_explain_et);
        // These are exactly 30 characters (three runs of ten), the limit the counter reports.
        text.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        // Appending a 31st character must trigger the limit toast and cut the text back to 30, so
        // the counter still reads 30/30.
        text.getText().append("多");
        assertEquals("你输入的字数已经超过了限制！", toast());
        assertEquals(30, text.getText().length());
        assertEquals("30/30", ((TextView) dialog.findViewById(R.id.dialog_message_num_tv)).getText().toString());
    }

    // ------------------------------------------------------------------ join

    @Test
    public void joinsAPartyFromItsPage() {
        String[] host = user("报名主人");
        String title = "报名派对" + tag();
        String pid = party(host, title);
        String[] guest = user("报名来宾");
        login(guest[1], PWD);
        WebActivity web = openFromRecommended(title);

        web.findViewById(R.id.web_right_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is prefilled from the logged-in user: the name from the card and the phone
        // number used to log in.
        assertEquals("报名来宾", ((EditText) dialog.findViewById(R.id.dialog_join_party_name_et)).getText().toString());
        assertEquals(guest[1], ((EditText) dialog.findViewById(R.id.dialog_join_party_tel_et)).getText().toString());
        ((EditText) dialog.findViewById(R.id.dialog_join_party_name_et)).setText("王小来");
        dialog.findViewById(R.id.dialog_join_party_sure_tv).performClick();
        waitFor("joined", () -> "报名成功".equals(toast()));
        // The party is free, so joining counts straight away: the join count becomes 1 and the
        // entry's status is "1" (payingAFeeEndsUnpaid gets "0").
        assertEquals("1", info(pid).get("join").getAsString());
        JsonObject mine = find(post("Play/get_my_join_play", "uid", guest[0], "pwd", MD5.md5(PWD), "page", "1"), pid);
        assertEquals("1", mine.get("status").getAsString());
        String page = get(webUrl(web, R.id.web_web_wv));
        assertTrue(page, page.contains("<li>王小来</li>") && page.contains("已报名"));
    }

    @Test
    public void joinChecksFromTheList() {
        String[] host = user("名单主人");
        String title = "名单派对" + tag();
        party(host, title);
        login(user("名单来宾")[1], PWD);
        MainActivity main = partyTab();
        RecyclerView list = offline(main);
        View item = waitItem(list, title);

        item.findViewById(R.id.item_party_3_listview_join_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.dialog_join_party_name_et);
        EditText tel = (EditText) dialog.findViewById(R.id.dialog_join_party_tel_et);
        View sure = dialog.findViewById(R.id.dialog_join_party_sure_tv);
        // The phone field is prefilled, so it is cleared first to hit the phone check. The name
        // stays prefilled until the phone passes.
        tel.setText("");
        sure.performClick();
        assertEquals("电话不能为空", toast());
        tel.setText("13900001111");
        // A name of only a space counts as empty.
        name.setText(" ");
        sure.performClick();
        assertEquals("姓名不能为空", toast());
        name.setText("李四");
        sure.performClick();
        waitFor("joined", () -> "报名成功".equals(toast()));

        // a second time
        item.findViewById(R.id.item_party_3_listview_join_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_join_party_sure_tv).performClick();
        waitFor("refused", () -> "您已经报名了".equals(toast()));
        // the host can't join his own party
        login(host[1], PWD);
        MainActivity hostMain = partyTab();
        View own = waitItem(offline(hostMain), title);
        own.findViewById(R.id.item_party_3_listview_join_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_join_party_sure_tv).performClick();
        waitFor("own party", () -> "不能报名自己发布的派对".equals(toast()));
    }

    // ------------------------------------------------------------------ pay

    @Test
    public void payingAFeeEndsUnpaid() {
        String[] host = user("收费主人");
        String title = "收费派对" + tag();
        // A 50 fee with online pay turned on makes the join dialog's sure button open PayActivity
        // instead of signing up at once.
        String pid = party(host, title, "playmoney", "2", "money", "50", "if_online_pay", "1");
        String[] guest = user("付费来宾");
        login(guest[1], PWD);
        MainActivity main = partyTab();
        View item = waitItem(offline(main), title);
        item.findViewById(R.id.item_party_3_listview_join_tv).performClick();
        Dialog join = ShadowDialog.getLatestDialog();
        assertEquals("50", ((TextView) join.findViewById(R.id.dialog_join_party_money_tv)).getText().toString());
        join.findViewById(R.id.dialog_join_party_sure_tv).performClick();

        PayActivity pay = next(main, PayActivity.class);
        List<String> shown = texts(pay.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("报  名  人：付费来宾") && shown.contains("手  机  号：" + guest[1])
                && shown.contains("活动名称：" + title) && shown.contains("50"));
        pay.findViewById(R.id.pay_sure_tv).performClick();
        // waitPayResult returns only a new dialog that has the result button and is showing. The
        // payment is expected to end with "支付失败".
        Dialog result = waitPayResult();
        assertTrue(texts(result.getWindow().getDecorView()).contains("支付失败"));
        JsonObject mine = find(post("Play/get_my_join_play", "uid", guest[0], "pwd", MD5.md5(PWD), "page", "1"), pid);
        // The sign-up exists with status "0" (unpaid), and the party's join count stays "0".
        assertEquals("0", mine.get("status").getAsString());
        assertEquals("0", info(pid).get("join").getAsString());

        // the unpaid order leaves the payer on the pay screen; Alipay ends the same way
        result.findViewById(R.id.pay_result_sure_tv).performClick();
        assertFalse(result.isShowing());
        // Closing the failure dialog must leave PayActivity open so the user can retry with
        // another method.
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.pay_ali_pay_rl).performClick();
        pay.findViewById(R.id.pay_sure_tv).performClick();
        Dialog second = waitPayResult();
        // The second result must be a new dialog instance. waitPayResult excludes the dialog that
        // was latest before the click, so it cannot return the first one again.
        assertTrue(second != result && texts(second.getWindow().getDecorView()).contains("支付失败"));
        assertEquals("0", info(pid).get("join").getAsString());
    }

    // ------------------------------------------------------------------ create and publish

    @Test
    public void createsPreviewsAndPublishesAParty() throws Exception {
        String[] host = user("发起主人");
        login(host[1], PWD);
        MainActivity main = partyTab();
        // The id is spelled main_praty_3_add_tv in the resources and must be used as it is.
        main.findViewById(R.id.main_praty_3_add_tv).performClick();
        PartyCreat5Activity create = next(main, PartyCreat5Activity.class);
        String title = "读书会" + tag();
        ((EditText) create.findViewById(R.id.party_creat_title_et)).setText(title);
        create.findViewById(R.id.party_creat_type_meet_rb).performClick();
        // pickDate sets 19:30 five days ahead and returns the "yyyy-MM-dd HH:mm" form that is
        // compared with the saved date below.
        String date = pickDate(create, 5);
        assertEquals("北京", text(create, R.id.party_creat_address_city_tv));

        // the venue
        create.findViewById(R.id.party_creat_venue_tv).performClick();
        // ask() takes the request from both of the shadow's started lists, and start() builds the
        // venue screen with that intent.
        ShadowActivity.IntentForResult venueAsk = ask(create);
        CooperationAddressActivity venue = start(CooperationAddressActivity.class, venueAsk.intent);
        venue.findViewById(R.id.cooperation_address_free_tv).performClick();
        // After the click on cooperation_address_free_tv, the venue list is expected to offer
        // 创客咖啡; clicking that row selects it.
        waitItem((RecyclerView) venue.findViewById(R.id.address_charge_rv), "创客咖啡").performClick();
        right(venue);
        handBack(create, venueAsk, venue);
        assertEquals("创客咖啡", text(create, R.id.party_creat_venue_tv));
        // Picking a venue also fills the address field with the venue's address.
        assertEquals("北京市海淀区中关村大街1号", text(create, R.id.party_creat_address_et));

        // the point on the map
        create.findViewById(R.id.party_creat_jw_tv).performClick();
        ShadowActivity.IntentForResult mapAsk = ask(create);
        BaiDuMapPickUpActivity pick = start(BaiDuMapPickUpActivity.class, mapAsk.intent);
        ((MapView) pick.findViewById(R.id.coordinate_bdmapView)).getMap().getOnMapClickListener()
                .onMapClick(new LatLng(39.9834, 116.3162));
        settle(100);
        right(pick);
        handBack(create, mapAsk, pick);
        assertEquals("已选", text(create, R.id.party_creat_jw_tv));

        ((EditText) create.findViewById(R.id.party_creat_invite_et)).setText("12");

        // the description, from the editor page
        create.findViewById(R.id.party_creat_explain_et).performClick();
        ShadowActivity.IntentForResult explainAsk = ask(create);
        PartyExplainWebViewActivity explain = start(PartyExplainWebViewActivity.class, explainAsk.intent);
        // The editor loads a page from the app's assets.
        assertEquals("file:///android_asset/index.html", webUrl(explain, R.id.party_explain_wv));
        // The asset is read and checked for every JS function the editor screen calls and for both
        // bridge calls. The page's script is then answered by editorAnswers rather than run.
        String page = new String(explain.getAssets().open("index.html").readAllBytes(), StandardCharsets.UTF_8);
        for (String call : new String[]{"getInnerHtml()", "setInnerHtml(html)", "setBold()", "setUnderline()",
                "setFontSize(size)", "setColor(color)", "addImg(url, width)", "addVideo(url)"}) {
            assertTrue(call, page.contains("function " + call));
        }
        assertTrue(page.contains("JsUtil.setContent(editor.innerHTML)") && page.contains("JsUtil.getContent()"));
        // The confirm press comes first and the bridge answer follows; handBack then requires that
        // the editor has finished.
        right(explain);
        editorAnswers(explain, "<p>一起读<b>活着</b></p>");
        handBack(create, explainAsk, explain);
        // The create screen shows the description without its HTML tags, while the backend keeps
        // the tags (see the "info" check below).
        assertEquals("一起读活着", text(create, R.id.party_creat_explain_et));

        right(create);
        PreviewActivity preview = waitNext(create, PreviewActivity.class);
        // find() with a null id matches by title in the host's published list.
        JsonObject draft = find(post("Play/get_my_publish_play", "uid", host[0], "pwd", MD5.md5(PWD), "page", "1"),
                null, title);
        // Pressing confirm on the create screen only opens the preview; nothing is published yet.
        assertNull("not published before 发布", draft);
        assertTrue(webUrl(preview, R.id.party_preview_web).contains("/web/party.html?id="));

        // The preview's confirm publishes the party. It opens WebActivity, closes both the create
        // and preview screens, and shows the share dialog.
        right(preview);
        WebActivity web = waitNext(preview, WebActivity.class);
        assertTrue(create.isFinishing() && preview.isFinishing());
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(java.util.Arrays.asList("微信好友", "生成二维码")));
        JsonObject saved = find(post("Play/get_my_publish_play", "uid", host[0], "pwd", MD5.md5(PWD), "page", "1"),
                null, title);
        assertNotNull(saved);
        // The backend stores the picked date with ":00" seconds appended.
        assertEquals(date + ":00", saved.get("date").getAsString());
        // The backend stores "3" as zhuti after the type_meet_rb choice, and cityid "1" for the
        // default 北京 city.
        assertEquals("3", saved.get("zhuti").getAsString());
        assertEquals("1", saved.get("cityid").getAsString());
        assertEquals("创客咖啡", saved.get("venue_name").getAsString());
        assertEquals("12", saved.get("number").getAsString());
        assertEquals("39.9834", saved.get("latitude").getAsString());
        assertEquals("<p>一起读<b>活着</b></p>", saved.get("info").getAsString());
        assertTrue(webUrl(web, R.id.web_web_wv).contains("?id=" + saved.get("id").getAsString()));
        assertTrue(get(webUrl(web, R.id.web_web_wv)).contains("<div><p>一起读<b>活着</b></p></div>"));
        // The public list is queried with uid "0" and the title as keyword, so the new party must
        // be visible to anyone.
        assertTrue(post("Play/get_play", "address", "0", "uid", "0", "page", "1", "keyword", title).toString()
                .contains(title));
    }

    @Test
    public void createChecks() {
        // The first check runs before this test logs anyone in, so the add button must ask for a
        // login instead of opening the create screen.
        MainActivity out = partyTab();
        out.findViewById(R.id.main_praty_3_add_tv).performClick();
        assertTrue(dialogTexts().contains("是否登录"));

        // register() without a card gives an account with an incomplete profile, which the add
        // button refuses with the profile dialog and no new screen.
        String tel = newPhone();
        register(tel, PWD);
        login(tel, PWD);
        MainActivity bare = partyTab();
        bare.findViewById(R.id.main_praty_3_add_tv).performClick();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("您的资料未完善，无法创建活动。您可以前往 '我—>个人资料' 完善信息。"));
        assertNull(Shadows.shadowOf(bare).getNextStartedActivity());

        login(user("检查发起")[1], PWD);
        MainActivity main = partyTab();
        main.findViewById(R.id.main_praty_3_add_tv).performClick();
        PartyCreat5Activity create = next(main, PartyCreat5Activity.class);
        // Each press of confirm reports only the first missing field. The order is title, time,
        // address, invite count, description, then coordinates, and for AA pay the per-person
        // amount.
        right(create);
        assertEquals("标题不能为空", toast());
        ((EditText) create.findViewById(R.id.party_creat_title_et)).setText("检查派对");
        right(create);
        assertEquals("时间不能为空", toast());
        pickDate(create, 2);
        create.findViewById(R.id.party_creat_address_city_tv).performClick();
        // The city is changed to 深圳市 before the address check, so the address is empty even though
        // a city is set.
        assertFalse(pickCity("广东", "深圳市").isShowing());
        right(create);
        assertEquals("地址不能为空", toast());
        ((EditText) create.findViewById(R.id.party_creat_address_et)).setText("南山区科技园");
        right(create);
        assertEquals("邀请人数不能为空", toast());
        ((EditText) create.findViewById(R.id.party_creat_invite_et)).setText("6");
        right(create);
        assertEquals("说明不能为空", toast());
        create.findViewById(R.id.party_creat_explain_et).performClick();
        ShadowActivity.IntentForResult explainAsk = ask(create);
        PartyExplainWebViewActivity explain = start(PartyExplainWebViewActivity.class, explainAsk.intent);
        right(explain);
        editorAnswers(explain, "<p>试试</p>");
        handBack(create, explainAsk, explain);
        right(create);
        assertEquals("请拾取坐标", toast());

        create.findViewById(R.id.party_creat_venue_tv).performClick();
        CooperationAddressActivity venue = start(CooperationAddressActivity.class,
                ask(create).intent);
        // The test waits for the venue list to load, so the refusal below comes from having no
        // selection rather than from an empty list.
        waitItem((RecyclerView) venue.findViewById(R.id.address_charge_rv), "云端会议室");
        right(venue);
        assertEquals("请选择合作场地", toast());
        // A refused venue confirm keeps the screen open. Its result is never handed back, and
        // creating continues without a venue.
        assertFalse(venue.isFinishing());

        create.findViewById(R.id.party_creat_jw_tv).performClick();
        ShadowActivity.IntentForResult mapAsk = ask(create);
        BaiDuMapPickUpActivity pick = start(BaiDuMapPickUpActivity.class, mapAsk.intent);
        right(pick);
        assertEquals("请拾取坐标", toast());
        // The coordinate screen refuses to confirm without a point and stays open; the map click
        // below then supplies one.
        assertFalse(pick.isFinishing());
        ((MapView) pick.findViewById(R.id.coordinate_bdmapView)).getMap().getOnMapClickListener()
                .onMapClick(new LatLng(22.5431, 113.9344));
        settle(100);
        right(pick);
        handBack(create, mapAsk, pick);

        // Choosing AA pay adds the per-person amount as a required field. With it empty, confirm
        // starts nothing.
        create.findViewById(R.id.party_pay_aa_tv).performClick();
        right(create);
        assertEquals("请输入人均消费金额", toast());
        assertNull(Shadows.shadowOf(create).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ share and QR code

    @Test
    public void sharesAPartyAndShowsItsQrCode() {
        String[] host = user("分享主人");
        String title = "分享派对" + tag();
        String pid = party(host, title);
        String[] guest = user("分享来宾");
        login(guest[1], PWD);
        WebActivity web = openFromRecommended(title);

        right(web);
        RecyclerView targets = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.share_rv);
        // The share dialog offers six targets; item() finds each one by its text in a freshly
        // bound row.
        assertEquals(6, targets.getAdapter().getItemCount());
        item(targets, "微信好友").performClick();
        // OnekeyShare.LAST_SHARE holds the last share request, which is checked for platform,
        // title and link.
        OnekeyShare shared = OnekeyShare.LAST_SHARE;
        assertEquals(Wechat.NAME, shared.getPlatform());
        assertEquals("<点击报名>" + title, shared.getTitle());
        // The shared link carries the party id and the sharer's uid, and it must end with
        // "&isshare=1".
        assertTrue(shared.getUrl(), shared.getUrl().contains("/web/party.html?id=" + pid + "&uid=" + guest[0])
                && shared.getUrl().endsWith("&isshare=1"));
        assertTrue(get(shared.getUrl()).contains("<title>" + title));

        item(targets, "复制链接").performClick();
        assertEquals("复制成功", toast());
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy target must put the same link as the WeChat share on the clipboard.
        assertEquals(shared.getUrl(), clip.getText().toString());

        item(targets, "生成二维码").performClick();
        QRCodeActivity qr = next(web, QRCodeActivity.class);
        // The QR screen loads its texts asynchronously, so the title is polled before the other
        // fields are checked.
        waitFor("qr data", () -> title.equals(text(qr, R.id.qr_code_title_tv)));
        assertEquals("分享主人  经理  分享主人公司", text(qr, R.id.qr_code_name_iv));
        // decode() reads the QR image's pixels back into text, and that link must open the same
        // party page.
        String link = decode(((ImageView) qr.findViewById(R.id.qr_code_qr_iv)));
        assertTrue(link, link.endsWith("isshare=1"));
        assertTrue(link, get(link).contains("<title>" + title));
    }

    // ------------------------------------------------------------------ map

    @Test
    public void showsAPartyOnTheMap() {
        String[] host = user("地图主人");
        String tag = tag();
        String placed = "地图派对" + tag;
        String nowhere = "无坐标派对" + tag;
        party(host, placed, "latitude", "39.9163", "longitude", "116.3972", "address", "景山前街4号");
        // This party keeps party()'s default coordinates of 0.0, which the row's distance click
        // rejects with a toast and no map.
        party(host, nowhere);
        login(user("地图来宾")[1], PWD);
        MainActivity main = partyTab();
        RecyclerView list = offline(main);

        waitItem(list, nowhere).findViewById(R.id.item_party_3_listview_away_tv).performClick();
        assertEquals("经纬度错误", toast());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        waitItem(list, placed).findViewById(R.id.item_party_3_listview_away_tv).performClick();
        BaiDuMapActivity map = next(main, BaiDuMapActivity.class);
        // The first overlay on the map is expected to be the party's marker at its stored
        // coordinates; the map is also centred on it.
        MarkerOptions marker = (MarkerOptions) ((MapView) map.findViewById(R.id.baidu_map_bmapView)).getMap()
                .getOverlays().get(0);
        assertEquals(39.9163, marker.getPosition().latitude, 1e-9);
        assertEquals(116.3972, marker.getPosition().longitude, 1e-9);
        assertEquals(39.9163, ((MapView) map.findViewById(R.id.baidu_map_bmapView)).getMap().getMapStatus()
                .target.latitude, 1e-9);
        right(map);
        Dialog apps = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) apps.findViewById(R.id.dialog_list_lv);
        // With no map app installed, the list has a single entry with the message instead of app
        // names.
        assertEquals(1, choices.getAdapter().getCount());
        assertEquals("没有搜索到地图软件\n请下载后使用", choices.getAdapter().getItem(0));
    }

    @Test
    public void offersAnInstalledMapAppForNavigation() {
        // Installing a package named com.baidu.BaiduMap makes the navigation list offer that app
        // and nothing else.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
        HomeUserDTO point = new HomeUserDTO();
        point.setLatitude("39.9163");
        point.setLongitude("116.3972");
        // The map screen is started directly with the extras the party list passes, so no backend
        // data is needed.
        BaiDuMapActivity map = start(BaiDuMapActivity.class,
                new Intent().putExtra("homeUserDTO", point).putExtra("from", "partyFragment"));
        right(map);
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_lv);
        assertEquals(1, choices.getAdapter().getCount());
        assertEquals("百度地图", choices.getAdapter().getItem(0));
    }

    // ------------------------------------------------------------------ manage published parties

    @Test
    public void managesMyPublishedParties() {
        String[] host = user("管理主人");
        String[] guest = user("管理来宾");
        String tag = tag();
        String joinedTitle = "有人报名" + tag;
        String lonelyTitle = "无人报名" + tag;
        String joined = party(host, joinedTitle);
        // cityid "201" and venue_id "2" are checked again after editing, where they show as 上海市
        // and 云端会议室.
        String lonely = party(host, lonelyTitle, "latitude", "39.9087", "longitude", "116.3975", "cityid", "201",
                "venue_id", "2");
        // The guest joins on the backend, so "joined" has one sign-up and "lonely" has none when
        // the host opens the list.
        post("Play/get_play_join", "id", joined, "uid", guest[0], "pwd", MD5.md5(PWD), "signup_name", "赵来宾",
                "signup_tel", guest[1]);
        login(host[1], PWD);
        MainActivity main = partyTab();
        main.findViewById(R.id.main_party_3_right_rb).performClick();
        waitFor("my parties page", () -> main.findViewById(R.id.my_put_party_rv) != null);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.my_put_party_rv);
        View item = waitItem(list, joinedTitle);
        // The row of the party with a sign-up must show the reviewed status and the count 1.
        assertTrue(texts(item).toString(), texts(item).contains("已审核") && texts(item).contains("1"));

        // review the sign-ups
        item.findViewById(R.id.item_my_put_party_listview_join_ll).performClick();
        PartyCheckActivity check = next(main, PartyCheckActivity.class);
        waitFor("sign-ups", () -> texts(check.getWindow().getDecorView()).contains("赵来宾"));
        List<String> signs = texts(check.getWindow().getDecorView());
        assertTrue(signs.toString(), signs.contains(guest[1]) && signs.contains("已同意"));

        // a party with sign-ups can't be edited or deleted
        item.findViewById(R.id.item_my_put_party_listview_modify_iv).performClick();
        assertEquals("活动已有人报名,无法编辑", toast());
        item.findViewById(R.id.item_my_put_party_listview_delete_iv).performClick();
        assertEquals("活动已有人报名,无法删除", toast());
        View lonelyItem = waitItem(list, lonelyTitle);
        lonelyItem.findViewById(R.id.item_my_put_party_listview_join_ll).performClick();
        assertEquals("活动未有人报名,无法审核", toast());
        // PartyCheckActivity was already taken off the list by next(), so this shows that none of
        // the refused clicks started a screen.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        // view
        lonelyItem.performClick();
        MyPutPartyInfoActivity view = next(main, MyPutPartyInfoActivity.class);
        assertTrue(webUrl(view, R.id.my_put_party_info_wv).contains("?id=" + lonely));

        // edit
        lonelyItem.findViewById(R.id.item_my_put_party_listview_modify_iv).performClick();
        PartyCreat5Activity edit = next(main, PartyCreat5Activity.class);
        assertEquals(lonelyTitle, text(edit, R.id.party_creat_title_et));
        // The edit screen is filled from the stored party: the default address from party(), and
        // 上海市 for cityid "201".
        assertEquals("东长安街1号", text(edit, R.id.party_creat_address_et));
        assertEquals("上海市", text(edit, R.id.party_creat_address_city_tv));
        ((EditText) edit.findViewById(R.id.party_creat_title_et)).setText(lonelyTitle + "改");
        right(edit);
        // Unlike a new party, an edited one is already updated on the backend when the preview
        // opens.
        waitNext(edit, PreviewActivity.class);
        JsonObject edited = info(lonely);
        assertEquals(lonelyTitle + "改", edited.get("title").getAsString());
        assertEquals("201", edited.get("cityid").getAsString());
        assertEquals("云端会议室", edited.get("venue_name").getAsString());

        // delete
        lonelyItem.findViewById(R.id.item_my_put_party_listview_delete_iv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要删除该活动"));
        // Deleting needs the confirm dialog's sure button. The row must go, and the other party
        // must stay.
        confirm.findViewById(R.id.dialog_exit_sure_tv).performClick();
        waitFor("deleted", () -> "删除成功".equals(toast()));
        assertEquals(-1, indexOf(list, lonelyTitle));
        assertTrue(indexOf(list, joinedTitle) >= 0);
        String mine = post("Play/get_my_publish_play", "uid", host[0], "pwd", MD5.md5(PWD), "page", "1").toString();
        assertTrue(mine.contains(joinedTitle) && !mine.contains(lonelyTitle));
    }

    // ------------------------------------------------------------------ manage joined parties

    @Test
    public void managesPartiesIJoined() {
        String[] host = user("参加主人");
        String[] guest = user("参加来宾");
        String title = "我参加的" + tag();
        String pid = party(host, title);
        // The guest joins on the backend, so the joined list has exactly this party to show.
        post("Play/get_play_join", "id", pid, "uid", guest[0], "pwd", MD5.md5(PWD), "signup_name", "钱来宾",
                "signup_tel", guest[1]);
        login(guest[1], PWD);
        MainActivity main = partyTab();
        main.findViewById(R.id.main_party_3_right_rb).performClick();
        waitFor("my parties page", () -> main.findViewById(R.id.main_party_my_join_rl) != null);
        main.findViewById(R.id.main_party_my_join_rl).performClick();
        waitFor("parties I joined", () -> main.findViewById(R.id.my_join_party_rv) != null);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.my_join_party_rv);
        View item = waitItem(list, title);
        assertTrue(texts(item).toString(), texts(item).contains("已审核"));

        item.performClick();
        WebActivity web = next(main, WebActivity.class);
        assertTrue(webUrl(web, R.id.web_web_wv).contains("?id=" + pid + "&uid=" + guest[0]));

        // Leaving goes through a confirm dialog. Afterwards the entry is gone from the guest's
        // list and the party's join count is back to "0".
        item.findViewById(R.id.item_my_join_party_delete_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_sure_tv).performClick();
        waitFor("left", () -> "已取消报名".equals(toast()));
        assertEquals(-1, indexOf(list, title));
        assertNull(find(post("Play/get_my_join_play", "uid", guest[0], "pwd", MD5.md5(PWD), "page", "1"), pid));
        assertEquals("0", info(pid).get("join").getAsString());

        // the footer leads to the offline parties
        bind(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.party_my_join_tv).performClick();
        waitFor("offline tab", () -> ((RadioButton) main.findViewById(R.id.main_party_3_middle_rb)).isChecked());
    }

    @Test
    public void manageFromACircleWhileJoinedPartiesShowOpensMyPublished() {
        login(user("圈内管理")[1], PWD);
        // The controller is built here instead of using start(), so the lifecycle can be driven by
        // hand below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_tab_party_rb).performClick();
        settle(100);
        main.findViewById(R.id.main_party_3_right_rb).performClick();
        waitFor("my parties page", () -> main.findViewById(R.id.main_party_my_join_rl) != null);
        main.findViewById(R.id.main_party_my_join_rl).performClick();
        waitFor("parties I joined", () -> main.findViewById(R.id.my_join_party_rv) != null);

        // a circle's party list opened over the main screen; its 管理 sends key 10
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The broadcast with key 10 must switch the party tab from the joined list to the
        // published list.
        main.sendBroadcast(new Intent("com.tellefen.xu.jumai").putExtra("key", 10));
        settle(300);
        assertTrue(main.findViewById(R.id.my_put_party_rv).isShown());
    }

    // ================================================================== helpers

    /** A user with a filled card (not logged in): {uid, tel, name}. */
    private static String[] user(String name) {
        // registerWithCard returns the new uid. The tel is kept because login() takes the phone
        // number, and the name because rows and dialogs show it.
        String tel = newPhone();
        return new String[]{registerWithCard(tel, name), tel, name};
    }

    /**
     * days * 86400000L is worked out in long, so large day counts do not overflow int; for
     * example, future(3) is 259200000 ms ahead in the default time zone.
     */
    private static String future(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                .format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** A public party of the host, straight on the backend; returns its id. */
    private static String party(String[] host, String title, String... over) {
        // These are the defaults as key/value pairs at even/odd positions. For example,
        // "playmoney" is at index 10 and its value at 11.
        List<String> kv = new ArrayList<String>(java.util.Arrays.asList("uid", host[0], "pwd", MD5.md5(PWD),
                "title", title, "date", future(3), "zhuti", "1", "playmoney", "1", "number", "10", "cityid", "101",
                "address", "东长安街1号", "longitude", "0.0", "latitude", "0.0", "info", "聊聊创业", "type", "1"));
        // The overrides must come in pairs; an odd count makes over[i + 1] go out of bounds.
        for (int i = 0; i < over.length; i += 2) {
            int at = kv.indexOf(over[i]);
            // A match is replaced only when it sits at an even index, that is, a key. For example,
            // "playmoney","3" sets index 11 to "3". Any other pair, such as "money","80", is
            // appended.
            if (at >= 0 && at % 2 == 0) {
                kv.set(at + 1, over[i + 1]);
            } else {
                kv.add(over[i]);
                kv.add(over[i + 1]);
            }
        }
        JsonObject reply = post("Play/get_add_play", kv.toArray(new String[0]));
        // Any reply code other than 200 fails the test, with the whole reply as the message.
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return reply.getAsJsonObject("result").get("id").getAsString();
    }

    private static JsonObject info(String pid) {
        // Returns the "result" object of the detail call; the tests read the join and message
        // counters and edited fields from it.
        return post("Play/get_playinfo", "id", pid).getAsJsonObject("result");
    }

    /** The entry of a list reply with the party id (or, when id is null, the title). */
    private static JsonObject find(JsonObject reply, String pid) {
        return find(reply, pid, null);
    }

    private static JsonObject find(JsonObject reply, String pid, String title) {
        // A reply whose "result" is missing or not an array counts as "not found", as does a list
        // with no match.
        if (reply.get("result") == null || !reply.get("result").isJsonArray()) {
            return null;
        }
        for (JsonElement e : reply.getAsJsonArray("result")) {
            JsonObject o = e.getAsJsonObject();
            // An entry with "playid" is matched on it, and any other entry on "id".
            String id = o.has("playid") ? o.get("playid").getAsString() : o.get("id").getAsString();
            // When pid is null, the title must match exactly.
            if (pid != null ? pid.equals(id) : title.equals(o.get("title").getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** The distance text the backend gives the guest for a party. */
    private static String away(String title, String[] guest) {
        // The search uses list type "2", the fixed coordinates and the title as keyword, then
        // takes the entry whose title matches exactly.
        JsonObject o = find(post("Play/get_play", "type", "2", "uid", guest[0], "address", "0", "page", "1",
                "keyword", title, "latitude", HERE_LAT, "longitude", HERE_LNG), null, title);
        return o.get("away").getAsString();
    }

    private static MainActivity partyTab() {
        // Each call opens a new MainActivity, so a test that logs in again sees the new user's
        // data.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.main_tab_party_rb).performClick();
        // The tab is ready only once the application has a non-zero latitude; rows that depend on
        // the location are checked after this.
        waitFor("location of the party tab",
                () -> ((MyApplication) RuntimeEnvironment.getApplication()).latitude != 0);
        return main;
    }

    /** The offline (线下) page of the party tab. */
    private static RecyclerView offline(MainActivity main) {
        main.findViewById(R.id.main_party_3_middle_rb).performClick();
        // The offline list exists only after the page has been shown, so the test polls for it
        // before returning it.
        waitFor("offline page", () -> main.findViewById(R.id.main_party_3_select_rv) != null);
        return (RecyclerView) main.findViewById(R.id.main_party_3_select_rv);
    }

    private static WebActivity openFromRecommended(String title) {
        MainActivity main = partyTab();
        waitItem((RecyclerView) main.findViewById(R.id.fragment_party_recom_5_recyclerview), title).performClick();
        return next(main, WebActivity.class);
    }

    /** The row at a position of a list, built and bound by the list's adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each call creates a new holder, so the returned view is a detached copy bound like the
        // on-screen row, and its listeners are the adapter's.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static int indexOf(RecyclerView list, String text) {
        // Every row is bound and its texts are checked for the given text as a substring. The
        // first matching position is returned, or -1.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            for (String t : texts(bind(list, i))) {
                if (t.contains(text)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static View item(RecyclerView list, String text) {
        int i = indexOf(list, text);
        // Returns null when no row matches, so callers that click the result rely on the text
        // being there.
        return i < 0 ? null : bind(list, i);
    }

    private static View waitItem(final RecyclerView list, final String text) {
        // Polling indexOf rebinds rows until the text appears; the returned view is one more fresh
        // binding of that row.
        waitFor("a row with " + text, () -> indexOf(list, text) >= 0);
        return item(list, text);
    }

    private static void clickText(View root, String text) {
        // Only an exact text match is clicked, and the walk goes on, so every matching view in the
        // tree is clicked.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                clickText(g.getChildAt(i), text);
            }
        }
    }

    private static List<String> dialogTexts() {
        // Reads the texts of the most recently created dialog, whether or not it is still showing.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void right(Activity a) {
        ((TopBarTitle) a.findViewById(R.id.tbt)).getRightBtn().performClick();
    }

    private static String webUrl(Activity a, int id) {
        // Gives the URL last passed to the WebView, so the tests can fetch that page with get().
        return Shadows.shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    private static <T extends Activity> T waitNext(final Activity from, Class<T> type) {
        // Polls for up to 15 s in 50 ms steps, because some screens start only after a backend
        // reply.
        long end = System.currentTimeMillis() + 15000;
        while (Shadows.shadowOf(from).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            settle(50);
        }
        // peekNextStartedActivity leaves the intent in place. On timeout, the message shows the
        // last toast, which usually explains the refusal, and next() then takes the intent.
        assertNotNull(type.getSimpleName() + " started; last toast: " + toast(),
                Shadows.shadowOf(from).peekNextStartedActivity());
        return next(from, type);
    }

    /** The screen an activity started for a result (taken off both of its started lists). */
    private static ShadowActivity.IntentForResult ask(Activity a) {
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(a).getNextStartedActivityForResult();
        // The shadow records a start for result in both lists, so this call clears the plain list.
        // Otherwise a later getNextStartedActivity check would see the request.
        Shadows.shadowOf(a).getNextStartedActivity();
        return asked;
    }

    /** Hands the result of a finished screen back to the one that asked for it. */
    private static void handBack(Activity asker, ShadowActivity.IntentForResult ask, Activity answerer) {
        // The result is read only after the answering screen has finished, and it is passed back
        // with the original request intent.
        assertTrue(answerer.getClass().getSimpleName() + " finished", answerer.isFinishing());
        Shadows.shadowOf(asker).receiveResult(ask.intent, Shadows.shadowOf(answerer).getResultCode(),
                Shadows.shadowOf(answerer).getResultIntent());
    }

    /** The editor page's answer to getInnerHtml(): it hands its HTML to the JsUtil bridge. */
    private static void editorAnswers(PartyExplainWebViewActivity explain, String html) {
        JsUtil bridge = (JsUtil) Shadows.shadowOf((WebView) explain.findViewById(R.id.party_explain_wv))
                .getJavascriptInterface("JsUtil");
        // Settling before and after the call lets the screen handle its pending work and then
        // react to the content, so handBack sees the result.
        settle(100);
        bridge.setContent(html);
        settle(100);
    }

    /** Picks a date some days ahead at 19:30 in the create screen; returns it as saved ("yyyy-MM-dd HH:mm"). */
    private static String pickDate(PartyCreat5Activity create, int days) {
        create.findViewById(R.id.party_creat_time_tv).performClick();
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        dates.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens the time dialog, which is then the latest dialog.
        dates.onClick(dates, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog times = (TimePickerDialog) ShadowDialog.getLatestDialog();
        times.updateTime(19, 30);
        times.onClick(times, DialogInterface.BUTTON_POSITIVE);
        // Calendar months start at 0, hence the +1. The screen shows the date without padding,
        // while the return value is zero-padded: month 3, day 7 shows "/3/7  19:30" and returns
        // "-03-07 19:30".
        assertEquals(c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH)
                + "  19:30", text(create, R.id.party_creat_time_tv));
        return String.format(Locale.ROOT, "%04d-%02d-%02d 19:30", c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static Dialog waitPayResult() {
        // The dialog that was latest before the pay click is remembered, so the wait cannot end on
        // an earlier result dialog.
        final Dialog before = ShadowDialog.getLatestDialog();
        waitFor("pay result", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d.findViewById(R.id.pay_result_sure_tv) != null && d.isShowing();
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the QR code an image shows. */
    private static String decode(ImageView view) {
        // The image must hold a BitmapDrawable; its pixels are read row by row into one int array.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // Any decode failure, including no code being found, becomes an AssertionError with
            // the cause kept.
            throw new AssertionError("no QR code", e);
        }
    }
}
