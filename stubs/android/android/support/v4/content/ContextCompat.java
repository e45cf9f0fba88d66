// 代替 support-v4 的 android.support.v4.content.ContextCompat，转给平台的 Context
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** 描述：按资源 id 取颜色、图片，查权限 */
public class ContextCompat {

    /**
     * Calls the platform directly, unlike the library's older-API fallbacks.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
