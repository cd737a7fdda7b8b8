/*
 * Application class that, at startup, sets up the shared HTTP client, initialises the
 * NetworkManager singleton and creates one PortSipSdk engine, kept in the public mEngine field for
 * the rest of the app. On terminate it resets NetworkManager. It also offers helpers that test
 * whether any display is on and whether the screen size class is at most normal.
 */
package com.belritix.core;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.multidex.MultiDexApplication;
import android.view.Display;

import com.portsip.PortSipSdk;

import java.io.IOException;

import net.OkHttpBuilder;

public class CommonApplication extends MultiDexApplication {
  public PortSipSdk mEngine;
  public boolean mConference = false;
  public boolean mUseFrontCamera = false;
  public static boolean isScreenOn(Context context) {
    if (Build.VERSION.SDK_INT >= 20) {
      DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
      boolean screenOn = false;
      // On API 20 and above, any display whose state is not STATE_OFF, such as a dozing one, makes
      // the result true.
      for (Display display : dm.getDisplays()) {
        if (display.getState() != Display.STATE_OFF) {
          screenOn = true;
        }
      }
      return screenOn;
    } else {
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      //noinspection deprecation
      return pm.isScreenOn();
    }
  }

  public boolean isNormalSize() {
    // Masks the size bits of screenLayout, so small, normal and undefined sizes give true.
    return (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    System.out.println("LD_TAG COMMON APP onCreate");

    // SetupOkHttp
    try {
      OkHttpBuilder.initUnsafeOkHttpClient(CommonApplication.this);
    } catch (IOException io) {
      // A failed client setup is only printed, and startup goes on to NetworkManager and the
      // engine.
      io.printStackTrace();
    }
    NetworkManager.getInstance().init(this);

    mEngine = new PortSipSdk();
  }

  @Override
  public void onTerminate() {
    System.out.println("LD_TAG COMMON APP onTerminate");
    NetworkManager.reset(this);

    super.onTerminate();
  }
}
