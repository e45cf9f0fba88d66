/*
 * Checks the member tab header in MenuActivity: avatar, nickname, balance and the switch-account
 * button. It covers a member loaded from server data, an account with no nickname or avatar, no
 * member at all, and a sign-out whose login is abandoned. openMemberTab starts the menu, clicks
 * the member tab and idles the main looper, so work posted by the tab switch runs before anything
 * is read. avatarResId reports the resource the header drawable was created from, or 0 when no
 * drawable is set. This lets a downloaded avatar be told from the default launcher icon.
 */
package com.dalvifen.cxh.cxh.activity.menu;

import android.widget.ImageView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.MemberEntity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemberTabHeaderTest extends AppTestBase {

    private MenuActivity openMemberTab() {
        MenuActivity menu = start(MenuActivity.class, null);
        menu.findViewById(R.id.memberWrap).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return menu;
    }

    private int avatarResId(MenuActivity menu) {
        ImageView img = (ImageView) menu.findViewById(R.id.headerImgWrap);
        return img.getDrawable() == null ? 0 : shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void headerShowsAvatarNicknameAndBalance() {
        // Contains.member is filled straight from member 1's server record with Gson, so the tab
        // sees a signed-in member without a login flow.
        Contains.member = new Gson().fromJson(server.state.find("members", "memberId", "1"), MemberEntity.class);
        final MenuActivity menu = openMemberTab();
        // The balance comes from the server, so the test waits for it instead of reading it at
        // once.
        waitText(menu, "100.0");
        TextView nick = (TextView) menu.findViewById(R.id.nickNameWrap);
        assertEquals("城乡惠会员", nick.getText().toString());
        // When signed in, the nickname is disabled; the signed-out case below expects it enabled
        // and clickable.
        assertFalse(nick.isEnabled());
        assertTrue(menu.findViewById(R.id.exchangeAccount).isShown());
        // 头像从服务器的 upload/head/1.png 载入
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageView img = (ImageView) menu.findViewById(R.id.headerImgWrap);
                // The avatar counts as loaded only when a drawable exists and it is not the
                // launcher icon used as the default.
                return img.getDrawable() != null && avatarResId(menu) != R.mipmap.ic_launcher;
            }
        });
    }

    @Test
    public void headerWithoutNicknameOrSignIn() {
        // 没有昵称和头像：显示账号和默认头像
        signIn("13911112222");
        MenuActivity menu = openMemberTab();
        waitText(menu, "0.0");
        assertEquals("13911112222", ((TextView) menu.findViewById(R.id.nickNameWrap)).getText().toString());
        // No avatar on the account leaves the launcher icon in place.
        assertEquals(R.mipmap.ic_launcher, avatarResId(menu));

        // 未登录：登录/注册，可点，不显示切换账号，余额 0.00
        Contains.member = null;
        // With Contains.member cleared, a fresh menu renders the signed-out header.
        menu = openMemberTab();
        TextView nick = (TextView) menu.findViewById(R.id.nickNameWrap);
        assertEquals("登录/注册", nick.getText().toString());
        assertTrue(nick.isEnabled());
        assertFalse(menu.findViewById(R.id.exchangeAccount).isShown());
        nick.performClick();
        // Clicking the enabled nickname starts LoginActivity.
        assertEquals(com.dalvifen.cxh.cxh.activity.login.LoginActivity.class.getName(),
                nextStarted(menu).getComponent().getClassName());
    }

    @Test
    public void signedOutMemberTabDropsTheLastBalance() {
        Contains.member = new Gson().fromJson(server.state.find("members", "memberId", "1"), MemberEntity.class);
        // A controller is kept instead of using start so this same activity can later be paused
        // and resumed.
        ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = c.get();
        menu.findViewById(R.id.memberWrap).performClick();
        waitText(menu, "100.0");
        // 切换账号，在登录页没有登录就回来
        menu.findViewById(R.id.exchangeAccount).performClick();
        // The resume must redraw the balance as 0.00, not keep the amount shown before the switch.
        c.pause().resume();
        assertEquals("0.00", ((TextView) menu.findViewById(R.id.myBalnceView)).getText().toString());
    }
}
