/*
 * Connects a web page shown in a WebView with its hosting fragment, in both directions. The page
 * calls the methods marked @JavascriptInterface to show dialogs, toggle toolbar buttons, set the
 * page title and read environment values, and most of these forward straight to webAppFragment.
 * Going the other way, native events (button presses, ready, close and popup answers) are wrapped
 * in a JSAction and posted to WebAppInterfaceHandler. The handler turns each one into a
 * "javascript:" URL and loads it in the fragment's WebView. The alertDialogBuilder field records
 * whether a popup is currently open.
 */
package com.telletor.itydom.tabs.home.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;

/**
 * Objet Javascript de l'application WebTydom
 */
@SuppressWarnings("unused")
public class WebAppJSInterface {

  private Context context;
  private Activity activity;
  protected WebAppFragment webAppFragment;

  private AlertDialog.Builder alertDialogBuilder;

  /**
   * Created while the object is constructed, so the no-argument Handler binds to the constructing
   * thread's Looper and every injected script runs on that thread; constructing on a thread
   * without a Looper throws.
   */
  private WebAppInterfaceHandler myHandler = new WebAppInterfaceHandler(this);


  /**
   * Names of the page's JavaScript functions that the handler invokes.
   */
  private static String METHODE_ON_BUTTON_PRESS = "onNavigationButton";
  private static String METHODE_ON_CLOSE = "onClose";
  private static String METHODE_ON_EXIT_POPUP = "onExitPopup";
  private static String METHODE_ON_TYDOM_READY = "onTydomReady";

  /**
   * String arguments passed to onNavigationButton or onExitPopup, written between quotes in the
   * injected call.
   */
  public static String ARG_BACK = "BACK";

  public static String ARG_HELP = "HELP";
  public static String ARG_SETTINGS = "SETTINGS";
  public static String ARG_PROFIL = "PROFIL";
  public static String ARG_CONFIRM = "CONFIRM";
  public static String ARG_PREVIOUS = "PREVIOUS";
  public static String ARG_NEXT = "NEXT";

  public static String ARG_NO = "NO";
  public static String ARG_YES = "YES";
  public static String ARG_OK = "OK";

  WebAppJSInterface(Context context, Activity activity, WebAppFragment webAppFragment) {
    this.context = context;
    this.activity = activity;
    this.webAppFragment = webAppFragment;
  }


  /**
   * A non-null builder means a dialog is already showing, so any further request is ignored until
   * a button click resets the field. Only labels that are not null become buttons, so showPopupOk
   * yields one neutral button that answers onExitPopup('OK').
   */
  private void showPopup(final String message, final String positiveButtonLabel, final String negativeButtonLabel, final String neutralButtonLabel) {

    if (this.alertDialogBuilder == null) {
      this.activity.getResources();
      this.alertDialogBuilder = new AlertDialog.Builder(this.activity);

      // set dialog message
      this.alertDialogBuilder.setMessage(message);

      // ------------------------- Bouton OK
      if (neutralButtonLabel != null) {
        this.alertDialogBuilder.setNeutralButton(neutralButtonLabel,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {
                    Message msg = myHandler.obtainMessage();
                    JSAction jsAction = new JSAction(METHODE_ON_EXIT_POPUP, ARG_OK);
                    msg.obj = jsAction;
                    myHandler.sendMessage(msg);
                    // Clearing the builder lets the next popup request create a new dialog.
                    alertDialogBuilder = null;
                  }
                });
      }
      // ------------------------- Bouton OUI
      if (positiveButtonLabel != null) {
        this.alertDialogBuilder.setPositiveButton(positiveButtonLabel,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {

                    Message msg = myHandler.obtainMessage();
                    JSAction jsAction = new JSAction(METHODE_ON_EXIT_POPUP, ARG_YES);
                    msg.obj = jsAction;
                    myHandler.sendMessage(msg);
                    alertDialogBuilder = null;
                  }
                });
      }
      // ------------------------- Bouton NON
      if (negativeButtonLabel != null) {
        this.alertDialogBuilder.setNegativeButton(negativeButtonLabel,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {
                    Message msg = myHandler.obtainMessage();
                    JSAction jsAction = new JSAction(METHODE_ON_EXIT_POPUP, ARG_NO);
                    msg.obj = jsAction;
                    myHandler.sendMessage(msg);
                    alertDialogBuilder = null;
                  }
                });
      }

      // With back and outside-touch dismissal both disabled, only a button click can close the
      // dialog, and so only a click resets the builder; a dismissal without a click would leave it
      // set and block later popups.
      this.alertDialogBuilder.setCancelable(false);

      // create alert dialog
      AlertDialog alertDialog = this.alertDialogBuilder.create();
      alertDialog.setCanceledOnTouchOutside(false);
      // show it
      alertDialog.show();
    }
  }

  /**
   * For example, passing ARG_BACK loads javascript:onNavigationButton('BACK').
   */
  public void sendPressedButton(String arg) {
    Message msg = myHandler.obtainMessage();
    JSAction jsAction = new JSAction(METHODE_ON_BUTTON_PRESS, arg);
    msg.obj = jsAction;
    myHandler.sendMessage(msg);
  }

  /**
   * A null argument produces empty parentheses, giving javascript:onTydomReady().
   */
  public void sendOnTydomReady() {
    Message msg = myHandler.obtainMessage();
    JSAction jsAction = new JSAction(METHODE_ON_TYDOM_READY, null);
    msg.obj = jsAction;
    myHandler.sendMessage(msg);
  }

  public void sendOnClose() {
    Message msg = myHandler.obtainMessage();
    JSAction jsAction = new JSAction(METHODE_ON_CLOSE, null);
    msg.obj = jsAction;
    myHandler.sendMessage(msg);
  }

  @JavascriptInterface
  public void showPopupOk(final String message, final String okLabel) {
    // WebView calls bridge methods on a background thread, and the dialog must be built on the UI
    // thread, so the work is posted there.
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showPopup(message, null, null, okLabel);
      }
    });
  }

  @JavascriptInterface
  public void showPopupYesNo(final String message, final String yesLabel, final String noLabel) {
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showPopup(message, yesLabel, noLabel, null);
      }
    });
  }

  /**
   * These setters call the fragment directly on the bridge thread without posting to the UI
   * thread.
   */
  @JavascriptInterface
  public void isFirstPage(boolean isFirst) {
    webAppFragment.setIsFirstPage(isFirst);
  }

  @JavascriptInterface
  public void setVisibilityNextButton(boolean isVisible) {
    webAppFragment.setVisibilityNextButton(isVisible);
  }

  @JavascriptInterface
  public void setVisibilityPreviousButton(boolean isVisible) {
    webAppFragment.setVisibilityPreviousButton(isVisible);
  }

  @JavascriptInterface
  public void setVisibilityHelpButton(boolean isVisible) {
    webAppFragment.setVisibilityHelpButton(isVisible);
  }

  @JavascriptInterface
  public void setVisibilityConfirmButton(boolean isVisible) {
    webAppFragment.setVisibilityConfirmButton(isVisible);
  }

  @JavascriptInterface
  public void setVisibilitySettingsButton(boolean isVisible) {
    webAppFragment.setVisibilitySettingsButton(isVisible);
  }

  @JavascriptInterface
  public void setVisibilityProfilButton(boolean isVisible) {
    webAppFragment.setVisibilityProfilButton(isVisible);
  }

  @JavascriptInterface
  public void setTitlePage(String title) {
    webAppFragment.setPageTitle(title);
  }

  /**
   * Getters hand their result back to the page synchronously, as the return value of the
   * JavaScript call.
   */
  @JavascriptInterface
  public String getTydomId() {
    return webAppFragment.getTydomId();
  }

  @JavascriptInterface
  public String getOS() {
    return webAppFragment.getOS();
  }

  @JavascriptInterface
  public String getOSVersion() {
    return webAppFragment.getOSVersion();
  }

  @JavascriptInterface
  public String getCountry() {
    return webAppFragment.getCountry();
  }

  @JavascriptInterface
  public String getTimeZone() {
    return webAppFragment.getTimeZone();
  }

  @JavascriptInterface
  public boolean isPlayerNatif() {
    return webAppFragment.isPlayerNatif();
  }

  @JavascriptInterface
  public String getOSAPI() {
    return webAppFragment.getOSApi();
  }

  @JavascriptInterface
  public String getDevice() {
    return webAppFragment.getDevice();
  }

  @JavascriptInterface
  public boolean isLocal() {
    return webAppFragment.isLocal();
  }

  /**
   * Pairs a JavaScript function name with an optional single string argument, where null means the
   * function is called with no argument.
   */
  private class JSAction {
    private String function;
    private String args;

    JSAction(String function, String args) {
      this.function = function;
      this.args = args;
    }
  }

  /**
   * Holds the interface only weakly, so queued messages do not keep it alive; once it has been
   * collected, incoming messages are dropped.
   */
  @SuppressLint("HandlerLeak")
  static class WebAppInterfaceHandler extends Handler {
    private final WeakReference<WebAppJSInterface> webAppInterface;

    WebAppInterfaceHandler(WebAppJSInterface wappJSInterface) {
      webAppInterface = new WeakReference<>(wappJSInterface);
    }

    @Override
    public void handleMessage(Message msg) {
      JSAction jsAction = (JSAction) msg.obj;
      WebAppJSInterface wappJSInterface = webAppInterface.get();
      if (wappJSInterface != null) {
        StringBuffer script = new StringBuffer();
        script.append("javascript:");
        script.append(jsAction.function).append("(");
        if (jsAction.args != null) {
          // The argument is written verbatim between single quotes, so ARG_YES yields
          // onExitPopup('YES').
          script.append("'").append(jsAction.args).append("'");
        }
        script.append(")");
        // Loading a "javascript:" URL runs the script in the page that is currently loaded.
        wappJSInterface.webAppFragment.getWebView().loadUrl(script.toString());
      }
    }
  }
}
