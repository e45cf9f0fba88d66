package com.dalvifen.cxh.cxh.activity.member;

import android.content.Intent;
import android.widget.EditText;

import com.dalvifen.cxh.cxh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WithdrawalsActivityTest extends MemberTestBase {

    /**
     * Starts the screen with the shown balance passed as the "blance" extra. It then waits for the
     * minimum-amount line, which appears once the fee settings have loaded.
     */
    private WithdrawalsActivity open(String blance) {
        WithdrawalsActivity a = start(WithdrawalsActivity.class, new Intent().putExtra("blance", blance));
        waitText(a, "最低提现金额为10.0元");
        return a;
    }

    /**
     * Types an amount and taps submit, then waits for either a started screen or any toast.
     * Returns the started intent, or null when the attempt ended in a toast.
     */
    private Intent submit(final WithdrawalsActivity a, String money) {
        ((EditText) a.findViewById(R.id.txjeWrap)).setText(money);
        a.findViewById(R.id.submitWrap).performClick();
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = nextStarted(a);
                return next[0] != null || ShadowToast.getLatestToast() != null;
            }
        });
        return next[0];
    }

    /**
     * Reads member 1's balance from the server state rather than from the screen, so the tests
     * check what was really deducted.
     */
    private double balance() {
        return server.state.find("members", "memberId", "1").get("memberBalance").getAsDouble();
    }

    @Test
    public void withdrawToBoundAlipay() {
        member1();
        WithdrawalsActivity a = open("100.0");
        waitText(a, "支付宝  城乡惠会员");
        assertEquals("0.6%", text(a, R.id.sxfWrap));

        Intent next = submit(a, "30");
        assertEquals(WithdrawSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // 100.0 - 30 = 70.0 on the server.
        assertEquals(70.0, balance(), 0.001);
        assertEquals(1, server.state.where("withdrawals", "withdrawaInitialMoney", "30.0").size());

        WithdrawSuccessActivity done = start(WithdrawSuccessActivity.class, next);
        assertEquals("提现申请成功", text(done, R.id.withSucessView));
        assertEquals("30", text(done, R.id.withMoneyView));
        assertEquals("支付宝账户", text(done, R.id.withTypeView));
        assertEquals("0.6%", text(done, R.id.sxfView));
        assertEquals("3天内", text(done, R.id.daysView));
    }

    @Test
    public void amountIsCheckedAgainstBalanceAndMinimum() {
        member1();
        WithdrawalsActivity a = open("12.55");
        waitText(a, "支付宝  城乡惠会员");
        // One cent above the shown balance of 12.55 is refused before anything is sent.
        assertNull(submit(a, "12.56"));
        assertEquals("提现金额不足", ShadowToast.getTextOfLatestToast());
        // 低于最低金额：不提交，只重提示
        ((EditText) a.findViewById(R.id.txjeWrap)).setText("5");
        a.findViewById(R.id.submitWrap).performClick();
        idleFor(500);
        assertEquals(100.0, balance(), 0.001);
        assertEquals("最低提现金额为10.0元", text(a, R.id.withdrawaStartMoneyWrap));
        // 余额的最后一位也算数：12.55 可以全提
        ShadowToast.reset();
        assertEquals(WithdrawSuccessActivity.class.getName(), submit(a, "12.55").getComponent().getClassName());
        assertEquals(87.45, balance(), 0.001);

        // 显示的余额比服务器的多：服务器拒绝
        a = open("500");
        waitText(a, "支付宝  城乡惠会员");
        assertNull(submit(a, "200"));
        assertEquals("您的余额不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutBoundAccountAsksToBind() {
        signIn("13911112222");
        WithdrawalsActivity a = open("0.00");
        ((EditText) a.findViewById(R.id.txjeWrap)).setText("20");
        a.findViewById(R.id.submitWrap).performClick();
        assertEquals("请先选择或添加提现方式", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.selectWithTypeWrap).performClick();
        popup().findViewById(R.id.wxWithWrap).performClick();
        assertEquals("你还没有绑定微信提现方式，是否立即前往绑定？", text(popup(), R.id.lipTextWrap));
        popup().findViewById(R.id.yesWrap).performClick();
        assertEquals(BindingWithInfoActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void failedSettingsBadAmountAndScreenGoneBeforeAnswer() {
        member1();
        // 手续费信息取不到：提示，等待框关闭
        server.failing.add("adminUser/queryCxhSetInfo");
        WithdrawalsActivity a = start(WithdrawalsActivity.class, new Intent().putExtra("blance", "100.0"));
        waitToast("获取手续费信息失败，请稍后再试");
        // The waiting dialog must be closed on failure too, or it would block the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 只输入小数点：当作没输入金额
        server.failing.clear();
        a = open("100.0");
        waitText(a, "支付宝  城乡惠会员");
        ((EditText) a.findViewById(R.id.txjeWrap)).setText(".");
        a.findViewById(R.id.submitWrap).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());

        // 如屏幕旋转：界面销毁后应答才到，不应崩溃
        beforeReply(new Runnable() {
            @Override
            public void run() {
                destroy(Robolectric.buildActivity(WithdrawalsActivity.class).setup());
            }
        });
    }
}
