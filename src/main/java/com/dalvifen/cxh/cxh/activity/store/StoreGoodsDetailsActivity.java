/*
 * Shows one store product's details, taken from the serialized "testGoods" intent extra. onCreate
 * sets the layout, then initView binds the views and reads the entity, then loadData creates the
 * loading dialog and fills the fields. The fields come from that entity, and the image URL is the
 * baseUrl string resource plus the product's picture path. Tapping the back area finishes the
 * activity, and onDestroy drops the references it held.
 */
package com.dalvifen.cxh.cxh.activity.store;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.entity.TestStoreGoodEntity;
import com.dalvifen.cxh.cxh.util.Util;

/**
 * 商品详情界面
 */
public class StoreGoodsDetailsActivity extends BaseActivity {
    //返回
    private LinearLayout returnWrap;
    //商品名称
    private TextView goodsNameView;
    //商品价格
    private TextView goodsPriceView;
    //商品分类
    private TextView goodsUnitView;
    //规格
    private TextView goodsCordView;
    //产地
    private TextView goodsFromView;
    //图片容器
    private ImageView goodsImgWrap;

    //intent对象
    private Intent intent;
    //商品详情信息
    private TestStoreGoodEntity testGoods;
    //加载中弹框
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up its views by id.
        setContentView(R.layout.activity_storegoods_details);
        initView();
        // Runs after initView, since filling the fields needs the bound views and testGoods.
        loadData();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        // The activity itself is the listener, so taps reach onClick below.
        returnWrap.setOnClickListener(this);
        TextView t = new TextView(this);
        t.setHeight(20);

        goodsNameView = (TextView) findViewById(R.id.goodsNameView);
        goodsPriceView = (TextView) findViewById(R.id.goodsPriceView);
        goodsUnitView = (TextView) findViewById(R.id.goodsUnitView);
        goodsCordView = (TextView) findViewById(R.id.goodsCordView);
        goodsFromView = (TextView) findViewById(R.id.goodsFromView);
        goodsImgWrap = (ImageView) findViewById(R.id.goodsImgWrap);

        intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("testGoods")) {
                // testGoods stays null when there is no intent or no "testGoods" extra.
                testGoods = (TestStoreGoodEntity) intent.getSerializableExtra("testGoods");
            }
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        getLoadingDialog();
        //初始化页面数据
        initGoodsDetailsData();
    }

    /**
     * 获取加载中弹框
     */
    private void getLoadingDialog() {
        // Element 1 of what Util.getMask returns is cast to a Dialog and kept here, so
        // initGoodsDetailsData can dismiss it once the fields are set.
        loadingDialog = (Dialog) Util.getMask(this, R.layout.layout_loading).get(1);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            //返回
            case R.id.returnWrap:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化页面数据
     */
    private void initGoodsDetailsData() {
        // Concatenating "" turns a null name into the text "null".
        goodsNameView.setText(testGoods.getFoodName() + "");
        // The price gets a yuan sign, e.g. 12.5 shows as "￥12.5".
        goodsPriceView.setText("￥" + testGoods.getFoodPrice());
        goodsUnitView.setText(testGoods.getFoodUcode() + "");
        // The unit is shown after a slash, e.g. "kg" becomes "/kg", so it reads as price per unit.
        goodsCordView.setText("/" + testGoods.getFoodUnit());
        goodsFromView.setText(testGoods.getAddress() + "");
        //商品图片
        ImageLoader.getInstance().displayImage(getResources().getString(R.string.baseUrl) + testGoods.getFoodPic(), goodsImgWrap);
        //关闭加载中弹框
        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and clears every field.
        intent = null;
        returnWrap = null;
        testGoods = null;
        loadingDialog = null;
        goodsNameView=null;
        goodsPriceView=null;
        goodsUnitView=null;
        goodsCordView=null;
        goodsFromView=null;
        goodsImgWrap=null;
    }
}
