/*
 * Tests shipping addresses against the server's addresses table across AddressManagementActivity,
 * AddAddressActivity and SureOrderActivity. It covers adding from the member tab, editing, making
 * an address default, deleting, picking one for an order, and form validation. address seeds a row
 * for Contains.member, so tests call it after signIn, and mine reads that member's rows back for
 * assertions. A successful submit or pick is detected by waitFinished seeing the activity finish.
 * The tall screen qualifier lets the list lay out all its rows, so row lookups and getChildAt find
 * them.
 */
package com.dalvifen.cxh.cxh.activity.order;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.cart.CartTest;
import com.dalvifen.cxh.cxh.activity.menu.MenuActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 收货地址：列表、新增、编辑、设为默认、删除、下单时选择 */
@Config(qualifiers = "w360dp-h1600dp")
public class AddressTest extends AppTestBase {

    /** 替身服务器中给当前会员加一条地址 */
    public static JsonObject address(standin.State st, String name, String province, String city, String county, int defaultFlag) {
        // defaultFlag is stored as given; the tests use 1 for the default address and 2 otherwise.
        JsonObject a = new JsonObject();
        a.addProperty("shipaddressId", st.nextId());
        a.addProperty("memberId", Contains.member.getMemberId());
        a.addProperty("shippName", name);
        a.addProperty("phoneNumber", "13912345678");
        a.addProperty("province", province);
        a.addProperty("city", city);
        a.addProperty("county", county);
        a.addProperty("detailAddress", "人民路1号");
        a.addProperty("defaultFlag", defaultFlag);
        st.table("addresses").add(a);
        return a;
    }

    private List<JsonObject> mine() {
        // The member id is matched as a string.
        return server.state.where("addresses", "memberId", "" + Contains.member.getMemberId());
    }

    private ActivityController<AddressManagementActivity> manage(Intent intent, String waitFor) {
        // The controller is returned so callers can pause and resume the list to make it reload.
        ActivityController<AddressManagementActivity> c = Robolectric.buildActivity(AddressManagementActivity.class, intent).setup();
        if (waitFor != null) waitText(c.get(), waitFor);
        return c;
    }

    private void waitFinished(final android.app.Activity a) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    @Test
    public void addAndEditAddressFromMemberTab() {
        signIn("13900000011");
        MenuActivity menu = start(MenuActivity.class, null);
        menu.findViewById(R.id.memberWrap).performClick();
        // Idling applies the tab switch before the address entry is clicked.
        shadowIdle();
        menu.findViewById(R.id.receivingAddressWrap).performClick();
        Intent toList = nextStarted(menu);
        ActivityController<AddressManagementActivity> list = manage(toList, null);
        list.get().findViewById(R.id.addWrap).performClick();

        AddAddressActivity add = start(AddAddressActivity.class, nextStarted(list.get()));
        type(add, R.id.shippNameWrap, "张三");
        type(add, R.id.phoneNumberWrap, "13912345678");
        type(add, R.id.provinceWrap, "广西壮族自治区");
        type(add, R.id.cityWrap, "玉林市");
        type(add, R.id.countyWrap, "容县");
        type(add, R.id.detailAddressWrap, "城东路8号");
        add.findViewById(R.id.submitWrap).performClick();
        waitFinished(add);
        assertEquals(1, mine().size());
        // The first address saved becomes the default on its own.
        assertEquals(1, mine().get(0).get("defaultFlag").getAsInt());

        // Pausing and resuming the list reloads it, showing province, city, county and detail
        // joined without spaces.
        list.pause().resume();
        waitText(list.get(), "广西壮族自治区玉林市容县城东路8号");
        list.get().findViewById(R.id.editWrap).performClick();
        AddAddressActivity edit = start(AddAddressActivity.class, nextStarted(list.get()));
        assertEquals("编辑收货地址", ((TextView) edit.findViewById(R.id.titleView)).getText().toString());
        assertEquals("张三", ((EditText) edit.findViewById(R.id.shippNameWrap)).getText().toString());
        type(edit, R.id.detailAddressWrap, "城西路9号");
        edit.findViewById(R.id.submitWrap).performClick();
        waitFinished(edit);
        // Still one row: editing updates the stored address instead of adding one.
        assertEquals(1, mine().size());
        assertEquals("城西路9号", mine().get(0).get("detailAddress").getAsString());
    }

    @Test
    public void makeDefaultAndDelete() {
        signIn("13900000012");
        JsonObject a = address(server.state, "张三", "广西壮族自治区", "玉林市", "容县", 1);
        JsonObject b = address(server.state, "李四", "广西壮族自治区", "南宁市", "青秀区", 2);
        AddressManagementActivity m = manage(new Intent(), "李四").get();
        View root = m.getWindow().getDecorView();
        // Clicking the second row's default mark sets it to 1 and demotes the first to 2.
        CartTest.all(root, R.id.isDefaultImg).get(1).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return b.get("defaultFlag").getAsInt() == 1;
            }
        });
        assertEquals(2, a.get("defaultFlag").getAsInt());

        // Deleting the first row leaves only the second address.
        CartTest.all(root, R.id.deleteWrap).get(0).performClick();
        final ListView lv = (ListView) m.findViewById(R.id.addressList);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lv.getAdapter().getCount() == 1;
            }
        });
        assertEquals(1, mine().size());
        assertEquals("李四", mine().get(0).get("shippName").getAsString());
    }

    @Test
    public void pickAddressForTheOrder() {
        signIn("13900000013");
        address(server.state, "张三", "广西壮族自治区", "玉林市", "容县", 1);
        JsonObject b = address(server.state, "李四", "广西壮族自治区", "南宁市", "青秀区", 2);
        CartTest.line(server.state, 1, 1, 1);
        ActivityController<SureOrderActivity> order = Robolectric.buildActivity(SureOrderActivity.class, new Intent()).setup();
        waitText(order.get(), "张三");
        order.get().findViewById(R.id.addressWrap).performClick();
        Intent toList = nextStarted(order.get());
        // This extra marks the list as opened to pick an address for the order.
        assertEquals("sureOrder", toList.getStringExtra("activity"));

        AddressManagementActivity m = manage(toList, "李四").get();
        ListView lv = (ListView) m.findViewById(R.id.addressList);
        // Clicking a row in pick mode makes it default and closes the list.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        waitFinished(m);
        assertEquals(1, b.get("defaultFlag").getAsInt());

        // Resuming the order screen reloads its address, so the picked one is shown.
        order.pause().resume();
        waitText(order.get(), "李四");
        assertTrue(texts(order.get().getWindow().getDecorView()).contains("广西壮族自治区南宁市青秀区人民路1号"));
    }

    @Test
    public void addressFormRulesAndCheckoutWithoutAddress() {
        signIn("13900000014");
        AddAddressActivity add = start(AddAddressActivity.class, null);
        assertEquals("新增收货地址", ((TextView) add.findViewById(R.id.titleView)).getText().toString());
        add.findViewById(R.id.submitWrap).performClick();
        waitToast("收货信息不能为空，请填写完整");
        type(add, R.id.shippNameWrap, "张三");
        // A seven-digit number fails the phone-format check, so nothing is saved and the form
        // stays open.
        type(add, R.id.phoneNumberWrap, "1391234");
        type(add, R.id.provinceWrap, "广西壮族自治区");
        type(add, R.id.cityWrap, "玉林市");
        type(add, R.id.countyWrap, "容县");
        type(add, R.id.detailAddressWrap, "城东路8号");
        add.findViewById(R.id.submitWrap).performClick();
        waitToast("手机号码格式不正确");
        assertFalse(add.isFinishing());
        assertTrue(mine().isEmpty());

        // 没有地址时确认订单：显示“新增收货地址”，不能提交
        CartTest.line(server.state, 1, 1, 1);
        final SureOrderActivity order = start(SureOrderActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return order.findViewById(R.id.addNewAddressWrap).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, order.findViewById(R.id.addressWrap).getVisibility());
        // The loading dialog must be closed even when there is no address.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // 加载遮罩已关闭
        order.findViewById(R.id.paySubmit).performClick();
        waitToast("收货地址不能为空呀");
        order.findViewById(R.id.addNewAddressWrap).performClick();
        assertEquals(AddAddressActivity.class.getName(), nextStarted(order).getComponent().getClassName());
        // The refused submit must not create an order for this member.
        assertNull(server.state.find("orders", "addMemberId", "" + Contains.member.getMemberId()));
    }

    private void shadowIdle() {
        // Runs all pending tasks on the main looper.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
