// Stand-in for NiceDialog ViewHolder (com.othershe.nicedialog), written from this app's calls.
package com.othershe.nicedialog;

import android.view.View;

public class ViewHolder {
    private final View convertView;

    public ViewHolder(View view) {
        convertView = view;
    }

    public <T extends View> T getView(int viewId) {
        return convertView.findViewById(viewId);
    }
}
