// Stand-in for OkGo 3.x (com.lzy.okgo.request.PostRequest), written from this app's calls: params go in a form body.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.FormBody;

public class PostRequest<T> extends Request<T> {
    public PostRequest(String url) { super(url); }

    @Override
    protected okhttp3.Request buildRequest() {
        FormBody.Builder b = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) b.add(e.getKey(), e.getValue());
        return new okhttp3.Request.Builder().url(url).post(b.build()).build();
    }
}
