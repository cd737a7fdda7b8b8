/*
 * Installs a default WebChromeClient on the web view before the parent sets up the view.
 */
package com.telletor.itydom.tabs.home.video;

import android.webkit.WebChromeClient;

public class TycamAccessNativePlayerFragment extends TycamAccessPlayerFragment implements WebAppTycamInterface {

    @Override
    public void initView() {
        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        super.initView();
    }
}
