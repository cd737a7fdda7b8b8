/*
 * Exposes three methods to the page's JavaScript and forwards each call to the owning fragment
 * cast to WebAppTycamInterface, so page scripts can report video positions and read the key.
 */
package com.telletor.itydom.tabs.home.video;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebAPPJSTycamInterface extends WebAppJSInterface {

  WebAPPJSTycamInterface(Context context, Activity activity, WebAppFragment webAppFragment) {
    super(context, activity, webAppFragment);
  }

  @JavascriptInterface
  public void onVideoResizeTopWidthHeight(int left, int top, int width, int height){
    ((WebAppTycamInterface) webAppFragment).onVideoResizeTopWidthHeight(left, top, width, height);
  }

  @JavascriptInterface
  public void onVideoWallResizeLeftTopWidthHeight(int index, int left, int top, int width, int height){
    ((WebAppTycamInterface) webAppFragment).onVideoWallResizeLeftTopWidthHeight(index, left, top, width, height);
  }

  @JavascriptInterface
  public String getApiKey() {
    // The string returned here goes back to the calling script.
    return ((WebAppTycamInterface) webAppFragment).getApiKey();
  }
}
