/*
 * Feeds synthetic camera frames into the QR scanner activity through Robolectric's shadow camera.
 * frameWithQr paints a QR code into an NV21 buffer of the camera's preview size. openScanner
 * builds the capture activity and fires surfaceCreated on its preview holder, so the camera starts
 * previewing. Each test then pushes frames through the preview callback. The tests cover a home
 * scan that opens the decoded address in a web page, a logistics scan that hands the text back as
 * a result, and a refused camera permission that closes the scanner.
 */
package com.dalvifen.cxh.cxh.activity.store;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.menu.MenuActivity;
import com.dalvifen.cxh.cxh.zxing.view.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 首页扫一扫：相机预览帧里的二维码被解出，扫描结果页打开该地址 */
public class ScanTest extends StoreTestBase {

    /**
     * The home scan must load this text unchanged in the result page's web view.
     */
    private static final String ADDRESS = "http://127.0.0.1:18080/wxShare/shareStore?shareStore=1&shareMember=1";

    /** 预览大小的 NV21 帧：亮度平面画上二维码，色度取中值 */
    private byte[] frameWithQr(Camera camera, String text) throws Exception {
        // The frame is sized from the camera's own preview settings, so it matches whatever size
        // the scanner configured.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is 40 pixels smaller than the shorter side. At 640 × 480 the side is 440,
        // leaving a 20-pixel margin top and bottom and 100 left and right.
        int side = Math.min(size.width, size.height) - 40;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luma plane followed by an interleaved chroma plane at quarter size,
        // hence width × height × 3 / 2 bytes; 640 × 480 gives 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is the neutral chroma value. The loop overwrites only the first width × height
        // bytes, so only the chroma plane keeps it.
        Arrays.fill(nv21, (byte) 128);
        int left = (size.width - m.getWidth()) / 2, top = (size.height - m.getHeight()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Pixels inside the code take the matrix bit, dark as 0 and light as 255, and
                // everything else is white. Indexing y × width + x touches only the luma plane.
                boolean dark = x >= left && y >= top && x < left + m.getWidth() && y < top + m.getHeight() && m.get(x - left, y - top);
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    /** 打开扫描界面，并像系统一样给它预览面 */
    private MipcaActivityCapture openScanner(Intent open) {
        // The capture activity is built directly from the intent the home screen started.
        MipcaActivityCapture cap = Robolectric.buildActivity(MipcaActivityCapture.class, open).setup().get();
        SurfaceView preview = (SurfaceView) cap.findViewById(R.id.previewView);
        // The fake holder does not announce a surface by itself, so each registered callback is
        // told the surface exists, as it would be on a device.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        return cap;
    }

    @Test
    public void scanFromHomeOpensScannedAddress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final MenuActivity menu = start(MenuActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.scanWrap) != null;
            }
        });
        menu.findViewById(R.id.scanWrap).performClick();
        Intent open = nextStarted(menu);
        MipcaActivityCapture cap = openScanner(open);
        // Reads the activity's private camera field to reach its shadow.
        Camera camera = ReflectionHelpers.getField(cap, "camera");
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());

        // An all-zero buffer of 640 × 480 NV21 size contains no code, so the scanner keeps
        // running.
        shadowCamera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]); // 空白帧：继续扫
        assertFalse(cap.isFinishing());
        // A decoded frame finishes the scanner and releases the camera before the result page is
        // started.
        shadowCamera.invokePreviewCallback(frameWithQr(camera, ADDRESS));
        assertTrue(cap.isFinishing());
        assertTrue(shadowCamera.isReleased());
        Intent result = nextStarted(cap);
        assertEquals(ScanFromActivity.class.getName(), result.getComponent().getClassName());

        ScanFromActivity page = start(ScanFromActivity.class, result);
        WebView web = (WebView) page.findViewById(R.id.webWrap);
        assertEquals(ADDRESS, shadowOf(web).getLastLoadedUrl());
        // The result page loads the scanned text as its URL with JavaScript enabled.
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void logisticsScanReturnsNumberAndDeniedCameraCloses() throws Exception {
        // 物流查询进入：带回单号
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The logist extra switches the scanner from opening a page to returning the text to its
        // caller.
        MipcaActivityCapture cap = openScanner(new Intent().putExtra("logist", "logist"));
        Camera camera = ReflectionHelpers.getField(cap, "camera");
        shadowOf(camera).invokePreviewCallback(frameWithQr(camera, "SF1234567890"));
        // The result code and the resultString extra carry the scanned text back.
        assertEquals(300, shadowOf(cap).getResultCode());
        assertEquals("SF1234567890", shadowOf(cap).getResultIntent().getStringExtra("resultString"));
        assertTrue(cap.isFinishing());

        // 不给相机权限：提示后关闭
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // With the permission denied, the activity requests it during setup; answering denied with
        // request code 1 makes it toast and finish.
        MipcaActivityCapture denied = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        denied.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("获取相机权限失败，无法扫描", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
    }
}
