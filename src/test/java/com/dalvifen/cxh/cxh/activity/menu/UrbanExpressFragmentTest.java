/*
 * Checks the express tab's hub. Each entry opens its screen, the mail and my-numbers entries send
 * a signed-out user to login first, and the contact entry dials the number the server supplies.
 * clickFor drains any intents already started, clicks, and returns the class of the next one. This
 * way each answer belongs to that click alone.
 */
package com.dalvifen.cxh.cxh.activity.menu;

import android.content.Intent;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.express.ExpressMailActivity;
import com.dalvifen.cxh.cxh.activity.express.MyNumberActivity;
import com.dalvifen.cxh.cxh.activity.express.NearbySiteActivity;
import com.dalvifen.cxh.cxh.activity.login.LoginActivity;
import com.dalvifen.cxh.cxh.activity.order.LogisticsInquiryActivity;
import com.dalvifen.cxh.cxh.contains.Contains;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class UrbanExpressFragmentTest extends AppTestBase {

    private String clickFor(MenuActivity menu, int id) {
        nextStartedClear(menu);
        menu.findViewById(id).performClick();
        return nextStarted(menu).getComponent().getClassName();
    }

    private void nextStartedClear(MenuActivity menu) {
        // nextStarted is polled until it returns null, leaving no earlier start behind.
        while (nextStarted(menu) != null) {
        }
    }

    @Test
    public void hubOpensEachExpressScreen() {
        // Clearing the number means the wait succeeds only once the server's value is applied.
        Contains.phoneNumber = null;
        final MenuActivity menu = start(MenuActivity.class, null);
        // 客服电话由服务器给出
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "400-000-0000".equals(Contains.phoneNumber);
            }
        });
        menu.findViewById(R.id.urbanExpressWrap).performClick();
        waitText(menu, "400-000-0000");

        // 未登录：快递邮寄和我的单号都先登录
        assertEquals(LoginActivity.class.getName(), clickFor(menu, R.id.expressMailWrap));
        assertEquals(LoginActivity.class.getName(), clickFor(menu, R.id.orderNnumberWrap));
        // The logistics inquiry and nearby-site entries need no sign-in.
        assertEquals(LogisticsInquiryActivity.class.getName(), clickFor(menu, R.id.clogisticsInquiryWrap));
        assertEquals(NearbySiteActivity.class.getName(), clickFor(menu, R.id.receivingSiteWrap));

        nextStartedClear(menu);
        menu.findViewById(R.id.contactCustomerServiceWrap).performClick();
        Intent dial = nextStarted(menu);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        // Signing in after the tab is built shows the sign-in check happens at click time, not
        // when the tab is drawn.
        signIn("13900000013");
        assertEquals(ExpressMailActivity.class.getName(), clickFor(menu, R.id.expressMailWrap));
        assertEquals(MyNumberActivity.class.getName(), clickFor(menu, R.id.orderNnumberWrap));
    }
}
