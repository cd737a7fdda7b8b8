package com.telletor.itydom.tabs.home.video;

public interface WebAppTycamInterface extends WebAppInterface {

  public String getApiKey();

  // Callback JavaScript function for event on LiveVideo resize
  void onVideoResizeTopWidthHeight(int left, int top, int width, int height);

  // Callback JavaScript function for event on LiveVideoWall within each video
  // resize
  void onVideoWallResizeLeftTopWidthHeight(int index, int left, int top, int width, int height);

}
