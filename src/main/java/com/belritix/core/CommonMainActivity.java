/*
 * Abstract base activity that ties together network state, a socket lifecycle owned by subclasses,
 * SIP registration through PortSipService and the video-call page. setStarted and
 * setNetworkConnected share isStarted and isNetworkConnected under lock. startSocket runs only on
 * a transition that leaves both true, and closeAllCommunication runs on any network change that
 * does not. NetworkManager notifies update, which moves to the main thread, and a
 * PortMessageReceiver registered for three PortSip actions reports call status to
 * OnBroadcastReceiver. The notifVisio methods send each event to the page tagged visio_fragment
 * when it exists, or else to showVisio, which first secures RECORD_AUDIO and then calls the
 * OnVisioEvent callback.
 */
package com.belritix.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.belritix.core.sip.PortMessageReceiver;
import com.belritix.core.sip.VisioPage;
import com.belritix.core.sip.utils.CallManager;
import com.belritix.core.sip.utils.PortSipService;
import com.belritix.core.sip.utils.Session;

import data.visio.VisioData;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import model.camera.Visiophone;

public abstract class CommonMainActivity extends AppCompatActivity implements Observer, IOnBackPressedManager, PortMessageReceiver.BroadcastListener {
  /**
   * Request code matched in onRequestPermissionsResult for the combined storage, camera and audio
   * request.
   */
  private final int REQ_DANGERS_PERMISSION = 3;
  /**
   * Request code for the write-settings screen, matched in onActivityResult.
   */
  private final int REQ_ACTION_MANAGE_WRITE_SETTINGS = 6;

  public PortMessageReceiver receiver = null;

  public abstract void startSocket();

  public abstract void closeAllCommunication();

  /**
   * Guards isStarted and isNetworkConnected so each setter sees the other's latest value and acts
   * once per change of value.
   */
  protected Object lock = new Object();

  protected boolean isStarted = false;
  protected boolean isResumed = false;
  protected boolean isNetworkConnected = false;
  /**
   * Last SIP state asked for through setSIPConnexionEnabled; a repeated call with the same value
   * does nothing.
   */
  protected boolean isSIPConnexionEnabled = false;

  protected IOnBackPressedManager.OnBackPressedListener listener = null;
  private CommonMainActivity.OnVisioEvent mOnVisioEvent;
  /**
   * Arguments of a showVisio call that had to wait for permissions; they are replayed once every
   * requested permission is granted.
   */
  private String pendingCameraId = null;
  private long pendingSessionId = -1;
  private String pendingRemote = null;

  public CommonMainActivity.OnVisioEvent getOnVisioEvent() {
    return mOnVisioEvent;
  }

  public void setOnVisioEvent(OnVisioEvent mOnVisioEvent) {
    this.mOnVisioEvent = mOnVisioEvent;
  }

  @Override
  public void setOnBackPressedListener(IOnBackPressedManager.OnBackPressedListener listener) {
    this.listener = listener;
  }

  @Override
  public void dismiss(IOnBackPressedManager.OnBackPressedListener listener) {
    // Clears the listener only when the one passed is the one registered, so an older listener
    // cannot remove a newer one.
    if (this.listener != null && this.listener.equals(listener)) {
      this.listener = null;
    }
  }

  public boolean getIsResumed() {
    return isResumed;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registered here and unregistered only in onDestroy; the activity sets itself as the
    // receiver's activityBroadcastReceiver only between onResume and onPause.
    receiver = new PortMessageReceiver();
    IntentFilter myIntentFilter = new IntentFilter();
    myIntentFilter.addAction("com.belritix.PortSip.RegisterStatusChange");
    myIntentFilter.addAction("com.belritix.PortSip.CallStatusChange");
    myIntentFilter.addAction("com.belritix.PortSip.PRESENCEStatusChange");
    registerReceiver(receiver, myIntentFilter);
  }

  @Override
  protected void onStart() {
    System.out.println("LD_TAG COMMON MAIN ACTIVITY onStart");
    super.onStart();
    setStarted(true);
    // Asks the network receiver directly for the current descriptor; a missing receiver or
    // descriptor counts as not connected.
    boolean isConnected = (NetworkManager.getInstance().getNetworkReceiver() != null && NetworkManager.getInstance().getNetworkReceiver().getNetworkDescriptor(getApplicationContext()) != null && NetworkManager.getInstance().getNetworkReceiver().getNetworkDescriptor(getApplicationContext()).isConnected());
    boolean isConnectedbyNetworkManager = NetworkManager.getInstance().isConnected();
    System.out.println("LD_TAG COMMON MAIN ACTIVITY onStart isConnected=" + isConnectedbyNetworkManager + ", (real) isConnected=" + isConnected);
    // When the singleton's cached state disagrees with the live check, the singleton is rebuilt so
    // the update below reads a fresh value.
    if(isConnectedbyNetworkManager != isConnected) {
      System.out.println("LD_TAG COMMON MAIN ACTIVITY onStart re-init NetworkManager");

      NetworkManager.reset(getApplicationContext());
      NetworkManager.getInstance().init(getApplicationContext());
    }
    NetworkManager.getInstance().addObserver(this);
    // onStop left isNetworkConnected false, so setStarted(true) above found no network; this
    // forced update sets the network to true while started, which is what runs startSocket.
    update(null, NetworkManager.NETWORK_CHANGED);
  }

  @Override
  protected void onResume() {
    super.onResume();
    isResumed = true;
    receiver.activityBroadcastReceiver = this;
  }

  @Override
  protected void onPause() {
    receiver.activityBroadcastReceiver = null;
    isResumed = false;
    super.onPause();
  }

  @Override
  protected void onStop() {
    System.out.println("LD_TAG COMMON MAIN ACTIVITY onStop");
    setStarted(false);
    // Forcing the network flag to false runs closeAllCommunication if it was true, and makes the
    // next onStart's update a real change that can start the socket.
    setNetworkConnected(false);
    // onStart adds the observer again.
    NetworkManager.getInstance().deleteObserver(this);
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(receiver);
  }

  public void setStarted(boolean isStarted) {
    synchronized (lock) {
      // Only a change of value acts: becoming started starts the socket if the network is up,
      // while becoming stopped closes nothing here.
      if (this.isStarted != isStarted) {
        this.isStarted = isStarted;
        if (this.isStarted && this.isNetworkConnected) {
          startSocket();
        }
      }
    }
  }

  public void setNetworkConnected(boolean isNetworkConnected) {
    synchronized (lock) {
      if(this.isNetworkConnected != isNetworkConnected) {
        this.isNetworkConnected = isNetworkConnected;
        if (isStarted && this.isNetworkConnected) {
          startSocket();
        } else {
          // Any other change, including the network coming up while the activity is stopped,
          // closes all communication.
          closeAllCommunication();
        }
      }
    }
  }

  public void setSIPConnexionEnabled(final boolean isSIPConnexionEnabled) {
    // Not guarded by lock; an unchanged value returns before any SIP work.
    if (this.isSIPConnexionEnabled == isSIPConnexionEnabled) {
      return;
    }
    System.out.println("LD_TAG COMMON MAIN ACTIVITY isSIPConnexionEnabled=" + isSIPConnexionEnabled);
    this.isSIPConnexionEnabled = isSIPConnexionEnabled;
    if(isSIPConnexionEnabled) {
      // Connection work always runs on the main thread, posted there when called from another
      // thread; disconnection runs on the calling thread.
      if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
        trySIPConnexion();
      } else {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          public void run() {
            trySIPConnexion();
          }
        });
      }
    } else {
      trySIPDisonnexion();
    }
  }

  public synchronized void loadBackground() {};

  @Override
  public void update(Observable observable, Object data) {
    // Only NETWORK_CHANGED is handled; the connected state is read once here and carried into the
    // posted runnable.
    if (data != null && data.equals(NetworkManager.NETWORK_CHANGED)) {
      final boolean isConnected = NetworkManager.getInstance().isConnected();
      System.out.println("LD_TAG COMMON MAIN ACTIVITY update isConnected=" + isConnected);
      if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
        setNetworkConnected(isConnected);
      } else {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          public void run() {
            setNetworkConnected(isConnected);
          }
        });
      }
    }
  }

  @Override
  public void OnBroadcastReceiver(Intent intent) {
    // A null intent gives an empty action, which matches no branch below.
    String action = (intent == null) ? "" : intent.getAction();
    System.out.println("[VISIOSIP] ACTIVITY OnBroadcastReceiver action=" + action);

    if ("com.belritix.PortSip.RegisterStatusChange".equals(action)) {
      // Registration changes are only logged.
      String tips = intent.getStringExtra(PortSipService.EXTRA_REGISTER_STATE);
      System.out.println("[VISIOSIP] ACTIVITY OnBroadcastReceiver tips=" + tips);
    }else if ("com.belritix.PortSip.CallStatusChange".equals(action)) {
      // A missing session extra yields Session.INVALID_SESSION_ID; if CallManager knows no such
      // session, the broadcast is ignored.
      long sessionId = intent.getLongExtra(PortSipService.EXTRA_CALL_SEESIONID, Session.INVALID_SESSION_ID);
      Session session = CallManager.Instance().findSessionBySessionID(sessionId);
      if (session != null) {
        System.out.println("[VISIOSIP] ACTIVITY session.state=" + session.state);
        switch (session.state){
          case INCOMING:
            notifVisioP2PIncoming(sessionId, session.DisplayName);
            break;
          case CONNECTED:
            notifVisioP2PConnected(sessionId);
            break;
          // Failed and closed calls both reach the page as a closed notification.
          case FAILED:
          case CLOSED:
            notifVisioP2PClosed(sessionId);
            break;
          default:
            break;
        }
      }
    }
  }

  public void toggleVisio() {
    // Whether the page tagged visio_fragment is present decides between showing and hiding.
    if (getSupportFragmentManager().findFragmentByTag("visio_fragment") == null) {
      showVisio();
    } else {
      hideVisio();
    }
  }

  public void showVisio() {
    showVisio(null);
  }

  public void showVisio(String camera_id) {
    // -1 and null mean no call session and no remote party.
    showVisio(camera_id, -1, null);
  }

  public void showVisio(String camera_id, long session_id, String remote) {
    // Check for Mobotix
    if(!data.Session.isMobotixAvailable()) {
      return;
    }

    // Check for record permission
    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.RECORD_AUDIO) !=
        PackageManager.PERMISSION_GRANTED) {
      // Without RECORD_AUDIO the arguments are saved and permissions are requested;
      // onRequestPermissionsResult replays this call once all of them are granted.
      pendingCameraId = camera_id;
      pendingSessionId = session_id;
      pendingRemote = remote;
      // RECORD_AUDIO is not granted here, so requestPermissions always takes its request branch.
      requestPermissions(this);
    } else {
      // With no OnVisioEvent set, nothing is shown.
      if(mOnVisioEvent != null) {
        mOnVisioEvent.onShowVisio(camera_id, session_id, remote);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case REQ_DANGERS_PERMISSION: {

        // Counts denied permissions; each denial shows a toast and sends a stop to PortSipService.
        // Example: storage and camera granted but audio denied gives count 1, so the pending visio
        // call is dropped.
        int count = 0;
        for (int i = 0; i < grantResults.length; i++) {
          if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "you must grant the permission " + permissions[i], Toast.LENGTH_SHORT).show();
            count++;
            stopService(new Intent(this, PortSipService.class));
          }
        }
        if (count == 0) {
          // The replayed showVisio checks RECORD_AUDIO again before calling the OnVisioEvent
          // callback.
          showVisio(pendingCameraId, pendingSessionId, pendingRemote);
        }
      }

      break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (REQ_ACTION_MANAGE_WRITE_SETTINGS == requestCode && Build.VERSION.SDK_INT >= 23) {
      // If the user comes back from the write-settings screen without granting access, the whole
      // process exits.
      if (!Settings.System.canWrite(this)) {
        System.exit(0);
      }
    }

  }

  public void hideVisio() {
    if(mOnVisioEvent != null) {
      mOnVisioEvent.hideVisio();
    }
  }

  public void notifVisioCall(String camera_id) {
    // Check for Mobotix
    if(!data.Session.isMobotixAvailable()) {
      return;
    }
    // Send event to tablet-page
    VisioPage page = (VisioPage) getSupportFragmentManager().findFragmentByTag("visio_fragment");
    // With no page yet, the call opens it for this camera; otherwise the open page is told
    // directly.
    if (page == null) {
      showVisio(camera_id);
    } else {
      page.showCall(camera_id);
    }
  }

  public void notifVisioSpeak(String camera_id) {
    // Check for Mobotix
    if(!data.Session.isMobotixAvailable()) {
      return;
    }
    // Send event to tablet-page
    VisioPage page = (VisioPage) getSupportFragmentManager().findFragmentByTag("visio_fragment");
    // Speak events are dropped when the page is not showing.
    if (page != null) {
      page.speak(camera_id);
    }
  }

  public void notifVisioP2PIncoming(long sessionId, String callName) {
    // Check for Mobotix
    if(!data.Session.isMobotixAvailable()) {
      return;
    }
    // Send event to tablet-page
    VisioPage page = (VisioPage) getSupportFragmentManager().findFragmentByTag("visio_fragment");
    if (page == null) {
      // An incoming peer-to-peer call opens the page with its session id and the caller's display
      // name as the remote party.
      showVisio(null, sessionId, callName);
    } else {
      page.p2pIncoming(sessionId, callName);
    }
  }

  public void notifVisioP2PConnected(long sessionId) {
    // Check for Mobotix
    if(!data.Session.isMobotixAvailable()) {
      return;
    }
    // Send event to tablet-page
    VisioPage page = (VisioPage) getSupportFragmentManager().findFragmentByTag("visio_fragment");
    // Connected events go only to a page already shown; no page is opened for them.
    if (page != null) {
      page.p2pConnected(sessionId);
    }
  }

  public void notifVisioP2PClosed(long sessionId) {
    // Check for Mobotix
    if(!data.Session.isMobotixAvailable()) {
      return;
    }
    // Send event to tablet-page
    VisioPage page = (VisioPage) getSupportFragmentManager().findFragmentByTag("visio_fragment");
    // Closed events are likewise dropped when no page is showing.
    if (page != null) {
      page.p2pClosed(sessionId);
    }
  }

  public void notifVisioProxyIncoming(long sessionId, String proxy_id, String camera_id) {
    // Check for Mobotix
    if(!data.Session.isMobotixAvailable()) {
      return;
    }
    // Send event to tablet-page
    VisioPage page = (VisioPage) getSupportFragmentManager().findFragmentByTag("visio_fragment");
    if (page == null) {
      // When the page has to be opened, the proxy id is passed as the remote party.
      showVisio(camera_id, sessionId, proxy_id);
    } else {
      page.proxyIncoming(sessionId, proxy_id, camera_id);
    }
  }

  public void notifVisioProxyConnected(long sessionId, String camera_id) {
    // Check for Mobotix
    if(!data.Session.isMobotixAvailable()) {
      return;
    }
    // Send event to tablet-page
    VisioPage page = (VisioPage) getSupportFragmentManager().findFragmentByTag("visio_fragment");
    if (page != null) {
      page.proxyConnected(sessionId, camera_id);
    }
  }

  protected void trySIPConnexion() {
    System.out.println("LD_TAG COMMON MAIN ACTIVITY trySIPConnexion");
    if(data.Session.isMobotixAvailable()) {
      // A peer-to-peer visiophone takes precedence: proxy mode is cleared and registration is
      // requested with no proxy address.
      if(VisioData.getInstance().haveP2PVisiophone()) {
        CallManager.Instance().isP2P = true;
        CallManager.Instance().isProxy = false;
        CallManager.Instance().sipProxyAdress = null;

        Intent intent = new Intent(this, PortSipService.class);
        intent.setAction("com.belritix.PortSip.REGIEST");
        startService(intent);
      } else if(VisioData.getInstance().haveProxyVisiophone()) {
        // if we have more than one visiophone, only take the sip proxy
        List<Visiophone> listVisiophone = VisioData.getInstance().getVisiophone();
        for (Visiophone cameraData : listVisiophone) {
          // Entries missing a key, type or SIP address are skipped.
          if(cameraData.getVisioKey() == null ||
              cameraData.getType() == null ||
              cameraData.getSipAddrLD() == null) {
            continue;
          }
          // Each PROXY entry overwrites the CallManager proxy address and sends another
          // registration request, so with two proxies the last one in the list stays set.
          if(cameraData.getType().equals("PROXY")) {
            CallManager.Instance().isP2P = false;
            CallManager.Instance().isProxy = true;
            CallManager.Instance().sipProxyAdress = cameraData.getSipAddrLD();

            Intent intent = new Intent(this, PortSipService.class);
            intent.setAction("com.belritix.PortSip.REGIEST");
            startService(intent);
          }
        }
      }
    }
  }

  /**
   * Sends one unregister request for each kind of visiophone present, so a setup that has both
   * kinds sends two identical requests.
   */
  protected void trySIPDisonnexion() {
    if(data.Session.isMobotixAvailable()) {
      if (VisioData.getInstance().haveP2PVisiophone()) {
        Intent intent = new Intent(this, PortSipService.class);
        intent.setAction("com.belritix.PortSip.UNREGIEST");
        startService(intent);
      }
    }
    if(data.Session.isMobotixAvailable()) {
      if (VisioData.getInstance().haveProxyVisiophone()) {
        Intent intent = new Intent(this, PortSipService.class);
        intent.setAction("com.belritix.PortSip.UNREGIEST");
        startService(intent);
      }
    }
  }

  public void requestPermissions(Activity activity) {
    // If storage and audio are both granted, it moves on to the write-settings check; otherwise
    // storage, camera and audio are requested together and answered in onRequestPermissionsResult.
    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
      requestSpecialPermission(activity);
    } else {
      ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQ_DANGERS_PERMISSION);
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  private void requestSpecialPermission(Activity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 如果 API level 是大于等于 23(Android 6.0) 时
      //判断是否具有权限
      if (!Settings.System.canWrite(activity)) {
        // The settings screen opens for this package only when write access is missing, and the
        // result is checked in onActivityResult.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQ_ACTION_MANAGE_WRITE_SETTINGS);
      }
    }
  }

  /**
   * Implemented by whatever shows or hides the visio page; set through setOnVisioEvent.
   */
  public interface OnVisioEvent {
    void onShowVisio(String camera_id, long sessionId, String remote);
    void hideVisio();
  }
}
