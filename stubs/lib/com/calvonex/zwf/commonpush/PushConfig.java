// Stand-in for the maker's push client (com.calvonex.zwf.commonpush), written from this app's calls.
package com.calvonex.zwf.commonpush;

public class PushConfig {
    final String ip;
    final int port;

    /** flag: not used here. */
    public PushConfig(boolean flag, String ip, int port) {
        this.ip = ip;
        this.port = port;
    }
}
