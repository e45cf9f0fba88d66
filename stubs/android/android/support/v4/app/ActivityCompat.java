// 代替 support-v4 的 android.support.v4.app.ActivityCompat，转给平台的 Activity
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

/** 描述：运行时权限申请 */
public class ActivityCompat extends ContextCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Calls the platform directly, with no older-API fallback, unlike the library.
        activity.requestPermissions(permissions, requestCode);
    }
}
