// Stand-in for the maker's share/login library (com.calvonex.zwf.sharelogin), written from this app's calls.
package com.calvonex.zwf.sharelogin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.calvonex.zwf.sharelogin.content.ShareContent;

import java.util.UUID;

/** Platforms: "WEIXIN"/"QQ"/"WEIBO" (login), "WEIXIN_*"/"QQ_*"/"WEIBO_*" (share). No platform SDK: login gives a local identity, share hands text to the app. */
public class ShareLoginClient {
    private static final String WEIXIN = "com.tencent.mm", QQ = "com.tencent.mobileqq", WEIBO = "com.sina.weibo";

    public static boolean isWeiXinInstalled(Context context) { return isInstalled(context, WEIXIN); }

    public static boolean isQQInstalled(Context context) { return isInstalled(context, QQ); }

    public static boolean isWeiBoInstalled(Context context) { return isInstalled(context, WEIBO); }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** uId: platform + this device's ANDROID_ID (package name if none); a fresh token valid 7200 s. */
    public static void login(Activity activity, String platform, ILoginListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uId = platform + "_" + (device != null ? device : activity.getPackageName());
        listener.onSuccess(UUID.randomUUID().toString(), uId, 7200L);
    }

    public static void share(Activity activity, String platform, ShareContent content, IShareListener listener) {
        String pkg = platform.startsWith("WEIXIN") ? WEIXIN : platform.startsWith("QQ") ? QQ : WEIBO;
        StringBuilder text = new StringBuilder();
        if (content.getText() != null) text.append(content.getText());
        if (content.getUrl() != null) text.append(text.length() > 0 ? " " : "").append(content.getUrl());
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(pkg)
                .putExtra(Intent.EXTRA_SUBJECT, content.getTitle())
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(intent);
            listener.onSuccess();
        } catch (ActivityNotFoundException e) {
            listener.onError(e.getMessage());
        }
    }
}
