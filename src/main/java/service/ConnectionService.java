/*
 * Android bound Service whose binder is a ConnectionBinder built on the application context.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionService extends Service {
    private Logger log = LoggerFactory.getLogger(ConnectionService.class);
    private IBinder mBinder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        log.debug("Bind the connection service");
        // A new binder is built on every onBind call and replaces the one held in mBinder.
        mBinder = new ConnectionBinder(getApplicationContext());
        return mBinder;
    }
}
