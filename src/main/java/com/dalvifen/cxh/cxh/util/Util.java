/*
 * Static helpers for activities and views. They check connectivity, read string resources and show
 * dialogs and bottom popups built from a layout id. They also convert dp to pixels, build a list
 * entry animation, resolve a Uri to a file path and download an image. The dialog and popup
 * helpers return a two-element list holding the inflated view and then its window, so callers can
 * find child views and dismiss the window later.
 */
package com.dalvifen.cxh.cxh.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 描述：公共工具方法（网络、资源、弹窗、图片）
 */
public class Util {

    // 网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    // 网络是否已连接
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Differs from isNetworkAvailable only in checking isConnected rather than isAvailable.
        return info != null && info.isConnected();
    }

    // 取strings.xml中的字符串
    public static String getXmlString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * 模态弹窗（加载中等），已显示，返回[0]布局View，[1]Dialog
     */
    public static ArrayList<Object> getMask(Context context, int layoutId) {
        return showDialog(context, layoutId, true);
    }

    /**
     * 同getMask，但不能取消（返回键、点外面都不关闭）
     */
    public static ArrayList<Object> getNoFinishMask(Context context, int layoutId) {
        return showDialog(context, layoutId, false);
    }

    /**
     * Shared by getMask and getNoFinishMask. The cancelable flag controls only the back key,
     * because touches outside are turned off for both.
     */
    private static ArrayList<Object> showDialog(Context context, int layoutId, boolean cancelable) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A transparent window background leaves the inflated layout as the only visible content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(view);
        list.add(dialog);
        return list;
    }

    /**
     * 底部弹出窗口，显示在parent所在窗口，返回[0]布局View，[1]PopupWindow
     */
    public static ArrayList<Object> getPublicPopWindow(View parent, int layoutId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
        // The popup is focusable, and together with the background drawable and outside-touchable
        // setting, touches outside it dismiss it.
        PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(view);
        list.add(pop);
        return list;
    }

    public static ArrayList<Object> getPublicPopWindow(Activity activity, int layoutId) {
        // Anchoring to the decor view places the popup at the bottom of the activity's whole
        // window.
        return getPublicPopWindow(activity.getWindow().getDecorView(), layoutId);
    }

    public static ArrayList<Object> getPublicPopWindow(Activity activity, int layoutId, View parent) {
        // Only parent is used for anchoring and inflation.
        return getPublicPopWindow(parent, layoutId);
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    // 列表项依次淡入下落的动画
    public static LayoutAnimationController getListAnim() {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        set.addAnimation(animation);
        // Slides each child down from one of its own heights above its final place while it fades
        // in.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        set.addAnimation(animation);
        // The delay is a fraction of the 300 ms duration, so each child starts 150 ms after the
        // one before.
        return new LayoutAnimationController(set, 0.5f);
    }

    // Uri转文件路径（file:或相册的content:）
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String data = null;
        // A Uri with no scheme is treated as a plain path, and schemes other than file or content
        // return null.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Reads the media DATA column of the first row. The cursor is closed whether or not a
            // value was found.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (cursor.moveToFirst() && index > -1) {
                    data = cursor.getString(index);
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 下载网络图片，在子线程下载并等待其结束（调用方在主线程），失败返回null
     */
    public static Bitmap getBitmap(final String url) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Android forbids network calls on the main thread, so the download runs on its own
        // thread. The caller still waits for it through join. Each of connecting and each read may
        // take up to 8 seconds.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    InputStream is = conn.getInputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    is.close();
                } catch (Exception e) {
                    // A partial download is cleared, leaving an empty buffer that decodes to null.
                    out.reset();
                } finally {
                    if (conn != null) conn.disconnect();//出错时也断开连接（连同其输入流）
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // If the waiting caller is interrupted, the download result is dropped.
            return null;
        }
        byte[] bytes = out.toByteArray();
        // decodeByteArray returns null for empty or undecodable bytes, which covers the failure
        // path.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
