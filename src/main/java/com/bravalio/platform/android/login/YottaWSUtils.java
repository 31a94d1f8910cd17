/*
 * Connects a Java-WebSocket client to a given URL and hands each text message, URL-decoded, to a
 * login callback. The constructor only parses the URL; open creates and connects the client.
 */
package com.bravalio.platform.android.login;

import android.net.Uri;

import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class YottaWSUtils {
    WebSocketClient ws = null;
    URI uri = null;

    /**
     * An invalid URL is written to SDKLog and uri stays null.
     */
    public YottaWSUtils(String url) {
        try {
            uri = new URI(url);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Each call builds a new client and replaces ws without closing the old one.
     */
    public void open(XinydThirdPartyUtils.Callback loginCallback) {
        ws = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                XinydUtils.logD("websocket onOpen");
            }

            @Override
            public void onMessage(String result) {
                // For example, "a%3Db" arrives at the callback as "a=b".
                String code = Uri.decode(result);
                XinydUtils.logD("websocket onMessage: " + code);
                loginCallback.run(code);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                XinydUtils.logD("websocket onClose");
            }

            @Override
            public void onError(Exception e) {
                XinydUtils.logD("websocket onError");
            }
        };

        // connect returns at once; the callbacks run on the client's own thread, not the UI
        // thread.
        ws.connect();
    }


}
