/*
 * Builds a plain form in code, with address and message fields and connect, send and disconnect
 * buttons that call the WebSocketOkConnection directly. The connection reports back through a
 * main-looper Handler, whose messages are appended to a text log along with their timings.
 */
package com.belritix.designstudiolib.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import okio.ByteString;

import websocket.WebSocketBase;
import websocket.WebSocketOkConnection;
import websocket.frame.JsonMessageDescriptor;

/**
 * Developer screen opened from LauncherDSActivity: connects a WebSocketOkConnection to the typed
 * wss:// address, sends the typed JSON message and lists what the connection reports.
 */
public class WebSocketTest extends AppCompatActivity {

    private WebSocketOkConnection connection;
    private TextView tvLog;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread, where tvLog may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WebSocketBase.H_WEBSOCKET_SUCCESS:
                    // arg1 carries the elapsed milliseconds reported with the event.
                    log("connected in " + msg.arg1 + " ms");
                    break;
                case WebSocketBase.H_WEBSOCKET_DATA_AVAILABLE:
                    // Payloads are expected as ByteString and decoded as UTF-8; anything else is
                    // logged as null.
                    log("received in " + msg.arg1 + " ms: " + (msg.obj instanceof ByteString ? ((ByteString) msg.obj).utf8() : null));
                    break;
                case WebSocketBase.H_WEBSOCKET_DISCONNECTED:
                    log("disconnected");
                    break;
                default:
                    // Any other message code is logged by its number.
                    log("message " + msg.what);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The connection is created once per activity and reports to the handler above.
        connection = new WebSocketOkConnection(this, handler);

        final EditText etUrl = new EditText(this);
        etUrl.setHint("wss://");
        final EditText etMessage = new EditText(this);
        etMessage.setHint("{}");

        Button bConnect = new Button(this);
        bConnect.setText("Connect");
        bConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address is ignored and surrounding spaces are trimmed. An
                // IllegalArgumentException from the connection is logged instead of ending the
                // activity.
                if (!TextUtils.isEmpty(etUrl.getText())) {
                    try {
                        connection.connectWebSocket(etUrl.getText().toString().trim());
                    } catch (IllegalArgumentException e) {
                        log(e.getMessage());
                    }
                }
            }
        });

        Button bSend = new Button(this);
        bSend.setText("Send");
        bSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as UTF-8 bytes exactly as typed; nothing checks that it is
                // JSON.
                connection.sendMessage(new JsonMessageDescriptor(ByteString.encodeUtf8(etMessage.getText().toString())));
            }
        });

        Button bDisconnect = new Button(this);
        bDisconnect.setText("Disconnect");
        bDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connection.disconnectWebSocket();
            }
        });

        tvLog = new TextView(this);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(etUrl);
        content.addView(bConnect);
        content.addView(etMessage);
        content.addView(bSend);
        content.addView(bDisconnect);
        content.addView(tvLog);

        // The scroll view lets the growing log scroll.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);
    }

    @Override
    protected void onDestroy() {
        // Closing the screen disconnects, so the connection does not outlive the activity.
        connection.disconnectWebSocket();
        super.onDestroy();
    }

    private void log(String line) {
        // Each entry goes on its own line at the end of the log.
        tvLog.append(line + "\n");
    }
}
