/*
 * Drives the Mine tab of MainActivity against the backend. Each test first calls openMine, which
 * registers a user, fills in the card through backend calls, logs in and opens the tab, setting
 * uid, tel and mainController for the rest of the test. The test then clicks through the screens
 * and compares what they show with fresh backend replies, the stored user info from SaveTools and
 * the shares recorded in OnekeyShare.SHARES and LAST_SHARE. Screens reached through open keep
 * their controllers, so the test pauses and resumes them itself to act out leaving a screen and
 * coming back.
 */
package com.tellefen.xu.jumai.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tellefen.xu.jumai.AppTest;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.AddBusComActivity;
import com.tellefen.xu.jumai.activitys.BGChanngeActivity;
import com.tellefen.xu.jumai.activitys.BusinessActivity;
import com.tellefen.xu.jumai.activitys.MainActivity;
import com.tellefen.xu.jumai.activitys.ProductActivity;
import com.tellefen.xu.jumai.activitys.ShareWebActivity;
import com.tellefen.xu.jumai.activitys.WebActivity;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.MD5;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.HeadChannelDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs: the Mine tab (my card, sharing it, inviting, card template, products and company info). */
public class MineTest extends AppTest {

    /**
     * The same password registers and logs in; backend calls made by the test send its MD5 as pwd.
     */
    private static final String PWD = "123456";

    private String uid;
    private String tel;
    /**
     * Set by openMine; open compares against its activity to decide whether to pause it.
     */
    private ActivityController<MainActivity> mainController;

    // ------------------------------------------------------------------ my card

    @Test
    public void mineTabShowsMyCardAndHowCompleteItIs() {
        openMine("卡主");
        MainActivity main = mainController.get();
        // Read from the backend so the completeness figure is compared with what the server
        // computed, not a fixed number.
        JsonObject record = post("User/get_userinfo", "uid", uid, "pwd", MD5.md5(PWD)).getAsJsonObject("result");

        assertEquals("卡主", text(main, R.id.main_mine_name_tv));
        assertEquals("经理", text(main, R.id.main_mine_grade_tv));
        assertEquals("卡主公司", text(main, R.id.main_mine_company_tv));
        assertEquals(tel, text(main, R.id.main_mine_tel_tv));
        assertEquals("10086", text(main, R.id.main_mine_qq_tv));
        assertEquals("me@example.com", text(main, R.id.main_mine_email_tv));
        // The address was saved as 301 plus the street; the tab shows 广州市 before the street.
        assertEquals("广州市天河路1号", text(main, R.id.main_mine_address_tv));
        assertEquals("软件开发", text(main, R.id.main_mine_business_tv));
        assertEquals("资料完善度" + record.get("degree").getAsString(), text(main, R.id.mine_degree_tv));
        // The new user has no products or company info, so both hint marks are expected to show.
        assertEquals("no products yet", View.VISIBLE, main.findViewById(R.id.mine_product_c_tv).getVisibility());
        assertEquals("no company info yet", View.VISIBLE, main.findViewById(R.id.mine_bussine_c_tv).getVisibility());
    }

    // ------------------------------------------------------------------ share my card

    @Test
    public void shareMyCardSharesTheBackendsCardLink() throws Exception {
        openMine("分享者");
        MainActivity main = mainController.get();
        // SHARES is read before the click because it also holds shares made earlier, so only
        // growth is checked.
        int before = OnekeyShare.SHARES.size();
        main.findViewById(R.id.mine_share_card).performClick();
        waitFor("card shared", () -> OnekeyShare.SHARES.size() > before);
        JsonObject card = post("User/card_share", "uid", uid, "pwd", MD5.md5(PWD)).getAsJsonObject("result");
        OnekeyShare share = OnekeyShare.LAST_SHARE;
        assertEquals(card.get("title").getAsString(), share.getTitle());
        assertEquals("分享者的名片", share.getTitle());
        assertEquals(card.get("desc").getAsString(), share.getText());
        // The app adds "?isshare=1" to the link the backend returns.
        assertEquals(card.get("share_url").getAsString() + "?isshare=1", share.getUrl());
        assertEquals(SaveTools.getUserInfo(main).getHeadpic(), share.getImageUrl());
        // The shared page must show the company name that openMine saved.
        assertTrue(get(share.getUrl()).contains("分享者公司"));

        // shared again from the kept link, without asking the backend
        main.findViewById(R.id.mine_share_card).performClick();
        // No wait is needed: the second share happens right on the click, so the count is up by
        // two at once.
        assertEquals(before + 2, OnekeyShare.SHARES.size());
        assertEquals(card.get("share_url").getAsString() + "?isshare=1", OnekeyShare.LAST_SHARE.getUrl());
    }

    // ------------------------------------------------------------------ invite friends

    @Test
    public void inviteFriendsSharesMyInviteLink() throws Exception {
        openMine("邀请者");
        MainActivity main = mainController.get();
        main.findViewById(R.id.mine_invite_rl).performClick();
        ShareWebActivity invite = next(main, ShareWebActivity.class);
        int before = OnekeyShare.SHARES.size();
        invite.findViewById(R.id.share_web_share_tv).performClick();
        // Sharing from the invite page happens right on the click, so the count is checked without
        // waiting.
        assertEquals(before + 1, OnekeyShare.SHARES.size());

        JsonObject record = post("User/get_userinfo", "uid", uid, "pwd", MD5.md5(PWD)).getAsJsonObject("result");
        JsonObject expected = record.getAsJsonObject("invite");
        OnekeyShare share = OnekeyShare.LAST_SHARE;
        assertEquals(expected.get("title").getAsString(), share.getTitle());
        assertEquals(expected.get("desc").getAsString(), share.getText());
        assertEquals(expected.get("image").getAsString(), share.getImageUrl());
        // The link must end in the user's own uid page, e.g. ".../uid/42.html" for uid 42.
        assertTrue("my own invite link: " + share.getUrl(), share.getUrl().endsWith("/uid/" + uid + ".html"));
        String page = get(share.getUrl());
        assertTrue("the invite page names me: " + page, page.contains("邀请者邀请你加入"));
    }

    // ------------------------------------------------------------------ card background template

    @Test
    public void changeCardTemplate() throws Exception {
        openMine("换肤者");
        MainActivity main = mainController.get();
        main.findViewById(R.id.mine_channel_bg_iv).performClick();
        BGChanngeActivity templates = next(main, BGChanngeActivity.class);
        ListView list = (ListView) templates.findViewById(R.id.bg_channge_lv);
        // The expected row count comes from the backend rather than a fixed number.
        int count = post("User/get_cardtpl_list").getAsJsonArray("result").size();
        waitFor("templates", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);

        // Picks row 1, the second template; the id is later read from index 1 of the same backend
        // list, so that list's order must not change between the two calls.
        list.performItemClick(rowView(list, 1), 1, 1);
        ExitDialog ask = dialog(ExitDialog.class);
        assertEquals("是否应用选中的名片模板", ((TextView) ask.findViewById(R.id.dialog_exit_title_tv)).getText().toString());
        ask.findViewById(R.id.dialog_exit_sure_tv).performClick();
        waitFor("template applied", templates::isFinishing);
        // Either toast counts as success; toast() is passed first so a failure shows the text
        // actually shown.
        assertTrue(toast(), "设置成功".equals(toast()) || "下载完成".equals(toast()));

        String chosen = post("User/get_cardtpl_list").getAsJsonArray("result").get(1).getAsJsonObject()
                .get("id").getAsString();
        JsonObject record = post("User/get_userinfo", "uid", uid, "pwd", MD5.md5(PWD)).getAsJsonObject("result");
        assertEquals(chosen, record.get("cardtpl").getAsString());
        UserInfoDTO stored = SaveTools.getUserInfo(main);
        assertEquals(chosen, stored.getCardtpl());
        assertEquals(record.get("cardtpl_path").getAsString(), stored.getCardtpl_path());
        // The applied template's image is expected as <id>.png under JuMai/BGPicture on external
        // storage.
        File image = new File(Environment.getExternalStorageDirectory() + "/JuMai/BGPicture/" + chosen + ".png");
        assertTrue("template image downloaded", image.length() > 0);
    }

    // ------------------------------------------------------------------ products and company info

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addOpenAndDeleteAProduct() throws Exception {
        openMine("产品主");
        MainActivity main = mainController.get();
        main.findViewById(R.id.mine_product_rl).performClick();
        // open pauses MainActivity, as leaving it would, so the later back() runs its onResume.
        ActivityController<ProductActivity> products = open(main, ProductActivity.class);
        // A new user has no products, so the first load ends with the 尚未添加 toast.
        waitFor("empty list", () -> "尚未添加".equals(toast()));

        AddBusComActivity add = add(products, "智能名片机", "扫一扫就交换名片");
        waitFor("saved", add::isFinishing);
        assertEquals("保存成功", toast());
        // Resuming ProductActivity after AddBusComActivity finished is what makes it load the new
        // product.
        back(products);
        ListView rows = (ListView) products.get().findViewById(R.id.product_lv);
        waitFor("listed", () -> rowOf(rows, "智能名片机") == 0);
        pullUp(products.get().findViewById(R.id.product_mrl));
        // Waits for the end toast or a count change, then requires one row, so a pull that reloads
        // page one and appends it again fails.
        waitFor("end reached", () -> "到底了".equals(toast()) || rows.getAdapter().getCount() != 1);
        assertEquals(1, rows.getAdapter().getCount());

        // pid "1" asks for products; the company test uses "2" for company info.
        JsonArray stored = post("User/get_user_info", "uid", uid, "pwd", MD5.md5(PWD), "pid", "1")
                .getAsJsonArray("result");
        assertEquals(1, stored.size());
        JsonObject product = stored.get(0).getAsJsonObject();
        assertEquals("扫一扫就交换名片", product.get("content").getAsString());
        assertEquals(1, product.getAsJsonArray("pic").size());
        // The stored user info counts products, so one saved product gives 1.
        assertEquals(1, SaveTools.getUserInfo(main).getProduct());

        // open it: its web page
        rows.performItemClick(rowView(rows, 0), 0, 0);
        // Clicking a product opens WebActivity with a PartyDTO whose url is the product's page.
        Intent web = Shadows.shadowOf(products.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        PartyDTO page = (PartyDTO) web.getSerializableExtra("partyDTO");
        assertEquals(product.get("url").getAsString(), page.getUrl());
        assertTrue(get(page.getUrl()).contains("扫一扫就交换名片"));

        // back on the Mine tab the product mark is gone
        products.pause();
        back(mainController);
        assertEquals(View.GONE, main.findViewById(R.id.mine_product_c_tv).getVisibility());
        mainController.pause();
        back(products);

        // delete by long press
        rows.getOnItemLongClickListener().onItemLongClick(rows, rowView(rows, 0), 0, 0);
        // The long press asks first through an ExitDialog before anything is deleted.
        ExitDialog ask = dialog(ExitDialog.class);
        assertEquals("确定要删除该产品/服务", ((TextView) ask.findViewById(R.id.dialog_exit_title_tv)).getText().toString());
        ask.findViewById(R.id.dialog_exit_sure_tv).performClick();
        waitFor("deleted", () -> "删除成功".equals(toast()));
        // The row is gone from the adapter without a reload.
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, post("User/get_user_info", "uid", uid, "pwd", MD5.md5(PWD), "pid", "1")
                .getAsJsonArray("result").size());
        assertEquals(0, SaveTools.getUserInfo(main).getProduct());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addCompanyInfoAndTheSaveChecks() throws Exception {
        openMine("企业主");
        MainActivity main = mainController.get();
        main.findViewById(R.id.mine_business_rl).performClick();
        ActivityController<BusinessActivity> companies = open(main, BusinessActivity.class);
        waitFor("first load of the empty list", () -> "尚未添加".equals(toast()));
        rightButton(companies.get()).performClick();
        // The new screen covers the list, so the list is paused by hand to match.
        companies.pause();
        AddBusComActivity add = next(companies.get(), AddBusComActivity.class);
        assertEquals("添加企业信息", title(add));

        // the checks, in order
        add.findViewById(R.id.add_product_business_sure_tv).performClick();
        // The name is checked first, then the description, then the pictures; each press shows
        // only the first missing item.
        assertEquals("名称不能为空", toast());
        ((EditText) add.findViewById(R.id.add_bus_com_name_et)).setText("聚脉科技");
        add.findViewById(R.id.add_product_business_sure_tv).performClick();
        assertEquals("说明不能为空", toast());
        ((EditText) add.findViewById(R.id.add_bus_com_explace_et)).setText("做名片的公司");
        add.findViewById(R.id.add_product_business_sure_tv).performClick();
        assertEquals("至少要添加一张图片", toast());
        // A failed check leaves the add screen open.
        assertFalse(add.isFinishing());

        addPicture(add);
        add.findViewById(R.id.add_product_business_sure_tv).performClick();
        waitFor("saved", add::isFinishing);
        assertEquals("保存成功", toast());
        back(companies);
        ListView rows = (ListView) companies.get().findViewById(R.id.business_lv);
        waitFor("listed", () -> rowOf(rows, "聚脉科技") == 0);
        // pulling up after the return asks for the next page, not the first one again
        pullUp(companies.get().findViewById(R.id.business_mrl));
        waitFor("end reached", () -> "到底了".equals(toast()) || rows.getAdapter().getCount() != 1);
        assertEquals(1, rows.getAdapter().getCount());
        JsonArray stored = post("User/get_user_info", "uid", uid, "pwd", MD5.md5(PWD), "pid", "2")
                .getAsJsonArray("result");
        assertEquals(1, stored.size());
        assertEquals("做名片的公司", stored.get(0).getAsJsonObject().get("content").getAsString());
        // Company info is counted in the stored user info as products are.
        assertEquals(1, SaveTools.getUserInfo(main).getCompanyinfo());
    }

    // ================================================================== helpers

    /** A user with a full card, logged in, on the Mine tab of MainActivity. */
    private void openMine(String name) {
        tel = newPhone();
        uid = register(tel, PWD);
        // Two update calls: the card fields first, then the address as code 301 and street.
        post("User/get_updateuser", "uid", uid, "pwd", MD5.md5(PWD), "name", name, "company", name + "公司",
                "work", "经理", "business", "软件开发", "qq", "10086", "email", "me@example.com");
        post("User/get_updateuser", "uid", uid, "pwd", MD5.md5(PWD), "address", "301", "address2", "天河路1号");
        // Logs in before MainActivity is built, so it starts with this user's stored info.
        login(tel, PWD);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        mainController.get().findViewById(R.id.main_tab_mine_rb).performClick();
        // Runs work the tab switch posted to the main looper, so the tab's views are filled before
        // tests read them.
        ShadowLooper.idleMainLooper();
    }

    /** The activity that `from` started last, with its lifecycle in the test's hands; `from` is paused. */
    private <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Only MainActivity is paused here; other callers pause their own screen before calling
        // next.
        if (from == mainController.get()) {
            mainController.pause();
        }
        // Returns a controller rather than the activity so the test can pause and resume it later.
        return nextController(from, type);
    }

    /** Back on a screen after the one it started has closed. */
    private static void back(ActivityController<? extends Activity> controller) {
        // Resume first, then idle the main looper so work posted from onResume, such as a reload,
        // runs before the test checks.
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    private static View rightButton(Activity activity) {
        // The right-hand button of the screen's top bar, the 添加 action on the list screens.
        return ((com.tellefen.xu.jumai.views.TopBarTitle) activity.findViewById(R.id.tbt)).getRightBtn();
    }

    /** Adds a product from ProductActivity's 添加: name, description, one picture from the gallery; saves. */
    private AddBusComActivity add(ActivityController<ProductActivity> products, String name, String about)
            throws Exception {
        // The product list opens AddBusComActivity from its top bar, and the list is paused as if
        // covered.
        rightButton(products.get()).performClick();
        products.pause();
        AddBusComActivity add = next(products.get(), AddBusComActivity.class);
        assertEquals("添加产品服务", title(add));
        ((EditText) add.findViewById(R.id.add_bus_com_name_et)).setText(name);
        ((EditText) add.findViewById(R.id.add_bus_com_explace_et)).setText(about);
        addPicture(add);
        add.findViewById(R.id.add_product_business_sure_tv).performClick();
        // Returns right after the save click; the caller waits for the screen to finish.
        return add;
    }

    /** The + of the picture row → 相册 → a picked picture → the crop writes it where the screen asked. */
    private static void addPicture(AddBusComActivity add) throws Exception {
        // The last child of the picture row is the + button, so new pictures appear before it.
        ViewGroup pictures = (ViewGroup) add.findViewById(R.id.add_bus_com_flowlay);
        int before = pictures.getChildCount();
        pictures.getChildAt(pictures.getChildCount() - 1).performClick();
        HeadChannelDialog choose = dialog(HeadChannelDialog.class);
        choose.findViewById(R.id.dialog_head_channel_album_tv).performClick();
        // The album choice starts an ACTION_PICK; its intent is taken back out to answer it.
        Intent pick = Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/1");
        Shadows.shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // After a pick the screen starts a crop whose EXTRA_OUTPUT names the file it will read.
        Intent crop = Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File file = new File(out.getPath());
        // Creates the folders of the crop's output path so the file can be written.
        file.getParentFile().mkdirs();
        // A backend template image is copied into the crop's output file so the screen finds a
        // real picture there.
        try (InputStream in = new URL("http://app.service.example/Uploads/ref/cardtpl_1.png").openStream();
             FileOutputStream fo = new FileOutputStream(file)) {
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                fo.write(buf, 0, n);
            }
        }
        // The crop result reports success; the screen then takes the picture from the output file.
        Shadows.shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop", "true"));
        // The picture row gains one child per added picture.
        assertEquals("the picture is shown before the +", before + 1, pictures.getChildCount());
    }
}
