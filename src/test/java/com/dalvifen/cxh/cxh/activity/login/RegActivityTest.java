/*
 * Drives the registration screen end to end: it types a phone number, requests an SMS code, reads
 * the code the server recorded for that number through sentCode, then submits the form and checks
 * the toasts, the server's members table and the global Contains.member. getCode must run before
 * fill, because fill needs the code getCode returns. The last test destroys the screen before the
 * code request is answered, using beforeReply, and passes as long as nothing throws.
 */
package com.dalvifen.cxh.cxh.activity.login;

import android.app.Activity;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.contains.Contains;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegActivityTest extends AppTestBase {

    /** 点“获取验证码”，等倒计时开始，返回手机收到的验证码 */
    private String getCode(Activity a, String account) {
        // The account has to be typed before the click, because the code request uses the number
        // in the field.
        type(a, R.id.accountWrap, account);
        final TextView button = (TextView) a.findViewById(R.id.getCodeWrap);
        button.performClick();
        // The countdown suffix appears only once the request is accepted, so sentCode is read
        // after this wait, when the server already holds the code.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.getText().toString().endsWith("s后重新获取");
            }
        });
        assertFalse(button.isEnabled());
        return sentCode(account);
    }

    private void fill(Activity a, String pass, String rePass, String code) {
        type(a, R.id.passWrap, pass);
        type(a, R.id.rePassWrap, rePass);
        type(a, R.id.codeWrap, code);
        // Submit carries all three fields, so each test case below changes just one of them to
        // reach one specific rejection toast.
        a.findViewById(R.id.loginSubmit).performClick();
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        final RegActivity reg = start(RegActivity.class, null);
        String code = getCode(reg, "13900000011");
        fill(reg, "abc123", "abc123", code);
        waitToast("恭喜您，注册成功");
        // Registering closes the screen but does not sign in, so Contains.member stays null until
        // the separate login below.
        assertTrue(reg.isFinishing());
        assertNull(Contains.member);
        assertNotNull(server.state.find("members", "account", "13900000011"));

        final LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.accountWrap, "13900000011");
        type(login, R.id.passWrap, "abc123");
        login.findViewById(R.id.loginSubmit).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals("13900000011", Contains.member.getAccount());
        // A member who has just registered is marked as logging in for the first time.
        assertTrue(Contains.member.isFirstLogin());
    }

    @Test
    public void codeAndFormRules() {
        RegActivity reg = start(RegActivity.class, null);
        TextView button = (TextView) reg.findViewById(R.id.getCodeWrap);
        reg.findViewById(R.id.loginSubmit).performClick();
        // This toast is read right after the click with no wait, so the missing-code check runs
        // before any request is sent.
        assertEquals("请先获取验证码", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Ten digits, one short of a valid number, so the request is refused and the button stays
        // enabled.
        type(reg, R.id.accountWrap, "1390000001");
        button.performClick();
        waitToast("手机号码格式不正确");
        assertTrue(button.isEnabled());
        // The expected toast shows that this number already exists among the server's members.
        type(reg, R.id.accountWrap, "13800000000");
        button.performClick();
        waitToast("该手机号码已经被注册");
        assertTrue(button.isEnabled());

        String code = getCode(reg, "13900000012");
        // A five-character password is rejected, while "abc123" (six characters) passes in the
        // other cases.
        fill(reg, "abc12", "abc12", code);
        waitToast("密码的格式不正确");
        fill(reg, "abc123", "abc124", code);
        waitToast("密码与重复密码不一致");
        // The wrong code always differs from the real one: if the real code is 999999 the test
        // sends 111111, otherwise it sends 999999.
        fill(reg, "abc123", "abc123", code.equals("999999") ? "111111" : "999999");
        waitToast("验证码不正确");
        assertFalse(reg.isFinishing());
        // After every failed submission the number is still not registered on the server.
        assertNull(server.state.find("members", "account", "13900000012"));
        // 倒计时走完，按钮恢复
        idleFor(61000);
        // After idling 61 s of simulated time the countdown has ended, so the button is enabled
        // again and shows its initial label.
        assertTrue(button.isEnabled());
        assertEquals("点击获取验证码", button.getText().toString());
    }

    @Test
    public void screenGoneBeforeCodeAnswer() {
        // 如屏幕旋转：界面销毁后验证码应答才到，不应崩溃
        beforeReply(new Runnable() {
            @Override
            public void run() {
                // A controller is built here instead of calling start, so that destroy can tear
                // the screen down while the code reply is still pending.
                ActivityController<RegActivity> c = Robolectric.buildActivity(RegActivity.class).setup();
                type(c.get(), R.id.accountWrap, "13900000013");
                c.get().findViewById(R.id.getCodeWrap).performClick();
                destroy(c);
            }
        });
    }
}
