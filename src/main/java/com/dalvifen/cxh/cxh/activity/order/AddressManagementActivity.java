/*
 * Shows the signed-in member's shipping addresses fetched from the server, and lets the member
 * open the add screen, resend a tapped address, or make one address the default. On each resume,
 * loadData calls queryAddressFromService. Each reply comes back through resultOnActivity, which
 * picks one of three Handlers by request code: 1 is the list query, 2 is the address save and 3 is
 * the default change. The Handlers update the views. The entity list, the adapter and nowPosition
 * are shared by these steps, and updateDetailsToService must set nowPosition before its reply
 * reaches defaultHandler.
 */
package com.dalvifen.cxh.cxh.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.apater.AddressListApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.AddressEntity;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

// 地址管理类
public class AddressManagementActivity extends BaseActivity{

    //返回键
    private LinearLayout returnWrap;
    //地址集合
    private ListView addressList;
    //加载默认样式
    private RelativeLayout loadingWrap;
    //新增地址
    private ImageView addWrap;

    //适配器
    private AddressListApater ga;
    //地址list集合
    private LinkedList<AddressEntity> list;
    //返回结果
    private ResultVo rvo;
    //接收传递来的值
    private Intent intent;

    //点击默认所在的位置
    private int nowPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById looks up views in the
        // current content view.
        setContentView(R.layout.activity_address_management);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout)findViewById(R.id.returnWrap);
        // Clicks go to this activity's onClick, which switches on the view id.
        returnWrap.setOnClickListener(this);
        addressList = (ListView)findViewById(R.id.addressList);
        loadingWrap = (RelativeLayout)findViewById(R.id.loadingWrap);
        addWrap = (ImageView)findViewById(R.id.addWrap);
        addWrap.setOnClickListener(this);

        // The launching intent is kept so that insertGoodsListInUi can later check it for an
        // "activity" extra.
        intent = getIntent();
    }

    @Override
    public void loadData() {
        super.loadData();
        // A request is sent only for a member with a non-zero id. Otherwise both the loading view
        // and the list are hidden, which leaves the empty page.
        if(Contains.member != null && Contains.member.getMemberId() != 0) {
            //加载数据
            queryAddressFromService();
        }else{
            //显示空页面
            loadingWrap.setVisibility(View.GONE);
            addressList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume list is still null, so the data is just loaded. On later resumes,
        // such as returning from AddAddressActivity, the old list is dropped and the loading view
        // is shown again before reloading.
        if(list != null) {
            list.clear();
            list = null;
            loadingWrap.setVisibility(View.VISIBLE);
            loadData();
        }else{
            loadData();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.returnWrap://返回上个页面
                finish();
                break;
            case R.id.addWrap://新增地址
                Intent addIntent= new  Intent().setClass(this, AddAddressActivity.class);
                startActivity(addIntent);
                break;
            default:
                break;
        }
    }

    //查询地址服务
    private void queryAddressFromService() {
        // The anonymous TypeToken subclass keeps the generic type LinkedList<AddressEntity>, so
        // the reply can be parsed into that type.
        Type type = new TypeToken<LinkedList<AddressEntity>>() {
        }.getType();//返回的数据
        ArrayList<Object> data = new ArrayList<Object>();//提交数据
        // Values are paired with the key array by index, so data.get(0) goes with "memberId".
        data.add("" + Contains.member.getMemberId());

        // Request code 1 brings the parsed list back to resultOnActivity.
        OkHttpUtil.activityListHttpServiceGet(new String[]{"memberId"} , data , "shipaddress/queryAddress" , type , 1,this);
    }

    //插入地址列表ui
    private void insertGoodsListInUi(){
        // One map is built per address in the same order, so row x of the adapter data matches
        // list.get(x). defaultHandler relies on this.
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for(int x = 0; x < list.size(); x++) {
            HashMap<String, Object> hs = new HashMap<String, Object>();
            //默认标记图片的资源id
            if(list.get(x).getDefaultFlag() == 1){//是默认
                hs.put("isDefaultImg" , "" + R.mipmap.selected_icon);
            }else{
                hs.put("isDefaultImg" , "" + R.mipmap.select_icon);
            }
            hs.put("consigneeNameWrap" , "" + list.get(x).getShippName());//姓名
            hs.put("tellWrap" , "" + list.get(x).getPhoneNumber());//电话
            hs.put("detailedAddress" , list.get(x).getProvince() + list.get(x).getCity() + list.get(x).getCounty() + list.get(x).getDetailAddress());//详细地址

            data.add(hs);
        }
        // The adapter receives both the display maps and the entity list.
        ga = new AddressListApater( this ,data , list, addressList);
        addressList.setAdapter(ga);

        //点击事件
        if(intent != null && intent.hasExtra("activity")){
            addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //修改为默认
                    addAddressToService(list.get(position));

                }
            });
        }
    }

    //结果返回
    @Override
    public void resultOnActivity(Object obj , int code){
        super.resultOnActivity(obj , code);
        // A non-null reply is cast to the list and stored in the field before the message is sent,
        // so the handler reads this new list. A non-empty list maps to 1, an empty list to 2 and a
        // null reply to 404.
        if (code == 1){
            Message msg = new Message();
            if(obj != null){
                list = (LinkedList<AddressEntity>)obj;
                if (list != null && list.size() > 0){
                    msg.what = 1;
                }else if(list != null && list.size() == 0){
                    msg.what = 2;
                }else{
                    msg.what = 404;//请求失败
                }
            }else{
                msg.what = 404;//请求失败
            }
            // sendMessage only queues the message, so the view updates run later on the handler's
            // looper thread, not inside this call.
            addressHandler.sendMessage(msg);
        }else if(code == 2) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo)obj;
                // A result of "success" maps to 1 and "fail" maps to 2. Any other value or a null
                // reply maps to 404.
                if (rvo != null && "success".equals(rvo.getSuccess())) {
                    msg.what = 1;
                }else if(rvo != null && "fail".equals(rvo.getSuccess())){
                    msg.what = 2;
                }else{
                    msg.what = 404;//请求失败
                }
            }else{
                msg.what = 404;//请求失败
            }
            addHandler.sendMessage(msg);
        }else if(code == 3){
            Message msg = new Message();
            if(obj != null){
                rvo = (ResultVo)obj;
                // This uses the same mapping as request code 2, but the message goes to
                // defaultHandler.
                if(rvo != null && "success".equals(rvo.getSuccess())){
                    msg.what = 1;
                }else if(rvo != null && "fail".equals(rvo.getSuccess())){
                    msg.what = 2;
                }else{
                    msg.what = 404;//请求失败
                }
            }else{
                msg.what = 404;//请求失败
            }
            defaultHandler.sendMessage(msg);
        }
    }

    //查询地址返回结果
    Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading view is hidden for every outcome. Outcome 1 shows and fills the list, 2
            // leaves the empty page, and 404 also shows a network toast.
            loadingWrap.setVisibility(View.GONE);
            if (msg.what == 1) {
                addressList.setVisibility(View.VISIBLE);
                insertGoodsListInUi();
            }else if(msg.what == 2){
                addressList.setVisibility(View.GONE);
            }else if (msg.what == 404) {
                addressList.setVisibility(View.GONE);
                Toast.makeText( AddressManagementActivity.this , getResources().getString(R.string.noNet) , Toast.LENGTH_LONG).show();
            }
        }
    };

    //新增返回
    Handler addHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingWrap.setVisibility(View.GONE);
            if (msg.what == 1) {
                // Only a successful save closes this screen. Outcomes 2 and 404 do nothing beyond
                // hiding the loading view.
                finish();
            }else if(msg.what == 2){

            }else if (msg.what == 404) {

            }
        }
    };

    //修改默认
    Handler defaultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingWrap.setVisibility(View.GONE);
            if (msg.what == 1) {
                // For example, with four rows and nowPosition 2, the loop clears the icon on every
                // row and sets flag 2 on rows 0, 1 and 3. Row 2 then gets the selected icon, and
                // notifyDataSetChanged redraws the list.
                list.get(nowPosition).setDefaultFlag(1);
                for(int x = 0; x < ga.list.size(); x++) {
                    ga.list.get(x).put("isDefaultImg" , "" + R.mipmap.select_icon);
                    if (x != nowPosition) list.get(x).setDefaultFlag(2);//原默认地址不再是默认
                }
                ga.list.get(nowPosition).put("isDefaultImg" , "" + R.mipmap.selected_icon);
                ga.notifyDataSetChanged();
            }else if(msg.what == 2){
                // These toasts show fixed message strings, not text from the server.
                Toast.makeText( AddressManagementActivity.this , "\u4fee\u6539\u9ed8\u8ba4\u5730\u5740\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5" , Toast.LENGTH_SHORT).show();
            }else if (msg.what == 404) {
                Toast.makeText( AddressManagementActivity.this , "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38" , Toast.LENGTH_SHORT).show();
            }
        }
    };

    //新增地址
    private void addAddressToService(AddressEntity address) {
        ArrayList<Object> data = new ArrayList<Object>();//提交数据
        // The ten values follow the order of the key array in the request below. defaultFlag is
        // sent as 1 and flag as 2.
        data.add("" + Contains.member.getMemberId());
        data.add("" + address.getShippName());
        data.add("" + address.getPhoneNumber());
        data.add("" + address.getProvince());
        data.add("" + address.getCity());
        data.add("" + address.getCounty());
        data.add("" + address.getDetailAddress());
        data.add("" + 1);
        data.add("" + 2);
        data.add("" + address.getShipaddressId());

        // Request code 2 routes the reply to addHandler, which finishes the activity on success.
        OkHttpUtil.activityObjHttpService( new String[]{"memberId" , "shippName" , "phoneNumber" , "province" , "city" , "county" , "detailAddress" , "defaultFlag" , "flag" , "shipaddressId"} , data , "shipaddress/saveAddress" , new ResultVo() , 2,this);
    }

    //修改默认
    public void updateDetailsToService(int position) {
        // The position is saved first because defaultHandler reads it only after the server
        // replies.
        nowPosition = position;
        ArrayList<Object> data = new ArrayList<Object>();//提交数据
        data.add("" + Contains.member.getMemberId());
        data.add("" + list.get(position).getShipaddressId());
        data.add("" + 1);

        // Request code 3 routes the reply to defaultHandler.
        OkHttpUtil.activityObjHttpService( new String[]{"memberId" , "shipaddressId" , "defaultFlag"} , data , "shipaddress/changeToDetail" , new ResultVo() , 3,AddressManagementActivity.this);
    }
}
