/*
 * Checks the app's screens in two passes, each collecting every failure before one final
 * assertion, so a single run reports all broken items at once. One pass inflates every layout
 * resource inside a started AppCompat activity. The other starts every activity the manifest
 * declares, adding the extras listed in EXTRAS through putExtras. Each failure is reduced by
 * rootCause to its innermost exception, that exception's top frame and the first frame from a
 * matched package prefix.
 */
package com.tellefen.xu.jumai.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.tellefen.xu.jumai.AppTest;
import com.tellefen.xu.jumai.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;

/** Every layout inflates in the app's theme; every declared activity opens. */
public class LayoutsTest extends AppTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // an AppCompat activity in the app's theme (AppTheme, from the manifest's application)
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The inflater comes from the activity, so theme attributes and AppCompat widgets in a
        // layout resolve against the activity's theme.
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // R.layout has one public static int field per layout, so getInt(null) reads the resource
        // id without an instance.
        for (Field field : R.layout.class.getFields()) {
            try {
                // Each layout is attached to its own new FrameLayout, so the root's layout
                // attributes get a parent and no layout stacks on an earlier one.
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (Exception e) {
                failed.add(field.getName() + ": " + rootCause(e));
            }
        }
        // The message is every failure joined by newlines, so a red run lists each broken layout,
        // not just the first.
        assertEquals(String.join("\n", failed), 0, failed.size());
    }

    /** Extras of the activities that need them to open, as their callers pass them: name, key, value, ... */
    private static final String[][] EXTRAS = {
            {"BaiDuMapActivity", "from", "partyFragment",
                    "homeUserDTO", "{'latitude':'39.98','longitude':'116.31','address':'北京市海淀区'}"},
            {"CircleCheckActivity", "circleDTO", "{'id':'1'}"},
            {"CircleEditActivity", "title", "名称", "value", "读书会"},
            {"CircleInfoActivity", "circleDTO", "{'id':'1','title':'读书会'}"},
            {"CircleMemberActivity", "circleDTO", "{'id':'1','title':'读书会'}"},
            {"CircleNoticeActivity", "circleDTO", "{'id':'1','title':'读书会'}"},
            {"CirclePartyActivity", "circleDTO", "{'id':'1','title':'读书会'}"},
            {"EditUserInfoActivity", "title", "公司名称", "key", "company", "value", "界面公司"},
            {"ImageSwitchActivity", "recomBussinessDTO", "{'id':'1','pic':[{'b':'/b.png','m':'/m.png','s':'/s.png'}]}"},
            {"ProductSecondActivity", "title", "产品"},
            {"QRCodeActivity", "partyDTO", "{'id':'1','playid':'1','title':'茶话会'}"},
            {"RecomBussinessPreviewWebViewActivity", "recomBussinessDTO", "{'id':'1','business_id':'1'}",
                    "cost_money", "5"},
            {"RecomBussinessSeacherResultActivtiy", "keyword", "软件", "sotype", "1"},
            {"RecomBussinessURLWebViewActivity", "url", "http://app.service.example/", "title", "商机"},
            {"DialogRecomBussinessPreviewWebViewPay", "recomBussinessDTO", "{'id':'1','business_id':'1'}"},
    };

    @Test
    public void everyActivityOpens() throws Exception {
        newUser("界面");
        // The path is relative, so the test must run with the module directory as its working
        // directory.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        // Matches only activity entries whose name starts with a dot and is the first attribute
        // after the tag, e.g. ".activitys.MainActivity" gives group(1) "activitys.MainActivity";
        // fully qualified names are skipped.
        Matcher m = Pattern.compile("<activity\\s+android:name=\"\\.([\\w.]+)\"").matcher(manifest);
        List<String> failed = new ArrayList<>();
        while (m.find()) {
            String name = "com.tellefen.xu.jumai." + m.group(1);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
                putExtras(intent, type);
                // setup() runs the whole start-up lifecycle, so errors in onCreate, onStart or
                // onResume all land in the catch.
                Robolectric.buildActivity(type, intent).setup();
                settle(100);
            } catch (Throwable e) {
                failed.add(name + ": " + rootCause(e));
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }

    /**
     * Adds the EXTRAS rows whose first entry equals the activity's simple name; the rest of a row
     * is key, value pairs, so it must hold an even number of entries after the name.
     */
    private static void putExtras(Intent intent, Class<?> type) throws Exception {
        for (String[] row : EXTRAS) {
            if (!row[0].equals(type.getSimpleName())) {
                continue;
            }
            for (int i = 1; i < row.length; i += 2) {
                // A value starting with "{" becomes a DTO: the key's first letter is uppercased
                // and its last three characters are dropped, e.g. "circleDTO" gives bean.CircleDTO
                // and "recomBussinessDTO" gives bean.RecomBussinessDTO. Gson reads the
                // single-quoted JSON leniently.
                if (row[i + 1].startsWith("{")) {
                    Class<?> dto = Class.forName("com.tellefen.xu.jumai.bean." + Character.toUpperCase(row[i].charAt(0))
                            + row[i].substring(1, row[i].length() - 3) + "DTO");
                    // The DTO class must implement Serializable, or this cast throws and the
                    // activity is reported as failing.
                    intent.putExtra(row[i], (Serializable) new Gson().fromJson(row[i + 1], dto));
                } else {
                    // Plain values stay strings, so "5" for cost_money arrives as a String extra,
                    // not a number.
                    intent.putExtra(row[i], row[i + 1]);
                }
            }
        }
    }

    /**
     * Walks getCause() down to the deepest cause and describes it as itself, its top frame and the
     * first frame whose class matches one of the listed package prefixes.
     */
    private static String rootCause(Throwable e) {
        Throwable c = e;
        while (c.getCause() != null) {
            c = c.getCause();
        }
        // An empty stack trace leaves at null, which prints as "null".
        StackTraceElement at = c.getStackTrace().length > 0 ? c.getStackTrace()[0] : null;
        String where = "";
        for (StackTraceElement el : c.getStackTrace()) {
            if (el.getClassName().startsWith("com.tellefen") || el.getClassName().startsWith("com.cjj")
                    || el.getClassName().startsWith("cn.") || el.getClassName().startsWith("com.jude")) {
                where = " @ " + el;
                // Stops at the first match, the innermost call from those packages.
                break;
            }
        }
        return c + " at " + at + where;
    }
}
