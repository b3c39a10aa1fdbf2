// Stand-in for the maker's push client (com.calvonex.zwf.commonpush), written from this app's calls.
package com.calvonex.zwf.commonpush;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * TCP client of the push channel: JSON lines {"type":"init","client_id":..} then {"type":..,"content":..}.
 * Callbacks run on the main thread; what arrives before setPushCallback is delivered when it is set.
 */
public class PushManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PushConfig config;
    private volatile Socket socket;
    private volatile boolean closed;
    private PushCallback callback;
    private String pendingClientId;

    public PushManager(PushConfig config) {
        this.config = config;
        new Thread(this::run, "push").start();
    }

    public void setPushCallback(PushCallback callback) {
        this.callback = callback;
        if (pendingClientId != null) {
            deliverInit(pendingClientId);
            pendingClientId = null;
        }
    }

    public void close() {
        closed = true;
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }

    private void run() {
        try (Socket s = new Socket(config.ip, config.port)) {
            socket = s;
            if (closed) return;
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Gson gson = new Gson();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                JsonObject msg = gson.fromJson(line, JsonObject.class);
                String type = msg.get("type").getAsString();
                if ("init".equals(type)) {
                    String clientId = msg.get("client_id").getAsString();
                    main.post(() -> {
                        if (callback != null) deliverInit(clientId); else pendingClientId = clientId;
                    });
                } else {
                    String content = msg.has("content") ? msg.get("content").getAsString() : "";
                    main.post(() -> {
                        if (callback != null) callback.onReceiveMsg(type, content);
                    });
                }
            }
        } catch (IOException ignored) {
        }
        main.post(() -> {
            if (callback != null) callback.onConnectionChange(false);
        });
    }

    private void deliverInit(String clientId) {
        callback.bindDevice2ClientId(clientId);
        callback.onConnectionChange(true);
    }
}
