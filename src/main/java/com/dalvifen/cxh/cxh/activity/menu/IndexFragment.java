/*
 * Builds the shop home screen inside a pull-to-refresh scroll view: a banner, a category grid and
 * a two-column hot-goods list, plus search and scan buttons. Loading runs as a chain: the advert
 * request goes first, its handler starts the category request, and the category handler starts the
 * first hot-goods page, so a 404 at the advert or category step stops the steps after it. Each
 * network reply comes back through resultOnActivity, which turns it into a message code (1 data, 2
 * empty, 404 failure) for the matching Handler, and the handlers touch views only while the
 * fragment is added. Later hot-goods pages are fetched when the scroll view reaches its bottom,
 * guarded by isLoading and reset by pull-down refresh.
 */
package com.dalvifen.cxh.cxh.activity.menu;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.goods.CategoryActivity;
import com.dalvifen.cxh.cxh.activity.goods.SearchActivity;
import com.dalvifen.cxh.cxh.activity.store.StoreListActivity;
import com.dalvifen.cxh.cxh.apater.CategoryApater;
import com.dalvifen.cxh.cxh.apater.NewIndexHotGoodsApadter;
import com.dalvifen.cxh.cxh.base.BaseFragment;
import com.dalvifen.cxh.cxh.entity.AdvertisingEntity;
import com.dalvifen.cxh.cxh.entity.CategoryEntity;
import com.dalvifen.cxh.cxh.entity.GoodsEntity;
import com.dalvifen.cxh.cxh.entity.GoodsVo;
import com.dalvifen.cxh.cxh.util.OkHttpFragmentUtil;
import com.dalvifen.cxh.cxh.view.other.MyGridView;
import com.dalvifen.cxh.cxh.view.other.SlideShowView;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshBase;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshScrollView;
import com.dalvifen.cxh.cxh.zxing.view.MipcaActivityCapture;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class IndexFragment extends BaseFragment{
	
	private View view;
	private SlideShowView bannerWrap;
	//banner
	private MyGridView cateGoryList;
	//商品分类
	private RecyclerView recyclerView;
	//热点商品
	private ImageView searchWrap;
	private ImageView scanWrap;
	
	//pullToFresh
	private RelativeLayout loadingMore;
	private PullToRefreshScrollView scrollFaView;//下压控件
	private ScrollView scrollView;
	
	/**
	 * Page of hot goods to request next; starts at 1, is raised by the bottom-of-scroll listener,
	 * is stepped back after a failed later page and is reset to 1 on refresh.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	/**
	 * Set true while a hot-goods request is in flight and also once the last page is reached, so
	 * the scroll listener stops firing; cleared by the hot-goods handler and by refresh.
	 */
	private boolean isLoading = false;
	//防止多次上拉
	private GoodsVo gvo;
	
	/**
	 * Created on the first hot-goods page and reused after that; setting it to null on refresh
	 * makes the next page build a fresh adapter.
	 */
	private NewIndexHotGoodsApadter nihgapadter;
	private LinkedList<CategoryEntity> cateList;
	private LinkedList<AdvertisingEntity> advertisingList;
	/**
	 * All hot goods loaded so far across pages; each new page is appended here before the column
	 * split.
	 */
	private ArrayList<GoodsEntity> list;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.activity_index,null);
		initView();
		// Starts the advert, category, hot goods request chain.
		loadData();
		return view;
	}

	/**
	 * API 23 is needed for View.setOnScrollChangeListener, which is used below for paging.
	 */
	@TargetApi(23)
	@Override
	public void initView() {
		super.initView();
		
		scrollFaView = (PullToRefreshScrollView)view.findViewById(R.id.scrollFaView);
		scrollFaView.setPullRefreshEnabled(true);//下拉刷新
		// Pull-up loading stays off; later pages come from ScrollListen instead, which is why
		// onPullUpToRefresh is empty.
		scrollFaView.setPullLoadEnabled(false);//上拉加载
		scrollFaView.setOnRefreshListener(new OnreFreshAndUpload());
		scrollView = scrollFaView.getRefreshableView();
		scrollView.setVerticalScrollBarEnabled(false);
		
		View views = LayoutInflater.from(view.getContext()).inflate(R.layout.index_children, null);
		bannerWrap=(SlideShowView)views.findViewById(R.id.bannerWrap);
		cateGoryList=(MyGridView)views.findViewById(R.id.cateGoryList);
		cateGoryList.setFocusable(false);
		//热门商品内容
		recyclerView = (RecyclerView) views.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
		// Nested scrolling is off so the list moves with the outer ScrollView, whose bottom edge
		// drives paging.
		recyclerView.setNestedScrollingEnabled(false);
		//搜索
		searchWrap=(ImageView)view.findViewById(R.id.searchWrap);
		searchWrap.setOnClickListener(this);
		//扫码
		scanWrap=(ImageView)view.findViewById(R.id.scanWrap);
		scanWrap.setOnClickListener(this);
		
		loadingMore = (RelativeLayout) views.findViewById(R.id.loadingMore);
		
		// The inflated content becomes the scroll view's only child, which ScrollListen reads as
		// getChildAt(0).
		scrollView.addView(views);//填充：界面/需要控制界面，作为该类的一个子界面
		scrollView.setOnScrollChangeListener(new ScrollListen());//滚动事件
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.searchWrap:
			Intent searchIntent=new Intent(view.getContext(),SearchActivity.class);
			startActivity(searchIntent);//开启指定活动
			break;
		case R.id.scanWrap:
			Intent scanIntent=new Intent(view.getContext(),MipcaActivityCapture.class);
			startActivity(scanIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void loadData() {
		super.loadData();
		queryAdvertisingFromService();
	}
	
	/**
	 * Appends a made-up store-entry category to cateList itself, then maps each entry to
	 * cateImg/cateName for CategoryApater. Grid position therefore equals the cateList index,
	 * which cateItemClick relies on.
	 */
	private void insertCateInUi() {
		CategoryEntity storeCe = new CategoryEntity();//线下体验店入口
		storeCe.setGoodscategoryName("线下体验店");//名称
		storeCe.setGoodsCategoryIco("线下体验店");
		cateList.add(storeCe);
		ArrayList<HashMap<String, Object>> data = new ArrayList<>();
		for (int x = 0; x < cateList.size(); x++)
		{
			HashMap<String, Object> hs = new HashMap<>();//Hashmap为键值对
			hs.put("cateImg", "" + cateList.get(x).getGoodsCategoryIco());
			hs.put("cateName", cateList.get(x).getGoodscategoryName());
			data.add(hs);//添加到原有list已有的信息后面
		}
		CategoryApater ca = new CategoryApater(view.getContext(), data);
			cateGoryList.setAdapter(ca);
		cateGoryList.setOnItemClickListener(new cateItemClick());	
	}
	
	class cateItemClick implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Any entry whose name is null or equals the store-entry label opens
			// StoreListActivity; every other entry opens CategoryActivity with its category id
			// passed as a string "pid" extra.
			if (cateList.get(position).getGoodscategoryName() != null && !cateList
					.get(position)
					.getGoodscategoryName()
					.equals("线下体验店"))
			{
				Intent intent = new Intent().setClass(view.getContext(), CategoryActivity.class);
				intent.putExtra("pid", "" + cateList.get(position).getGoodscategoryId());
				startActivity(intent);
			}else
			{
				Intent intent = new Intent().setClass(view.getContext(), StoreListActivity.class);
				startActivity(intent);
			}
		}
	}
	/**
	 * Appends the new page to list, then rebuilds both columns from the whole list by index
	 * parity: even indices go to hotListTwo, odd ones to hotListOne. With five goods, indices 0, 2
	 * and 4 fill hotListTwo, and 1 and 3 fill hotListOne. The adapter holds a single row map;
	 * later pages replace that row's two lists and call notifyDataSetChanged.
	 */
	private void insertHontGoodsInUi() {
	    if (list == null)
		list = new ArrayList<GoodsEntity>();
		list.addAll(gvo.getList());
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		ArrayList<GoodsEntity> g_1 = new ArrayList<GoodsEntity>();
		ArrayList<GoodsEntity> g_2 = new ArrayList<GoodsEntity>();
		for (int x = 0; x < list.size(); x++)
		{
			if (x % 2 == 0)
			{
				g_2.add(list.get(x));
			} else
			{
				g_1.add(list.get(x));
			}
		}
		if (nihgapadter == null)
		{
			HashMap<String, Object> hs = new HashMap<>();
			hs.put("hotListOne", g_1);
			hs.put("hotListTwo", g_2);
			data.add(hs);
			nihgapadter = new NewIndexHotGoodsApadter(view.getContext(), data);
			recyclerView.setAdapter(nihgapadter);
		} else
		{
			nihgapadter.list.get(0).put("hotListOne", g_1);
			nihgapadter.list.get(0).put("hotListTwo", g_2);
			nihgapadter.notifyDataSetChanged();
		}
	}
	
	//获取分类列表
	private void queryCateFromService()
	{
		Type type = new TypeToken<LinkedList<CategoryEntity>>()
		{
		}.getType();
		// Result code 1 routes the reply back through resultOnActivity to cateHandler.
		OkHttpFragmentUtil.activityListHttpServiceGet(null, null, "fl/queryGoodsCateGoryForOne", type, 1, this);
	}
	//获取广告轮播
	private void queryAdvertisingFromService()
	{
		Type type = new TypeToken<LinkedList<AdvertisingEntity>>()
		{
		}.getType();
		// Result code 2 routes the reply to advHandler.
		OkHttpFragmentUtil.activityListHttpServiceGet(null, null, "gg/queryAdvertisingList", type, 2, this);
	}
	//获取热门商品
	private void queryHotGoodsFromService()
	{
		// Marks a request as in flight before sending it so the scroll listener cannot start a
		// second one; result code 3 routes the reply to hotGoodsHandler.
		isLoading = true;
		ArrayList<Object> data = new ArrayList<>();
		data.add("" + pageSize);
		data.add("" + pageNumber);
		OkHttpFragmentUtil.activityObjHttpServiceGet(new String[]
				{"pageSize", "pageNumber"}, data, "sp/indexHotGoods", new GoodsVo(), 3, this);
	}
	
	
	/**
	 * Code 1 fills the grid and only then requests the first hot-goods page, so hot goods are
	 * fetched only after categories have arrived.
	 */
	Handler cateHandler = new Handler() {

		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (!isAdded()) return;//界面已销毁
			if (msg.what == 1)
			{
				insertCateInUi();
				queryHotGoodsFromService();
			} else if (msg.what == 2)
			{
				Toast.makeText(view.getContext(), "没有分类", Toast.LENGTH_LONG).show();
			} else if (msg.what == 404)
			{
				Toast.makeText(view.getContext(), "获取分类失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	
	Handler advHandler = new Handler() {

		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (!isAdded()) return;//界面已销毁
			if (msg.what == 1)
			{
				initbanner();
				// Codes 1 and 2 both move on to categories, so an empty advert list still lets the
				// page load; 404 ends the chain here.
				queryCateFromService();
			} else if (msg.what == 2)
			{
				queryCateFromService();
			} else if (msg.what == 404)
			{
				Toast.makeText(view.getContext(), getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
			}
			// The refresh indicator is closed here whatever the result, since a pull-down always
			// restarts the chain with the advert request.
			scrollFaView.onPullDownRefreshComplete();
			scrollFaView.onPullUpRefreshComplete();
		}
	};
	
	Handler hotGoodsHandler = new Handler() {

		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (!isAdded()) return;//界面已销毁
			if (msg.what == 1)
			{
				insertHontGoodsInUi();
			} else if (msg.what == 2)
			{
			} else if (msg.what == 404)
			{
				Toast.makeText(view.getContext(), getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
				if (pageNumber > 1) pageNumber--;//加载更多失败，下次仍请求这一页
			}
			// Only later pages close the indicator here; the first page's refresh was already
			// closed by advHandler.
			if (pageNumber > 1)
			{
				scrollFaView.onPullDownRefreshComplete();
				scrollFaView.onPullUpRefreshComplete();
			}
			isLoading = false;
            // The footer is shown again after every reply, undoing the GONE set when the last page
            // was reached.
            loadingMore.setVisibility(View.VISIBLE);
		}
	};
	
	
	/**
	 * 返回结果
	 *
	 * @param obj
	 * @param code
	 */
	@Override
	public void resultOnActivity(Object obj, int code)
	{
		// Each branch maps the reply to a message code: a null object gives 404, an empty list
		// gives 2 and a non-empty list gives 1. For hot goods, a null inner list also gives 404.
		// The result is posted to a Handler, which does the view work.
		super.resultOnActivity(obj, code);
		if (code == 1)//类别
		{
			Message msg = new Message();
			if (obj != null)
			{
				cateList = (LinkedList<CategoryEntity>) obj;
				if (cateList != null && cateList.size() > 0)
				{
					msg.what = 1;
				} else if (cateList != null && cateList.size() == 0)
				{
					msg.what = 2;
				} else
				{
					msg.what = 404;
				}
			} else
			{
				msg.what = 404;
			}
			cateHandler.sendMessage(msg);///Handler会发送给自身调用自身的HandleMessage()方法
		} else if (code == 2)//广告
		{
			Message msg = new Message();
			if (obj != null)
			{
				advertisingList = (LinkedList<AdvertisingEntity>) obj;
				if (advertisingList != null && advertisingList.size() > 0)
				{
					msg.what = 1;
				} else if (advertisingList != null && advertisingList.size() ==
						0)
				{
					msg.what = 2;
				} else
				{
					msg.what = 404;
				}
			} else
			{
				msg.what = 404;
			}
			advHandler.sendMessage(msg);
		}
		else if (code == 3)//热门商品
		{
			Message msg = new Message();
			if (obj != null)
			{
				// gvo keeps the latest page, whose isLastPage flag the scroll listener checks.
				gvo = (GoodsVo) obj;
				if (gvo != null && gvo.getList() != null && gvo.getList().size()
						> 0)
				{
					msg.what = 1;
				} else if (gvo != null && gvo.getList() != null && gvo.getList()
						.size() == 0)
				{
					msg.what = 2;
				} else
				{
					msg.what = 404;
				}
			} else
			{
				msg.what = 404;
			}
			hotGoodsHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * 初始化广告轮播
	 */
	private void initbanner()
	{
		// advertisingList is non-empty here because advHandler calls this only for code 1; the
		// entity list is passed to the banner along with the URLs.
		List<String> imgList = new ArrayList<>();
		for (int x = 0; x < advertisingList.size(); x++)
		{
			imgList.add("" + advertisingList.get(x).getAdvertisingURL());
		}
		if (imgList.size() > 0)
		{
			bannerWrap.setImageUris(imgList, view.getContext(),
					advertisingList);
		}
	}
	
	//下拉刷新重新在内存生成引用
	private void downRefeshFc()
	{
		// Drops every cached list and the adapter and resets paging, so the reload rebuilds from
		// page 1 rather than appending to old goods. Clearing isLoading re-enables paging after
		// the last-page stop.
		if (advertisingList != null)
		{
			advertisingList.clear();
			advertisingList = null;
		}
		if (cateList != null)
		{
			cateList.clear();
			cateList = null;
		}
		if (list != null)
		{
			list.clear();
			list = null;
		}
		pageNumber = 1;
		nihgapadter = null;
		isLoading = false;
		loadData();
	}
	
	class OnreFreshAndUpload implements
			PullToRefreshBase.OnRefreshListener<ScrollView>
	{
		/**
		 * 下拉刷新
		 *
		 * @param refreshView
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView>
				                                refreshView)
		{
			downRefeshFc();
		}
		
		/**
		 * 上拉加载
		 *
		 * @param refreshView
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView>
				                              refreshView)
		{
		}
	}
	//判断是否滚动到底部
	@RequiresApi(api = Build.VERSION_CODES.M)
	class ScrollListen implements View.OnScrollChangeListener
	{

		@Override
		public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
		{//滚动改变的时候触摸到底部
			// The bottom is reached when scrollY equals content height minus viewport height; for
			// example, 3000 - 1200 = 1800.
			if (scrollView.getChildAt(0).getHeight() - scrollView
					.getHeight() == scrollView.getScrollY())
			{
				if (!isLoading)
				{
					// A null gvo means no page has arrived yet, which is handled the same way as
					// the last page.
					if (gvo != null && !gvo.isLastPage())
					{
						pageNumber = pageNumber + 1;
						queryHotGoodsFromService();
					} else
					{
						Toast.makeText(view.getContext(), "没有更多热门商品啦", Toast.LENGTH_LONG)
								.show();
						scrollFaView.onPullDownRefreshComplete();
						scrollFaView.onPullUpRefreshComplete();
						loadingMore.setVisibility(View.GONE);
						// isLoading stays true so reaching the bottom again shows no more toasts
						// until a pull-down refresh clears it.
						isLoading = true;
					}
				}
			}
		}
	}

}
