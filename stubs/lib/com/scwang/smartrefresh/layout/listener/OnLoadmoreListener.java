// Stand-in for SmartRefreshLayout 1.0.x listener.OnLoadmoreListener (com.scwang.smartrefresh.layout), written from this app's calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
