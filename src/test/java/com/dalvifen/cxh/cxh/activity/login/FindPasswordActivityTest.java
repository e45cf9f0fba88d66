/*
 * Tests the forgotten-password flow: FindPasswordActivity checks the phone number and SMS code,
 * then hands the account to SetNewPassActivity, which sends the new password to the server.
 * getCode drives the code request and returns the code the fake server recorded for that number.
 * The first test then signs in through LoginActivityTest.submit to prove the stored password
 * changed, while the second walks through each refusal in turn.
 */
package com.dalvifen.cxh.cxh.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.contains.Contains;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FindPasswordActivityTest extends AppTestBase {

    /** 点“获取验证码”，等倒计时开始，返回手机收到的验证码 */
    private String getCode(Activity a, String account) {
        type(a, R.id.accountWrap, account);
        final TextView button = (TextView) a.findViewById(R.id.getCodeWrap);
        button.performClick();
        // The button label switching to its countdown text marks the request as accepted, and only
        // then is the code read with sentCode.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.getText().toString().endsWith("s后重新获取");
            }
        });
        return sentCode(account);
    }

    private void setPass(Activity a, String pass, String rePass) {
        type(a, R.id.passWrap, pass);
        type(a, R.id.rePassWrap, rePass);
        a.findViewById(R.id.submitWrap).performClick();
    }

    private void finished(final Activity a) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    @Test
    public void codeThenNewPasswordReplacesTheOldOne() {
        FindPasswordActivity find = start(FindPasswordActivity.class, null);
        type(find, R.id.codeWrap, getCode(find, "13800000000"));
        // Once a code has been sent the account field has no key listener, so the number can no
        // longer be edited.
        assertNull(((EditText) find.findViewById(R.id.accountWrap)).getKeyListener());
        find.findViewById(R.id.submitWrap).performClick();
        // A matching code opens SetNewPassActivity with the account as an extra and finishes this
        // screen.
        Intent next = nextStarted(find);
        assertEquals(SetNewPassActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000000", next.getStringExtra("account"));
        assertTrue(find.isFinishing());

        SetNewPassActivity set = start(SetNewPassActivity.class, next);
        setPass(set, "new888", "new888");
        waitToast("新密码设置成功，不要轻易告诉别人哦");
        assertTrue(set.isFinishing());

        LoginActivity login = start(LoginActivity.class, null);
        // The old password 123456 is now refused, and new888 signs in as member 1.
        LoginActivityTest.submit(login, "13800000000", "123456");
        waitToast("密码不正确");
        LoginActivityTest.submit(login, "13800000000", "new888");
        finished(login);
        assertEquals(1, Contains.member.getMemberId());
    }

    @Test
    public void codeAndNewPasswordRules() {
        FindPasswordActivity find = start(FindPasswordActivity.class, null);
        // Submitting before any code request is refused with its own toast.
        find.findViewById(R.id.submitWrap).performClick();
        assertEquals("你还没有获取验证码呢", ShadowToast.getTextOfLatestToast());
        // 138000000 has only nine digits and is rejected at once; 13800000009 is well formed but
        // unregistered, so its refusal arrives as a later toast.
        type(find, R.id.accountWrap, "138000000");
        find.findViewById(R.id.getCodeWrap).performClick();
        assertEquals("手机号码为空或者格式不正确啦", ShadowToast.getTextOfLatestToast());
        type(find, R.id.accountWrap, "13800000009");
        find.findViewById(R.id.getCodeWrap).performClick();
        waitToast("该账号还没有注册会员呀");
        String code = getCode(find, "13800000000");
        // Picks a code certain to differ from the real one: 111111 if the code sent was 999999,
        // otherwise 999999.
        type(find, R.id.codeWrap, code.equals("999999") ? "111111" : "999999");
        find.findViewById(R.id.submitWrap).performClick();
        assertEquals("验证码为空或者不匹配", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(find));

        Intent intent = new Intent().putExtra("account", "13800000000");
        SetNewPassActivity set = start(SetNewPassActivity.class, intent);
        // new88 has five characters and is refused; new888 passes the format check, but its repeat
        // new889 does not match.
        setPass(set, "new88", "new88");
        assertEquals("密码的格式不正确", ShadowToast.getTextOfLatestToast());
        setPass(set, "new888", "new889");
        assertEquals("密码与重复密码不一致", ShadowToast.getTextOfLatestToast());
        // The # is refused by the server, so the toast is awaited, the screen stays open and the
        // stored password is still 123456.
        setPass(set, "new#888", "new#888");
        waitToast("密码不能有特殊字符，请重新设置新密码");
        assertFalse(set.isFinishing());
        assertEquals("123456", server.state.find("members", "account", "13800000000").get("password").getAsString());
        // 返回键关闭本页
        set.findViewById(R.id.returnWrap).performClick();
        assertTrue(set.isFinishing());
    }

    @Test
    public void screenGoneBeforeCodeAnswer() {
        // 如屏幕旋转：界面销毁后验证码应答才到，不应崩溃
        beforeReply(new Runnable() {
            @Override
            public void run() {
                // The code request is sent and the screen destroyed inside beforeReply, so the
                // answer arrives after destruction and must not throw.
                ActivityController<FindPasswordActivity> c = Robolectric.buildActivity(FindPasswordActivity.class).setup();
                type(c.get(), R.id.accountWrap, "13800000000");
                c.get().findViewById(R.id.getCodeWrap).performClick();
                destroy(c);
            }
        });
    }
}
