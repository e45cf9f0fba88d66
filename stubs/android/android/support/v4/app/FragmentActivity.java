// 代替 support-v4 的 android.support.v4.app.FragmentActivity，碎片交给平台的 FragmentManager
package android.support.v4.app;

import android.app.Activity;

/** 描述：能装碎片的 Activity */
public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
