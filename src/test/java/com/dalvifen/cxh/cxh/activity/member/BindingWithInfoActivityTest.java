/*
 * Tests the screen where a member binds WeChat and Alipay withdrawal accounts after passing an SMS
 * check in a popup. The check has four steps: request a code, wait for the countdown label, enter
 * the code taken from sentCode, and confirm. After one successful check, tapping either option
 * shows a confirmation popup instead. WeChat binding goes through WXEntryActivity, while Alipay
 * completes on the same screen. Results are read from the server's wxBindings and aliBindings
 * tables.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.entity.MemberEntity;
import com.dalvifen.cxh.cxh.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class BindingWithInfoActivityTest extends MemberTestBase {

    /**
     * The screen is built with an empty intent, then idles 200 ms so the screen's startup reply
     * can be handled before the test taps anything.
     */
    private ActivityController<BindingWithInfoActivity> open() {
        ActivityController<BindingWithInfoActivity> c = Robolectric.buildActivity(BindingWithInfoActivity.class,
                new Intent()).setup();
        idleFor(200);
        return c;
    }

    /** 点“获取验证码”，等短信发出 */
    private View requestCode() {
        // Works on the most recent popup, which must be the SMS popup opened by the caller's tap.
        View pop = popup();
        pop.findViewById(R.id.getCodeView).performClick();
        // The "60s后获取" label appears only after the code request is accepted.
        waitViewText(pop, R.id.getCodeView, "60s后获取");
        return pop;
    }

    private void enter(View pop, String code) {
        ((EditText) pop.findViewById(R.id.codeView)).setText(code);
        pop.findViewById(R.id.yesWrap).performClick();
    }

    @Test
    public void bindWechatAndAlipayAfterSmsCheck() {
        final MemberEntity m = signIn("13911112222");
        ActivityController<BindingWithInfoActivity> c = open();
        final BindingWithInfoActivity a = c.get();

        a.findViewById(R.id.wxWrap).performClick();
        View pop = requestCode();
        enter(pop, sentCode(m.getAccount()));
        assertEquals("短信验证成功", getTextOfLatestToast());

        // 微信：替身微信授权后打开 WXEntryActivity，它拿 code 去绑定
        a.findViewById(R.id.wxWrap).performClick();
        assertEquals("你确定前往绑定微信提现方式？", text(popup(), R.id.lipTextWrap));
        popup().findViewById(R.id.yesWrap).performClick();
        Intent wx = nextStarted(a);
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // WXEntryActivity is built from the intent the screen started, and it finishes itself
        // after binding with the code it received.
        final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return entry.isFinishing();
            }
        });
        // Pausing and resuming makes the screen reload its bindings, which then show the WeChat
        // nickname.
        c.pause().resume();
        waitViewText(a.getWindow().getDecorView(), R.id.bindingWxNickNameView, "微信用户");

        // 支付宝：已验证过，直接确认
        a.findViewById(R.id.zfbWrap).performClick();
        assertEquals("你确定前往绑定支付宝提现方式？", text(popup(), R.id.lipTextWrap));
        popup().findViewById(R.id.yesWrap).performClick();
        waitViewText(a.getWindow().getDecorView(), R.id.bindingAliNickNameView, "支付宝用户");
        String id = "" + m.getMemberId();
        assertNotNull(server.state.find("wxBindings", "memberId", id));
        assertNotNull(server.state.find("aliBindings", "memberId", id));
    }

    @Test
    public void smsCodeChecksAndCountdown() {
        MemberEntity m = signIn("13911112222");
        BindingWithInfoActivity a = open().get();
        a.findViewById(R.id.zfbWrap).performClick();
        View pop = popup();
        enter(pop, "123456");
        // Entering a code before requesting one is refused at once.
        assertEquals("请先获取验证码", getTextOfLatestToast());

        requestCode();
        TextView get = (TextView) pop.findViewById(R.id.getCodeView);
        assertFalse(get.isEnabled());
        // A five-digit entry fails the format check, not the match check.
        enter(pop, "12345");
        assertEquals("没有输入验证码或者验证码格式不正确", getTextOfLatestToast());
        String code = sentCode(m.getAccount());
        // The wrong code always differs from the real one: 100000 if the real code is 999999,
        // otherwise 999999.
        enter(pop, code.equals("999999") ? "100000" : "999999");
        assertEquals("验证码错误", getTextOfLatestToast());
        // After 61 s of simulated time the countdown is over, and the button is enabled again with
        // its initial label.
        idleFor(61000);
        assertEquals("获取验证码", get.getText().toString());
        assertTrue(get.isEnabled());
        // None of the failed checks created an Alipay binding.
        assertTrue(server.state.where("aliBindings", "memberId", "" + m.getMemberId()).isEmpty());

        // 账号不是 11 位：不发短信
        signIn("1391111");
        a = open().get();
        a.findViewById(R.id.wxWrap).performClick();
        popup().findViewById(R.id.getCodeView).performClick();
        assertEquals("手机号码格式不正确，请联系客户更换账户", getTextOfLatestToast());
    }

    @Test
    public void screenGoneBeforeStatusAnswer() {
        signIn("13911112222");
        // 如屏幕旋转：界面销毁后应答才到，不应崩溃
        beforeReply(new Runnable() {
            @Override
            public void run() {
                // The screen is destroyed while its startup reply is still pending; the test
                // passes if nothing throws.
                destroy(Robolectric.buildActivity(BindingWithInfoActivity.class).setup());
            }
        });
    }
}
