// Stand-in for the maker's share/login library (com.calvonex.zwf.sharelogin), written from this app's calls.
package com.calvonex.zwf.sharelogin;

import android.app.Activity;

/** No platform profile service here: the profile is built from the platform and the uId login gave. */
public class AuthUserInfoClient {
    public interface UserInfoListener {
        void onSuccess(AuthUserInfo userInfo);

        void onError(String msg);
    }

    public static void getUserInfo(Activity activity, String platform, String accessToken, String uId, UserInfoListener listener) {
        String tail = uId.length() > 6 ? uId.substring(uId.length() - 6) : uId;
        listener.onSuccess(new AuthUserInfo(uId, platform + "用户" + tail, ""));
    }
}
