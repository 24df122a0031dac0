/*
 * Hosts the tabbed MainFragment and opens the tab named by a notification's "key" extra. onCreate
 * and onNewIntent only store the key in pendingKey. onResume uses it once the fragment's view
 * exists, so a key that arrives while the activity is open is applied on the next resume.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.base.BaseFragmentActivity;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.TextTools;

/**
 * 主界面：承载 MainFragment（底部标签）。通知以 extra "key"
 * (circleMyParty / partyMyJoin / circleMyJoinCircle) 打开对应的标签和子标签。
 */
public class MainActivity extends BaseFragmentActivity implements BaseFragment.OnFragmentInteractionListener {

    private MainFragment mainFragment;
    /**
     * 待打开的标签 key，在 onResume 中处理
     */
    private String pendingKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 标签页的容器在 MainFragment 的视图里，重建时不恢复旧的 Fragment，而是重新创建
        super.onCreate(null);
        setContentView(R.layout.activity_main_tabs);
        MainFragment.setData(this);
        mainFragment = new MainFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.main_activity_fl, mainFragment).commit();
        // The key is stored rather than applied here because commit() runs later, so the fragment
        // has no view yet.
        pendingKey = getKey(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return the newest notification intent instead of
        // the launching one.
        setIntent(intent);
        pendingKey = getKey(intent);
    }

    /**
     * Returns null for missing extras, a missing key or a value that is not a String; onResume
     * then does nothing.
     */
    private String getKey(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Object key = intent.getExtras().get("key");
            if (key instanceof String) {
                return (String) key;
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TextTools.isNull(pendingKey)) {
            String key = pendingKey;
            // The key is cleared before use, so a later resume does not reopen the same tab.
            pendingKey = null;
            // This runs the add committed in onCreate now. If the fragment still has no view, the
            // key is dropped.
            getSupportFragmentManager().executePendingTransactions();
            if (mainFragment.getView() != null) {
                mainFragment.openKey(key);
            }
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
