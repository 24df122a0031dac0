package com.tellefen.xu.jumai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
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
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.xutils.http.app.DefaultParamsBuilder;

import stubserver.StubServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** Base of the app's tests: the backend stand-in runs, and helpers wait for the app's requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() {
        StubServer.start();
    }

    /** The app sends the stored password over https only: the backend stand-in notes each plain http one. */
    @After
    public void noPasswordOverPlainHttp() {
        String paths = System.clearProperty(StubServer.PLAIN_PASSWORDS);
        assertNull("password sent over plain http to:\n" + paths, paths);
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

    /** A finger put down on the view at (x0, y0), moved to (x1, y1) in ten steps and lifted. */
    public static void swipe(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A finger pulls the view down from near its top and lets go: a refresh layout reloads. */
    public static void pullDown(View view) {
        ShadowLooper.idleMainLooper();
        swipe(view, 10, 40, 10, 400);
        ShadowLooper.idleMainLooper();
    }

    /** A finger pushes the view up from near its bottom and lets go: a refresh layout loads more. */
    public static void pullUp(View view) {
        ShadowLooper.idleMainLooper();
        swipe(view, 10, 400, 10, 40);
        ShadowLooper.idleMainLooper();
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
            HttpsURLConnection c = api(path);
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

    /** A connection that posts to an API path of the backend stand-in, over https as the app's own requests go. */
    public static HttpsURLConnection api(String path) throws IOException {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://app.service.example/api5.php/" + path + ".html")
                .openConnection();
        c.setSSLSocketFactory(DefaultParamsBuilder.getTrustAllSSLSocketFactory());
        c.setDoOutput(true);
        return c;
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

    // ------------------------------------------------------------------ shared by the job tests

    private static int tags = 0;

    /** A short text of digits unique in this run, to tell one test's data from another's. */
    public static synchronized String tag() {
        tags++;
        return String.valueOf((System.nanoTime() / 1000) % 100000) + tags;
    }

    /** Registers a user with the password 123456 and fills its card as newUser does, without logging in; its uid. */
    public static String registerWithCard(String tel, String name) {
        String uid = register(tel, "123456");
        post("User/get_updateuser", "uid", uid, "pwd", MD5.md5("123456"), "name", name, "company", name + "公司",
                "work", "经理", "business", "软件开发");
        return uid;
    }

    /** A page of the backend stand-in, as text. */
    public static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

    /** The text of a TextView of the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The title of the activity's top bar. */
    public static String title(Activity activity) {
        return ((TopBarTitle) activity.findViewById(R.id.tbt)).getTitle().getText().toString();
    }

    /** The first view of the type under root (root itself included), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (root == null) {
            fail("no view");
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row view of an adapter view, built by its adapter as the list shows it. */
    public static View rowView(AdapterView<? extends ListAdapter> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The first row of an adapter view showing the text, or -1. */
    public static int rowOf(AdapterView<? extends ListAdapter> list, String text) {
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return -1;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            if (texts(rowView(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The item view at a position of a recycler view, laid out as on a phone screen. */
    public static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, Math.max(list.getMeasuredHeight(), 1920));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            fail("item " + position + " shown");
        }
        return holder.itemView;
    }

    /** The last shown dialog of the type. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T dialog(Class<T> type) {
        ShadowLooper.idleMainLooper();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return (T) shown.get(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The activity that the given one started last, built and shown, with its controller (asserts its class). */
    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** In the shown province/city popup: picks the province, then its city; returns the popup. */
    public static PopupWindow pickCity(String province, String city) {
        waitFor("city popup", () -> {
            PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && p.getContentView().findViewById(R.id.popupwindow_lv) != null;
        });
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickRow((ListView) popup.getContentView().findViewById(R.id.popupwindow_lv), province);
        clickRow((ListView) popup.getContentView().findViewById(R.id.popupwindow_lv_2), city);
        return popup;
    }

    private static void clickRow(ListView list, String text) {
        int row = rowOf(list, text);
        if (row < 0) {
            fail("no row " + text);
        }
        list.performItemClick(rowView(list, row), row, row);
    }
}
