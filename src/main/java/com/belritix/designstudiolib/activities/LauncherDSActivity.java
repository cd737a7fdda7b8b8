/*
 * Extends the shared launcher with one click handler that starts the WebSocketTest activity; the
 * clicked view is not used.
 */
package com.belritix.designstudiolib.activities;

import android.content.Intent;
import android.view.View;

import com.belritix.activities.LauncherActivity;

public class LauncherDSActivity extends LauncherActivity {

    public void onWebSocketTestClicked(View pView) {
        Intent webSocketTest = new Intent(this, WebSocketTest.class);
        startActivity(webSocketTest);
    }
}
