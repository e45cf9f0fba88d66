/*
 * Base class for plain activities. It registers with AppConfig in onCreate, unregisters in
 * onDestroy, and reports resume and pause to StatService. On each resume it checks the clipboard
 * for a share code: when the text holds the marker and more than one activity is registered, it
 * shows a popup with the text and clears the clipboard. On confirm it cuts ids out from between
 * "--" markers and opens either the store goods list or the goods details screen. Subclasses
 * override the empty hooks initView, onClick, loadData and resultOnActivity.
 */
package com.dalvifen.cxh.cxh.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.goods.GoodsDetailsActivity;
import com.dalvifen.cxh.cxh.activity.store.SiteGoodsListActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.util.StatusBarUtils;
import com.dalvifen.cxh.cxh.util.Util;

import java.util.ArrayList;

/**
 * 描述：界面基类
 */
public class BaseActivity extends Activity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When Contains.isKill is null the activity is not registered, so isHadOneActivity and
        // exitApplication do not count it.
        if(Contains.isKill != null){
            //添加Activity到堆栈
            AppConfig.getInstance().addActivity(this);
            //去掉透明色，增加自定义色彩
            StatusBarUtils.setWindowStatusBarColor(this, R.color.clickedColor);
        }
    }

    /**
     * view的初始化
     */
    public void initView() {
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 数据请求
     */
    public void loadData() {
    }

    /**
     * 需要跳转其他activity且需返回值，重写此方法，返回为调用onActivityResult
     * @param returnObj 返回的值
     * @param resultCode 跳转界面需返回的标记
     */
    public void resultOnActivity(Object returnObj,int resultCode) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the list size accurate for isHadOneActivity and stops
        // exitApplication from finishing an activity that is already destroyed.
        AppConfig.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        /***剪贴板口令检测仅在API 11及以上执行*/
        if(Build.VERSION.SDK_INT >=11) {
            //如果剪切板为空，直接返回
            final ClipboardManager cbm = (ClipboardManager) (getSystemService(CLIPBOARD_SERVICE));// 获取系统剪贴板，可用于剪切粘贴操作
            if (cbm == null) return;
            // 得到剪贴板中的复制内容
            ClipData cdta = cbm.getPrimaryClip();// 获取当前剪贴板上的内容
            if(cdta==null) return;
            // Only the first clip item is read.
            ClipData.Item item = cdta.getItemAt(0);
            // Concatenating with "" turns a null text into the string "null", which the next check
            // rejects.
            final String str = item.getText()+"";
            // Returns when only one activity is registered, when the text is empty or "null", or
            // when the escaped marker string is absent, so a lone screen never shows the popup.
            if(AppConfig.getInstance().isHadOneActivity() || str==null || str.equals("") || str.equals("null") || str.indexOf("\u60e0\u53e3\u4ee4") == -1) return;
            // The casts below expect the popup view at index 0 and its Dialog at index 1.
            ArrayList<Object> temp = Util.getMask(this,R.layout.layout_public_popu);
            /***控件*/
            View view = (View) temp.get(0);
            TextView lipTextWrap = (TextView) view.findViewById(R.id.lipTextWrap);
            TextView noWrap = (TextView) view.findViewById(R.id.noWrap);
            TextView yesWrap = (TextView) view.findViewById(R.id.yesWrap);
            // str keeps the text for the click handlers. Once the clipboard is emptied below, the
            // next resume reads "" and returns before showing the popup again.
            lipTextWrap.setText(str);
            /***将剪切板的内容替换为空*/
            cbm.setPrimaryClip(ClipData.newPlainText(null,""));
            /***模态框*/
            final Dialog dialog = (Dialog) temp.get(1);
            /***操作*/
            noWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            yesWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The store branch needs both the escaped store marker and the literal
                    // "store"; any other text falls to the goods branch.
                    if(str.indexOf("\u4f18\u8d28\u5e97\u94fa") != -1 && str.indexOf("store") != -1) {
                        //跳转物理店铺
                        int start = str.indexOf("--") + 2;
                        int end = str.lastIndexOf("--");
                        int nameStart = str.indexOf("[") + 1;
                        int nameEnd = str.lastIndexOf("]");
                        // The seven characters before the last "--" are dropped. For
                        // "x--12/34abcdefg--y": start=3, end=15, ids="12/34". Without "--",
                        // start=1 and end-7=-8, so ids is null and nothing opens.
                        String ids = start <= end-7 ? str.substring(start, end-7) : null;//缺少标记时不打开
                        // Without "[", nameStart is 0 and nameEnd is -1, so the name becomes "".
                        String names = nameStart <= nameEnd ? str.substring(nameStart,nameEnd) : "";
                        // Splits at the first "/": the id is before it and the share id is
                        // everything after it, including any further slashes.
                        if(ids != null && ids.indexOf("/") != -1){
                            String storeId = ids.substring(0,ids.indexOf("/"));
                            String fszId = ids.substring(ids.indexOf("/")+1,ids.length());
                            Intent intent = new Intent().setClass(BaseActivity.this,SiteGoodsListActivity.class);
                            intent.putExtra("storeName",""+names);
                            intent.putExtra("storeId",""+storeId);
                            intent.putExtra("shareId",""+fszId);
                            startActivity(intent);
                        }
                    }else {
                        //跳转商品详情
                        int start = str.indexOf("--") + 2;
                        int end = str.lastIndexOf("--");
                        // For "x--12/34--y": start=3, end=7, ids="12/34". With a single "--",
                        // start is greater than end, so no screen opens.
                        String ids = start <= end ? str.substring(start, end) : null;//缺少标记时不打开
                        if(ids != null && ids.indexOf("/") != -1){
                            String goodsId = ids.substring(0,ids.indexOf("/"));
                            String fszId = ids.substring(ids.indexOf("/")+1,ids.length());
                            Intent intent = new Intent().setClass(BaseActivity.this,GoodsDetailsActivity.class);
                            intent.putExtra("goodsbasicInfoId",""+goodsId);
                            intent.putExtra("shareId",""+fszId);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with StatService.onResume so each visible period is reported to StatService.
        StatService.onPause(this);
    }
}
