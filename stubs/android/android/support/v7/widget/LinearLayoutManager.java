// 代替 recyclerview-v7 的 android.support.v7.widget.LinearLayoutManager（竖排，RecyclerView 本身就是竖排）
package android.support.v7.widget;

import android.content.Context;

/** 描述：竖排布局管理 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
