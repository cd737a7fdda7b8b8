/*
 * Hosts a web app inside a WebView, with a header of native navigation buttons or, when isSmart is
 * set, matching action-bar menu items. onCreateView inflates the layout, wires each button to send
 * a press code through the JavaScript interface, and sets up the WebView; onViewCreated then calls
 * the subclass's connexion to start loading. The web app calls back through WebAppInterface to
 * show buttons or set the title. Those calls become messages on a Handler, which updates the views
 * and the visibility flags and then rebuilds the menu from the flags. The subclass supplies the JS
 * interface, the load and error hooks, and initView and destroyView.
 */
package com.telletor.itydom.tabs.home.video;

import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.itydom.tabs.generic.FragmentWithProgress;
import com.belritix.designstudiolib.R;

import data.Session;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment for web app in webview.
 */
public abstract class WebAppFragment extends FragmentWithProgress implements WebAppInterface {

    /**
     * Root of the inflated layout, kept so subclasses can look up their own child views.
     */
    protected View actualView;
    /**
     * Native header bar holding the title and buttons; it is hidden in smart mode, where the
     * options menu takes over.
     */
    protected View vgHeaderContainer;

    /**
     * Chooses between the options menu with the activity title (true) and the in-layout header
     * with tvTitle (false); it is read in onCreateView, so it must be set before then.
     */
    private boolean isSmart = false;
    /* Define if we are on first page or not */
    private boolean isFirstPage = true;
    /**
     * These four flags mirror what the web app last asked for, and onCreateOptionsMenu reads them
     * to show or hide menu items. Next, confirm, settings and profil are kept mutually exclusive
     * by the handler.
     */
    private boolean isConfirmButtonVisible = false;
    private boolean isNextButtonVisible = false;
    private boolean isHelpButtonVisible = false;
    /**
     * Settings visibility flag, cleared whenever next, confirm or profil is shown.
     */
    private boolean isSettingsButtonVisible = false;
    /**
     * Profil visibility flag, cleared whenever next, confirm or settings is shown.
     */
    private boolean isProfilButtonVisible = false;


    /**
     * Returned by getDevice when the screen size class is below large.
     */
    private final static String PARAM_DEVICE_SMARTPHONE = "SMARTPHONE";
    private final static String PARAM_DEVICE_TABLET = "TABLET";
    /**
     * Value returned by getOS.
     */
    private final static String PARAM_OS = "ANDROID";
    /**
     * Fallback id that getTydomId returns when the session has no uuid.
     */
    private final static String PARAM_TYDOMID_DEMO = "009C6B";

    /**
     * Created as the fragment is built, so the no-argument Handler binds to that thread's Looper,
     * and every visibility or title request then runs on that thread.
     */
    private WebAppFragmentHandler myHandler = new WebAppFragmentHandler(this);

    private TextView tvTitle;

    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView confirmButton;
    private ImageView helpButton;
    private ImageView settingsButton;
    private ImageView profilButton;

    protected WebView webView;

    /**
     * Set in initWebView from the subclass's getJSInterface. Every button listener and menu
     * handler calls it when clicked, so it must be non-null before any click or back press.
     */
    protected WebAppJSInterface webAppJSInterface;

    /**
     * The button listeners dereference webAppJSInterface only when clicked, so wiring them before
     * initWebView creates the interface is fine.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        actualView = inflater.inflate(R.layout.tycam_view_layout, container, false);

        // The options menu is used only in smart mode; otherwise onCreateOptionsMenu is never
        // requested.
        if (isSmart) {
            setHasOptionsMenu(true);
        }

        vgHeaderContainer = actualView.findViewById(R.id.vgHeaderContainer);

        tvTitle = (TextView) actualView.findViewById(R.id.tvTitle);

        nextButton = (ImageView) actualView.findViewById(R.id.ivNext);
        nextButton.setOnClickListener(getOnNextButtonClickListener());

        confirmButton = (ImageView) actualView.findViewById(R.id.ivAccept);
        confirmButton.setOnClickListener(getOnConfirmButtonClickListener());

        previousButton = (ImageView) actualView.findViewById(R.id.ivBack);
        previousButton.setOnClickListener(getOnPreviousButtonClickListener());

        helpButton = (ImageView) actualView.findViewById(R.id.ivHelp);
        helpButton.setOnClickListener(getOnHelpButtonClickListener());

        settingsButton = (ImageView) actualView.findViewById(R.id.ivSettings);
        settingsButton.setOnClickListener(getOnSettingsButtonClickListener());

        profilButton = (ImageView) actualView.findViewById(R.id.ivProfil);
        profilButton.setOnClickListener(getOnProfilButtonClickListener());

        // Smart mode hides the whole header. The buttons are still found and wired above, so the
        // handler can change their visibility in either mode.
        vgHeaderContainer.setVisibility(isSmart ? View.GONE : View.VISIBLE);


        webView = (WebView) actualView.findViewById(R.id.webview);
        initWebView(webView);

        // Called last, so subclasses can rely on the WebView, the JS interface and every button
        // field being set.
        initView();

        return actualView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The root view must be focusable in touch mode and hold focus, or its key listener never
        // receives the back key.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(getOnBackPressedListener());
        view.requestFocus(View.FOCUS_DOWN);

        // The subclass starts loading only after the view hierarchy and WebView exist.
        connexion();
    }

    public abstract void initView();

    protected abstract void connexion();

    @Override
    public void onDestroyView() {

        // The web app is told it is closing before the client is removed and loading is stopped,
        // so the notice goes out while the page is still present.
        webAppJSInterface.sendOnClose();

        // Removing the client first means no onPageFinished or error callback reaches this
        // fragment's hooks during or after teardown.
        webView.setWebViewClient(null);
        webView.loadUrl("");
        webView.stopLoading();

        // Subclass cleanup runs before the superclass tears down the view.
        destroyView();
        super.onDestroyView();
    }

    public abstract void destroyView();

    /**
     * Does nothing when detached. Otherwise the activity rebuilds its menu, which calls
     * onCreateOptionsMenu again with the current flags.
     */
    protected void supportInvalidateOptionsMenu() {
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    protected void setTitle(CharSequence title) {
        // If smart mode is on but the fragment is detached, the title falls through to tvTitle
        // instead.
        if (isSmart && getActivity() != null) {
            getActivity().setTitle(title);
        } else {
            tvTitle.setText(title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated fresh on every invalidation, so each item's visibility comes only
        // from the flags. The previous button has no flag and no menu item; in smart mode back
        // goes through manageBack alone.
        inflater.inflate(R.menu.tycam_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Show or hide the toolbar buttons according to their current state
        menu.findItem(R.id.action_next).setVisible(isNextButtonVisible);
        menu.findItem(R.id.action_accept).setVisible(isConfirmButtonVisible);
        menu.findItem(R.id.action_help).setVisible(isHelpButtonVisible);
        menu.findItem(R.id.action_settings).setVisible(isSettingsButtonVisible);
        menu.findItem(R.id.action_profil).setVisible(isProfilButtonVisible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu id sends the same press code as its header button, so the web app cannot tell
        // the two apart. Ids not handled here go to the superclass.
        if (item.getItemId() == R.id.action_next) {
            webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_NEXT);
            return true;
        } else if (item.getItemId() == R.id.action_accept) {
            webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_CONFIRM);
            return true;
        } else if (item.getItemId() == R.id.action_help) {
            webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_HELP);
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_SETTINGS);
            return true;
        } else if (item.getItemId() == R.id.action_profil) {
            webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_PROFIL);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from the WebViewClient on each finished page. It injects a script that sets dark
     * backgrounds on the body, the element with id player and every element of class videobutton,
     * then tells the web app the host is ready.
     */
    public void pageFinished(WebView view, String url) {
        // evaluateJavascript exists from KitKat, here run with no result callback; older versions
        // run the same script by loading a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript("var body = document.getElementsByTagName('body')[0];" +
                            "body.setAttribute('style', 'background: #303030');" +
                            "var divPlayer = document.getElementById('player');" +
                            "divPlayer.setAttribute('style', 'background: #424242');" +
                            "var aVideoButtons = document.getElementsByClassName('videobutton');"+
                            "for (var i = 0; i < aVideoButtons.length; i++) { "+
                            "aVideoButtons[i].setAttribute('style', 'background: #424242'); "+
                            "}",
                    null);
        } else {
            webView.loadUrl("javascript:" +
                    "var body = document.getElementsByTagName('body')[0];" +
                    "body.setAttribute('style', 'background: #303030');" +
                    "var divPlayer = document.getElementById('player');" +
                    "divPlayer.setAttribute('style', 'background: #424242');" +
                    "var aVideoButtons = document.getElementsByClassName('videobutton');"+
                    "for (var i = 0; i < aVideoButtons.length; i++) { "+
                        "aVideoButtons[i].setAttribute('style', 'background: #424242'); "+
                    "}");
        }

        // Runs right after the styling script is dispatched, on every page finish, not only the
        // first.
        webAppJSInterface.sendOnTydomReady();
    }

    /**
     * Configures the WebView once per view creation: software layering on old versions,
     * JavaScript, a client that forwards to the abstract hooks, a back-key listener, the JS bridge
     * and the background colour.
     */
    private void initWebView (WebView mWebView){

        // On Jelly Bean and earlier the WebView draws with software layering rather than hardware.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN){
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);

        // Each callback only forwards to a hook of this class, so page-finish styling and error
        // handling are changed there, not here.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The default handling runs before the subclass's receivedError.
                super.onReceivedError(view, errorCode, description, failingUrl);

                receivedError (view, errorCode, description, failingUrl);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onShouldOverrideUrlLoading (view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                receivedSslError(view, handler, error);
            }
        });

        // The WebView gets its own back listener because it can hold focus instead of the root
        // view. This one acts only on ACTION_UP and consumes the event, so the press does not
        // reach the root listener as well.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    manageBack();
                    return true;
                }
                return false;
            }
        });

        webAppJSInterface = getJSInterface();
        // Page scripts reach the bridge object as the global named Tydom.
        mWebView.addJavascriptInterface(webAppJSInterface, "Tydom");
        // Paints the WebView's own background with the theme colour, shown wherever the page draws
        // nothing of its own.
        mWebView.setBackgroundColor(getActivity().getResources().getColor(R.color.material_dark_theme_background));
    }

    public WebView getWebView() {
        return webView;
    }

    public abstract WebAppJSInterface getJSInterface ();

    /**
     * Set from outside to tell manageBack whether back should leave the fragment (true) or be sent
     * to the web app (false). It starts at true.
     */
    public void setIsFirstPage (boolean isFirstPage) {
        this.isFirstPage = isFirstPage;
    }

    /**
     * When the web app is past its first page, back becomes an ARG_BACK press for the web app to
     * handle. On the first page the activity handles back. Returns true in every case, detached
     * ones included, so callers always treat the key as consumed.
     */
    public boolean manageBack() {
        if (!isFirstPage) {
            webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_BACK);
        } else if (getActivity() != null){
            getActivity().onBackPressed();
        }

        return true;
    }

    /**
     * Turns on DOM storage and, before KitKat, points the database path at the app's databases
     * directory. It uses webView, so call it only after onCreateView.
     */
    protected void enableLocalStorage() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSettings.setDatabasePath("/data/data/" + getContext().getPackageName() + "/databases/");
        }
    }

    private View.OnKeyListener getOnBackPressedListener() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any action other than ACTION_DOWN triggers this, so a press fires once, on
                // release or a multiple action, and not on key-down as well.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
                    manageBack();
                    return true;
                }

                return false;
            }
        };
    }

    /**
     * Its result is returned straight from shouldOverrideUrlLoading, so true makes the WebView
     * skip the URL.
     */
    public abstract boolean onShouldOverrideUrlLoading(WebView view, String url);
    public abstract void receivedError (WebView view, int errorCode, String description, String failingUrl);
    /**
     * The WebViewClient override does not call super, so the subclass decides whether to proceed
     * or cancel through handler.
     */
    public abstract void receivedSslError(WebView view, SslErrorHandler handler, SslError error);

    private View.OnClickListener getOnConfirmButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_CONFIRM);
            }
        };
    }

    private View.OnClickListener getOnNextButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_NEXT);
            }
        };
    }

    /**
     * Previous goes through manageBack, the same path as the back key, not straight to the JS
     * interface.
     */
    private View.OnClickListener getOnPreviousButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manageBack();
            }
        };
    }

    private View.OnClickListener getOnHelpButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_HELP);
            }
        };
    }

    private View.OnClickListener getOnSettingsButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_SETTINGS);
            }
        };
    }

    private View.OnClickListener getOnProfilButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_PROFIL);
            }
        };
    }


    /**
     * These setters do not touch views. Each posts a WebAppAction message, so they can be called
     * from any thread, and the change happens later on the handler's thread in posting order.
     */
    @Override
    public void setVisibilityNextButton(boolean isVisible) {
        Message msg = myHandler.obtainMessage();
        WebAppAction mwa = new WebAppAction(WebAppAction.VISIBLE_NEXT, isVisible);
        msg.obj = mwa;
        myHandler.sendMessage(msg);
    }

    @Override
    public void setVisibilityPreviousButton(boolean isVisible) {
        Message msg = myHandler.obtainMessage();
        WebAppAction mwa = new WebAppAction(WebAppAction.VISIBLE_PREVIOUS, isVisible);
        msg.obj = mwa;
        myHandler.sendMessage(msg);
    }

    @Override
    public void setVisibilityHelpButton(boolean isVisible) {
        Message msg = myHandler.obtainMessage();
        WebAppAction mwa = new WebAppAction(WebAppAction.VISIBLE_HELP, isVisible);
        msg.obj = mwa;
        myHandler.sendMessage(msg);
    }

    @Override
    public void setVisibilityConfirmButton(boolean isVisible) {
        Message msg = myHandler.obtainMessage();
        WebAppAction mwa = new WebAppAction(WebAppAction.VISIBLE_CONFIRM, isVisible);
        msg.obj = mwa;
        myHandler.sendMessage(msg);
    }

    @Override
    public void setVisibilitySettingsButton(boolean isVisible) {
        Message msg = myHandler.obtainMessage();
        WebAppAction mwa = new WebAppAction(WebAppAction.VISIBLE_SETTINGS, isVisible);
        msg.obj = mwa;
        myHandler.sendMessage(msg);
    }

    @Override
    public void setVisibilityProfilButton(boolean isVisible) {
        Message msg = myHandler.obtainMessage();
        WebAppAction mwa = new WebAppAction(WebAppAction.VISIBLE_PROFIL, isVisible);
        msg.obj = mwa;
        myHandler.sendMessage(msg);
    }

    /**
     * The title travels as stringArg; booleanArg is left false and handleMessage ignores it for
     * SET_TITLE.
     */
    @Override
    public void setPageTitle(String title) {
        Message msg = myHandler.obtainMessage();
        WebAppAction mwa = new WebAppAction(WebAppAction.SET_TITLE, title);
        msg.obj = mwa;
        myHandler.sendMessage(msg);
    }

    /******************************
     ***** WebAppInterface ********
     ******************************/

    @Override
    public boolean isLocal() {
        // Always true here; subclasses can override it.
        return true;
    }

    @Override
    public String getTydomId() {
        String tydomId;

        // Both branches return the session uuid when it is non-null, so the result is the same
        // whether or not Session.exist() is true. Only a null uuid selects PARAM_TYDOMID_DEMO.
        if (Session.exist() && Session.getInstance().getUuid() != null) {
            tydomId = Session.getInstance().getUuid();
        } else {
            if(Session.getInstance().getUuid() != null) {
                tydomId = Session.getInstance().getUuid();
            }else{
                tydomId = PARAM_TYDOMID_DEMO;
            }
        }

        // The id is upper-cased on every path, so a uuid of ab12 is returned as AB12.
        return tydomId.toUpperCase();
    }

    @Override
    public String getOS() {
        return PARAM_OS;
    }

    @Override
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getCountry() {
        // Returns the whole default locale string, such as fr_FR, with the language and country,
        // not only the country.
        return Locale.getDefault().toString();
    }

    @Override
    public String getTimeZone() {
        // The zone id in region form, such as Europe/Paris, not an offset.
        return TimeZone.getDefault().getID().toString();
    }



    @Override
    public boolean isPlayerNatif() {
        // True from API 17, Jelly Bean MR1, upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    @Override
    public String getOSApi() {
        // The integer API level as text, for example 19 for KitKat, while getOSVersion gives the
        // release name.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    @Override
    public String getDevice() {
        return isLarge() ? PARAM_DEVICE_TABLET : PARAM_DEVICE_SMARTPHONE;
    }

    public boolean isLarge() {
        // The mask isolates the size class from screenLayout. LARGE (3) and XLARGE (4) pass the
        // check, while NORMAL (2) and SMALL (1) fail, so getDevice reports a tablet only for large
        // or bigger screens.
        return (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isLandscape() {
        // Reads the current configuration, so the result changes after a rotation.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Raw view accessors for subclasses. They are null before onCreateView, and changing
     * visibility through them bypasses the menu flags.
     */
    public ImageView getNextButton() {
        return nextButton;
    }

    public ImageView getPreviousButton() {
        return previousButton;
    }

    public ImageView getConfirmButton() {
        return confirmButton;
    }

    public ImageView getHelpButton() {
        return helpButton;
    }

    public ImageView getSettingsButton() {
        return settingsButton;
    }

    public ImageView getProfilButton() {
        return profilButton;
    }

    /*********************************
     ********** Inner class **********
     *********************************/
    static class WebAppFragmentHandler extends Handler {

        /**
         * Holding the fragment weakly lets queued messages stay pending without keeping a
         * destroyed fragment in memory.
         */
        private final WeakReference<WebAppFragment> webAppFragment;

        WebAppFragmentHandler(WebAppFragment wf) {
            this.webAppFragment = new WeakReference<>(wf);
        }

        /**
         * GONE removes the button from layout, so the rest of the header closes up around it.
         */
        private void showButton (ImageView button, boolean isVisible) {
            button.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        /**
         * INVISIBLE hides the button but keeps its space, unlike showButton.
         */
        private void setVisibility (ImageView button, boolean isVisible) {
            button.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void handleMessage(Message msg) {


            // Every message is expected to carry a WebAppAction in obj; the button references are
            // read fresh from the fragment for each message.
            WebAppAction mwa = ((WebAppAction) msg.obj);
            ImageView confirmButton = webAppFragment.get().confirmButton;
            ImageView nextButton = webAppFragment.get().nextButton;
            ImageView previousButton = webAppFragment.get().previousButton;
            ImageView helpButton = webAppFragment.get().helpButton;
            ImageView settingsButton = webAppFragment.get().settingsButton;
            ImageView profilButton = webAppFragment.get().profilButton;

            // Next, confirm, settings and profil share one slot: showing or hiding any of them
            // hides the other three and sets their flags to false. For example, VISIBLE_SETTINGS
            // with true shows settings alone, and with false leaves all four hidden. Help and
            // previous are independent, and previous changes no flag.
            switch (mwa.function){
                // The SHOW_ and VISIBLE_ cases for the same button have identical effects.
                case WebAppAction.SHOW_NEXT:
                    showButton(confirmButton, false);
                    showButton(settingsButton, false);
                    showButton(profilButton, false);
                    showButton(nextButton, mwa.booleanArg);
                    webAppFragment.get().isConfirmButtonVisible = false;
                    webAppFragment.get().isNextButtonVisible = mwa.booleanArg;
                    webAppFragment.get().isSettingsButtonVisible = false;
                    webAppFragment.get().isProfilButtonVisible = false;
                    break;
                case WebAppAction.SHOW_PREVIOUS:
                    showButton(previousButton, mwa.booleanArg);
                    break;
                case WebAppAction.SHOW_CONFIRM:
                    showButton(profilButton, false);
                    showButton(settingsButton, false);
                    showButton(nextButton, false);
                    showButton(confirmButton, mwa.booleanArg);
                    webAppFragment.get().isConfirmButtonVisible = mwa.booleanArg;
                    webAppFragment.get().isNextButtonVisible = false;
                    webAppFragment.get().isSettingsButtonVisible = false;
                    webAppFragment.get().isProfilButtonVisible = false;
                    break;
                case WebAppAction.SHOW_HELP:
                    showButton(helpButton, mwa.booleanArg);
                    webAppFragment.get().isHelpButtonVisible = mwa.booleanArg;
                    break;
                case WebAppAction.SHOW_SETTINGS:
                    showButton(profilButton, false);
                    showButton(settingsButton, mwa.booleanArg);
                    showButton(nextButton, false);
                    showButton(confirmButton, false);
                    webAppFragment.get().isConfirmButtonVisible = false;
                    webAppFragment.get().isNextButtonVisible = false;
                    webAppFragment.get().isSettingsButtonVisible = mwa.booleanArg;
                    webAppFragment.get().isProfilButtonVisible = false;
                    break;
                case WebAppAction.SHOW_PROFIL:
                    showButton(profilButton, mwa.booleanArg);
                    showButton(settingsButton, false);
                    showButton(nextButton, false);
                    showButton(confirmButton, false);
                    webAppFragment.get().isConfirmButtonVisible = false;
                    webAppFragment.get().isNextButtonVisible = false;
                    webAppFragment.get().isSettingsButtonVisible = false;
                    webAppFragment.get().isProfilButtonVisible = mwa.booleanArg;
                    break;
                case WebAppAction.VISIBLE_NEXT:
                    showButton(profilButton, false);
                    showButton(settingsButton, false);
                    showButton(nextButton, mwa.booleanArg);
                    showButton(confirmButton, false);
                    webAppFragment.get().isConfirmButtonVisible = false;
                    webAppFragment.get().isNextButtonVisible = mwa.booleanArg;
                    webAppFragment.get().isSettingsButtonVisible = false;
                    webAppFragment.get().isProfilButtonVisible = false;
                    break;
                case WebAppAction.VISIBLE_PREVIOUS:
                    showButton(previousButton, mwa.booleanArg);
                    break;
                case WebAppAction.VISIBLE_CONFIRM:
                    showButton(profilButton, false);
                    showButton(settingsButton, false);
                    showButton(nextButton, false);
                    showButton(confirmButton, mwa.booleanArg);
                    webAppFragment.get().isConfirmButtonVisible = mwa.booleanArg;
                    webAppFragment.get().isNextButtonVisible = false;
                    webAppFragment.get().isSettingsButtonVisible = false;
                    webAppFragment.get().isProfilButtonVisible = false;
                    break;
                case WebAppAction.VISIBLE_HELP:
                    showButton(helpButton, mwa.booleanArg);
                    webAppFragment.get().isHelpButtonVisible = mwa.booleanArg;
                    break;
                case WebAppAction.VISIBLE_SETTINGS:
                    showButton(profilButton, false);
                    showButton(settingsButton, mwa.booleanArg);
                    showButton(nextButton, false);
                    showButton(confirmButton, false);
                    webAppFragment.get().isConfirmButtonVisible = false;
                    webAppFragment.get().isNextButtonVisible = false;
                    webAppFragment.get().isSettingsButtonVisible = mwa.booleanArg;
                    webAppFragment.get().isProfilButtonVisible = false;
                    break;
                case WebAppAction.VISIBLE_PROFIL:
                    showButton(profilButton, mwa.booleanArg);
                    showButton(settingsButton, false);
                    showButton(nextButton, false);
                    showButton(confirmButton, false);
                    webAppFragment.get().isConfirmButtonVisible = false;
                    webAppFragment.get().isNextButtonVisible = false;
                    webAppFragment.get().isSettingsButtonVisible = false;
                    webAppFragment.get().isProfilButtonVisible = mwa.booleanArg;
                    break;
                // Routed through setTitle, so the text goes to the activity title or tvTitle
                // according to smart mode.
                case WebAppAction.SET_TITLE:
                    webAppFragment.get().setTitle(mwa.stringArg);
                    break;

                // Names not listed here change nothing, but the menu is still rebuilt below.
                default:
                    break;
            }


            // Runs after every message so the menu in smart mode follows the flags just written.
            webAppFragment.get().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Message payload from the WebAppInterface setters to the handler: an action name plus one
     * argument. The argument that the chosen constructor leaves unset keeps its default, false or
     * null.
     */
    private class WebAppAction {

        public static final String SHOW_NEXT = "SHOW_NEXT";
        public static final String SHOW_PREVIOUS = "SHOW_PREVIOUS";
        public static final String SHOW_CONFIRM = "SHOW_CONFIRM";
        public static final String SHOW_HELP = "SHOW_HELP";
        public static final String SHOW_PROFIL = "SHOW_PROFIL";
        public static final String SHOW_SETTINGS = "SHOW_SETTINGS";
        public static final String VISIBLE_NEXT = "VISIBLE_NEXT";
        public static final String VISIBLE_PREVIOUS = "VISIBLE_PREVIOUS";
        public static final String VISIBLE_CONFIRM = "VISIBLE_CONFIRM";
        public static final String VISIBLE_HELP = "VISIBLE_HELP";
        public static final String VISIBLE_PROFIL = "VISIBLE_PROFIL";
        public static final String VISIBLE_SETTINGS = "VISIBLE_SETTINGS";
        public static final String SET_TITLE = "SET_TITLE";
        /**
         * Defined but not matched by any case in handleMessage, so a message with this name falls
         * to the default branch.
         */
        public static final String ENABLE_CHANGE_ORIENTATION = "ENABLE_CHANGE_ORIENTATION";
        public static final String LOAD_ERROR = "LOAD_ERROR";
        public static final String FULL_SCREEN = "FULL_SCREEN";

        /**
         * Compared against the constants with a string switch in handleMessage.
         */
        private String function;
        private boolean booleanArg;
        private String stringArg;

        WebAppAction(String funct, boolean arg) {
            this.function = funct;
            this.booleanArg = arg;
        }

        WebAppAction(String funct, String arg) {
            this.function = funct;
            this.stringArg = arg;
        }
    }
}
