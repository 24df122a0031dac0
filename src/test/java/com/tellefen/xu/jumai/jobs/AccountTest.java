/*
 * Drives the app's account screens end to end under Robolectric: each test starts real activities,
 * types into their fields, clicks their buttons, then reads back toasts, dialog text, locally
 * stored user data and the user record the backend returns. Screens are chained by taking the
 * activity the previous one started, and every startActivityForResult is answered by hand through
 * the shadow activity, so the test plays the picker, camera, crop, map and tag screens' replies.
 * Many checks go through say, which clears the last toast, clicks and waits for a new one, so each
 * call reads exactly one message. The @Before method clears two static countdown fields so no test
 * inherits a timer from another.
 */
package com.tellefen.xu.jumai.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.tellefen.xu.jumai.AppTest;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.AlertSetActivity;
import com.tellefen.xu.jumai.activitys.AuthenticationOneActivity;
import com.tellefen.xu.jumai.activitys.AuthenticationResultActivity;
import com.tellefen.xu.jumai.activitys.AuthenticationThreeActivity;
import com.tellefen.xu.jumai.activitys.AuthenticationTwoActivtiy;
import com.tellefen.xu.jumai.activitys.BaiDuMapPickUpActivity;
import com.tellefen.xu.jumai.activitys.EditUserInfoActivity;
import com.tellefen.xu.jumai.activitys.FeedBackActivity;
import com.tellefen.xu.jumai.activitys.ForgetPwdActivity;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.MainActivity;
import com.tellefen.xu.jumai.activitys.ModifyPwdActivity;
import com.tellefen.xu.jumai.activitys.ModifyTelActivity;
import com.tellefen.xu.jumai.activitys.RegisterActivity;
import com.tellefen.xu.jumai.activitys.RegisterThreeActivity;
import com.tellefen.xu.jumai.activitys.RegisterTwoActivity;
import com.tellefen.xu.jumai.activitys.SecretActivity;
import com.tellefen.xu.jumai.activitys.SettingActivity;
import com.tellefen.xu.jumai.activitys.TagActivity;
import com.tellefen.xu.jumai.activitys.UserInfoActivity;
import com.tellefen.xu.jumai.activitys.WebActivity;
import com.tellefen.xu.jumai.broadcasts.MyReceiver;
import com.tellefen.xu.jumai.services.TimeService;
import com.tellefen.xu.jumai.tools.MD5;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: log in, register, reset password, profile, map pick, verification, settings, log out. */
public class AccountTest extends AppTest {

    /**
     * As at a process start: the code screens keep their countdown timer in a static field, made by the first
     * instance and bound to it, so a screen opened in an earlier test would count down for another instance.
     */
    @Before
    public void newProcess() throws Exception {
        // Each pair is a class and the name of its static timer field. The fields are looked up
        // reflectively by name, so renaming either one in its activity makes getDeclaredField
        // throw NoSuchFieldException and fails every test in this class.
        Object[][] timers = {{ForgetPwdActivity.class, "forgetTime"}, {ModifyTelActivity.class, "modifyTelTime"}};
        for (Object[] timer : timers) {
            Field field = ((Class<?>) timer[0]).getDeclaredField((String) timer[1]);
            field.setAccessible(true);
            // A null target is accepted only because the field is static; setting it to null means
            // the next screen instance has to make its own timer instead of reusing one bound to
            // an earlier instance.
            field.set(null, null);
        }
    }

    // ------------------------------------------------------------------ log in

    @Test
    public void logsInFromTheLoginDialogWithChatAndPush() {
        // loginChecksAndRefusals relies on newPhone giving a number with no account, so each test
        // gets numbers no other test has used.
        String tel = newPhone();
        String uid = register(tel, "pass1234");
        // Started with no intent; for a logged-out user the Mine tab answers with a dialog asking
        // whether to log in rather than opening the tab.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.main_tab_mine_rb).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog text is gathered from the whole decor view, so the check does not depend on
        // which TextView inside the dialog layout holds the question.
        assertTrue(texts(ask.getWindow().getDecorView()).contains("是否登录?"));
        ask.findViewById(R.id.dialog_exit_sure_tv).performClick();
        LoginActivity login = next(main, LoginActivity.class);

        type(login, R.id.login_username_et, tel);
        type(login, R.id.login_userpwd_et, "pass1234");
        login.findViewById(R.id.login_btn).performClick();
        // The login reply arrives asynchronously; waiting until the stored uid equals the
        // registered one proves the reply was handled, and idling the main looper afterwards lets
        // work posted after it run before the chat, push and dialog checks below.
        waitFor("stored user", () -> uid.equals(SaveTools.getUserInfo(app()).getUid()));
        ShadowLooper.idleMainLooper();

        // The chat login name is the uid with the fjmuid prefix, so uid 42 would log in to chat as
        // fjmuid42.
        assertEquals("fjmuid" + uid, EMClient.getInstance().getCurrentUser());
        // The push alias, unlike the chat name, is the bare uid.
        assertEquals(uid, JPushInterface.getAlias(app()));
        assertEquals(tel, SaveTools.getLoginTel(app()));
        // loginnum on the server counts logins; this is the first login of a just-registered
        // account, so it must read 1.
        assertEquals("1", record(uid, "pass1234").get("loginnum").getAsString());
        // the card is empty: the app offers to complete it
        Dialog incomplete = ShadowDialog.getLatestDialog();
        // Only the start of the first text line is checked, so the rest of the incomplete-profile
        // message may change without breaking the test.
        assertTrue(texts(incomplete.getWindow().getDecorView()).get(0).startsWith("您的资料未完善"));
        incomplete.findViewById(R.id.dialog_exit_sure_tv).performClick();
        next(login, UserInfoActivity.class);
        // Confirming the dialog opens the profile screen and the login screen finishes itself in
        // the same step.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginChecksAndRefusals() {
        String tel = newPhone();
        register(tel, "pass1234");
        LoginActivity login = start(LoginActivity.class, null);
        // Each call retypes both fields before clicking, so one case cannot leak into the next.
        // The order is empty number, a seven-digit number, a five-character password, a wrong
        // password, then a number with no account; the short password gets the same wrong-password
        // message as a wrong one.
        assertEquals("电话号码为空", loginSays(login, "", "pass1234"));
        assertEquals("电话号码错误", loginSays(login, "1380013", "pass1234"));
        assertEquals("密码错误", loginSays(login, tel, "12345"));
        assertEquals("密码错误", loginSays(login, tel, "pass9999"));
        assertEquals("该手机号未注册", loginSays(login, newPhone(), "pass1234"));
        // None of the five refusals closes the login screen.
        assertFalse(login.isFinishing());
        // The stored user info still holds a uid after all these refusals, so a refused login does
        // not wipe what was stored before.
        assertFalse(TextTools.isNull(SaveTools.getUserInfo(app()).getUid()));
    }

    /**
     * Types the given number and password, clicks login and returns the single toast that click
     * produced.
     */
    private String loginSays(LoginActivity login, String tel, String pwd) {
        type(login, R.id.login_username_et, tel);
        type(login, R.id.login_userpwd_et, pwd);
        return say(login.findViewById(R.id.login_btn));
    }

    // ------------------------------------------------------------------ register

    @Test
    public void registersInThreeStepsAndThenLogsIn() {
        String tel = newPhone();
        // Goes through the Mine tab dialog, so registration starts from the screen a logged-out
        // user actually reaches.
        LoginActivity login = loginScreen();
        login.findViewById(R.id.login_reginter_tv).performClick();
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.register_tel_et, tel);
        // Asking for a code answers with the fifteen-minute validity toast; the code itself is
        // then read with SaveTools.getCode for this number and typed in as a user would.
        assertEquals("验证码15分钟内有效", say(reg.findViewById(R.id.register_getcode_tv)));
        type(reg, R.id.register_code_et, SaveTools.getCode(app(), tel));
        type(reg, R.id.register_password_et, "pass1234");
        type(reg, R.id.register_againpwd_et, "pass1234");
        reg.findViewById(R.id.register_save_tv).performClick();
        // Step one finishes only once the server replies, so the test waits for the screen to
        // finish instead of checking right after the click.
        waitFor("step 1 done", reg::isFinishing);

        // step 2: card fields, each through EditUserInfoActivity, and the avatar from the gallery
        ActivityController<RegisterTwoActivity> two = nextController(reg, RegisterTwoActivity.class);
        // A non-null head picture in the stored user info is taken as the sign that the new user's
        // record has loaded before any card field is edited.
        waitFor("record loaded", () -> SaveTools.getUserInfo(app()).getHeadpic() != null);
        // editText opens the field editor behind each row, saves it and resumes the card screen;
        // the business row uses the separate business field inside the editor.
        editText(two, R.id.register_two_name_show_tv, "赵六");
        editText(two, R.id.register_two_company_show_tv, "赵氏贸易");
        editText(two, R.id.register_two_work_show_tv, "总经理");
        editText(two, R.id.register_two_bussines_show_tv, "进出口贸易");
        // The company name must show on the card screen after the editor closes, which checks that
        // resuming the screen refreshes it.
        assertTrue(texts(two.get().getWindow().getDecorView()).contains("赵氏贸易"));
        two.get().findViewById(R.id.register_two_head_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_head_channel_album_tv).performClick();
        // The album choice first starts a gallery pick and then a crop; pickAndCrop answers both
        // with a gallery uri and a bitmap.
        pickAndCrop(two.get(), Uri.parse("content://media/external/images/media/7"));
        // The upload is asynchronous, so its success toast is the only signal that the avatar
        // reached the server.
        waitFor("avatar uploaded", () -> "头像上传成功".equals(toast()));
        two.get().findViewById(R.id.register_two_save_tv).performClick();

        // step 3: personal tags through TagActivity
        ActivityController<RegisterThreeActivity> three = nextController(two.get(), RegisterThreeActivity.class);
        three.get().findViewById(R.id.register_three_person_tv).performClick();
        // Kind 1 is the from extra the step-three screen puts on its tag request; pickTags asserts
        // it before answering.
        String tag = pickTags(three.get(), 1);
        // The picked tag is shown in the same row that opened the tag screen.
        assertEquals(tag, ((TextView) three.get().findViewById(R.id.register_three_person_tv)).getText().toString());
        three.get().findViewById(R.id.register_three_save_tv).performClick();
        // Checked right after the click, so saving step three must finish the screen without
        // waiting for anything.
        assertTrue(three.get().isFinishing());

        // The uid comes from stored user info because this account was made through the screens
        // rather than through register.
        String uid = SaveTools.getUserInfo(app()).getUid();
        JsonObject rec = record(uid, "pass1234");
        assertEquals("赵六", rec.get("name").getAsString());
        assertEquals("进出口贸易", rec.get("business").getAsString());
        // tags_person is an array on the server; its first entry must be the one tag picked in
        // step three.
        assertEquals(tag, rec.getAsJsonArray("tags_person").get(0).getAsString());
        // Only the uploads path fragment is checked, since the file name of the head picture is
        // chosen by the server.
        assertTrue(rec.get("headpic").getAsString().contains("/Uploads/u/"));

        // the new user logs in through LoginActivity
        SaveTools.clearUserInfo(app());
        login(tel, "pass1234");
        assertEquals(uid, SaveTools.getUserInfo(app()).getUid());
        // intact reads 1 once name, company, work and business have been filled through the three
        // steps.
        assertEquals(1, SaveTools.getUserInfo(app()).getIntact());
    }

    @Test
    public void theCodeLapsesAfterItsTimeAndItsTimerStops() {
        String tel = newPhone();
        RegisterActivity reg = start(RegisterActivity.class, null);
        type(reg, R.id.register_tel_et, tel);
        assertEquals("验证码15分钟内有效", say(reg.findViewById(R.id.register_getcode_tv)));
        // Asking for a code starts TimeService. Robolectric records the start intent without
        // running the service, so the intent is found among the started services by class name and
        // the service is built from it by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> TimeService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        // Start flags 0 and start id 1, the first start of this service.
        ServiceController<TimeService> timer = Robolectric.buildService(TimeService.class, started).create().startCommand(0, 1);
        // Moving the main looper on by 150 minutes runs far past the fifteen-minute validity and
        // any delayed work the service posted.
        ShadowLooper.idleMainLooper(150, TimeUnit.MINUTES);
        // After the time runs out the code stored for this number reads as the empty string.
        assertEquals("", SaveTools.getCode(app(), tel));
        // The service must stop itself; the test never stops it.
        assertTrue(shadowOf(timer.get()).isStoppedBySelf());
    }

    @Test
    public void registerChecks() {
        // A registered number is needed so the already-registered refusal of the code button can
        // be reached.
        String taken = newPhone();
        register(taken, "pass1234");
        RegisterActivity reg = start(RegisterActivity.class, null);
        View code = reg.findViewById(R.id.register_getcode_tv);
        View voice = reg.findViewById(R.id.register_voice_tv);
        View save = reg.findViewById(R.id.register_save_tv);
        // The code button checks the number in this order: empty, too short, already registered.
        type(reg, R.id.register_tel_et, "");
        assertEquals("请输入手机号码", say(code));
        type(reg, R.id.register_tel_et, "1380013");
        assertEquals("手机号码错误", say(code));
        type(reg, R.id.register_tel_et, taken);
        assertEquals("该手机号已注册", say(code));

        // The save button runs its own number checks with different wording from the code
        // button's, so the same three inputs are repeated against it.
        type(reg, R.id.register_tel_et, "");
        assertEquals("电话号码为空", say(save));
        type(reg, R.id.register_tel_et, "1380013");
        assertEquals("电话号码错误", say(save));
        type(reg, R.id.register_tel_et, newPhone());
        type(reg, R.id.register_password_et, "pass1234");
        type(reg, R.id.register_againpwd_et, "pass1235");
        assertEquals("密码不一致", say(save));
        // Five characters are refused as too simple while eight pass; the mismatch check comes
        // first, which is why both fields are kept equal here.
        type(reg, R.id.register_password_et, "pass1");
        type(reg, R.id.register_againpwd_et, "pass1");
        assertEquals("密码太简单", say(save));
        type(reg, R.id.register_password_et, "pass1234");
        type(reg, R.id.register_againpwd_et, "pass1234");
        // With every other field valid, a code that was never sent is refused.
        type(reg, R.id.register_code_et, "000000");
        assertEquals("验证码错误", say(save));
        // With a fresh number the code request now succeeds, and a voice request straight after it
        // is refused with the wait-a-moment message.
        assertEquals("验证码15分钟内有效", say(code));
        assertEquals("请稍候再获取", say(voice));

        // step 2 refuses an empty card; TagActivity takes three tags at most
        RegisterTwoActivity two = start(RegisterTwoActivity.class, null);
        assertEquals("姓名不能为空", say(two.findViewById(R.id.register_two_save_tv)));
        // from set to 1 asks for person tags, the same kind pickTags checks in the register flow.
        TagActivity tags = start(TagActivity.class, new Intent(app(), TagActivity.class).putExtra("from", 1));
        ViewGroup suggestions = suggestions(tags);
        // Three taps on the first suggestion fill the limit; the fourth tap on it brings the
        // at-most-three-tags toast.
        for (int i = 0; i < 3; i++) {
            suggestions.getChildAt(0).performClick();
        }
        assertEquals("最多三个标签", say(suggestions.getChildAt(0)));
    }

    @Test
    public void refusedRegistrationLetsTheUserAskForANewCode() {
        String tel = newPhone();
        RegisterActivity reg = start(RegisterActivity.class, null);
        TextView code = (TextView) reg.findViewById(R.id.register_getcode_tv);
        type(reg, R.id.register_tel_et, tel);
        assertEquals("验证码15分钟内有效", say(code));
        // The code button is disabled while its countdown runs.
        assertFalse(code.isEnabled());
        type(reg, R.id.register_code_et, SaveTools.getCode(app(), tel));
        type(reg, R.id.register_password_et, "pass1234");
        type(reg, R.id.register_againpwd_et, "pass1234");
        type(reg, R.id.register_recommend_et, "nobody");
        // An unknown recommender makes the server refuse the whole registration even though every
        // other field is valid.
        assertEquals("推荐人不存在", say(reg.findViewById(R.id.register_save_tv)));
        // After that refusal the code button is enabled again and shows its original label, so the
        // user can ask for a new code at once.
        assertTrue(code.isEnabled());
        assertEquals("获取验证码", code.getText().toString());
    }

    // ------------------------------------------------------------------ forgotten password

    @Test
    public void resetsAForgottenPassword() {
        String tel = newPhone();
        String uid = register(tel, "oldpass1");
        LoginActivity login = loginScreen();
        login.findViewById(R.id.login_forget_tv).performClick();
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        type(forget, R.id.forget_userTel_et, tel);
        // Same code flow as registration: the validity toast, then the stored code typed back in.
        assertEquals("验证码15分钟内有效", say(forget.findViewById(R.id.forget_pwd_getcode_tv)));
        type(forget, R.id.forget_verifily_et, SaveTools.getCode(app(), tel));
        type(forget, R.id.forget_password_new_et, "newpass2");
        type(forget, R.id.forget_password_again_et, "newpass2");
        // The reset toast tells the user to log in again and the screen closes itself.
        assertEquals("密码已重置，请重新登录", say(forget.findViewById(R.id.forget_pwd_save_tv)));
        assertTrue(forget.isFinishing());

        // Passwords go to the server as MD5 hashes, as the app stores them. The old password now
        // gets code 401, while a number with no account gets 404 in changesThePhoneNumber.
        assertEquals(401, post("User/get_login", "usertel", tel, "pwd", MD5.md5("oldpass1")).get("code").getAsInt());
        login(tel, "newpass2");
        assertEquals(uid, SaveTools.getUserInfo(app()).getUid());
    }

    @Test
    public void forgottenPasswordChecks() {
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, null);
        View code = forget.findViewById(R.id.forget_pwd_getcode_tv);
        View save = forget.findViewById(R.id.forget_pwd_save_tv);
        // Each bad number is tried on both buttons, because the code button and the save button
        // word their refusals differently.
        type(forget, R.id.forget_userTel_et, "");
        assertEquals("请输入手机号码", say(code));
        assertEquals("电话号码为空", say(save));
        type(forget, R.id.forget_userTel_et, "1380013");
        assertEquals("手机号码错误", say(code));
        assertEquals("电话号码错误", say(save));
        // The code button asks the server, so a number with no account is refused for a code.
        type(forget, R.id.forget_userTel_et, newPhone());
        assertEquals("该手机号未注册", say(code));
        type(forget, R.id.forget_password_new_et, "newpass2");
        type(forget, R.id.forget_password_again_et, "newpass3");
        assertEquals("密码不一致", say(save));
        type(forget, R.id.forget_password_new_et, "newp2");
        type(forget, R.id.forget_password_again_et, "newp2");
        assertEquals("密码太简单", say(save));
        // A registered number is needed so the save button gets as far as the code check and
        // refuses the wrong code.
        String tel = newPhone();
        register(tel, "oldpass1");
        type(forget, R.id.forget_userTel_et, tel);
        type(forget, R.id.forget_password_new_et, "newpass2");
        type(forget, R.id.forget_password_again_et, "newpass2");
        type(forget, R.id.forget_verifily_et, "000000");
        assertEquals("验证码错误", say(save));
        assertEquals("验证码15分钟内有效", say(code));
        // The voice code is refused straight after a text code was sent.
        assertEquals("请稍候再获取", say(forget.findViewById(R.id.forget_pwd_voice_tv)));
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void editsTheProfileFieldByField() throws Exception {
        // The record reads below use password 123456, the password these newUser accounts are read
        // with.
        String uid = newUser("钱七");
        // A controller rather than the activity, so the screen can be paused and resumed each time
        // an editor closes.
        ActivityController<UserInfoActivity> info = userInfo();

        editText(info, R.id.user_info_nickname_rl, "小钱");
        assertEquals("小钱", text(info.get(), R.id.user_info_nickname_tv));

        info.get().findViewById(R.id.user_info_gender_rl).performClick();
        EditUserInfoActivity gender = next(info.get(), EditUserInfoActivity.class);
        // Choosing women here is stored on the server as gender 0 and shown on the screen as 女.
        gender.findViewById(R.id.edit_sex_women_rb).performClick();
        saveAndClose(info, gender);
        assertEquals("女", text(info.get(), R.id.user_info_gender_tv));

        info.get().findViewById(R.id.user_info_education_rl).performClick();
        EditUserInfoActivity education = next(info.get(), EditUserInfoActivity.class);
        education.findViewById(R.id.edit_education_rl).performClick();
        Dialog levels = ShadowDialog.getLatestDialog();
        // The option's label is read before the click so the test does not hard-code it; the same
        // label must then appear on the screen and on the server.
        String level = ((TextView) levels.findViewById(R.id.dialog_education_two_tv)).getText().toString();
        levels.findViewById(R.id.dialog_education_two_tv).performClick();
        saveAndClose(info, education);
        assertEquals(level, text(info.get(), R.id.user_info_education_tv));

        info.get().findViewById(R.id.user_info_tags_req_rl).performClick();
        // Kind 2 is the from extra the required-tags row uses, unlike the person tags of
        // registration.
        String tag = pickTags(info.get(), 2);
        assertEquals(tag, text(info.get(), R.id.user_info_tags_req_tv));

        // The camera choice is tested with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.get().findViewById(R.id.user_info_head_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_head_channel_camera_tv).performClick();
        // The capture request carries EXTRA_OUTPUT; the test writes a JPEG to that path itself, as
        // the camera would.
        ShadowActivity.IntentForResult camera = shadowOf(info.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data, so the screen must take the picture from the output
        // file, and the crop request that follows must point at that same uri.
        shadowOf(info.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(info.get()).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(shot, crop.intent.getData());
        // The crop result hands the bitmap back in the data extra.
        shadowOf(info.get()).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo()));
        waitFor("avatar uploaded", () -> "头像上传成功".equals(toast()));

        JsonObject rec = record(uid, "123456");
        assertEquals("小钱", rec.get("nickname").getAsString());
        // Gender women is stored as 0.
        assertEquals("0", rec.get("gender").getAsString());
        assertEquals(level, rec.get("education").getAsString());
        assertEquals(tag, rec.getAsJsonArray("tags_req").get(0).getAsString());
        assertTrue(rec.get("headpic").getAsString().contains("/Uploads/u/"));
        // The stored local head picture must equal the server's, so the upload also updates local
        // user info.
        assertEquals(rec.get("headpic").getAsString(), SaveTools.getUserInfo(app()).getHeadpic());
    }

    @Test
    public void profileEditorChecks() {
        String uid = newUser("孙八");
        // editor takes title, key, current value, type and text to type. Type 0 is a plain text
        // field and an empty name is refused; types 1, 2 and 3 use pickers and saving without a
        // choice gets each picker's own prompt.
        assertEquals("输入内容不能为空", say(saveButton(editor("姓名", "name", "孙八", 0, ""))));
        assertEquals("请选择城市", say(saveButton(editor("地址", "address", "", 1, null))));
        assertEquals("请选择行业", say(saveButton(editor("行业", "industry", "", 2, null))));
        assertEquals("请选择专业", say(saveButton(editor("学历", "education", "", 3, null))));
        // Type 5 uses the separate business field, which is emptied here so the business prompt is
        // shown.
        EditUserInfoActivity business = editor("业务描述", "business", "", 5, null);
        type(business, R.id.edit_bussiness_et, "");
        assertEquals("请输入业务描述", say(saveButton(business)));

        EditUserInfoActivity company = editor("公司名称", "company", "", 0, null);
        // Reset by hand because no click follows; the length toast comes from typing alone.
        ShadowToast.reset();
        ((EditText) company.findViewById(R.id.edit_userinfo_et)).getText().append("一二三四五六七八九十一二三四五六七八九十多");
        assertEquals("你输入的字数已经超过了限制！", toast());
        assertEquals(20, ((EditText) company.findViewById(R.id.edit_userinfo_et)).getText().length());

        // a nickname may be cleared
        post("User/get_updateuser", "uid", uid, "pwd", MD5.md5("123456"), "nickname", "孙孙");
        // Type 0 with empty text, as for the name above, but a nickname may be saved empty and is
        // accepted.
        EditUserInfoActivity nickname = editor("昵称", "nickname", "孙孙", 0, "");
        assertEquals("修改成功", say(saveButton(nickname)));
        assertEquals("", record(uid, "123456").get("nickname").getAsString());
        // Clearing the nickname leaves the name untouched.
        assertEquals("孙八", record(uid, "123456").get("name").getAsString());
    }

    @Test
    public void profileQQMayBeCleared() {
        String uid = newUser("吴十");
        // The QQ number is set on the server first so the editor starts with a value to clear.
        post("User/get_updateuser", "uid", uid, "pwd", MD5.md5("123456"), "qq", "10086");
        EditUserInfoActivity qq = editor("QQ", "qq", "10086", 0, "");
        assertEquals("修改成功", say(saveButton(qq)));
        assertEquals("", record(uid, "123456").get("qq").getAsString());
    }

    // ------------------------------------------------------------------ map pick (address)

    @Test
    public void picksTheAddressOnTheMap() {
        String uid = newUser("周九");
        ActivityController<UserInfoActivity> info = userInfo();
        info.get().findViewById(R.id.user_info_address_rl).performClick();
        EditUserInfoActivity edit = next(info.get(), EditUserInfoActivity.class);

        edit.findViewById(R.id.edit_address_rl).performClick();
        // Picks the province and then the city in the city dialog.
        pickCity("广东", "深圳市");
        assertEquals("深圳市", text(edit, R.id.edit_address_show_tv));
        // A city alone is not enough: an empty street address is refused on save.
        type(edit, R.id.edit_address2_et, "");
        assertEquals("请填写地址", say(saveButton(edit)));
        type(edit, R.id.edit_address2_et, "科技园路1号");

        // The coordinate button starts the map pick for a result; the map screen is started from
        // that very intent so its result can be routed back.
        edit.findViewById(R.id.edit_address_jw_tv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        BaiDuMapPickUpActivity map = start(BaiDuMapPickUpActivity.class, pick.intent);
        // Saving before a point is picked is refused.
        assertEquals("请拾取坐标", say(saveButton(map)));
        MapView mapView = (MapView) map.findViewById(R.id.coordinate_bdmapView);
        // The map click listener is called directly with a point, as a tap would; idling the
        // looper lets the marker it places be added.
        mapView.getMap().getOnMapClickListener().onMapClick(new LatLng(22.54, 113.95));
        ShadowLooper.idleMainLooper();
        // One overlay on the map, the marker for the picked point.
        assertEquals(1, mapView.getMap().getOverlays().size());
        saveButton(map).performClick();
        assertTrue(map.isFinishing());
        // The map screen's result code and intent are handed back to the editor, which then labels
        // the coordinate row as chosen.
        shadowOf(edit).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("已选", text(edit, R.id.edit_address_jw_tv));
        saveAndClose(info, edit);

        // The address row joins the city name and the street with no separator.
        assertEquals("深圳市科技园路1号", text(info.get(), R.id.user_info_address_tv));
        JsonObject rec = record(uid, "123456");
        // address is an object whose name is the city; the coordinates come back as the same
        // strings the map click gave.
        assertEquals("深圳市", rec.getAsJsonObject("address").get("name").getAsString());
        assertEquals("科技园路1号", rec.get("address2").getAsString());
        assertEquals("22.54", rec.get("latitude").getAsString());
        assertEquals("113.95", rec.get("longitude").getAsString());
    }

    // ------------------------------------------------------------------ real-name verification

    @Test
    public void verifiesTheRealNameWithAnIdPhoto() throws Exception {
        String uid = newUser("吴十");
        // The upload flow below is run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = mineTab();
        main.findViewById(R.id.mine_authentication_rl).performClick();
        AuthenticationOneActivity one = next(main, AuthenticationOneActivity.class);
        one.findViewById(R.id.authentication_next_tv).performClick();
        AuthenticationTwoActivtiy two = next(one, AuthenticationTwoActivtiy.class);
        type(two, R.id.authentication_two_username_et, "吴十");
        // This id and the one refused in verificationChecks differ only in the last character, so
        // the format check depends on that character.
        type(two, R.id.authentication_two_id_et, "11010519491231002X");
        two.findViewById(R.id.authentication_two_next_tv).performClick();
        AuthenticationThreeActivity three = next(two, AuthenticationThreeActivity.class);

        three.findViewById(R.id.authentication_three_up_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_head_channel_album_tv).performClick();
        // The picked uri points at a real PNG file written into the cache dir.
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "idcard.png");
        try (FileOutputStream out = new FileOutputStream(card)) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickAndCrop(three, Uri.fromFile(card));
        three.findViewById(R.id.authentication_three_next_tv).performClick();
        // Submission waits for the server reply, which also closes this screen.
        waitFor("submitted", three::isFinishing);
        assertEquals("提交成功，请等待审核", toast());
        // A successful submission closes the whole chain of verification screens, not just the
        // last one.
        assertTrue(one.isFinishing() && two.isFinishing());
        AuthenticationResultActivity result = next(three, AuthenticationResultActivity.class);
        assertTrue(texts(result.getWindow().getDecorView()).contains("提交成功，等待审核..."));
        // victory reads 2 both on the server and in local user info after a submission.
        assertEquals(2, record(uid, "123456").get("victory").getAsInt());
        assertEquals(2, SaveTools.getUserInfo(app()).getVictory());
    }

    @Test
    public void verificationChecks() {
        newUser("郑一");
        AuthenticationTwoActivtiy two = start(AuthenticationTwoActivtiy.class, null);
        View next = two.findViewById(R.id.authentication_two_next_tv);
        // Checks run in order: empty name, empty id, then the id format.
        assertEquals("姓名不能为空", say(next));
        type(two, R.id.authentication_two_username_et, "郑一");
        assertEquals("身份证不能为空", say(next));
        type(two, R.id.authentication_two_id_et, "110105194912310021");
        assertEquals("身份证号码格式不正确", say(next));
        AuthenticationThreeActivity three = start(AuthenticationThreeActivity.class, null);
        // Started directly with no picture chosen, so the next button asks for an upload.
        assertEquals("请上传图片", say(three.findViewById(R.id.authentication_three_next_tv)));
    }

    // ------------------------------------------------------------------ change password

    @Test
    public void changesThePassword() {
        String uid = newUser("冯二");
        SettingActivity settings = settings();
        settings.findViewById(R.id.modify_pwd_rl).performClick();
        ModifyPwdActivity modify = next(settings, ModifyPwdActivity.class);
        type(modify, R.id.modifypwd_oldpassword_et, "123456");
        type(modify, R.id.modifypwd_newpassword_et, "newpass9");
        type(modify, R.id.modifypwd_againpassword_et, "newpass9");
        assertEquals("密码修改成功", say(modify.findViewById(R.id.modifypwd_save_tv)));
        assertTrue(modify.isFinishing());
        // The local copy keeps the new password as its MD5 hash.
        assertEquals(MD5.md5("newpass9"), SaveTools.getUserInfo(app()).getPwd());
        // Reading the record with the new password proves the server changed it too.
        assertEquals(uid, record(uid, "newpass9").get("uid").getAsString());
    }

    @Test
    public void changePasswordChecks() {
        String uid = newUser("陈三");
        ModifyPwdActivity modify = start(ModifyPwdActivity.class, null);
        View save = modify.findViewById(R.id.modifypwd_save_tv);
        // Checks run in order: empty old password, empty new one, mismatch, new equal to old, then
        // a four-character new password refused as too simple.
        assertEquals("旧密码不能为空", say(save));
        type(modify, R.id.modifypwd_oldpassword_et, "123456");
        assertEquals("新密码不能为空", say(save));
        type(modify, R.id.modifypwd_newpassword_et, "newpass9");
        type(modify, R.id.modifypwd_againpassword_et, "newpass8");
        assertEquals("新密码输入不一致", say(save));
        type(modify, R.id.modifypwd_newpassword_et, "123456");
        type(modify, R.id.modifypwd_againpassword_et, "123456");
        assertEquals("新密码与旧密码相同", say(save));
        type(modify, R.id.modifypwd_newpassword_et, "new9");
        type(modify, R.id.modifypwd_againpassword_et, "new9");
        assertEquals("新密码太简单", say(save));
        // a wrong old password is refused by the server
        type(modify, R.id.modifypwd_oldpassword_et, "654321");
        type(modify, R.id.modifypwd_newpassword_et, "newpass9");
        type(modify, R.id.modifypwd_againpassword_et, "newpass9");
        // The refusal's wording is not asserted; what matters is that the screen stays open and
        // the old password still reads the record.
        say(save);
        assertFalse(modify.isFinishing());
        assertEquals(uid, record(uid, "123456").get("uid").getAsString());
    }

    // ------------------------------------------------------------------ change phone number

    @Test
    public void changesThePhoneNumber() {
        String tel = newPhone();
        // member registers with password 123456, fills the card on the server and logs in.
        String uid = member(tel, "褚四");
        String newTel = newPhone();
        SettingActivity settings = settings();
        settings.findViewById(R.id.modify_tel_rl).performClick();
        ModifyTelActivity modify = next(settings, ModifyTelActivity.class);
        // The current number, the password and the new number go into these three fields in that
        // order.
        type(modify, R.id.modify_userTel_et, tel);
        type(modify, R.id.modify_password_new_et, "123456");
        type(modify, R.id.modify_password_again_et, newTel);
        assertEquals("验证码15分钟内有效", say(modify.findViewById(R.id.modify_tel_getcode_tv)));
        // The code is stored under the new number, the one it was sent to.
        type(modify, R.id.modify_verifily_et, SaveTools.getCode(app(), newTel));
        assertEquals("手机号修改成功", say(modify.findViewById(R.id.modify_tel_save_tv)));
        assertTrue(modify.isFinishing());
        assertEquals(newTel, SaveTools.getUserInfo(app()).getUsertel());
        assertEquals(newTel, record(uid, "123456").get("usertel").getAsString());
        // The old number now has no account, so login with it gets 404.
        assertEquals(404, post("User/get_login", "usertel", tel, "pwd", MD5.md5("123456")).get("code").getAsInt());
    }

    @Test
    public void changePhoneChecks() {
        String tel = newPhone();
        member(tel, "卫五");
        String taken = newPhone();
        register(taken, "123456");
        ModifyTelActivity modify = start(ModifyTelActivity.class, null);
        View code = modify.findViewById(R.id.modify_tel_getcode_tv);
        View save = modify.findViewById(R.id.modify_tel_save_tv);
        // With every field empty the save button refuses the current number and the code button
        // asks for the new one.
        assertEquals("电话号码不能为空", say(save));
        assertEquals("请输入手机号码", say(code));
        type(modify, R.id.modify_userTel_et, "1380013");
        // Both numbers are seven digits, too short for either button.
        type(modify, R.id.modify_password_again_et, "1390013");
        assertEquals("电话号码错误", say(save));
        assertEquals("手机号码错误", say(code));
        type(modify, R.id.modify_password_again_et, taken);
        // A new number that already has an account is refused for a code.
        assertEquals("该手机号已被使用", say(code));
        type(modify, R.id.modify_userTel_et, tel);
        type(modify, R.id.modify_password_again_et, newPhone());
        // Five digits are refused as too simple; six digits pass.
        type(modify, R.id.modify_password_new_et, "12345");
        assertEquals("密码太简单", say(save));
        type(modify, R.id.modify_password_new_et, "123456");
        type(modify, R.id.modify_verifily_et, "000000");
        assertEquals("验证码错误", say(save));
        assertEquals("验证码15分钟内有效", say(code));
        assertEquals("请稍候再获取", say(modify.findViewById(R.id.modify_tel_voice_tv)));
    }

    // ------------------------------------------------------------------ settings toggles

    @Test
    public void settingsShowWhatIsStoredAndOneTapChangesOneSetting() {
        String tel = newPhone();
        String uid = register(tel, "123456");
        // Both settings are changed on the server before login, so the screens are checked against
        // values the app did not set itself.
        post("User/get_tx_settings", "uid", uid, "pwd", MD5.md5("123456"), "snotice", "2");
        post("User/get_swicth_ifshowname", "uid", uid, "pwd", MD5.md5("123456"), "is_allow_name", "0");
        login(tel, "123456");
        SettingActivity settings = settings();
        settings.findViewById(R.id.alert_settings_rl).performClick();
        AlertSetActivity alert = next(settings, AlertSetActivity.class);
        settle(1000);
        // A notice value of 1 shows as checked and 2 as unchecked: push 1, sound 2, vibration 1
        // gives true, false, true.
        assertEquals("[true, false, true]", checked(alert, R.id.mine_second_remind_push_csb,
                R.id.mine_second_remind_sound_csb, R.id.mine_second_remind_vibration_csb));
        assertEquals("1 2 1", notices(uid));
        assertFalse(JPushInterface.isPushStopped(app()));
        // One tap on vibration sets only vnotice to 2; the server shows the other two unchanged.
        alert.findViewById(R.id.mine_second_remind_vibration_csb).performClick();
        waitFor("vibration off", () -> "2".equals(SaveTools.getUserInfoKey(app(), "vnotice")));
        assertEquals("1 2 2", notices(uid));
        // MyReceiver.vibrate reads null once vibration is off.
        assertNull(MyReceiver.vibrate);
        // Turning push off also stops JPush and hides the sound row.
        alert.findViewById(R.id.mine_second_remind_push_csb).performClick();
        waitFor("push off", () -> "2".equals(SaveTools.getUserInfoKey(app(), "mnotice")));
        assertEquals("2 2 2", notices(uid));
        assertTrue(JPushInterface.isPushStopped(app()));
        assertEquals(View.GONE, alert.findViewById(R.id.mine_second_remind_sound_rl).getVisibility());
        // Reopening the alert screen shows all three off, read back from what the taps stored.
        settings.findViewById(R.id.alert_settings_rl).performClick();
        AlertSetActivity again = next(settings, AlertSetActivity.class);
        settle(1000);
        assertEquals("[false, false, false]", checked(again, R.id.mine_second_remind_push_csb,
                R.id.mine_second_remind_sound_csb, R.id.mine_second_remind_vibration_csb));
        assertEquals("2 2 2", notices(uid));

        settings.findViewById(R.id.secret_setting_rl).performClick();
        SecretActivity secret = next(settings, SecretActivity.class);
        settle(1000);
        // Show-name is on, allow-name is off as set on the server, allow-company is on.
        assertEquals("[true, false, true]", checked(secret, R.id.secret_setting_name_csb,
                R.id.secret_setting_allow_name_csb, R.id.secret_setting_allow_company_csb));
        secret.findViewById(R.id.secret_setting_allow_company_csb).performClick();
        // Hiding the company changes only is_allow_company; the other two stay as they were.
        waitFor("company hidden", () -> "0".equals(SaveTools.getUserInfoKey(app(), "is_allow_company")));
        assertEquals("1 0 0", stored(uid, "is_showname", "is_allow_name", "is_allow_company"));
    }

    /**
     * Builds a list of the switches' states and prints it, for example [true, false, true], so
     * several switches compare in one assertion.
     */
    private static String checked(Activity screen, int... ids) {
        List<Boolean> states = new java.util.ArrayList<Boolean>();
        for (int id : ids) {
            states.add(((CompoundButton) screen.findViewById(id)).isChecked());
        }
        return states.toString();
    }

    /** The backend's values of the given settings of a user, space-separated. */
    private static String stored(String uid, String... keys) {
        // Always reads with password 123456, so it only works for users holding that password.
        JsonObject rec = record(uid, "123456");
        List<String> values = new java.util.ArrayList<String>();
        for (String key : keys) {
            values.add(rec.get(key).getAsString());
        }
        // Values come back in key order; keys mnotice, snotice and vnotice with 1, 2 and 1 give "1
        // 2 1".
        return String.join(" ", values);
    }

    /** The backend's push, sound and vibration settings of a user. */
    private static String notices(String uid) {
        return stored(uid, "mnotice", "snotice", "vnotice");
    }

    // ------------------------------------------------------------------ update, feedback, about

    @Test
    public void checksForAnUpdateAndDownloadsIt() throws Exception {
        newUser("沈七");
        SettingActivity settings = settings();
        // The version row shows the installed version name.
        assertEquals("1.0", text(settings, R.id.sys_update_tv));
        // Cleared so the wait below can only see the update dialog.
        ShadowDialog.reset();
        settings.findViewById(R.id.sys_update_rl).performClick();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        List<String> shown = texts(update.getWindow().getDecorView());
        // The dialog shows the new-version title and the change notes; the full list of texts is
        // the failure message.
        assertTrue(shown.toString(), shown.contains("发现新版本") && shown.contains("修复已知问题"));

        // the package parser's part: the file is this app's, signed as the installed copy
        File apk = new File(Environment.getExternalStorageDirectory() + "/JuMai/APK/JuMai.apk");
        android.content.pm.PackageInfo release = new android.content.pm.PackageInfo();
        release.packageName = app().getPackageName();
        // The same Signature array is given to the installed package info and to the archive's
        // info, so the two compare equal when the downloaded file is checked against the installed
        // app.
        release.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("0a0b")};
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                release.signatures;
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), release);
        // Confirming the update toasts that the download has moved to the background.
        assertEquals("已进入后台下载", say(update.findViewById(R.id.dialog_updata_sure_tv)));
        // The download is asynchronous; the installer intent appears only once it has completed.
        waitFor("installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The install intent carries the APK MIME type and the file uri of the download.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        byte[] head = new byte[2];
        try (java.io.FileInputStream in = new java.io.FileInputStream(apk)) {
            assertEquals(2, in.read(head));
        }
        // An APK is a ZIP archive, so a completed download starts with the ZIP signature PK.
        assertEquals("PK", new String(head, "US-ASCII"));
    }

    @Test
    public void sendsFeedback() {
        newUser("韩八");
        SettingActivity settings = settings();
        settings.findViewById(R.id.feed_back_rl).performClick();
        FeedBackActivity feedback = next(settings, FeedBackActivity.class);
        View send = feedback.findViewById(R.id.feed_back_save_tv);
        // An empty feedback is refused; a filled one is thanked and the screen closes.
        assertEquals("反馈内容不能为空", say(send));
        type(feedback, R.id.feed_back_et, "希望增加夜间模式");
        assertEquals("感谢您的反馈", say(send));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void readsAboutUs() throws Exception {
        String uid = newUser("杨九");
        SettingActivity settings = settings();
        settings.findViewById(R.id.about_us_rl).performClick();
        WebActivity web = next(settings, WebActivity.class);
        // The URL is read from the WebView's shadow, the last one it was asked to load, and must
        // carry the logged-in uid.
        String url = shadowOf((WebView) web.findViewById(R.id.web_web_wv)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://api.service.example/api5.php/User/about.html?id=null&uid=" + uid));
        // The page is fetched directly to check it has the about-us heading.
        assertTrue(get(url).contains("关于我们"));
    }

    // ------------------------------------------------------------------ log out

    @Test
    public void logsOut() {
        newUser("朱十");
        SettingActivity settings = settings();
        assertEquals("退出登录", text(settings, R.id.exit_tv));
        settings.findViewById(R.id.exit_tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定退出当前账号？"));
        confirm.findViewById(R.id.dialog_exit_sure_tv).performClick();
        // Idling lets the logout work posted after the confirm click run before the checks.
        ShadowLooper.idleMainLooper();
        next(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
        // A uid stays in stored user info after logout; the logged-out state shows instead in the
        // chat user being null and the push alias cleared.
        assertFalse(TextTools.isNull(SaveTools.getUserInfo(app()).getUid()));
        assertEquals(null, EMClient.getInstance().getCurrentUser());
        assertEquals("", JPushInterface.getAlias(app()));

        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.main_tab_mine_rb).performClick();
        // A fresh main screen asks the user to log in again from the Mine tab.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否登录?"));
    }

    // ------------------------------------------------------------------ helpers

    private static Context app() {
        // The Robolectric application is the context for every SaveTools and JPush call in these
        // tests.
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setText goes through the EditText's text watchers as typing would, so limits and listeners
     * see the change.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View saveButton(Activity activity) {
        // Screens with a top bar under id tbt put their save action on its right button.
        return ((TopBarTitle) activity.findViewById(R.id.tbt)).getRightBtn();
    }

    /** Clicks the view and returns the toast it brings (waiting for the reply when a request goes out). */
    private static String say(View view) {
        // Clearing first means a toast from an earlier step can never be returned; the short
        // settle after the wait lets work posted alongside the toast run before the text is read.
        ShadowToast.reset();
        view.performClick();
        waitFor("a toast", () -> toast() != null);
        settle(50);
        return toast();
    }

    /** The user record on the backend stand-in. */
    private static JsonObject record(String uid, String password) {
        // The password is sent as its MD5 hash; any code other than 200 fails the test with the
        // whole reply as message, so callers receive only the result object.
        JsonObject reply = post("User/get_userinfo", "uid", uid, "pwd", MD5.md5(password));
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return reply.getAsJsonObject("result");
    }

    /** Registers tel with password 123456, fills the card and logs in; returns the uid. */
    private static String member(String tel, String name) {
        // The account always gets password 123456, matching the reads done by stored and record
        // calls.
        String uid = register(tel, "123456");
        // Name, company (the name plus a company suffix) and work are set on the server before the
        // login below.
        post("User/get_updateuser", "uid", uid, "pwd", MD5.md5("123456"), "name", name, "company", name + "公司",
                "work", "经理");
        login(tel, "123456");
        return uid;
    }

    private static MainActivity mineTab() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.main_tab_mine_rb).performClick();
        // Idling after the tab click lets the tab's content or login dialog appear before callers
        // look for it.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The login screen as a logged-out user reaches it: Mine tab, then "去登录" in the dialog. */
    private static LoginActivity loginScreen() {
        MainActivity main = mineTab();
        // For a logged-out user the tab's dialog confirm button leads to the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_sure_tv).performClick();
        return next(main, LoginActivity.class);
    }

    private static SettingActivity settings() {
        MainActivity main = mineTab();
        main.findViewById(R.id.mine_setting_rl).performClick();
        return next(main, SettingActivity.class);
    }

    private static ActivityController<UserInfoActivity> userInfo() {
        MainActivity main = mineTab();
        main.findViewById(R.id.mine_my_rl).performClick();
        return nextController(main, UserInfoActivity.class);
    }

    /**
     * Starts the editor directly with the extras a profile row would send. text null leaves the
     * field as the screen filled it from value; an empty string clears it.
     */
    private static EditUserInfoActivity editor(String title, String key, String value, int type, String text) {
        Intent intent = new Intent(app(), EditUserInfoActivity.class).putExtra("title", title).putExtra("key", key)
                .putExtra("value", value).putExtra("type", type);
        EditUserInfoActivity edit = start(EditUserInfoActivity.class, intent);
        if (text != null) {
            type(edit, R.id.edit_userinfo_et, text);
        }
        return edit;
    }

    /** Opens the editor behind a row, types the text, saves, and comes back to the screen. */
    private static void editText(ActivityController<? extends Activity> screen, int row, String text) {
        screen.get().findViewById(row).performClick();
        EditUserInfoActivity edit = next(screen.get(), EditUserInfoActivity.class);
        // Type 5 is the business editor, which has its own input field.
        int field = edit.getIntent().getIntExtra("type", 0) == 5 ? R.id.edit_bussiness_et : R.id.edit_userinfo_et;
        type(edit, field, text);
        saveAndClose(screen, edit);
    }

    private static void saveAndClose(ActivityController<? extends Activity> screen, EditUserInfoActivity edit) {
        saveButton(edit).performClick();
        waitFor("field saved", edit::isFinishing);
        // Pausing and resuming brings the screen back to the front, so any refresh it does on
        // resume runs before the next check.
        screen.pause().resume();
    }

    private static Bitmap photo() {
        // A 300 by 300 bitmap of one colour; only that a real bitmap exists matters, not its
        // content.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        return bitmap;
    }

    /** Answers the gallery pick with the picture and the crop that follows with a bitmap. */
    private static void pickAndCrop(Activity activity, Uri picture) {
        // The first request must be a gallery pick, answered with the given uri; the crop that
        // must follow is answered with a bitmap in the data extra.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo()));
    }

    private static ViewGroup suggestions(TagActivity tags) {
        ViewGroup sample = (ViewGroup) tags.findViewById(R.id.tag_sample_fl);
        // Suggestions arrive after the tag screen starts, so callers wait for at least one child
        // before tapping.
        waitFor("tag suggestions", () -> sample.getChildCount() > 0);
        return sample;
    }

    /** In the TagActivity that from started for a result: taps the first suggestion, saves, hands the result back. */
    private static String pickTags(Activity from, int kind) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        // The from extra must equal the expected kind, so a row that opens the wrong tag list
        // fails here.
        assertEquals(kind, request.intent.getIntExtra("from", 0));
        TagActivity tags = start(TagActivity.class, request.intent);
        View first = suggestions(tags).getChildAt(0);
        String tag = ((TextView) first).getText().toString();
        first.performClick();
        saveButton(tags).performClick();
        waitFor("tags saved", tags::isFinishing);
        // Hands back the result code and intent the tag screen set when it saved, as the system
        // would on return.
        shadowOf(from).receiveResult(request.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        return tag;
    }
}
