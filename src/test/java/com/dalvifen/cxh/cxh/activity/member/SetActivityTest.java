/*
 * Tests the settings screen: the version check against the server's settings, downloading and
 * installing a newer APK once storage permission is granted, the about and agreement screens, and
 * exiting the app. The update test sets newestVersionCode and puts the APK bytes in the server
 * file store. It then answers the storage request three times: denied with rationale, denied
 * without rationale, and granted. The exit test installs a SecurityManager that turns System.exit
 * into an exception carrying the status, and removes it in a finally block.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.dalvifen.cxh.cxh.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class SetActivityTest extends MemberTestBase {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void newVersionIsDownloadedAndInstalled() throws Exception {
        byte[] apk = "apk-v2".getBytes();
        // Version code 2 on the server, together with a file named for it, makes the screen offer
        // an update.
        server.state.settings.addProperty("newestVersionCode", 2);
        server.state.files.put("cxh_member_V2.apk", apk);
        final SetActivity a = start(SetActivity.class, null);
        waitText(a, "有新版本啦");
        a.findViewById(R.id.editionUpdateWrap).performClick();
        assertEquals("1.新增新会员红包\n2.修复已知问题", text(popup(), R.id.lipTextWrap));
        assertEquals("稍后更新", text(popup(), R.id.noWrap));
        popup().findViewById(R.id.yesWrap).performClick();

        // 拒绝存储权限：提示并再次申请
        ShadowActivity.PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        assertEquals(4, first.requestCode);
        // With rationale allowed, a denial shows a toast and sends a new request with the same
        // code 4.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        answerPermissions(a, 4, STORAGE, PackageManager.PERMISSION_DENIED);
        assertEquals("获取读写存储卡权限失败，请重新获取", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest again = shadowOf(a).getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(4, again.requestCode);
        // 选了不再询问：只提示，不再申请
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        answerPermissions(a, 4, STORAGE, PackageManager.PERMISSION_DENIED);
        assertSame(again, shadowOf(a).getLastRequestedPermission());

        answerPermissions(a, 4, STORAGE, PackageManager.PERMISSION_GRANTED);
        // The one-element array lets the polling Callable hand back the intent it found.
        final Intent[] install = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the started intents until an ACTION_VIEW one appears, since the download
                // has to finish before the install starts.
                install[0] = nextStarted(a);
                return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is offered through the app's FileProvider authority, not as a file URI.
        assertEquals("com.dalvifen.cxh.cxh.fileprovider", install[0].getData().getAuthority());
        // The download lands in the external storage root under the server's file name, with the
        // same bytes the server held.
        assertArrayEquals(apk, Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "cxh_member_V2.apk").toPath()));
    }

    @Test
    public void noNewVersionAboutAndAgreement() throws Exception {
        SetActivity a = start(SetActivity.class, null);
        // 等版本检查答复（notExist 不改界面）
        Thread.sleep(300);
        idleFor(100);
        assertEquals("当前版本：1.0", text(a, R.id.updateText));
        a.findViewById(R.id.editionUpdateWrap).performClick();
        // With no newer version, tapping the update row opens no popup at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        a.findViewById(R.id.aboutUsWrap).performClick();
        AboutUsActivity about = start(AboutUsActivity.class, nextStarted(a));
        assertEquals("当前版本：1.0", text(about, R.id.versionWrap));
        a.findViewById(R.id.agreementWrap).performClick();
        UserAgreementActivity agreement = start(UserAgreementActivity.class, nextStarted(a));
        // Only checks that a substantial agreement text (over 100 characters) is shown.
        assertTrue(text(agreement, R.id.about_us_tell).length() > 100);
    }

    @Test
    public void exitFinishesAllAndEndsTheProcess() {
        SetActivity a = start(SetActivity.class, null);
        a.findViewById(R.id.outAppWrap).performClick();
        assertEquals("你确定退出程序？", text(popup(), R.id.lipTextWrap));
        // 结束进程改为抛出，好让测试看到
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            popup().findViewById(R.id.yesWrap).performClick();
            // Reaching this line means confirming did not try to exit the process.
            fail("no exit");
        } catch (SecurityException e) {
            // The app asked to exit with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally keeps the exit block from leaking into other tests.
            System.setSecurityManager(null);
        }
        // The settings screen was finished before the process exit was attempted.
        assertTrue(a.isFinishing());
    }
}
