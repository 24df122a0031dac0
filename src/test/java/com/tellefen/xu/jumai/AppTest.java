package com.tellefen.xu.jumai;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.MD5;
import com.tellefen.xu.jumai.tools.SaveTools;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;

/** Base of the app's tests: the backend stand-in runs, and helpers wait for the app's requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() {
        StubServer.start();
    }

    /** Runs the main looper until the condition holds (xUtils posts its callbacks there). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(30);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets pending requests finish: idles the main looper for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The activity that the given one started last, built and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return start(type, intent);
    }

    /** The texts of the shown views under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static int phones = 0;

    /** A new phone number, unique in this run. */
    public static synchronized String newPhone() {
        phones++;
        return "138" + String.format("%08d", (System.nanoTime() / 1000 + phones) % 100000000L);
    }

    /** Posts a form to the backend stand-in straight from the test, as the app does; returns the reply. */
    public static JsonObject post(String path, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://app.service.example/api5.php/" + path + ".html")
                    .openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            }
            return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    /** Registers a user on the backend stand-in (code, then register); returns its uid. */
    public static String register(String tel, String password) {
        String code = post("User/get_verifily", "usertel", tel, "type", "1").get("result").getAsString();
        JsonObject reply = post("User/get_adduser", "act", "register", "usertel", tel, "pwd", MD5.md5(password),
                "verifily", code, "recommend", "");
        return reply.get("uid").getAsString();
    }

    /** Logs in through LoginActivity as a user does, and waits until the app has stored the user. */
    public static void login(String tel, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_username_et)).setText(tel);
        ((EditText) login.findViewById(R.id.login_userpwd_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        waitFor("login", () -> tel.equals(SaveTools.getUserInfo(RuntimeEnvironment.getApplication()).getUsertel()));
        MainFragment.userInfoDTO = SaveTools.getUserInfo(RuntimeEnvironment.getApplication());
    }

    /** Registers a new user, fills its card so that its profile is complete, and logs it in; returns its uid. */
    public static String newUser(String name) {
        String tel = newPhone();
        String uid = register(tel, "123456");
        post("User/get_updateuser", "uid", uid, "pwd", MD5.md5("123456"), "name", name, "company", name + "公司",
                "work", "经理", "business", "软件开发");
        login(tel, "123456");
        return uid;
    }

    /** The text of the last toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
