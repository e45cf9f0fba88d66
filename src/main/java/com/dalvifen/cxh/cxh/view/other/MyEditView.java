/*
 * EditText subclass that only forwards the two standard constructors. The attribute-set
 * constructor is what lets it be inflated from layout XML.
 */
package com.dalvifen.cxh.cxh.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 描述：输入框
 */
public class MyEditView extends EditText {

    public MyEditView(Context context) {
        super(context);
    }

    public MyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
