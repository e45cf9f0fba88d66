/*
 * Drives MenuActivity, the tabbed main screen. It covers tab switching, the cart badge and
 * double-back exit, the server-given service number, the update dialog and package check, the
 * first-login red packet, switching accounts, teardown while replies are pending, index scrolling,
 * locale-independent totals, clipboard share codes and the app-wide activity list. Server
 * settings, failing endpoints and Contains fields are set before an activity starts, so its first
 * requests and views see them. visible, tab and screen let assertions target only the tab page
 * currently shown.
 */
package com.dalvifen.cxh.cxh.activity.menu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.cart.CartTest;
import com.dalvifen.cxh.cxh.activity.goods.SearchActivity;
import com.dalvifen.cxh.cxh.activity.login.LoginActivity;
import com.dalvifen.cxh.cxh.base.AppConfig;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.db.MemberDao;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshScrollView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.LoginApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MenuActivityTest extends AppTestBase {

    /** 当前可见的（所在页面没有隐藏的）某个 id 的视图 */
    private static View visible(View v, int id) {
        // A hidden view hides its whole subtree, so returning null here prunes the pages of tabs
        // not on screen. Without it, a same-id view on a hidden page could be returned.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = visible(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void tab(MenuActivity menu, int id) {
        menu.findViewById(id).performClick();
        // The tab switch gets 100 ms of idle time before the screen is inspected.
        idleFor(100);
    }

    private String screen(MenuActivity menu) {
        return texts(menu.getWindow().getDecorView());
    }

    @Test
    public void tabsShowTheirPagesAndCartSendsSignedOutUserToLogin() {
        MenuActivity menu = start(MenuActivity.class, null);
        waitText(menu, "热门商品");
        tab(menu, R.id.urbanExpressWrap);
        assertTrue(screen(menu).contains("我要寄件"));
        // Each tab replaces the previous page instead of stacking over it.
        assertFalse(screen(menu).contains("热门商品"));
        tab(menu, R.id.memberWrap);
        assertTrue(screen(menu).contains("我的余额"));
        assertTrue(screen(menu).contains("登录/注册"));
        tab(menu, R.id.allSiteWrap);
        assertTrue(screen(menu).contains("搜索商家"));
        tab(menu, R.id.cartWrap);
        // While signed out, the cart tab starts login and the visible page stays the previous one.
        assertEquals(LoginActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
        assertTrue(screen(menu).contains("搜索商家"));
        tab(menu, R.id.indexWrap);
        assertTrue(screen(menu).contains("热门商品"));
        assertFalse(screen(menu).contains("搜索商家"));
    }

    @Test
    public void cartBadgeAndCartTabForMemberAndBackTwiceLeaves() {
        signIn("13900000001");
        // The count is set before start, so the badge is drawn with it when the menu is created.
        Contains.cartNum = 3;
        MenuActivity menu = start(MenuActivity.class, null);
        assertEquals(View.VISIBLE, menu.cartGoodsNumWrap.getVisibility());
        assertEquals("3", menu.cartGoodsNumWrap.getText().toString());
        tab(menu, R.id.cartWrap);
        // Once signed in, the cart tab opens in place and starts no other screen.
        assertNull(nextStarted(menu));
        // 购物车页（其中的列表可能还在加载）显示出来了
        for (View p = (View) menu.findViewById(R.id.cartGoodsList).getParent(); p != null; p = (View) p.getParent()) {
            assertEquals(View.VISIBLE, p.getVisibility());
            if (!(p.getParent() instanceof View)) break;
        }
        assertFalse(screen(menu).contains("热门商品"));

        menu.onBackPressed();
        // The first back press only warns and keeps the activity alive.
        assertEquals("再次点击退出城乡惠", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        // 第二次返回：关闭所有界面并结束进程（测试中拦下 System.exit）
        SecurityManager old = System.getSecurityManager();
        // This manager allows every permission check so the test keeps running. It turns
        // System.exit into a SecurityException carrying the status, so the test JVM does not exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            menu.onBackPressed();
            // Reaching this line means the second back press never called System.exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restoring in finally keeps the replaced manager from affecting later tests.
            System.setSecurityManager(old);
        }
        // The menu must already be finishing when exit is attempted.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void customerServicePhoneFromServerShowsInMemberAndExpressTabsAndDials() {
        server.state.settings.addProperty("cxhTel", "400-800-1234");
        // Clearing the cached number means the wait below can only succeed through the server's
        // value.
        Contains.phoneNumber = null;
        final MenuActivity menu = start(MenuActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "400-800-1234".equals(Contains.phoneNumber);
            }
        });
        // Both tab pages hold views with these ids; visible picks the copy on the page just shown.
        int[] tabs = {R.id.memberWrap, R.id.urbanExpressWrap};
        for (int t : tabs) {
            tab(menu, t);
            View root = menu.getWindow().getDecorView();
            assertEquals("400-800-1234", ((TextView) visible(root, R.id.customerPhoneNumber)).getText().toString());
            visible(root, R.id.contactCustomerServiceWrap).performClick();
            // The button opens the dialer with a tel: URI of the server's number rather than
            // calling directly.
            Intent dial = nextStarted(menu);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:400-800-1234", dial.getDataString());
        }
    }

    @Test
    public void newerVersionShowsUpdateAndRefusesApkNotSignedLikeTheApp() {
        server.state.settings.addProperty("newestVersionCode", 2);
        // With versionForce equal to the newest version, the dialog's later-update button is
        // disabled.
        server.state.settings.addProperty("versionForce", 2);
        // These bytes are not a package signed like the app, so the check after download must
        // reject them.
        byte[] apk = "cxh member 2, unsigned".getBytes();
        server.state.files.put("cxh_member_V2.apk", apk);
        MenuActivity menu = start(MenuActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog update = ShadowDialog.getLatestDialog();
        View popu = update.getWindow().getDecorView();
        assertTrue(texts(popu).contains(server.state.setting("versionDetails")));
        assertFalse(popu.findViewById(R.id.noWrap).isEnabled());
        // Confirming closes the dialog and requests storage permission with code 4.
        popu.findViewById(R.id.yesWrap).performClick();
        assertFalse(update.isShowing());
        assertEquals(4, shadowOf(menu).getLastRequestedPermission().requestCode);
        // Whatever start the confirm caused is consumed here, so the later null check sees only
        // screens started after the download.
        nextStarted(menu);

        // 用户允许读写存储卡
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result callback is called directly, as the system would after the user allows.
        menu.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitToast("安装包校验失败，请稍后再试");
        // The progress bar's maximum equals the byte count of the served package.
        assertEquals(apk.length, bar.getMax());
        assertFalse(bar.isShowing());
        // A rejected package leaves no file in external storage and starts no install screen.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "cxh_member_V2.apk").exists());
        assertNull(nextStarted(menu));
    }

    @Test
    public void versionRules() {
        // 最新版本号不高于 App 的：没有更新框
        Contains.phoneNumber = null;
        MenuActivity menu = start(MenuActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A phone number arriving shows the settings reply was handled. The extra half
                // second then gives a wrongly shown update dialog time to appear.
                return Contains.phoneNumber != null;
            }
        });
        final long until = System.currentTimeMillis() + 500;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
        assertNull(ShadowDialog.getLatestDialog());

        // 非强制更新可以“稍后更新”；拒绝存储权限时提示并再次申请
        server.state.settings.addProperty("newestVersionCode", 5);
        menu = start(MenuActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        View popu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(popu.findViewById(R.id.noWrap).isEnabled());
        popu.findViewById(R.id.noWrap).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // While the rationale may still be shown, a denial shows a toast and asks again.
        shadowOf(menu.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        menu.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("获取读写存储卡权限失败，请重新获取", ShadowToast.getTextOfLatestToast());
        assertEquals(4, shadowOf(menu).getLastRequestedPermission().requestCode);
        // 拒绝时选了“不再询问”：只提示，不再申请
        shadowOf(menu.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // The last request is kept so assertSame can prove the denial made no new request.
        Object asked = shadowOf(menu).getLastRequestedPermission();
        menu.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(menu).getLastRequestedPermission());
    }

    @Test
    public void newMemberRedPacketAfterFirstLoginIsCreditedOnce() {
        LoginApi.addMember(server.state, "13900000002", "123456");
        ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = c.get();
        tab(menu, R.id.cartWrap);
        Intent toLogin = nextStarted(menu);
        // The menu is paused while the login screen is in front, mirroring the real flow.
        c.pause();
        final LoginActivity login = start(LoginActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.accountWrap)).setText("13900000002");
        ((EditText) login.findViewById(R.id.passWrap)).setText("123456");
        login.findViewById(R.id.loginSubmit).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Resuming after the first login shows the red-packet popup.
        c.resume();
        PopupWindow first = waitPopup(null);
        // 同一会员在另一台设备上也是首次登录，那里也弹出了红包
        Contains.member.setFirstLogin(true);
        // A second menu stands in for the other device; waitPopup(first) insists on a different
        // window.
        Robolectric.buildActivity(MenuActivity.class).setup();
        PopupWindow second = waitPopup(first);

        TextView won = rob(first);
        JsonObject m = server.state.find("members", "account", "13900000002");
        // The text must quote the balance the server credited, which lies between 1.0 and 5.0
        // inclusive.
        assertEquals("恭喜你，获得" + m.get("memberBalance").getAsDouble() + "元红包", won.getText().toString());
        assertTrue(m.get("memberBalance").getAsDouble() >= 1.0 && m.get("memberBalance").getAsDouble() <= 5.0);
        // After a successful grab, the grab button is hidden.
        assertEquals(View.GONE, first.getContentView().findViewById(R.id.robView).getVisibility());

        double balance = m.get("memberBalance").getAsDouble();
        assertEquals("红包已经领取过，不能重复领取", rob(second).getText().toString());
        // The second grab is refused, the balance stays as it was and the first-login flag is
        // cleared.
        assertEquals(balance, m.get("memberBalance").getAsDouble(), 0);
        assertFalse(Contains.member.isFirstLogin());
    }

    private PopupWindow waitPopup(final PopupWindow not) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // Excluding the given window makes the wait return only a newly shown popup, not
                // the one already open.
                return w != null && w != not && w.isShowing();
            }
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** 点“抢”，等服务器答复后返回提示文字 */
    private TextView rob(PopupWindow w) {
        w.getContentView().findViewById(R.id.robView).performClick();
        final TextView money = (TextView) w.getContentView().findViewById(R.id.redPackteMoneyView);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The money text stays empty until the server's answer is written into it.
                return money.getText().length() > 0;
            }
        });
        return money;
    }

    @Test
    public void switchAccountClearsSavedLoginAndOpensLogin() {
        MemberDao md = new MemberDao(RuntimeEnvironment.getApplication());
        // The saved login is inserted first so switching accounts can be shown to clear it.
        md.insertContact("" + signIn("13900000003").getMemberId(), "13900000003", "123456");
        MenuActivity menu = start(MenuActivity.class, null);
        tab(menu, R.id.memberWrap);
        View exchange = visible(menu.getWindow().getDecorView(), R.id.exchangeAccount);
        assertTrue(screen(menu).contains("13900000003"));
        exchange.performClick();
        assertNull(Contains.member);
        // Switching clears both the in-memory member and every stored login.
        assertTrue(md.queryAllMvo().isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
    }

    @Test
    public void tabsDestroyedBeforeTheirAnswers() {
        // 首页广告的应答、购物车里加一件的应答到来时，界面已销毁
        beforeReply(new Runnable() {
            @Override
            public void run() {
                destroy(Robolectric.buildActivity(MenuActivity.class).setup());
            }
        });
        signIn("13900000004");
        CartTest.line(server.state, 1, 1, 1);
        Contains.cartNum = 1;
        final ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class).setup();
        tab(c.get(), R.id.cartWrap);
        // The total must be shown before the plus button is used, so the cart lines exist.
        waitText(c.get(), "合计：￥12.80");
        beforeReply(new Runnable() {
            @Override
            public void run() {
                // The first plus button is clicked, and the screen is destroyed before the server
                // answers that change.
                CartTest.all(c.get().getWindow().getDecorView(), R.id.plusWrap).get(0).performClick();
                destroy(c);
            }
        });
    }

    /**
     * The short screen set below makes the index taller than the window, so it can scroll to its
     * end.
     */
    @Test
    @Config(qualifiers = "w360dp-h400dp")
    public void indexScrolledToTheEndWithoutHotGoods() {
        // With the hot-goods request failing, scrolling to the end reports that no more hot goods
        // exist.
        server.failing.add("sp/indexHotGoods");
        MenuActivity menu = start(MenuActivity.class, null);
        waitToast(menu.getString(R.string.noNet));
        ScrollView sv = ((PullToRefreshScrollView) menu.findViewById(R.id.scrollFaView)).getRefreshableView();
        // The child's height minus the viewport height is the bottom scroll offset.
        sv.scrollTo(0, sv.getChildAt(0).getHeight() - sv.getHeight());
        idleFor(100);
        assertEquals("没有更多热门商品啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cartTotalsUnderACommaLocale() {
        Locale old = Locale.getDefault();
        // The German locale uses a comma decimal separator, yet the total must still read with a
        // dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            signIn("13900000005");
            CartTest.line(server.state, 1, 1, 1);
            MenuActivity menu = start(MenuActivity.class, null);
            tab(menu, R.id.cartWrap);
            waitText(menu, "合计：￥12.80");
        } finally {
            Locale.setDefault(old);
        }
    }

    /** 剪贴板里放一段含惠口令的文字，打开界面，在提示上点“是”，返回随后打开的界面 */
    private Intent confirmShareCode(Class<? extends Activity> cls, String code) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, code));
        // The share-code dialog must appear on start, showing exactly the clipboard text.
        Activity a = start(cls, null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(code, ((TextView) offer.findViewById(R.id.lipTextWrap)).getText().toString());
        offer.findViewById(R.id.yesWrap).performClick();
        // Returns null when confirming starts nothing.
        return nextStarted(a);
    }

    @Test
    public void shareCodeWithoutItsMarkersOpensNothing() {
        start(SearchActivity.class, null);
        String[] codes = {"惠口令：优质店铺[容县农家店]1/1(store)", "惠口令--2/1"};
        // Both codes lack the markers the app looks for. Each is offered on both screens, and
        // confirming it must start nothing.
        for (String code : codes) {
            assertNull(confirmShareCode(SearchActivity.class, code));
            assertNull(confirmShareCode(MenuActivity.class, code));
        }
    }

    @Test
    public void destroyedScreensLeaveTheActivityList() throws Exception {
        // The private activity list is read by reflection from the AppConfig singleton.
        Field f = AppConfig.class.getDeclaredField("mListActivity");
        f.setAccessible(true);
        List<?> all = (List<?>) f.get(AppConfig.getInstance());
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        assertTrue(all.contains(menu.get()) && all.contains(search.get()));
        search.get().finish();
        destroy(search);
        destroy(menu);
        // Destroying each screen must remove it from the list, whether or not it was finished
        // first.
        assertFalse(all.contains(menu.get()) || all.contains(search.get()));
    }
}
