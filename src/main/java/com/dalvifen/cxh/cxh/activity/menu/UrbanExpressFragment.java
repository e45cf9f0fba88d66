/*
 * Shows a menu of express-delivery entries and sends each tap to another screen or to the phone
 * dialer. onCreateView inflates the layout, then initView finds each row, registers the fragment
 * as its click listener and fills the service number from Contains.phoneNumber. onClick switches
 * on the tapped view's id. The mailing entry and the numbers entry first check Contains.member and
 * open LoginActivity instead when it is null. initView must run after inflation, because every
 * lookup goes through the view field.
 */
package com.dalvifen.cxh.cxh.activity.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.express.ExpressMailActivity;
import com.dalvifen.cxh.cxh.activity.express.MyNumberActivity;
import com.dalvifen.cxh.cxh.activity.express.NearbySiteActivity;
import com.dalvifen.cxh.cxh.activity.login.LoginActivity;
import com.dalvifen.cxh.cxh.activity.order.LogisticsInquiryActivity;
import com.dalvifen.cxh.cxh.base.BaseFragment;
import com.dalvifen.cxh.cxh.contains.Contains;

public class UrbanExpressFragment extends BaseFragment {
    /**
     * Root of the inflated layout, set in onCreateView before initView runs, since every
     * findViewById call below depends on it.
     */
    private View view;//布局

    //物流查询
    private RelativeLayout clogisticsInquiryWrap;
    //快递邮寄
    private RelativeLayout expressMailWrap;
    //订单号
    private RelativeLayout orderNnumberWrap;
    //附近的收货点
    private RelativeLayout receivingSiteWrap;
    //联系客服
    private RelativeLayout contactCustomerServiceWrap;
    //客服电话
    private TextView customerPhoneNumber;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root element's layout_* attributes are
        // not resolved against container. The framework attaches the returned view itself.
        view = inflater.inflate(R.layout.activity_urban_express , null);
        initView();
        loadData();

        return view;
    }

    @Override
    public void initView() {
        super.initView();
        clogisticsInquiryWrap = (RelativeLayout)view.findViewById(R.id.clogisticsInquiryWrap);
        clogisticsInquiryWrap.setOnClickListener(this);
        expressMailWrap = (RelativeLayout)view.findViewById(R.id.expressMailWrap);
        expressMailWrap.setOnClickListener(this);
        orderNnumberWrap = (RelativeLayout)view.findViewById(R.id.orderNnumberWrap);
        orderNnumberWrap.setOnClickListener(this);
        receivingSiteWrap = (RelativeLayout)view.findViewById(R.id.receivingSiteWrap);
        receivingSiteWrap.setOnClickListener(this);
        contactCustomerServiceWrap = (RelativeLayout)view.findViewById(R.id.contactCustomerServiceWrap);
        contactCustomerServiceWrap.setOnClickListener(this);
        customerPhoneNumber = (TextView)view.findViewById(R.id.customerPhoneNumber);

        // When no number has been loaded, a fixed literal fills the label instead, so the contact
        // row always has text to hand to the dialer.
        if (Contains.phoneNumber != null){
            customerPhoneNumber.setText("" + Contains.phoneNumber);
        }else {
            customerPhoneNumber.setText("0000-00000000");
        }
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The fragment is the click listener for all five rows, so the view id is the only way to
        // tell them apart. Ids with no case fall through to default and do nothing.
        switch (view.getId()){
            case R.id.contactCustomerServiceWrap://拨打电话
                // The dialer receives whatever the label shows at tap time, which includes the
                // fallback literal set in initView.
                if (customerPhoneNumber.getText() != null) {
                    call(customerPhoneNumber.getText().toString());
                }
                break;
            case R.id.clogisticsInquiryWrap://物流查询
                Intent logisticsIntent= new  Intent().setClass(view.getContext(), LogisticsInquiryActivity.class);
                startActivity(logisticsIntent);
                break;
            case R.id.expressMailWrap://快递邮寄
                // A non-null Contains.member is the only login test here. Without it the same tap
                // opens LoginActivity rather than the mailing screen.
                if (Contains.member != null){
                    Intent expressMailIntent= new  Intent().setClass(view.getContext(), ExpressMailActivity.class);
                    startActivity(expressMailIntent);
                }else {
                    Intent expressMailIntent= new  Intent().setClass(view.getContext(), LoginActivity.class);
                    startActivity(expressMailIntent);
                }
                break;
            case R.id.receivingSiteWrap://附近的收货点
                Intent siteIntent= new  Intent().setClass(view.getContext(), NearbySiteActivity.class);
                startActivity(siteIntent);
                break;
            case R.id.orderNnumberWrap://快递给我的单号
                if (Contains.member != null){
                    Intent numberIntent= new  Intent().setClass(view.getContext(), MyNumberActivity.class);
                    startActivity(numberIntent);
                }else {
                    Intent numberIntent= new  Intent().setClass(view.getContext(), LoginActivity.class);
                    startActivity(numberIntent);
                }
                break;
            default:
                break;
        }
    }

    private void call(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // ACTION_DIAL only opens the dialer with the number filled in and places no call.
        // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
