// Stand-in for the maker's share/login library (com.calvonex.zwf.sharelogin), written from this app's calls.
package com.calvonex.zwf.sharelogin;

public interface ILoginListener {
    void onSuccess(String accessToken, String uId, long expiresIn);

    void onCancel();

    void onError(String errorMsg);
}
