/*
 * Lists the courier companies passed in by the launching intent and returns the tapped company's
 * name to the caller. initView reads the "list" extra and builds a parallel list of names for a
 * simple ArrayAdapter. The item click looks up the tapped position in the original list. It sends
 * the name as the result under the extra "names" with result code 200 and then closes the screen.
 */
package com.dalvifen.cxh.cxh.activity.express;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.entity.ExpressEntity;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 描述：选择快递公司界面，选中后把公司名称带回物流查询
 */
public class SelectExpressActivity extends BaseActivity {
    private LinearLayout returnWrap;   //返回按钮
    private ListView expressList;      //快递公司列表
    /**
     * Companies from the intent; replaced by an empty list when the extra is absent, which leaves
     * the list view empty.
     */
    private LinkedList<ExpressEntity> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_express);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        expressList = (ListView) findViewById(R.id.expressList);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("list")) {
            list = (LinkedList<ExpressEntity>) intent.getSerializableExtra("list");
        }
        if (list == null) {
            list = new LinkedList<ExpressEntity>();
        }
        //公司名称列表
        ArrayList<String> names = new ArrayList<String>();
        // names keeps the same order as list, so a row position indexes straight back into list in
        // the click handler.
        for (int x = 0; x < list.size(); x++) {
            names.add("" + list.get(x).getExpressName());
        }
        expressList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        expressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("names", "" + list.get(position).getExpressName());
                // Callers receive code 200 and the name under "names"; the back button finishes
                // without setting a result.
                setResult(200, data);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.returnWrap:
                finish();
                break;
        }
    }
}
