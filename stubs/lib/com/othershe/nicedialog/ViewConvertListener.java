// Stand-in for NiceDialog ViewConvertListener (com.othershe.nicedialog), written from this app's calls.
package com.othershe.nicedialog;

public abstract class ViewConvertListener {
    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
