/*
 * Loads a remote web page into the inherited WebView and adapts the WebView to it. connexion picks
 * a URL by the TYCAM_MODE constant, and connect shows the progress bar, clears the cache and loads
 * the page with an Accept-Language header. pageFinished then hides the bar. initView sets up mixed
 * content, autoplay, hardware acceleration and local storage. Links starting with "tel:" are
 * caught and their number kept in numberToCall, and the dialer opens either at once or after the
 * CALL_PHONE permission is granted in onRequestPermissionsResult; a failed dial shows an alert.
 */
package com.telletor.itydom.tabs.home.video;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telletor.itydom.application.crypto.TycamConnexionCipher;
import com.belritix.designstudiolib.R;

import core.LocaleManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A placeholder fragment containing tycam view.
 */
public class TycamAccessPlayerFragment extends WebAppFragment {

  /**
   * Compared in connexion against "demo" and "preprod"; with "prod" neither matches, so the
   * production URL is used.
   */
  @SuppressWarnings("unused")
  private static final String TYCAM_MODE = "prod";

  private static final String URL_SERVER_PROD = "https://customer-area.example";
  private static final String URL_SERVER_PREPROD = "https://preprod.customer-area.example";
  private static final String URL_SERVER_DEMO = "http://demo.example/uploads/videos/tycam_demo";

  /**
   * Relative path appended after a "/" to the prod or preprod server base.
   */
  private static final String FOLDER_SERVER = "tycam/dd_login.htm";
  /**
   * Demo pages appended to the demo base, chosen in demoConnexion by screen size.
   */
  private static final String FOLDER_SERVER_TABLETTE_DEMO = "videos_tablette.html";
  private static final String FOLDER_SERVER_SMARTPHONE_DEMO = "videos_smartphone.html";

  /**
   * Holds the last "tel:" URL caught, so onRequestPermissionsResult and displayNoCallAlertView can
   * use it after the permission prompt returns.
   */
  private String numberToCall = "tel:";

  /**
   * Shows the progress bar that pageFinished dismisses, drops cached resources (true also clears
   * disk files) so the page is fetched again, then loads url with the language header.
   */
  protected void connect(String url){
    displayProgressBar();
    webView.clearCache(true);
    webView.loadUrl(url, getHeader());
  }

  /**
   * Takes the first two characters of the default locale, so "fr_FR" gives "fr"; a locale string
   * shorter than two characters makes substring throw, which leaves "en".
   */
  private Map<String, String> getHeader() {
    String localeDefault = Locale.getDefault().toString();
    String languageCode = "en";

    try {
      languageCode = localeDefault.substring(0, 2);
    }
    catch(Exception ex){}

    //Create connection headers
    Map<String, String> extraHeaders = new HashMap<>();
    extraHeaders.put("Accept-Language", languageCode);

    return extraHeaders;
  }

  private void preprodConnexion() {
    StringBuffer urlBuffer = new StringBuffer();
    urlBuffer.append(URL_SERVER_PREPROD);
    urlBuffer.append("/");
    urlBuffer.append(FOLDER_SERVER);
    connect(urlBuffer.toString());
  }

  private void prodConnexion() {
    StringBuffer urlBuffer = new StringBuffer();
    urlBuffer.append(URL_SERVER_PROD);
    urlBuffer.append("/");
    urlBuffer.append(FOLDER_SERVER);
    connect(urlBuffer.toString());
  }

  private void demoConnexion() {
    // Demo content plays video, so autoplay without a tap and hardware acceleration are set before
    // loading, as initView also does.
    setMediaPlaybackRequiresUserGesture();
    setHardwareAcceleration();
    StringBuffer demoUrl  = new StringBuffer();
    demoUrl.append(URL_SERVER_DEMO);
    demoUrl.append("/");
    // When isLarge() is true the URL ends in "/videos_tablette.html"; otherwise it ends in the
    // smartphone page.
    if (isLarge()) {
      demoUrl.append(FOLDER_SERVER_TABLETTE_DEMO);
    }
    else {
      demoUrl.append(FOLDER_SERVER_SMARTPHONE_DEMO);
    }
    connect(demoUrl.toString());
  }

  @Override
  protected void connexion() {

    if (TYCAM_MODE.equals("demo")) {
      demoConnexion();
    }
    else if (TYCAM_MODE.equals("preprod")) {
      preprodConnexion();
    }
    else {
      prodConnexion();
    }
  }//end connexion


  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  private void setMediaPlaybackRequiresUserGesture() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    }
  }

  private void setHardwareAcceleration() {
    // Only from API 17 upward; passing the flag as its own mask turns on that bit and leaves the
    // other window flags unchanged.
    if (Build.VERSION.SDK_INT > 16) {
      getActivity().getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
          WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
  }

  @Override
  public void pageFinished(WebView view, String url){
    super.pageFinished(view, url);
      dismissProgressBar();
  }

  @Override
  public WebAppJSInterface getJSInterface(){
    return new WebAPPJSTycamInterface(getContext(), getActivity(), this);
  }

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void initView(){
    // Initialize Webview to receive events
    webView.setFocusable(true);

    //Allow mixed content like force https for all page element, only with api21 to agree http elements.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Lets an https page load http subresources; the setting exists only from API 21.
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    setMediaPlaybackRequiresUserGesture();
    setHardwareAcceleration();
    enableLocalStorage();
  }

  @Override
  public void destroyView(){
  }

  @Override
  public boolean onShouldOverrideUrlLoading(WebView view, String url) {

    // Returning true keeps the WebView from loading the tel: URL itself; any other URL returns
    // false and loads normally.
    if (url.startsWith("tel:")) {

      numberToCall = url;

      // Without the permission, a request is started and dialing continues in
      // onRequestPermissionsResult under the same request code.
      if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSION_REQUEST_CALL_PHONE);
      }
      else {
        try {
          // ACTION_DIAL opens the dialer with the number filled in rather than placing the call;
          // if starting it throws, the no-call alert is shown.
          Intent callIntent = new Intent(Intent.ACTION_DIAL);
          callIntent.setData(Uri.parse(numberToCall));
          startActivity(callIntent);
        } catch (Exception ex) {
          ex.printStackTrace();
          displayNoCallAlertView();
        }
      }
      return true;
    }
    return false;
  }


  @Override
  public void receivedError(WebView view, int errorCode, String description, String failingUrl) {
    // Stops the failed load before showing the generic error dialog.
    webView.stopLoading();
    alert();
  }


  protected void alert() {
    // getActivity() is null once the fragment is detached, and then no dialog is shown.
    FragmentActivity activity = getActivity();
    if (activity != null) {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
      alertDialogBuilder.setMessage(LocaleManager.getLocalizedString("{CLSID-LBL-ERROR}", activity));
      alertDialogBuilder.setNeutralButton(LocaleManager.getLocalizedString("{CLSID-LBL-ok}", activity),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
              //nothing to do
            }
          });
      alertDialogBuilder.show();
    }
  }

  @Override
  public void receivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
  }

  public String getApiKey() {
    // Builds a new cipher on each call; page JavaScript reaches this through
    // WebAPPJSTycamInterface.getApiKey.
    return new TycamConnexionCipher().combineKey();
  }

  /**
   * Reached from page JavaScript through the bridge; the body does nothing here.
   */
  public void onVideoResizeTopWidthHeight(int left, int top, int width, int height) { }

  public void onVideoWallResizeLeftTopWidthHeight(int index, int left, int top, int width, int height) { }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      case MY_PERMISSION_REQUEST_CALL_PHONE: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // permission was granted

          try {
            // Dials the number stored by onShouldOverrideUrlLoading before the permission prompt.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse(numberToCall));
            startActivity(callIntent);
          }
          catch (Exception ex) {
            ex.printStackTrace();
            displayNoCallAlertView();
          }
        }
        break;
      }
    }
  }

  private void displayNoCallAlertView() {
    FragmentActivity context = getActivity();
    if (context != null) {
      Resources resources = context.getResources();

      AlertDialog.Builder adb = new AlertDialog.Builder(context);
      // Strips the scheme, so "tel:0123456789" gives "0123456789", which is ten digits and puts
      // the number in the message; any other length or a non-digit character falls back to the
      // text without it.
      String phoneNumber = numberToCall.replace("tel:","");
      if (phoneNumber.length() == 10 && TextUtils.isDigitsOnly(phoneNumber))
      {
        adb.setMessage(resources.getString(R.string.ALERT_TYCAM_NO_CALL_WITH_NUMBER_ANDROID_TEXT, phoneNumber));
      }
      else
      {
        adb.setMessage(resources.getString(R.string.ALERT_TYCAM_NO_CALL_ANDROID_TEXT));
      }

        adb.setNeutralButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}"), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

      AlertDialog alertDialog = adb.create();
      alertDialog.show();
    }
  }

  /**
   * Request code that ties requestPermissions in onShouldOverrideUrlLoading to the case handled in
   * onRequestPermissionsResult.
   */
  public static final int MY_PERMISSION_REQUEST_CALL_PHONE = 100117;
}
