package com.telletor.itydom.tabs.home.video;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebAPPJSTycamInterface extends WebAppJSInterface {

  /**
   * The fragment passed in must implement WebAppTycamInterface, or every bridged call below throws
   * ClassCastException.
   */
  WebAPPJSTycamInterface(Context context, Activity activity, WebAppFragment webAppFragment) {
    super(context, activity, webAppFragment);
  }

  @JavascriptInterface
  public void onVideoResizeTopWidthHeight(int status, int top, int width, int height){
    ((WebAppTycamInterface) webAppFragment).onVideoResizeTopWidthHeight(status, top, width, height);
  }

  @JavascriptInterface
  public void onVideoWallResizeLeftTopWidthHeight(int status, int left, int top, int width, int height){
    ((WebAppTycamInterface) webAppFragment).onVideoWallResizeLeftTopWidthHeight(status, left, top, width, height);
  }

  /**
   * Exposed to page JavaScript. It returns whatever the fragment's getApiKey produces.
   */
  @JavascriptInterface
  public String getApiKey() {
    return ((WebAppTycamInterface) webAppFragment).getApiKey();
  }
}
