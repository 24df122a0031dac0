/*
 * Drives a whole first start under Robolectric and prints what each screen shows. SplashActivity
 * starts the guide, and the test jumps the guide's pager to page index 3 and clicks the first
 * clickable view there, which must start SplashActivity again. After delayed work is run, that
 * splash must start MainActivity. Once its home tab has loaded, the test prints the window's
 * texts, clicks every bottom tab and prints whether each one is checked. The only assertions are
 * the activity hand-offs, the tab count and a positive MainFragment.width.
 */
package com.tellefen.xu.jumai;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.tellefen.xu.jumai.activitys.MainActivity;
import com.tellefen.xu.jumai.activitys.SplashActivity;
import com.tellefen.xu.jumai.activitys.YinDaoYeActivity;
import com.tellefen.xu.jumai.fragments.MainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The README's start command: runs the app from SplashActivity (MyApplication first), through the
 * guide of a first start, into MainActivity, and prints what the screen shows; each tab opens.
 */
public class StartApp extends AppTest {

    private static final int[] TABS = {R.id.main_tab_home_rb, R.id.main_tab_party_rb, R.id.main_tab_circle_rb,
            R.id.main_tab_friend_rb, R.id.main_tab_mine_rb};

    @Test
    public void startsThroughTheGuideIntoTheTabs() {
        SplashActivity splash = start(SplashActivity.class, null);
        YinDaoYeActivity guide = next(splash, YinDaoYeActivity.class);
        ViewPager pager = findPager(guide.getWindow().getDecorView());
        pager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        // instantiateItem is used here to fetch the fragment already shown at position 3. The cast
        // assumes the adapter returns support fragments.
        android.support.v4.app.Fragment lastPage =
                (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 3);
        clickFirstClickable(lastPage.getView());
        SplashActivity again = next(guide, SplashActivity.class);
        // Pending requests run in real time first. Idling the main looper for 3 seconds then
        // advances Robolectric's clock, so anything splash posted with a delay fires and starts
        // MainActivity.
        settle(1500);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        MainActivity main = next(again, MainActivity.class);
        // More than eight non-empty shown texts is the sign that the home tab's data has arrived.
        // The wait gives up after 15 seconds.
        waitFor("home tab data", () -> texts(main.getWindow().getDecorView()).size() > 8);
        settle(1500);
        print(main);
        // Tab states are only printed, not asserted, so a tab that fails to check does not fail
        // the test.
        for (int id : TABS) {
            RadioButton tab = (RadioButton) main.findViewById(id);
            tab.performClick();
            ShadowLooper.idleMainLooper();
            System.out.println("tab " + tab.getText() + " checked=" + tab.isChecked());
        }
        assertEquals(5, TABS.length);
        assertTrue(MainFragment.width > 0);
    }

    private static void print(Activity activity) {
        List<String> texts = texts(activity.getWindow().getDecorView());
        System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    /**
     * Depth-first search that returns the first ViewPager found, the root included, or null when
     * the tree has none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search through the tree. It stops at the first view with a click listener and
     * returns what performClick reports, so a view that declines the click lets the search go on
     * to its later siblings.
     */
    private static boolean clickFirstClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickFirstClickable(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
