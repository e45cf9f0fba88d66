/*
 * Settings screen of the member app: it shows the installed version name, opens the about-us and
 * user-agreement screens, asks before exiting the whole application, and asks a server whether a
 * newer version exists. On create, initView binds the views and shows the version, then loadData
 * sends the version code to the server. resultOnActivity turns the reply into a message code, and
 * isUpdateHandler uses it to highlight the version row and only then make that row clickable.
 * Tapping the row opens a popup with the server's details; confirming either asks for storage
 * permission first (API 23+) or downloads at once. The download thread writes the APK to external
 * storage and posts back through handler1 to close the progress bar and start the installer.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.AppConfig;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 描述：设置界面
 */
public class SetActivity extends BaseActivity {
    private ImageView returnWrap;           //导航栏按钮

    private RelativeLayout aboutUsWrap;    //关于我们
    private RelativeLayout agreementWrap;   //服务协议
    private RelativeLayout editionUpdateWrap;        //版本更新
    private TextView outAppWrap;  //安全退出

    private TextView updateText;     //版本更新文本框

    /**
     * Last reply from the version check; it is set only in resultOnActivity for work 1, and
     * getUpdatePopuwindow reads its details.
     */
    private ResultVo rvo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because every findViewById there depends on
        // it.
        setContentView(R.layout.activity_set);
        // initView must run before loadData, since the version check calls getCurrentVersion,
        // which writes into updateText.
        initView();
        loadData();
    }

    /**
     * editionUpdateWrap gets no click listener here; isUpdateHandler attaches one only when the
     * server reports a new version, so until then the row does nothing when tapped.
     */
    @Override
    public void initView() {
        //初始化父类元素
        super.initView();
        //实例化导航栏按钮
        returnWrap = (ImageView) findViewById(R.id.returnWrap);
        //设置导航栏按钮点击事件
        returnWrap.setOnClickListener(this);

        //实例化关于我们
        aboutUsWrap = (RelativeLayout) findViewById(R.id.aboutUsWrap);
        //设置关于我们点击事件
        aboutUsWrap.setOnClickListener(this);
        //实例化版本更新
        editionUpdateWrap = (RelativeLayout) findViewById(R.id.editionUpdateWrap);
        //实例化安全退出
        outAppWrap = (TextView) findViewById(R.id.outAppWrap);
        //设置安全退出点击事件
        outAppWrap.setOnClickListener(this);

        //实例化版本更新文本框
        updateText = (TextView) findViewById(R.id.updateText);
        //实例化服务协议
        agreementWrap = (RelativeLayout) findViewById(R.id.agreementWrap);
        //设置服务协议点击事件
        agreementWrap.setOnClickListener(this);

        //获取当前版本
        getCurrentVersion();
        // Created on the main thread so that down(), called from the download thread, can post its
        // UI work back here; it must exist before any download finishes.
        handler1 =new Handler();
    }


    @Override
    public void loadData() {
        super.loadData();
        // Starts the server query tagged with work id 1; the answer comes back through
        // resultOnActivity.
        isUpdateToService();
    }

    @Override
    public void onClick(View view) {
        //执行父类点击事件
        super.onClick(view);
        // The editionUpdateWrap case is reachable only after isUpdateHandler has registered this
        // activity as that row's listener.
        switch (view.getId()) {
            case R.id.returnWrap:
                finish();
                break;
            case R.id.aboutUsWrap:
                Intent intent = new Intent().setClass(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.agreementWrap:
                Intent intents = new Intent().setClass(this, UserAgreementActivity.class);
                startActivity(intents);
                break;
            case R.id.editionUpdateWrap:
                getUpdatePopuwindow();
                break;
            case R.id.outAppWrap:
                getCnnelPayPopu();
                break;
        }
    }

    //退出程序提示弹窗
    private void getCnnelPayPopu() {
        ArrayList<Object> objs = new ArrayList<Object>();
        //加载指定页面视图
        objs = Util.getPublicPopWindow(getWindow().getDecorView(), R.layout.layout_public_popu);
        // Util.getPublicPopWindow returns the inflated view at index 0 and its PopupWindow at
        // index 1, as these casts assume.
        final View popView = (View) objs.get(0);
        final PopupWindow pop = (PopupWindow) objs.get(1);

        TextView lipTextWrap = (TextView) popView.findViewById(R.id.lipTextWrap);
        lipTextWrap.setText("你确定退出程序？");

        //获取不退出按钮
        TextView noWrap = (TextView) popView.findViewById(R.id.noWrap);
        //获取退出按钮
        TextView yesWrap = (TextView) popView.findViewById(R.id.yesWrap);

        //不退出按钮点击事件
        noWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });

        //退出按钮点击事件
        yesWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the exit so that it is not left attached to a
                // window that is being finished.
                pop.dismiss();
                //AppConfig类退出所有Activity
                AppConfig.getInstance().exitApplication();
            }
        });
    }

    /**
     * 显示当前版本名称，并返回当前版本号
     */
    public String getCurrentVersion() {
        // 获取packagemanager
        PackageInfo info = null;
        PackageManager manager = this.getPackageManager();
        try {
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The readable versionName is shown, while the integer versionCode is returned as text;
        // for example, versionCode 5 returns "5".
        String code = info.versionName;
        updateText.setText("当前版本：" + code);
        return info.versionCode + "";
    }

    /**
     * 获得版本号，例如：1
     */
    public String getCode() {
        // 获取packagemanager
        PackageInfo info = null;
        // Same lookup as getCurrentVersion but without touching any view, which is why the
        // download thread and the file-name code call this one.
        PackageManager manager = this.getPackageManager();
        try {
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "" + info.versionCode;
    }

    //检查是否有新版本
    private void isUpdateToService() {
        // Values are paired by position with the keys "flag" and "code"; with versionCode 5 the
        // request carries flag=1 and code=5.
        ArrayList<Object> pars = new ArrayList<Object>();
        pars.add("1");
        // Calling getCurrentVersion here also sets the version label text again.
        pars.add(getCurrentVersion() + "");
        //向服务器查询版本更新
        OkHttpUtil.activityObjHttpService(new String[]{"flag", "code"}, pars, "version/isMobileVersionUpdate", new ResultVo(), 1, this);
    }

    @Override
    public void resultOnActivity(Object result, int work) {
        //执行父类数据处理方法
        super.resultOnActivity(result, work);
        // Work 1 is the id given to the request in isUpdateToService.
        if (work == 1) {
            Message msg = new Message();
            // The reply is mapped to a message code: "success" becomes 1, "notExist" becomes 2,
            // and a null result or any other value becomes 404.
            if (result != null) {
                rvo = (ResultVo) result;
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("notExist")) {
                    msg.what = 2;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            // The UI changes for the result are made in isUpdateHandler rather than here.
            isUpdateHandler.sendMessage(msg);
        }
    }

    //版本检查结果处理机制
    Handler isUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 1 changes the screen; for the other codes the label keeps the
            // current-version text.
            if (msg.what == 1) {
                //查询新版本信息
                updateText.setText("有新版本啦");
                updateText.setTextColor(ContextCompat.getColor(SetActivity.this, R.color.color_red));
                //设置点击事件
                editionUpdateWrap.setOnClickListener(SetActivity.this);
            }
            if (msg.what == 2) {
            }
        }
    };

    //版本更新弹出窗口
    public void getUpdatePopuwindow() {
        ArrayList<Object> objs = new ArrayList<Object>();
        //加载指定页面视图
        objs = Util.getPublicPopWindow(getWindow().getDecorView(), R.layout.layout_public_popu);
        View popView = (View) objs.get(0);
        final PopupWindow popupWindow = (PopupWindow) objs.get(1);

        TextView lipTextWrap = (TextView) popView.findViewById(R.id.lipTextWrap);
        //获取稍后更新按钮
        TextView noWrap = (TextView) popView.findViewById(R.id.noWrap);
        //获取立即更新按钮
        TextView yesWrap = (TextView) popView.findViewById(R.id.yesWrap);

        noWrap.setText("稍后更新");
        yesWrap.setText("立即更新");
        // This popup can only be opened after a "success" reply, which is also when rvo holds the
        // server's update details.
        lipTextWrap.setText(rvo.getDetails() + "");

        //稍后更新点击事件
        noWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //立即更新点击事件
        yesWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // SDK 版本不低于 23 时，要动态申请权限
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};//要申请的权限
                    for (String perm : perms) {
                        ActivityCompat.requestPermissions(SetActivity.this, perms, 4);
                    }
                } else {
                    // The URL is baseUrl plus the next version number; with versionCode 5 it ends
                    // in "cxh_member_V6.apk".
                    downFile(SetActivity.this.getResources().getString(R.string.baseUrl) + "cxh_member_V" + (Integer.parseInt(getCode()) + 1) + ".apk");
                }
            }
        });
    }

    /**
     * requestPermissions 的回调，可以在这个方法里再启动下载
     *
     * @param requestCode  requestPermissions()中传入的第三个参数
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the request code 4 used when asking for WRITE_EXTERNAL_STORAGE.
            case 4:
                //判断权限是否申请成功
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downFile(SetActivity.this.getResources().getString(R.string.baseUrl) + "cxh_member_V" + (Integer.parseInt(getCode()) + 1) + ".apk");
                } else {
                    // 没有申请到权限
                    Toast.makeText(getApplicationContext(), "获取读写存储卡权限失败，请重新获取", Toast.LENGTH_SHORT).show();
                    // SDK 版本不低于 23 时，要动态申请权限（用户选了不再询问时不再申请）
                    if (Build.VERSION.SDK_INT >= 23) {
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};//要申请的权限
                        for (String perm : perms) {
                            // This returns false once the user has picked "don't ask again", so
                            // the request is repeated only while the system will still show the
                            // dialog.
                            if (shouldShowRequestPermissionRationale(perm)) {
                                ActivityCompat.requestPermissions(SetActivity.this, perms, 4);
                            }
                        }
                    } else {
                        // This branch runs only below API 23, where permission is granted at
                        // install time, so the download goes ahead.
                        downFile(SetActivity.this.getResources().getString(R.string.baseUrl) + "cxh_member_V" + (Integer.parseInt(getCode()) + 1) + ".apk");
                    }
                }
                break;
        }
    }

    private ProgressDialog pBar;
    private Handler handler1;

    /**
     * The progress dialog is shown on the calling (UI) thread before the network work moves to a
     * background thread.
     */
    void downFile(final String url) {
        pBar = new ProgressDialog(this);    //进度条，在下载的时候实时更新进度
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setMessage("正在下载,请稍候...");
        pBar.setProgress(0);
        pBar.show();

        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // Apache's getContentLength returns a negative value when the server sends no
                    // length; the result, cast to int, becomes the progress bar's maximum.
                    int length = (int) entity.getContentLength(); //获取文件大小
                    pBar.setMax(length); //设置进度条的总长度
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // This name must match the one update() opens; both come from getCode() +
                        // 1.
                        File file = new File(Environment.getExternalStorageDirectory(), "cxh_member_V" + (Integer.parseInt(getCode()) + 1) + ".apk");//以新版本号命名
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[512];  //每次从 HTTP响应体读取 512 个字节的数据
                        int ch = -1;  //实际读取的字节数
                        int process = 0;
                        // read returns the number of bytes it filled, or -1 at end of stream;
                        // process adds up the bytes written, so after three full reads it is 1536.
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            process += ch;
                            pBar.setProgress(process);        //实时更新进度
                        }
                    }
                    //冲洗并关闭输出流
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }

                    // Called only after the stream is closed, so the installer gets the complete
                    // file; if an exception is thrown, down() is never reached.
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Moves the end of the download back to the main thread through handler1, because cancelling
     * the dialog and starting an activity are UI work.
     */
    void down() {
        handler1.post(new Runnable() {
            public void run() {
                pBar.cancel();
                update();

            }
        });
    }

    void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
            Uri apkUri =
                    FileProvider.getUriForFile(getApplicationContext(), "com.dalvifen.cxh.cxh.fileprovider",
                            new File(Environment.getExternalStorageDirectory(), "cxh_member_V" + (Integer.parseInt(getCode()) + 1) + ".apk"));
            //文件临时读取权限
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "cxh_member_V" + (Integer.parseInt(getCode()) + 1) + ".apk")), //存储路径
                    "application/vnd.android.package-archive");
            // On older versions a plain file URI can be passed directly.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

}
