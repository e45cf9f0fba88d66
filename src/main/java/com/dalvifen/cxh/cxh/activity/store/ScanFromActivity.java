/*
 * Opens a web page in a ZltxWebView with JavaScript enabled, choosing the page from the launch
 * Intent's extras. A "resultString" extra is loaded as a URL as it stands. Otherwise an "id" extra
 * is put into a goods page URL built on the baseUrl string resource. The return bar closes the
 * activity.
 */
package com.dalvifen.cxh.cxh.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.view.other.ZltxWebView;

/**
 * 扫描二维码使用webview加载商品详情页面
 */
public class ScanFromActivity extends BaseActivity {
	private LinearLayout	returnWrap;
	private ZltxWebView		webWrap;
	private Intent			intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_from);
		initView();
	};

	@Override
	public void initView() {
		super.initView();
		intent = getIntent();
		// 商品详情页面
		if (intent != null && intent.hasExtra("resultString") && intent.getStringExtra("resultString") != null) {
			String resultString = "" + intent.getStringExtra("resultString");
			webWrap = (ZltxWebView) findViewById(R.id.webWrap);
			webWrap.getSettings().setJavaScriptEnabled(true);
			webWrap.loadUrl(resultString);
		} else if (intent != null && intent.hasExtra("id") && intent.getStringExtra("id") != null) {
			String resultString = "" + intent.getStringExtra("id");
			webWrap = (ZltxWebView) findViewById(R.id.webWrap);
			webWrap.getSettings().setJavaScriptEnabled(true);
			// An id of "42" gives baseUrl + "tgF/gogo?testGoodsId=42&isApp=1".
			webWrap.loadUrl(getString(R.string.baseUrl) + "tgF/gogo?testGoodsId=" + resultString + "&isApp=1");
		}
		// 点击返回
		returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
		returnWrap.setOnClickListener(this);
	};

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.returnWrap:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webWrap = null;
		intent = null;
		returnWrap = null;
	}
}
