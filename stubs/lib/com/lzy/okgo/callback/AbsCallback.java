// Stand-in for OkGo 3.x (com.lzy.okgo.callback.AbsCallback), written from this app's calls.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> implements Callback<T> {
    @Override
    public void onError(Response<T> response) {
    }
}
