/*
 * Shows tracking events for a parcel, queried either by an order id or by a waybill number plus a
 * courier code. Entry extras pick the mode: an order id or a preset number and code hide the
 * courier picker, while manual mode fetches the courier list so the user can pick one or scan a
 * number. Each network reply arrives in resultOnActivity with a request code. It is turned into a
 * Message status, and the views are updated in one of two Handlers.
 */
package com.dalvifen.cxh.cxh.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.express.SelectExpressActivity;
import com.dalvifen.cxh.cxh.apater.LogisticsInquiryApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.ExpressEntity;
import com.dalvifen.cxh.cxh.entity.LogistcsInquiryVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.view.other.MyEditView;
import com.dalvifen.cxh.cxh.zxing.view.MipcaActivityCapture;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * State is shared through fields: lgvo holds the latest tracking reply, expressList holds the
 * courier list, and expressNumber holds the chosen courier code sent with each manual query.
 */
public class LogisticsInquiryActivity extends BaseActivity {
    //返回按钮
    private LinearLayout returnWrap;
    //物流信息列表的ListView
    private ListView logisticsList;
    //单号输入框
    private MyEditView searchInputWrap;
    //搜索按钮
    private ImageView searchSubmit;
    private Intent intent;
    //加载loading
    private RelativeLayout loadingWrap;
    //无结果提示
    private RelativeLayout noHadWrap;
    //无结果内容显示
    private TextView lipsText;
    //物流列表返回数据的对象
    private LogistcsInquiryVo lgvo;
    //订单 id
    private String orderInfoId;
    //物流公司列表
    private LinkedList<ExpressEntity> expressList;
    //选择物流公司
    private TextView expressWrap;
    //快递公司编码
    private String expressNumber;
    //扫描图标
    private ImageView scanWrap;
    //设置部分，物流公司区域的可见性控制
    private RelativeLayout setWrap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_inquiry);
        initView();
        loadData();
    }

    /**
     * 初始化ui组件
     */
    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        logisticsList = (ListView) findViewById(R.id.logisticsList);
        searchInputWrap = (MyEditView) findViewById(R.id.searchInputWrap);
        searchSubmit = (ImageView) findViewById(R.id.searchSubmit);
        searchSubmit.setOnClickListener(this);
        loadingWrap = (RelativeLayout) findViewById(R.id.loadingWrap);
        noHadWrap = (RelativeLayout) findViewById(R.id.noHadWrap);
        lipsText = (TextView) findViewById(R.id.lipsText);
        expressWrap = (TextView) findViewById(R.id.expressWrap);
        setWrap = (RelativeLayout) findViewById(R.id.setWrap);
        expressWrap.setOnClickListener(this);
        scanWrap = (ImageView) findViewById(R.id.scanWrap);
        scanWrap.setOnClickListener(this);
        intent = this.getIntent();
        // The order id branch wins when both kinds of extras are present. In the second branch the
        // query starts here, before loadData runs, and loadData then still requests the courier
        // list because orderInfoId stays null.
        if (intent != null && intent.hasExtra("orderInfoId") && intent.getStringExtra("orderInfoId") != null) {
            orderInfoId = intent.getStringExtra("orderInfoId");
            setWrap.setVisibility(View.GONE);
        } else if (intent != null && intent.hasExtra("codeNember") && intent.getStringExtra("codeNember") != null && intent.hasExtra("expressNumber") && intent.getStringExtra("expressNumber") != null) {
            //带入单号和快递公司编码，直接查询
            setWrap.setVisibility(View.GONE);
            searchInputWrap.setText(intent.getStringExtra("codeNember")+"");
            expressNumber = intent.getStringExtra("expressNumber");
            queryLogistFromService();
        }
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData() {
        super.loadData();
        // Only order mode shows the spinner here. Manual mode loads just the courier list, so the
        // spinner stays hidden until a search starts.
        if (orderInfoId != null) {
            loadingWrap.setVisibility(View.VISIBLE);
            getLogisticOfOrderInfoId();
        } else {
            queryExpressFromService();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.returnWrap:
                this.finish();
                break;
            case R.id.searchSubmit:
                // The button is disabled to block repeat queries. Every branch that does not send
                // a request re-enables it at once. After a request, logHandler re-enables it
                // whatever the outcome.
                searchSubmit.setEnabled(false);
                // A search needs non-empty input and a chosen courier code. For example, input
                // "123" with no courier chosen falls to the next branch, and empty input falls to
                // the last one.
                if (searchInputWrap != null && searchInputWrap.getText() != null && !searchInputWrap.getText().toString().equals("") && expressWrap.getText() != null && expressNumber != null) {
                    loadingWrap.setVisibility(View.VISIBLE);
                    queryLogistFromService();
                } else if (searchInputWrap != null && searchInputWrap.getText() != null && !searchInputWrap.getText().toString().equals("") && expressNumber == null) {
                    searchSubmit.setEnabled(true);
                    Toast.makeText(LogisticsInquiryActivity.this, "请先选择快递公司", Toast.LENGTH_LONG).show();
                } else {
                    searchSubmit.setEnabled(true);
                    Toast.makeText(LogisticsInquiryActivity.this, "单号格式不正确，请确认后再查询", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.scanWrap:
                Intent openCameraIntent = new Intent().setClass(this, MipcaActivityCapture.class);
                //判定从哪里进入的
                openCameraIntent.putExtra("logist", "logist");
                // Request code 300 matches the resultCode branch in onActivityResult that fills
                // the input with the scanned text.
                startActivityForResult(openCameraIntent, 300);
                break;
            case R.id.expressWrap:
                // The picker opens only once the courier list has loaded with at least one entry,
                // so getExpressPosition can later search a non-empty list.
                if (expressList != null && expressList.size() > 0) {
                    Intent intent = new Intent().setClass(this, SelectExpressActivity.class);
                    intent.putExtra("list", expressList);
                    startActivityForResult(intent, 200);
                } else {
                    Toast.makeText(LogisticsInquiryActivity.this, "获取物流公司失败,请稍后再试", Toast.LENGTH_LONG).show();
                }
            default:
                break;
        }
    }

    /**
     * 初始化物流信息列表
     */

    private void initLogistcsList() {
        //构造adapter对象
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        // Each tracking event becomes one row map keyed "timeWrap" and "addressWrap" for the
        // adapter. Appending "" turns a null time or context into the text "null".
        for (int x = 0; x < lgvo.getData().size(); x++) {
            HashMap<String, Object> hs = new HashMap<String, Object>();
            hs.put("timeWrap", lgvo.getData().get(x).getTime() + "");
            hs.put("addressWrap", lgvo.getData().get(x).getContext() + "");
            data.add(hs);
        }
        LogisticsInquiryApater la = new LogisticsInquiryApater(LogisticsInquiryActivity.this, data);
        logisticsList.setAdapter(la);
    }

    /**
     * 查询物流信息
     */
    private void queryLogistFromService() {
        //通过快递单号和物流公司编码，查询物流信息
        ArrayList<Object> data = new ArrayList<Object>();
        data.add(searchInputWrap.getText().toString() + "");
        data.add(expressNumber + "");
        // The key array and the data list pair up by index, so wlNumber gets the typed number and
        // wlCode gets the courier code. Code 2 routes the reply to the tracking branch of
        // resultOnActivity.
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"wlNumber", "wlCode"}, data, "wl/wlQuery", new LogistcsInquiryVo(), 2, LogisticsInquiryActivity.this);
    }

    /**
     * 获取物流公司列表
     */
    private void queryExpressFromService() {
        Type listType = new TypeToken<LinkedList<ExpressEntity>>(){}.getType();
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("1");
        // Code 1 marks this reply as the courier list. The list is parsed with the TypeToken type
        // into a LinkedList of ExpressEntity.
        OkHttpUtil.activityListHttpServiceGet(new String[]{"flag"}, data, "wl/wlQueryExpresscode", listType, 1, LogisticsInquiryActivity.this);
    }

    private void getLogisticOfOrderInfoId(){
        ArrayList<Object> data = new ArrayList<Object>();
        // This needs Contains.member to be set, because getMemberId is called on it directly.
        data.add("" + Contains.member.getMemberId());
        data.add("" + orderInfoId);
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"memberId", "orderInfoId"}, data, "wl/wlQueryForOrderInfoId", new LogistcsInquiryVo(), 2, LogisticsInquiryActivity.this);

    }

    //处理服务器返回的物流信息和快递公司列表
    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        // The same status scheme is used for both replies: 1 means data, 2 means an empty list, 3
        // means a reply without a data list, and 404 means a null reply. For example, a reply
        // whose data list has size 0 sends what 2.
        if (code == 2) {
            Message msg = new Message();
            if (obj != null) {
                lgvo = (LogistcsInquiryVo) obj;
                if (lgvo != null && lgvo.getData() != null && lgvo.getData().size() > 0) {
                    msg.what = 1;
                } else if (lgvo != null && lgvo.getData() != null && lgvo.getData().size() == 0) {
                    msg.what = 2;
                } else {
                    msg.what = 3;
                }
            } else {
                msg.what = 404;
            }
            // The views are changed in the Handler rather than here. A Handler built with no
            // Looper argument runs handleMessage on the thread that created the activity.
            logHandler.sendMessage(msg);
        } else if (code == 1) {
            Message msg = new Message();
            if (obj != null) {
                expressList = (LinkedList<ExpressEntity>) obj;
                if (expressList != null && expressList.size() > 0) {
                    msg.what = 1;
                } else if (expressList != null && expressList.size() == 0) {
                    msg.what = 2;
                } else {
                    msg.what = 3;
                }
            } else {
                msg.what = 404;
            }
            expressHandler.sendMessage(msg);
        }
    }

    Handler logHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingWrap.setVisibility(View.GONE);
            if (msg.what == 1) {
                logisticsList.setVisibility(View.VISIBLE);
                noHadWrap.setVisibility(View.GONE);
                initLogistcsList();
            } else if (msg.what == 2) {
                logisticsList.setVisibility(View.GONE);
                noHadWrap.setVisibility(View.VISIBLE);
                // For an empty result, any reason text from the server is preferred over the fixed
                // message.
                if (lgvo.getReason() != null) {
                    lipsText.setText(lgvo.getReason() + "");
                } else {
                    lipsText.setText("您查询的单号暂时还没有任何动向");
                }
            } else if (msg.what == 3) {
                logisticsList.setVisibility(View.GONE);
                noHadWrap.setVisibility(View.VISIBLE);
                lipsText.setText("您查询的单号不存在或者暂无动向");
            } else if (msg.what == 404) {
                logisticsList.setVisibility(View.GONE);
                noHadWrap.setVisibility(View.VISIBLE);
                Toast.makeText(LogisticsInquiryActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
            // The button is re-enabled for every status, so a failed query never leaves search
            // locked.
            searchSubmit.setEnabled(true);
        }
    };

    //返回快递公司列表
    private Handler expressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Status 1 needs no view change, because resultOnActivity already stored the list in
            // expressList for the picker.
            if (msg.what == 1) {

            } else if (msg.what == 2) {
                Toast.makeText(LogisticsInquiryActivity.this, "获取物流公司失败,请稍后再试", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(LogisticsInquiryActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branches on resultCode, not requestCode. It relies on the picker and the scanner
        // returning 200 and 300 as their result codes.
        if (resultCode == 200) {
            if (data != null && data.hasExtra("names") && data.getStringExtra("names") != null) {
                String names = data.getStringExtra("names") + "";
                // The picker returns a name, not an index, so the position is looked up again in
                // expressList to get the matching code.
                int positions = getExpressPosition(names);
                if (positions == -1) {
                    Toast.makeText(LogisticsInquiryActivity.this, "选择的快递公司不存在", Toast.LENGTH_LONG).show();

                } else if (positions != -1) {
                    expressWrap.setText(expressList.get(positions).getExpressName() + "");
                    expressNumber = expressList.get(positions).getExpressCode() + "";
                }
            }
        } else if (resultCode == 300) {
            if (data != null && data.hasExtra("resultString") && data.getStringExtra("resultString") != null) {
                String no = data.getStringExtra("resultString") + "";
                // The scan only fills the input; the user still has to press search.
                searchInputWrap.setText(no + "");
            }
        }
    }

    /**
     * 获取快递公司位置，找不到时返回 -1
     */
    private int getExpressPosition(String names) {
        // This is a linear scan that returns the first entry whose name matches exactly. Entries
        // with a null name are skipped, and -1 is returned when nothing matches.
        int x = -1;
        for (int y = 0; y < expressList.size(); y++) {
            if (expressList.get(y).getExpressName() != null && expressList.get(y).getExpressName().equals(names)) {
                x = y;
                break;
            }
        }
        return x;
    }

}
