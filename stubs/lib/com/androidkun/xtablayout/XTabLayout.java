// Stand-in for XTabLayout (com.androidkun.xtablayout), written from this app's calls: the support TabLayout.
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class XTabLayout extends TabLayout {
    public XTabLayout(Context context) { super(context); }

    public XTabLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
