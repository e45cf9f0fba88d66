/*
 * Provides a search screen that saves typed keywords in a local database through SearchDao and
 * shows them again as tappable chips. initView reads the widgets and the launching Intent, where a
 * "searchSite" extra switches the screen to merchant search. onResume then rebuilds the history
 * chips through loadData each time the screen comes back. The shared searchTag field is set at
 * start and by the type popup, and it decides whether a keyword opens GoodsListActivity or
 * SearchSiteListActivity. An "activity" extra makes a goods search return its keyword to the
 * caller instead.
 */
package com.dalvifen.cxh.cxh.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.store.SearchSiteListActivity;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.db.SearchDao;
import com.dalvifen.cxh.cxh.entity.SearchEntity;
import com.dalvifen.cxh.cxh.view.other.MyEditView;
import com.dalvifen.cxh.cxh.view.other.WarpLinearLayout;

import java.util.List;

public class SearchActivity extends BaseActivity {
    private LinearLayout returnWrap;//返回按钮的容器布局
    private MyEditView searchInputWrap;//输入搜索关键字的输入框
    private ImageView searchSubmit;//提交搜索关键字的软按钮
    private WarpLinearLayout searchListView;//历史搜索关键字的列表
    private Intent intents;//意图对象
    private TextView searchTypeView;//查询类型的展示文本
    /**
     * Both the submit path and the history chip listeners read this when clicked, so changing the
     * type after the chips are built still changes where they lead.
     */
    private int searchTag = 1;//查询的标志,1:表示查询商品,2:表示查询商家

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_search);
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so initView has already set this view. Clearing it first
        // stops the chips from being added twice when the user comes back from a results screen.
        if(searchListView!=null){
            searchListView.removeAllViews();
            loadData();
        }
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView(){
        super.initView();
        searchListView = (WarpLinearLayout)super.findViewById(R.id.searchList);
        returnWrap =(LinearLayout) super.findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        searchInputWrap =(MyEditView) super.findViewById(R.id.searchInputWrap);
        searchSubmit = (ImageView) super.findViewById(R.id.searchSubmit);
        searchSubmit.setOnClickListener(this);
        searchTypeView = (TextView) super.findViewById(R.id.searchTypeView);
        searchTypeView.setOnClickListener(this);
        intents = getIntent();
        // Only the presence of the extra is checked; its value is ignored.
        if(intents!=null&&intents.hasExtra("searchSite")){
            searchTag = 2;
            searchTypeView.setText("商家");
        }

    }
    /**
     * 加载数据
     */
    @Override
    public void loadData(){
        super.loadData();
        SearchDao sd = new SearchDao(SearchActivity.this);
        List<SearchEntity> searchList = sd.queryAllSearch();
        // With an empty history nothing is added, so the clear-history chip does not appear
        // either.
        if(searchList.size()>0){
            // The loop runs size plus one times: indices 0 to size-1 make keyword chips, and the
            // extra pass at x == size adds the clear chip last. For example, 3 saved keywords give
            // 4 views.
            for (int x = 0;x<=searchList.size();x++){
                TextView tv = new TextView(SearchActivity.this);
                // This default colour is set first; the clear chip overrides it with white below.
                tv.setTextColor(ContextCompat.getColor(SearchActivity.this,R.color.mainFontColor));
                if(x==searchList.size()){
                    tv.setText("清除历史");
                    tv.setBackgroundResource(R.drawable.search_delete_bg);
                    tv.setTextColor(ContextCompat.getColor(SearchActivity.this,R.color.white));
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //清除历史方法
                            clearSearchHistory();
                        }
                    });
                }else {
                    // Concatenating with an empty string turns a null keyword into the text "null"
                    // instead of throwing.
                    tv.setText(""+searchList.get(x).getSearch_con());
                    tv.setBackgroundResource(R.drawable.search_item_bg);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The keyword is read back from the clicked chip's text. Unlike a
                            // typed submission, it is not inserted into the database again.
                            TextView text = (TextView)v;
                            Intent intent;
                            if(searchTag == 1){
                                intent = new Intent().setClass(SearchActivity.this,GoodsListActivity.class);
                            }else {
                                intent = new Intent().setClass(SearchActivity.this,SearchSiteListActivity.class);
                            }
                            intent.putExtra("searchCon",text.getText().toString());
                            startActivity(intent);
                        }
                    });
                }
                // Padding is given in pixels, not density-independent units.
                tv.setPadding(40, 20, 40, 20);
                searchListView.addView(tv);
            }
        }
    }
    /**
     * View.OnClickListener接口里的点击事件
     * @param view view
     */
    @Override
    public void onClick(View view){
        super.onClick(view);
        switch (view.getId()){
            case R.id.returnWrap:
                finish();
                break;
            case R.id.searchSubmit:
                searchSubmit();
                break;
            case R.id.searchTypeView:
                showPopupWindow(searchTypeView);//切换搜索类型框
                break;
        }
    }
    /**
     * 提交查询事件
     */
    private void searchSubmit() {
        // A keyword is only handled when the input holds at least one character; otherwise the
        // toast in the else branch is shown.
        if (searchInputWrap!=null && searchInputWrap.getText()!=null && searchInputWrap.length()>0) {
            SearchDao sd = new SearchDao(SearchActivity.this);
            // The keyword is saved before navigating, so the next onResume lists it in the
            // history.
            sd.insertContact(""+searchInputWrap.getText().toString());//把关键字录入本地数据库
            Intent intent = new Intent();
            // With the "activity" extra and searchTag 2, neither of the first two branches
            // matches, so a merchant search always falls through to open SearchSiteListActivity.
            if(!intents.hasExtra("activity")&&searchTag == 1){//查询商品
                intent.putExtra("searchCon", ""+searchInputWrap.getText().toString());
                intent.setClass(SearchActivity.this, GoodsListActivity.class);
                startActivity(intent);
            }else if(intents.hasExtra("activity")&&searchTag == 1){
                intent.putExtra("searchCon", ""+searchInputWrap.getText().toString());
                // Result code 1 carries the searchCon extra back to the activity that started this
                // one for a result, then finish closes the screen.
                setResult(1,intent);
                finish();
            }else if(searchTag == 2){//查询商家
                intent.putExtra("searchCon",""+searchInputWrap.getText().toString());
                intent.setClass(SearchActivity.this,SearchSiteListActivity.class);
                startActivity(intent);
            }
        } else {
            Toast.makeText(SearchActivity.this, "搜索的内容不能为空哈", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * 清除查询历史事件
     */
    private void clearSearchHistory(){
        SearchDao sd = new SearchDao(SearchActivity.this);
        sd.clearContact();//清除历史
        // The database is cleared and every chip is removed, including the clear chip itself,
        // until new keywords are saved.
        searchListView.removeAllViews();
    }
    /**
     * 选择查询类型
     */
    private void showPopupWindow(View anchorView) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_select_searchtype, null);
        TextView goodsView = (TextView) view.findViewById(R.id.goodsView);
        TextView storeView = (TextView) view.findViewById(R.id.storeView);
        // The final argument makes the popup focusable, so it takes focus while shown.
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //商品搜索
        goodsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTypeView.setText("商品");
                searchTag = 1;
                window.dismiss();
            }
        });
        //商家搜索
        storeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTypeView.setText("商家");
                searchTag = 2;
                window.dismiss();
            }
        });

        window.setTouchable(true);
        // Returning false lets every touch pass through to the popup's own handling.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.tran_select_search_type));//背景透明
        // The popup opens directly below the type label that was passed as the anchor.
        window.showAsDropDown(anchorView);
    }
}
