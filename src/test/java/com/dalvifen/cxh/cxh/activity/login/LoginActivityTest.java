/*
 * Tests LoginActivity against the fake server: a good login sets Contains.member, finishes the
 * screen and saves the account and password through MemberDao. Refused or malformed input leaves
 * no member and nothing saved. submit is static and package-visible so FindPasswordActivityTest
 * can reuse it.
 */
package com.dalvifen.cxh.cxh.activity.login;

import android.app.Activity;
import android.widget.EditText;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.db.MemberDao;
import com.dalvifen.cxh.cxh.entity.MemberEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTestBase {

    /** 在登录页输入账号密码并提交 */
    static void submit(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.accountWrap)).setText(account);
        ((EditText) login.findViewById(R.id.passWrap)).setText(password);
        // Both fields are overwritten on each call, so one screen can be driven through several
        // attempts in a row.
        login.findViewById(R.id.loginSubmit).performClick();
    }

    private void waitFinished(final Activity a) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finishing is the sign that the login completed.
                return a.isFinishing();
            }
        });
    }

    @Test
    public void loginSignsInAndSavesTheLogin() {
        LoginActivity login = start(LoginActivity.class, null);
        submit(login, "13800000000", "123456");
        waitFinished(login);
        // The member must match the fake server's row for 13800000000, which has id 1.
        assertEquals(1, Contains.member.getMemberId());
        assertEquals("13800000000", Contains.member.getAccount());
        assertFalse(Contains.member.isFirstLogin());
        // Exactly one row is saved, holding the password as typed.
        List<MemberEntity> saved = new MemberDao(RuntimeEnvironment.getApplication()).queryAllMvo();
        assertEquals(1, saved.size());
        assertEquals("13800000000", saved.get(0).getAccount());
        assertEquals("123456", saved.get(0).getPassword());
    }

    @Test
    public void refusedAndMalformedLogins() {
        LoginActivity login = start(LoginActivity.class, null);
        // The first two attempts are refused by the server for an unregistered number and a wrong
        // password; the last three are format errors: a ten-digit number, a five-character
        // password and a sixteen-character one.
        submit(login, "13800000009", "123456");
        waitToast("该手机号码还未注册");
        submit(login, "13800000000", "654321");
        waitToast("密码不正确");
        submit(login, "1380000000", "123456");
        waitToast("手机号码格式不正确");
        submit(login, "13800000000", "12345");
        waitToast("密码的格式不正确");
        submit(login, "13800000000", "1234567890123456");
        waitToast("密码的格式不正确");
        // After every refusal the screen stays open, no member is set and no login is saved.
        assertFalse(login.isFinishing());
        assertNull(Contains.member);
        assertTrue(new MemberDao(RuntimeEnvironment.getApplication()).queryAllMvo().isEmpty());
    }
}
