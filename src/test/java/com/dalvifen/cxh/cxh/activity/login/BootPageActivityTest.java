/*
 * Tests the boot page's countdown and its auto-login from a login saved through MemberDao: each
 * test starts BootPageActivity, advances the clock until the page starts its next screen, then
 * checks Contains.member and the saved rows.
 */
package com.dalvifen.cxh.cxh.activity.login;

import android.content.Intent;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.activity.menu.MenuActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.db.MemberDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BootPageActivityTest extends AppTestBase {

    private Intent runCountdown(final BootPageActivity boot) {
        // The result is kept in a one-element array because the anonymous Callable can only change
        // the contents of a final local.
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the clock on by 1000 ms, so the countdown advances a second per
                // check until a screen starts.
                idleFor(1000);
                next[0] = nextStarted(boot);
                return next[0] != null;
            }
        });
        return next[0];
    }

    @Test
    public void withoutSavedLoginOpensMenuAfterCountdown() {
        BootPageActivity boot = start(BootPageActivity.class, null);
        assertEquals(MenuActivity.class.getName(), runCountdown(boot).getComponent().getClassName());
        assertNull(Contains.member);
    }

    @Test
    public void savedLoginSignsInFirst() {
        MemberDao md = new MemberDao(RuntimeEnvironment.getApplication());
        // Seeds a saved login with the password the server accepts, so after the countdown that
        // account is the signed-in member.
        md.insertContact("1", "13800000000", "123456");
        BootPageActivity boot = start(BootPageActivity.class, null);
        runCountdown(boot);
        assertEquals("13800000000", Contains.member.getAccount());
    }

    @Test
    public void refusedSavedLoginIsCleared() {
        MemberDao md = new MemberDao(RuntimeEnvironment.getApplication());
        // With a wrong saved password the server refuses, and the page must leave no member and
        // delete the saved row.
        md.insertContact("1", "13800000000", "wrong");
        BootPageActivity boot = start(BootPageActivity.class, null);
        runCountdown(boot);
        assertNull(Contains.member);
        assertTrue(md.queryAllMvo().isEmpty());
    }

    @Test
    public void screenGoneBeforeAutoLoginAnswer() {
        // 如屏幕旋转：界面销毁后应答才到，不应崩溃
        new MemberDao(RuntimeEnvironment.getApplication()).insertContact("1", "13800000000", "123456");
        // The activity is set up and destroyed inside beforeReply, and the test passes only if the
        // late answer throws nothing.
        beforeReply(new Runnable() {
            @Override
            public void run() {
                destroy(Robolectric.buildActivity(BootPageActivity.class).setup());
            }
        });
    }
}
