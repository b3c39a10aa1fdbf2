// Stand-in for OkGo 3.x (com.lzy.okgo.model.Response), written from this app's calls.
package com.lzy.okgo.model;

public final class Response<T> {
    private final T body;
    private final Throwable exception;

    private Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public static <T> Response<T> success(T body) { return new Response<>(body, null); }

    public static <T> Response<T> error(Throwable e) { return new Response<>(null, e); }

    public T body() { return body; }

    public Throwable getException() { return exception; }
}
