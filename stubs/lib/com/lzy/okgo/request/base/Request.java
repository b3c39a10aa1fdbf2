// Stand-in for OkGo 3.x (com.lzy.okgo.request.base.Request), written from this app's calls: async OkHttp call, results on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

public abstract class Request<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected Request(String url) { this.url = url; }

    public Request<T> params(String key, String value) { params.put(key, value); return this; }

    public Request<T> params(String key, int value) { params.put(key, String.valueOf(value)); return this; }

    protected abstract okhttp3.Request buildRequest();

    // Own type parameter: the app pairs OkGo.get<String> with JsonCallback<LzyResponse<Int>>.
    public <R> void execute(final Callback<R> callback) {
        OkGo.getInstance().getOkHttpClient().newCall(buildRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onError(Response.<R>error(e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                // Every HTTP status reaches convertResponse here, whereas OkGo 3.x sends 404 and
                // 5xx responses straight to onError without converting them.
                try {
                    final R body = callback.convertResponse(raw);
                    MAIN.post(() -> callback.onSuccess(Response.success(body)));
                } catch (Throwable t) {
                    MAIN.post(() -> callback.onError(Response.<R>error(t)));
                } finally {
                    raw.close();
                }
            }
        });
    }
}
