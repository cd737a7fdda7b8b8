package com.telletor.itydom.tabs.home.video;

/**
 * The two resize callbacks order their position arguments differently: top before left in the
 * first, left before top in the second.
 */
public interface WebAppTycamInterface extends WebAppInterface {

  public String getApiKey();

  // Callback JavaScript function for event on LiveVideo resize
  void onVideoResizeTopWidthHeight(int top, int left, int width, int height);

  // Callback JavaScript function for event on LiveVideoWall within each video
  // resize
  void onVideoWallResizeLeftTopWidthHeight(int index, int left, int top, int width, int height);

}
