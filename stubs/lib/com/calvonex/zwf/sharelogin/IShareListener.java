// Stand-in for the maker's share/login library (com.calvonex.zwf.sharelogin), written from this app's calls.
package com.calvonex.zwf.sharelogin;

public interface IShareListener {
    void onSuccess();

    void onCancel();

    void onError(String msg);
}
