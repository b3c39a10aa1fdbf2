// Stand-in for OkGo 3.x (com.lzy.okgo.OkGo), written from this app's calls, over OkHttp.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public final class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private Context context;

    private OkGo() {}

    public static OkGo getInstance() { return INSTANCE; }

    public OkGo init(Application app) { context = app; return this; }

    /**
     * Before init this returns null, whereas OkGo 3.x throws.
     */
    public Context getContext() { return context; }

    public OkHttpClient getOkHttpClient() { return okHttpClient; }

    public static <T> GetRequest<T> get(String url) { return new GetRequest<>(url); }

    public static <T> PostRequest<T> post(String url) { return new PostRequest<>(url); }
}
