package com.dalvifen.cxh.cxh.activity.store;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

/**
 * 描述：本区（站点、体验店）测试共用的操作：列表滑到底、上拉加载、等待列表行数、往替身服务器添数据。
 */
public abstract class StoreTestBase extends AppTestBase {

    /** 在可上拉的控件上往上拉一段再松手 */
    protected void pullUp(View pull) {
        long t = SystemClock.uptimeMillis();
        float y = 400;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 0; i < 10; i++) {
            y -= 40;
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, y, 0));
    }

    /** 等待列表适配器有 n 行 */
    protected void waitRows(final ListView list, final int n) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() == n;
            }
        });
        idleFor(100);
    }

    /** 列表第 pos 行（已排版在屏幕上的那一个视图） */
    protected View row(ListView list, int pos) {
        list.setSelection(pos);
        idleFor(100);
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** 替身服务器里复制一行数据并改掉 id 等字段 */
    protected JsonObject copyRow(String table, int index, Object... keyValues) {
        JsonObject r = server.state.table(table).get(index).deepCopy();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof Number) r.addProperty((String) keyValues[i], (Number) v);
            else r.addProperty((String) keyValues[i], String.valueOf(v));
        }
        server.state.table(table).add(r);
        return r;
    }
}
