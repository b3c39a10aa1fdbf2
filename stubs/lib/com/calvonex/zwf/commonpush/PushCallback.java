// Stand-in for the maker's push client (com.calvonex.zwf.commonpush), written from this app's calls.
package com.calvonex.zwf.commonpush;

public interface PushCallback {
    void bindDevice2ClientId(String clientId);

    void onReceiveMsg(String type, String content);

    void onConnectionChange(boolean isConnected);
}
