/*
 * Lets a logged-in member view their nickname and avatar, open screens to change the nickname or
 * password, and replace the avatar with a photo from the camera or gallery. A new avatar goes
 * through a chain of activity results: camera or gallery capture, then a system crop into the
 * shared tempUri, then a multipart upload through OkHttp. The HTTP callback runs off the main
 * thread, so it stores the parsed reply in rvo and posts a code to handler, which updates the UI.
 * On Android 6.0 and later, permissions are requested first, and photoTag remembers which source
 * was picked.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.other.CircularImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reads and writes the global Contains.member, so edits made here or on the nickname screen show
 * up elsewhere once onResume reloads them.
 */
public class AccountManagementActivity extends BaseActivity {
    /**
     * 功能：账号管理
     * <p/>
     * 头像
     */
    private RelativeLayout modifyHeaderImgWrap;//头像
    private CircularImageView headerImgWrap;//头像
    private LinearLayout returnWrap;//返回

    private RelativeLayout nicknameWrap;//昵称
    private TextView nickName;//昵称
    private RelativeLayout modifyPasswordWrap;//修改密码

    /**
     * Ends with a slash, so the branches that append a file name by string concatenation get a
     * path inside this folder.
     */
    private String mImagePath = Environment.getExternalStorageDirectory() + "/cxh/";//图片保存地址
    protected static final int CHOOSE_PICTURE = 0;//打开系统相册
    protected static final int TAKE_PICTURE = 1;//打开系统相机
    private static final int CROP_SMALL_PICTURE = 2;//裁剪图片
    /**
     * Static, so it lives on the class rather than one activity instance; the camera, crop and
     * upload steps all read this same value in turn.
     */
    protected static Uri tempUri;//图片资源地址
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    private Dialog dialog;
    private ResultVo rvo;
    /**
     * Only the value 1 is checked; any other value is handled as the gallery path.
     */
    private int photoTag;//判断是否为拍照或者打开相册，1为拍照，2为打开相册
    /**
     * Runs on the main thread and receives the upload outcome: 1 means the server returned an
     * image path, 2 means it replied "fail", and any other code means no usable reply.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the loading mask, so getMask must have run before any upload that can reach
            // this handler.
            dialog.dismiss();
            if (msg.what == 1) {
                // rvo.getSuccess() holds a server-relative path that is appended to baseUrl, for
                // example "a/b.png" gives baseUrl plus "a/b.png".
                ImageLoader.getInstance().displayImage(getResources().getString(R.string.baseUrl) + rvo.getSuccess(), headerImgWrap);
                Contains.member.setHeadportraiturl("" + rvo.getSuccess());
            } else if (msg.what == 2) {
                Toast.makeText(AccountManagementActivity.this, "上传图片失败了耶，等下再试吧", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AccountManagementActivity.this, "连接服务器失败，请稍后再试", Toast.LENGTH_LONG).show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);
        // initView runs here and not in onResume, so the click listeners and image folder are set
        // up only once.
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        modifyPasswordWrap = (RelativeLayout) findViewById(R.id.modifyPasswordWrap);
        modifyPasswordWrap.setOnClickListener(this);
        nicknameWrap = (RelativeLayout) findViewById(R.id.nicknameWrap);
        nicknameWrap.setOnClickListener(this);
        nickName = (TextView) findViewById(R.id.nickName);
        headerImgWrap = (CircularImageView) findViewById(R.id.headerImgWrap);
        modifyHeaderImgWrap = (RelativeLayout) findViewById(R.id.modifyHeaderImgWrap);
        modifyHeaderImgWrap.setOnClickListener(this);


        //图片保存路径是否存在
        File path = new File(mImagePath);
        // Creates the folder up front, because the camera and crop apps write their output into
        // it.
        if (!path.exists()) {
            path.mkdirs();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, so a nickname changed in ModifyNickNameActivity appears on
        // return.
        if (Contains.member != null) {
            initMemberData();
        }
    }

    private void initMemberData() {
        // Falls back to the account name when no nickname is set.
        if (Contains.member.getNickName() != null) {
            nickName.setText("" + Contains.member.getNickName());
        } else {
            nickName.setText("" + Contains.member.getAccount());
        }
        if (Contains.member.getHeadportraiturl() != null) {
            ImageLoader.getInstance().displayImage(getResources().getString(R.string.baseUrl) + Contains.member.getHeadportraiturl(), headerImgWrap);
        } else {
            headerImgWrap.setImageResource(R.mipmap.ic_launcher);
        }
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.returnWrap://点击返回
                finish();
                break;
            case R.id.modifyHeaderImgWrap://修改头像
                showChoosePicDialog();
                break;
            case R.id.nicknameWrap://昵称
                Intent intent_nickname = new Intent().setClass(this, ModifyNickNameActivity.class);
                startActivity(intent_nickname);
                break;
            case R.id.modifyPasswordWrap://密码
                intent = new Intent().setClass(AccountManagementActivity.this, ModifyPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * 功能 :选择图片来源
     */
    protected void showChoosePicDialog() {
        // The helper returns the inflated view at index 0 and its PopupWindow at index 1.
        ArrayList<Object> popWindow = Util.getPublicPopWindow(this.getWindow().getDecorView(), R.layout.layout_select_photo);
        View popView = (View) popWindow.get(0);
        final PopupWindow popupWindow = (PopupWindow) popWindow.get(1);
        TextView cennelWrap = (TextView) popView.findViewById(R.id.cennelWrap);
        RelativeLayout photographWrap = (RelativeLayout) popView.findViewById(R.id.photographWrap);
        RelativeLayout selectXcWrap = (RelativeLayout) popView.findViewById(R.id.selectXcWrap);
        photographWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoTag = 1;
                // From API 23 the choice goes through showContacts, which either asks for
                // permissions or starts the chosen source.
                if (Build.VERSION.SDK_INT >= 23) {
                    showContacts();
                } else {
                    tackPictures();
                }
                popupWindow.dismiss();
            }
        });
        selectXcWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoTag = 2;
                if (Build.VERSION.SDK_INT >= 23) {
                    showContacts();
                } else {
                    selectPhoto();
                }
                popupWindow.dismiss();
            }
        });
        // 点击“取消”
        cennelWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }


    /**
     * 功能：调用系统拍照功能
     */
    private void tackPictures() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 有相机应用且为6.0及以上时使用FileProvider地址
        if (intent.resolveActivity(getPackageManager()) != null && Build.VERSION.SDK_INT >= 23) {
            File tempFlie = new File(mImagePath, UUID.randomUUID().toString().replace("-", "") + ".jpg");
            // Produces a content URI whose text contains the app's package name, which uploadImg
            // later uses to map it back to a file in mImagePath.
            tempUri = AccountManagementActivity.getUriForFile(AccountManagementActivity.this, tempFlie);
        } else {
            tempUri = Uri.fromFile(new File(mImagePath + UUID.randomUUID().toString().replace("-", "") + ".jpg"));
        }
        // Lets the camera app reach the content URI that it must write into.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    /**
     * 功能：打开系统相册获取图片资源
     */
    private void selectPhoto() {

        //判断系统版本
        if (Build.VERSION.SDK_INT >= 23) {
            // Picks a new random output file before the gallery opens; the crop step writes into
            // it.
            tempUri = Uri.fromFile(new File(mImagePath + UUID.randomUUID().toString().replace("-", "") + ".jpg"));
        } else {
            tempUri = Uri.fromFile(new File(mImagePath + UUID.randomUUID().toString().replace("-", "") + ".jpg"));
        }
        // The gallery result comes back through data.getData(), not through tempUri.
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentFromGallery, CHOOSE_PICTURE); // 打开系统相册
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果返回码是可以用的
        if (resultCode == this.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    // The camera wrote to tempUri, so that same URI becomes the crop input.
                    startPhotoZoom(tempUri);
                    break;
                case CHOOSE_PICTURE:
                    // For gallery picks, the crop reads the picked image and writes to tempUri.
                    startPhotoZoom(data.getData());
                    break;
                case CROP_SMALL_PICTURE:
                    // With return-data off, the cropped image exists only at tempUri, so data is
                    // ignored here.
                    if (tempUri != null) {
                        uploadPic(tempUri);
                    } else {
                        Toast.makeText(this, "获取图片资源失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    //裁剪图片
    protected void startPhotoZoom(Uri uri) {
        // Asks for a square 1:1 crop scaled to 150 by 150 and saved as JPEG at tempUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        // Keeps the bitmap out of the result intent; the output is read from the file instead.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }


    // 上传图片
    private void uploadPic(Uri uri) {
        ArrayList<String> mImgUrls = new ArrayList<String>();
        // Uses tempUri rather than the uri argument, which here are the same value.
        mImgUrls.add("" + tempUri);
        if (tempUri != null) {
            // Shows the loading mask first, because every later outcome, including an empty body,
            // closes it.
            getMask();
            uploadImg(mImgUrls);//上传头像
        }
    }

    // 头像上传
    private void uploadImg(ArrayList<String> mImgUrls) {
        OkHttpClient client = new OkHttpClient();// 发送请求对象
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < mImgUrls.size(); i++) {
            String pathT = "";
            // For a FileProvider URI such as ".../abc.jpg", the part after the last slash gives
            // "abc.jpg", which resolves to mImagePath + "abc.jpg". Any other URI goes to
            // Util.getRealFilePath, and a null result skips that image.
            if (mImgUrls.get(i).indexOf("com.dalvifen.cxh.cxh") != (-1)) {
                String pathTi = mImgUrls.get(i).substring(mImgUrls.get(i).lastIndexOf("/") + 1, mImgUrls.get(i).length());
                pathT = mImagePath + pathTi;
            } else {
                pathT = Util.getRealFilePath(AccountManagementActivity.this, Uri.parse(mImgUrls.get(i)));
            }
            if (pathT != null) {
                File f = new File(pathT);
                if (f != null) {
                    // 创建RequestBody，你可以使用RequestBody配置内容的MediaType
                    builder.addFormDataPart("img", f.getName(), RequestBody.create(MEDIA_TYPE_PNG, f));
                }
            }
        }
        // This field is always added, so a body with one part or fewer holds no image.
        builder.addFormDataPart("memberId", Contains.member.getMemberId() + "");
        // 构建请求体
        MultipartBody requestBody = builder.build();
        //是否图片都为空（只有memberId）
        if (requestBody.parts() == null || requestBody.parts().size() <= 1) {
            dialog.dismiss();
            Toast.makeText(this, "上传图片为空，请重新试试", Toast.LENGTH_LONG).show();
        } else {
            Request request = new Request.Builder()
                    .url(getResources().getString(R.string.baseUrl) + "upload/uploadsheadportrait")
                    .post(requestBody)
                    .build();
            // enqueue runs the call off the main thread; both callbacks report only through
            // handler.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = new Message();
                    msg.what = 404;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message msg = new Message();
                    //请求下来的数据
                    String requestString = response.body().string();
                    // An HTML page, such as a server error page, is treated as a connection
                    // failure.
                    if (requestString.indexOf("<html>") != (-1)) {
                        msg.what = 404;
                    } else {
                        Gson gson = new Gson();//将Json格式数据变为实体bean
                        rvo = null;
                        try {
                            rvo = gson.fromJson(requestString, ResultVo.class);
                        } catch (JsonSyntaxException e) {
                            //不是JSON（如纯文本的错误信息），按连接失败处理
                        }
                        // The result depends on the success field. A value other than "fail" is
                        // treated as the new avatar path (code 1). "fail" gives code 2, and
                        // unparsable or empty replies give 404. rvo is set before the message is
                        // sent, so the handler can read it.
                        if (rvo != null && rvo.getSuccess() != null && !rvo.getSuccess().equals("fail")) {
                            msg.what = 1;
                        } else if (rvo != null && rvo.getSuccess() != null) {
                            msg.what = 2;
                        } else {
                            msg.what = 404;
                        }
                    }
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 功能：获取遮罩层
     */
    public void getMask() {
        // The helper returns a pair in which index 1 is the Dialog kept for later dismissal.
        ArrayList<Object> viewAndPopup = Util.getMask(this, R.layout.layout_loading);
        dialog = (Dialog) viewAndPopup.get(1);
    }


    /**
     * Android6.0之后需要动态申请权限
     */
    public void showContacts() {
        // 检测是否有权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 没有权限，申请权限。
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        } else {
            // Both permissions are already granted, so the source saved in photoTag starts at
            // once.
            if (photoTag == 1) {
                tackPictures();
            } else {
                selectPhoto();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4:
                // Request code 4 matches the one passed to requestPermissions. Only the first
                // result, for CAMERA, decides whether the chosen source starts.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (photoTag == 1) {
                        tackPictures();
                    } else {
                        selectPhoto();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "获取位置权限失败，请手动开启", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 解决系统FileProvider兼容性问题
     *
     * @return 6.0及以上为content://uri，否则为file://uri
     */
    private static Uri getUriForFile(Context context, File file) {
        // Fails fast with no message instead of building a URI from missing input.
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 23) {
            // The authority string must match the FileProvider declared for this app, or
            // getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.dalvifen.cxh.cxh.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
