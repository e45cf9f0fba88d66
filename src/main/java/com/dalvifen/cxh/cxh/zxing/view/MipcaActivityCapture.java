/*
 * Scan screen. onResume either requests the camera permission or opens the camera, and the preview
 * starts once both the camera and the surface exist, in whichever order they arrive. Each preview
 * frame is decoded with zxing. The first success closes the camera, then either hands the text
 * back to the caller or opens ScanFromActivity, and finishes. onPause closes the camera, so every
 * return to the screen reopens it.
 */
package com.dalvifen.cxh.cxh.zxing.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.store.ScanFromActivity;
import com.dalvifen.cxh.cxh.base.BaseActivity;

import java.io.IOException;

/**
 * 描述：扫一扫界面，相机预览帧用zxing解码，物流查询进入时带回单号，首页进入时打开扫描结果页面
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private LinearLayout returnWrap;   //返回按钮
    private SurfaceView previewView;   //相机预览
    private Camera camera;
    /**
     * openCamera and surfaceCreated each check whether the other is ready, so the preview starts
     * whichever comes second.
     */
    private boolean hasSurface = false;
    /**
     * A single reader is reused for every frame and reset after each decode attempt.
     */
    private MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Called after setContentView because initView looks up views in this layout.
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        previewView = (SurfaceView) findViewById(R.id.previewView);
        previewView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //6.0以上需动态申请相机权限
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // openCamera can be reached both through onResume and through
            // onRequestPermissionsResult. Its null check makes a repeat call do nothing.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as a denial, so the screen shows the toast and finishes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, "获取相机权限失败，无法扫描", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the camera here means it is not held while the screen is in the background.
        closeCamera();
    }

    /**
     * 打开相机，预览帧回调到本界面
     */
    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera and throws if the
            // camera cannot be opened. Both cases end in the toast and finish below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "打开相机失败，请检查相机权限", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Rotation affects only the on-screen preview. The frame bytes given to onPreviewFrame
        // keep the sensor's orientation.
        camera.setDisplayOrientation(90);
        // Frames are delivered to onPreviewFrame on the thread that opened the camera, which here
        // is the main thread.
        camera.setPreviewCallback(this);
        // If the surface does not exist yet, surfaceCreated starts the preview later.
        if (hasSurface) {
            startPreview(previewView.getHolder());
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // The failure is only logged, so the screen stays open with no preview.
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, and the field is set to null,
            // so no frame is processed for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 解码一帧NV21预览数据，解出后交给handleResult
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames already queued when closeCamera runs arrive with camera null and are dropped
        // here.
        if (camera == null || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame starts with its Y plane of width*height bytes, so reading the full frame
        // from offset (0, 0) uses only luminance. For example, a 1280x720 frame uses its first
        // 921600 bytes. The final false means no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Reached only when decode finds a code; a frame without one throws NotFoundException
            // instead.
            handleResult(result.getText());
        } catch (NotFoundException e) {
            //本帧没有码，等下一帧
        } finally {
            // The reader is reset in finally, so it starts clean for the next frame whether or not
            // this frame decoded.
            reader.reset();
        }
    }

    /**
     * 处理扫描结果：物流查询带回单号，否则打开扫描结果页面
     */
    private void handleResult(String resultString) {
        // The camera is closed first, which clears the frame callback, so later frames cannot call
        // handleResult a second time.
        closeCamera();
        Intent intent = getIntent();
        // Only the presence of the "logist" extra matters; its value is never read.
        if (intent != null && intent.hasExtra("logist")) {
            Intent data = new Intent();
            data.putExtra("resultString", resultString);
            // The text goes back under "resultString" with result code 300, for the caller's
            // onActivityResult.
            setResult(300, data);
        } else {
            Intent scanIntent = new Intent().setClass(this, ScanFromActivity.class);
            scanIntent.putExtra("resultString", resultString);
            startActivity(scanIntent);
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera opened before the surface existed, the preview starts now.
        hasSurface = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes here; the camera itself is closed in onPause.
        hasSurface = false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.returnWrap:
                finish();
                break;
        }
    }
}
