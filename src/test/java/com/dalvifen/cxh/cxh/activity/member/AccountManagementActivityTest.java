/*
 * Tests the account screen's three flows: changing the avatar (from the gallery or the camera,
 * then a crop step, then an upload), changing the nickname through ModifyNickNameActivity, and
 * changing the password through ModifyPasswordActivity. Each test signs in a member and opens the
 * screen. It then plays the part of the system apps: it answers startActivityForResult intents
 * through Robolectric's shadow receiveResult and writes the crop output itself. Results are
 * checked against the server's members table and file store, and against local MemberDao rows. The
 * upload-error case swaps the server's upload route and restores it in a finally block, so the
 * steps after it see the normal handler.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.db.MemberDao;
import com.dalvifen.cxh.cxh.entity.MemberEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.Req;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountManagementActivityTest extends MemberTestBase {

    /**
     * These bytes are written as the crop output and then compared byte for byte with the server's
     * stored file, which proves the upload carried exactly what was cropped.
     */
    private static final byte[] PHOTO = "cropped-photo".getBytes();

    private AccountManagementActivity open() {
        // Camera and storage permissions are granted before the screen opens, so choosing an
        // avatar source starts the picker or camera directly instead of asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start(AccountManagementActivity.class, null);
    }

    /** 裁剪程序：把图片写到请求给的输出地址，然后回到应用 */
    private void crop(AccountManagementActivity a, byte[] bytes) throws Exception {
        // The crop request must be the next started-for-result intent; the image is written to the
        // intent's EXTRA_OUTPUT URI through the content resolver.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", req.intent.getAction());
        Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream os = a.getContentResolver().openOutputStream(out);
        os.write(bytes);
        os.close();
        // The result data is null, so the screen must take the cropped image from the output URI
        // it supplied.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
    }

    /** 点头像，选“拍照”或“相册”，返回启动的系统界面 */
    private Intent choose(AccountManagementActivity a, int rowId) {
        a.findViewById(R.id.modifyHeaderImgWrap).performClick();
        popup().findViewById(rowId).performClick();
        // Returns the intent the popup row started, so the caller can check its action and answer
        // it.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private void waitAvatarUploaded(final MemberEntity m) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen fills in headportraiturl on this same entity once the upload
                // succeeds; that is the signal the wait depends on.
                return m.getHeadportraiturl() != null;
            }
        });
        // The server's member record must hold the same URL, and the file store must hold PHOTO
        // under that URL as its key.
        assertEquals(m.getHeadportraiturl(),
                server.state.find("members", "memberId", "" + m.getMemberId()).get("headportraiturl").getAsString());
        assertArrayEquals(PHOTO, server.state.files.get(m.getHeadportraiturl()));
    }

    @Test
    public void avatarFromGalleryUploadedAndShown() throws Exception {
        MemberEntity m = signIn("13911112222");
        final AccountManagementActivity a = open();
        // For this freshly signed-in member the nickname view shows the account number.
        assertEquals("13911112222", text(a, R.id.nickName));
        final ImageView head = (ImageView) a.findViewById(R.id.headerImgWrap);
        // Before any upload, the avatar is the launcher icon resource.
        assertEquals(R.mipmap.ic_launcher, shadowOf(head.getDrawable()).getCreatedFromResId());

        // 相册：选中一张图片
        Intent pick = choose(a, R.id.selectXcWrap);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An empty file is created under external storage and its file URI is returned as the
        // gallery selection; the pick is followed by a crop request.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        picked.getParentFile().mkdirs();
        new FileOutputStream(picked).close();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(a, PHOTO);
        waitAvatarUploaded(m);
        // 头像从服务器载入
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once the uploaded image has loaded, the drawable no longer comes from the
                // launcher icon resource.
                return shadowOf(head.getDrawable()).getCreatedFromResId() != R.mipmap.ic_launcher;
            }
        });
    }

    @Test
    public void avatarFromCameraAndItsFailures() throws Exception {
        // 有相机程序：拍照输出到 FileProvider 地址
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        // Registering a camera activity with an IMAGE_CAPTURE filter lets the package manager
        // resolve the capture intent in this test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter f = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, f);
        MemberEntity m = signIn("13911112222");
        AccountManagementActivity a = open();
        Intent take = choose(a, R.id.photographWrap);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        // The capture output is a content URI rather than a file URI.
        assertEquals("content", ((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        shadowOf(a).receiveResult(take, Activity.RESULT_OK, null);
        // 裁剪出空文件：服务器拒收
        crop(a, new byte[0]);
        waitToast("上传图片失败了耶，等下再试吧");
        assertNull(m.getHeadportraiturl());

        // 服务器回纯文本：按连接失败提示
        String path = "upload/uploadsheadportrait";
        // The private routes map is read by reflection so the normal upload handler can be put
        // back afterwards.
        Map<String, StandInServer.Api> routes = ReflectionHelpers.getField(server, "routes");
        StandInServer.Api upload = routes.get(path);
        server.route(path, new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                // A plain-text reply with no JSON body gives the connection-failure toast, not the
                // upload-failure one.
                return "error";
            }
        });
        try {
            shadowOf(a).receiveResult(choose(a, R.id.photographWrap), Activity.RESULT_OK, null);
            crop(a, PHOTO);
            waitToast("连接服务器失败，请稍后再试");
        } finally {
            // Restoring the route in finally keeps a failed assertion from breaking the later
            // successful upload in this test.
            server.route(path, upload);
        }

        shadowOf(a).receiveResult(choose(a, R.id.photographWrap), Activity.RESULT_OK, null);
        crop(a, PHOTO);
        waitAvatarUploaded(m);

        // 拒绝相机和存储权限
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.modifyHeaderImgWrap).performClick();
        popup().findViewById(R.id.photographWrap).performClick();
        assertEquals(4, shadowOf(a).getLastRequestedPermission().requestCode);
        // Both permissions are answered as denied, which produces the denial toast checked below.
        answerPermissions(a, 4, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PackageManager.PERMISSION_DENIED);
        assertEquals("获取位置权限失败，请手动开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeNickname() {
        MemberEntity m = signIn("13911112222");
        // A controller is built here so the account screen can be paused and resumed after the
        // nickname changes.
        ActivityController<AccountManagementActivity> c = Robolectric.buildActivity(AccountManagementActivity.class,
                new Intent()).setup();
        c.get().findViewById(R.id.nicknameWrap).performClick();
        Intent next = nextStarted(c.get());
        // The nickname screen is started with the exact intent the account screen sent.
        final ModifyNickNameActivity n = start(ModifyNickNameActivity.class, next);
        EditText nick = (EditText) n.findViewById(R.id.nickNameWrap);
        nick.setText("小明");
        n.findViewById(R.id.submit).performClick();
        // A two-character nickname is rejected at once, while the four-character one below goes
        // through.
        assertEquals("昵称的格式不对哦", ShadowToast.getTextOfLatestToast());
        nick.setText("小明同学");
        n.findViewById(R.id.submit).performClick();
        waitToast("修改昵称成功啦，厉害了我的哥姐们");
        assertTrue(n.isFinishing());
        assertEquals("小明同学", server.state.find("members", "memberId", "" + m.getMemberId()).get("nickName").getAsString());
        // Pausing and resuming makes the account screen show the new nickname, so the view
        // refreshes on resume.
        c.pause().resume();
        assertEquals("小明同学", text(c.get(), R.id.nickName));
    }

    /**
     * Fills the old, new and repeated password fields and taps submit; any checks run inside
     * ModifyPasswordActivity.
     */
    private void submitPassword(ModifyPasswordActivity p, String old, String pass, String rePass) {
        ((EditText) p.findViewById(R.id.oldPassWrap)).setText(old);
        ((EditText) p.findViewById(R.id.passWrap)).setText(pass);
        ((EditText) p.findViewById(R.id.rePassWrap)).setText(rePass);
        p.findViewById(R.id.submit).performClick();
    }

    @Test
    public void changePasswordUpdatesSavedLogin() {
        MemberEntity m = signIn("13911112222");
        MemberDao md = new MemberDao(RuntimeEnvironment.getApplication());
        // Stores a remembered login row with the old password 123456, so the test can see that row
        // rewritten later.
        md.insertContact("" + m.getMemberId(), m.getAccount(), "123456");
        AccountManagementActivity a = start(AccountManagementActivity.class, null);
        a.findViewById(R.id.modifyPasswordWrap).performClick();
        ModifyPasswordActivity p = start(ModifyPasswordActivity.class, nextStarted(a));

        submitPassword(p, "654321", "abc1234", "abc1234");
        // A wrong old password is rejected with no server round trip, since the toast is read
        // without waiting.
        assertEquals("旧密码不正确哦", ShadowToast.getTextOfLatestToast());
        submitPassword(p, "123456", "abc1234", "abc1235");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());

        submitPassword(p, "123456", "abc1234", "abc1234");
        waitToast("修改密码成功，要记住哦");
        assertTrue(p.isFinishing());
        assertEquals("abc1234", Contains.member.getPassword());
        assertEquals("abc1234", server.state.find("members", "memberId", "" + m.getMemberId()).get("password").getAsString());
        // The saved login is updated in place: it is still one row, now holding the new password.
        assertEquals(1, md.queryAllMvo().size());
        assertEquals("abc1234", md.queryAllMvo().get(0).getPassword());

        // 服务器上的密码已在别处改过：旧密码不对
        server.state.find("members", "memberId", "" + m.getMemberId()).addProperty("password", "zzz999");
        p = start(ModifyPasswordActivity.class, null);
        submitPassword(p, "abc1234", "abc5678", "abc5678");
        waitToast("旧密码错了哦，好好想一想再试试");
        // When the server rejects the change, the remembered login keeps its previous password.
        assertEquals("abc1234", md.queryAllMvo().get(0).getPassword());
    }
}
