/*
 * Shows the member's withdrawal records as a paged pull-to-refresh list and can narrow them to one
 * day picked in a date popup. Each request goes through OkHttpUtil with code 1. resultOnActivity
 * turns the reply into a message code, and queryhandler acts on that code. Pages build up in list,
 * and the adapter wa then shows them. pageNumber, list, wa, wvo and queryTime are shared by all
 * the paths. Pull-down and confirming a date both reset them before asking for page 1, while
 * pull-up moves to the next page only when the last reply was not the last page.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.apater.WithdrawalsHistoryApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.WithdrawalsHistoryVo;
import com.dalvifen.cxh.cxh.entity.WithdrawlsHistoryEntity;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshBase;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WithdrawalsHistoryActivity extends BaseActivity {
    /**
     * Latest server reply: initWithdrawalsList appends its list and loadingMore reads isLastPage
     * from it; while it is null, pull-up only shows the no-more toast.
     */
    private WithdrawalsHistoryVo wvo;
    private LinearLayout returnWrap;
    private PullToRefreshListView withdrawalsListFa;
    private ListView withdrawalsList;
    private WithdrawalsHistoryApater wa;
    /**
     * Entities from every page loaded since the last reset; each new page is appended, and rows
     * are rebuilt from the whole list.
     */
    private ArrayList<WithdrawlsHistoryEntity> list;
    private RelativeLayout loadingWrap, faWrap, noHadWrap;
    /**
     * One-based page index; loadingMore raises it before a request and failure codes lower it
     * again, so a failed page is asked for again next time.
     */
    private int pageNumber = 1, pageSize = 10;
    private TextView goodsUploadWrap;

    /**
     * Null means no date filter; when set, the same day string is sent as both startTime and
     * endTime, so one day is shown.
     */
    private String queryTime;
    /**
     * Dim overlay shown while the date popup is open.
     */
    private View grayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_withdraw_history);
        initView();
        // initView must run first because the handler and request paths use the views it looks up.
        loadData();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        loadingWrap = (RelativeLayout) findViewById(R.id.loadingWrap);
        withdrawalsListFa = (PullToRefreshListView) findViewById(R.id.withdrawalsListFa);
        withdrawalsListFa.setPullRefreshEnabled(true);
        withdrawalsListFa.setPullLoadEnabled(true);
        // Pull-down and pull-up both go to OnreFreshAndUpload.
        withdrawalsListFa.setOnRefreshListener(new OnreFreshAndUpload());
        withdrawalsList = withdrawalsListFa.getRefreshableView();
        withdrawalsList = withdrawalsListFa.getRefreshableView();
        withdrawalsList.setDividerHeight(0);
        noHadWrap = (RelativeLayout) findViewById(R.id.noHadWrap);
        goodsUploadWrap = (TextView) findViewById(R.id.goodsUploadWrap);
        goodsUploadWrap.setOnClickListener(this);

        grayView = findViewById(R.id.grayView);
        faWrap = (RelativeLayout) findViewById(R.id.faWrap);
    }

    /**
     * Created on the main thread, so handleMessage runs there and can touch views. Code 2 (empty
     * page) hides the list only if nothing was loaded yet and keeps pageNumber, while code 3 and
     * any other code also step the page back and show a toast.
     */
    Handler queryhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingWrap.setVisibility(View.GONE);
            if (msg.what == 1) {
                withdrawalsListFa.setVisibility(View.VISIBLE);
                initWithdrawalsList();
            } else if (msg.what == 2) {
                if (list == null || list.size() == 0) {
                    withdrawalsListFa.setVisibility(View.GONE);
                }
            } else if (msg.what == 3) {
                if (pageNumber > 1) pageNumber--;//下一页没取到，页码退回
                if (list == null || list.size() == 0) {
                    withdrawalsListFa.setVisibility(View.GONE);
                }
                Toast.makeText(WithdrawalsHistoryActivity.this, "查询提现记录失败，请稍候再试", Toast.LENGTH_LONG).show();

            } else {
                if (pageNumber > 1) pageNumber--;//下一页没取到，页码退回
                if (list == null || list.size() == 0) {
                    withdrawalsListFa.setVisibility(View.GONE);
                }
                Toast.makeText(WithdrawalsHistoryActivity.this, "连接服务器失败，请检查网络连接是否正常", Toast.LENGTH_LONG).show();
            }
            // Both indicators are ended whatever the outcome, so whichever pull started the
            // request stops spinning.
            withdrawalsListFa.onPullDownRefreshComplete();
            withdrawalsListFa.onPullUpRefreshComplete();
        }
    };

    @Override
    public void loadData() {
        super.loadData();
        queryWithdHistoryFromService();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.returnWrap:
                this.finish();
                break;

            case R.id.goodsUploadWrap:
                seleteTime();
                break;
        }
    }

    /**
     * The values in data must stay in the same order as the names array; for example page 2 of
     * size 10 sends pageNumber "2" and pageSize "10".
     */
    private void queryWithdHistoryFromService() {
        ArrayList<Object> data = new ArrayList<>();
        data.add(Contains.member.getMemberId() + "");
        data.add(pageNumber + "");
        data.add(pageSize + "");
        if (queryTime != null) {
            data.add(queryTime + "");
            data.add(queryTime + "");
            // Request code 1 is the one resultOnActivity looks for.
            OkHttpUtil.activityObjHttpServiceGet(new String[]{"memberId", "pageNumber", "pageSize", "startTime", "endTime"}, data, "memberBalance/queryMemberWithdrawarecord", new WithdrawalsHistoryVo(), 1, this);
        } else {
            OkHttpUtil.activityObjHttpServiceGet(new String[]{"memberId", "pageNumber", "pageSize"}, data, "memberBalance/queryMemberWithdrawarecord", new WithdrawalsHistoryVo(), 1, this);
        }
    }

    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        // Outcomes: null reply gives 404, a non-empty list gives 1, an empty list gives 2, and a
        // missing list gives 3.
        if (code == 1) {
            Message msg = new Message();
            if (obj != null) {
                wvo = (WithdrawalsHistoryVo) obj;
                if (wvo != null && wvo.getList() != null && wvo.getList().size() > 0) {
                    msg.what = 1;
                } else if (wvo != null && wvo.getList() != null && wvo.getList().size() == 0) {
                    msg.what = 2;
                } else {
                    msg.what = 3;
                }
            } else {
                msg.what = 404;
            }
            queryhandler.sendMessage(msg);
        }
    }

    private void initWithdrawalsList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        // Appends only the newest page; earlier pages are already in list.
        list.addAll(wvo.getList());

        HashMap<String, Object> hs;
        ArrayList<HashMap<String, Object>> data = new ArrayList<>();
        // Builds a row map for every stored record, not just the new ones, so data always matches
        // list in full.
        for (int x = 0; x < list.size(); x++) {
            hs = new HashMap<>();
            // Type 2 is shown as WeChat and any other type as Alipay.
            if (list.get(x).getWithdrawaType() == 2) {
                hs.put("recordCateName", "微信");
                hs.put("recordCateIcon", "2");
                hs.put("widthdrawalsDetails", "提现微信昵称" + "  " + list.get(x).getWithdrawaNickName());
            } else {
                hs.put("recordCateName", "支付宝");
                hs.put("recordCateIcon", "3");
                hs.put("widthdrawalsDetails", "提现支付宝昵称" + "  " + list.get(x).getWithdrawaNickName());
            }
            // Status 1 is in progress and shows the request time, 2 is paid and shows the arrival
            // time, and any other value is a failure with the request time.
            if (list.get(x).getWithdrawaRecordStatu() == 1) {
                hs.put("widthdrawalsStatuView", "处理中");
                hs.put("widthdrawalsTimeWrap", "提现时间 " + list.get(x).getWithdrawaTime());
            } else if (list.get(x).getWithdrawaRecordStatu() == 2) {
                hs.put("widthdrawalsTimeWrap", "到账时间 " + list.get(x).getWithdrawalsSusscesTime());
                hs.put("widthdrawalsStatuView", "已到账");
            } else {
                hs.put("widthdrawalsStatuView", "提现失败");
                hs.put("widthdrawalsTimeWrap", "提现时间 " + list.get(x).getWithdrawaTime());
            }

            hs.put("widthdrawalsNum", list.get(x).getWithdrawaMoney() + "");
            hs.put("sxfNum", "手续费 " + list.get(x).getWithdrawaServiceChargeMoney() + "元");
            data.add(hs);
            // For an adapter that already exists, only indexes past its current size are added;
            // with 10 rows shown and 20 records, rows 10 to 19 are appended.
            if (wa != null) {
                if (x >= wa.list.size()) {
                    wa.list.add(hs);
                }
            }
        }
        // After a reset wa is null, so a new adapter with the full data takes the place of the old
        // one.
        if (wa == null) {
            wa = new WithdrawalsHistoryApater(this, data);
            withdrawalsList.setAdapter(wa);
            withdrawalsList.setLayoutAnimation(Util.getListAnim());
        } else {
            wa.notifyDataSetChanged();
        }

    }

    private void loadingMore() {
        // Only a loaded reply that is not the last page moves to the next page; otherwise the
        // toast shows and both indicators end here, since no request goes out.
        if (wvo != null && !wvo.isLastPage()) {
            pageNumber++;
            loadData();
        } else {
            Toast.makeText(this, "已经木有更多的提现记录了", Toast.LENGTH_LONG).show();
            withdrawalsListFa.onPullDownRefreshComplete();
            withdrawalsListFa.onPullUpRefreshComplete();
        }
    }

    private void seleteTime() {
        grayView.setVisibility(View.VISIBLE);
        // Today's date is the picker's start value and the default filter, split into year, month
        // and day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        String[] times;
        if (str != null && !str.equals("") && str.length() > 5) {
            String[] dateParts = str.split("-");
            if (dateParts.length == 3) {
                times = new String[]{dateParts[0], dateParts[1], dateParts[2]};
            } else {
                // Fallback used if the formatted date does not split into three parts.
                times = new String[]{"1991", "1", "1"};
            }
        } else {
            times = new String[]{"1991", "1", "1"};
        }

        List<Object> datas = new ArrayList<>();
        // The helper's result holds the inflated view first and the PopupWindow second.
        datas = Util.getPublicPopWindow(this, R.layout.layout_screen_popu, faWrap);
        View view = (View) datas.get(0);
        final PopupWindow pop = (PopupWindow) datas.get(1);
        TextView noWrap = (TextView) view.findViewById(R.id.noWrap), yesWrap = (TextView) view.findViewById(R.id.yesWrap);
        DatePicker datepicker = (DatePicker) view.findViewById(R.id.datepicker);


        noWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        yesWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                queryTime = times[0] + "-" + times[1] + "-" + times[2];//确定后才按所选日期筛选
                // Same reset as pull-down, except that queryTime keeps the chosen day.
                pageNumber = 1;
                wvo = null;
                if (wa != null) {
                    wa = null;
                }
                if (list != null && list.size() != 0) {
                    list.clear();
                }
                queryWithdHistoryFromService();
            }
        });
        // ss is the same array as times, so edits made in the listener are what the confirm button
        // reads.
        final String[] ss = times;
        // DatePicker months start at zero, hence the minus one here and the plus one in the
        // listener.
        datepicker.init(Integer.parseInt(times[0]), Integer.parseInt(times[1]) - 1, Integer.parseInt(times[2]), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                ss[0] = Integer.toString(year);
                ss[1] = Integer.toString(monthOfYear + 1);
                ss[2] = Integer.toString(dayOfMonth);
                // Pads to two digits so picked dates match the yyyy-MM-dd form of the default; for
                // example March 5 becomes "03" and "05".
                if (ss[1].length() < 2) {
                    ss[1] = "0" + ss[1];
                }
                if (ss[2].length() < 2) {
                    ss[2] = "0" + ss[2];
                }
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Removes the dim overlay once the popup is closed by either button or by touching
                // outside.
                if (!pop.isShowing()) {
                    grayView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Pull-down also clears the date filter, so it returns to the full history from page 1.
     */
    class OnreFreshAndUpload implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            pageNumber = 1;
            wvo = null;
            if (wa != null) {
                wa = null;
            }
            if (list != null && list.size() != 0) {
                list.clear();
            }
            queryTime = null;
            loadData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadingMore();
        }
    }
}
