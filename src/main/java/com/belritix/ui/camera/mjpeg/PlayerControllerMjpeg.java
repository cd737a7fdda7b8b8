/*
 * Drives an MJPEG camera or visiophone feed over OkHttp into an MjpegView. For live playback,
 * onResume calls tryConnection, which opens the stream asynchronously, wraps the body in an
 * MjpegInputStream and hands it to the view on the main thread; a failed HTTP status is retried
 * once before the status label shows failure. The view reports errors to onError, which reconnects
 * only after a successful connection while resumed, and its direction and fullscreen events are
 * relayed to the callback. For screenshots, requestScreenshot fetches a camera stream for a
 * ViewHolderCameraItem, asks the view to read a scaled frame for that holder, and paces requests
 * with the holder's failedCount and callExecuted. call, cameraStream and success are shared by
 * both paths.
 */
package com.belritix.ui.camera.mjpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.belritix.ui.camera.PlayerController;
import com.belritix.ui.camera.ViewHolderCameraItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.RejectedExecutionException;

import model.camera.CameraDescriptor;
import model.camera.MjpegInputStream;
import model.camera.Visiophone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PlayerControllerMjpeg extends PlayerController implements MjpegViewCallback {

    private static final String TAG = "MJPEGPlayerController";

    /**
     * Receives the relayed view events; it may be null, and every relay checks for that.
     */
    private MjpegViewCallback callback = null;
    private MjpegView mjpegView;
    private MjpegInputStream cameraStream;
    private CameraDescriptor camera;
    private Visiophone visiophone;
    private boolean widgetMode;
    /**
     * isResumed is set by onResume and cleared by onPause, and callbacks check it so a stream that
     * arrives after a pause is closed instead of played. success is set when a stream opens, and
     * onError clears it when it reconnects, so one error triggers one reconnection until the next
     * success.
     */
    private boolean isResumed, success;
    /**
     * Latest OkHttp call from either tryConnection or requestScreenshot; onPause cancels whichever
     * one it holds.
     */
    private Call call;



    public PlayerControllerMjpeg(Context context, MjpegViewCallback callback, CameraDescriptor camera,
                                 Visiophone visiophone, SurfaceView surface, TextView status, TextView datetime,
                                 boolean widgetMode) {

        this.callback = callback;
        this.camera = camera;
        this.visiophone = visiophone;
        // surface, playerStatusText, playerDateTimeText and url are fields inherited from
        // PlayerController.
        this.surface = surface;
        this.playerStatusText = status;
        this.playerDateTimeText = datetime;
        this.widgetMode = widgetMode;

        // Path de flux
        if (camera != null) {
            url = camera.getUrlString();
        } else if (visiophone != null) {
            url = visiophone.getURLVisio();
        }

        // Correction du flux si besoin
        if (url != null && !url.contains(":/")) {
            url = "http://" + url;
        }

        mjpegView = new MjpegView(context, this, camera, visiophone, surface, widgetMode);
        mjpegView.setDisplayMode(4);
        mjpegView.showFps(false);

        // status is used without a null check, so callers must pass a label.
        status.setVisibility(View.VISIBLE);
        status.setText("Initialisation...");
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onResume() {

        // Set before connecting so the response callback accepts the stream.
        isResumed = true;
        playerStatusText.setText("Connexion...");

        tryConnection(1);
    }

    @Override
    public void onPause() {

        // Cleared first so a response still in flight closes its body instead of starting
        // playback.
        isResumed = false;
        if (call != null) {
            call.cancel();
        }
        if (mjpegView.isRunning()) {

            mjpegView.stopPlayback();

            // Fermeture du flux hors du thread UI
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        cameraStream.close();
                        if (call != null) {
                            call.cancel();
                        }
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onStop() {

        onPause();
    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onFullscreenChangeListener(boolean fullscreen) {

        mjpegView.setFullscreenMode(fullscreen);
    }

    @Override
    public void onPtzChangeListener(boolean fullscreen) {

        mjpegView.setPtzMode(fullscreen);
    }

    public void setDisplayMode(int displayMode) {

        mjpegView.setDisplayMode(displayMode);
    }

    /**
     * numberOfTry is 1 when started from onResume or onError; a transport failure in onFailure
     * shows failure without a retry.
     */
    private void tryConnection(final int numberOfTry) {

        try {

            if (url == null) {
                showFailed();
                return;
            }

            Request request = null;
            OkHttpClient client = null;

            if (camera != null) {
                client = camera.getOkClient();
                request = camera.getOkRequest(url);

            } else if (visiophone != null) {
                client = visiophone.getOkClient();
                request = visiophone.getOkRequest(url);
            }

            // With neither source there is no request, and the method returns without touching the
            // status label.
            if (request == null) {
                return;
            }

            call = client.newCall(request);
            // enqueue runs callbacks on OkHttp's background thread, which is why view updates go
            // through a main-looper Handler.
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {

                    showFailed();
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (!isResumed) {
                        response.close();
                        return;
                    }

                    if (response.isSuccessful()) {

                        InputStream is = response.body().byteStream();
                        if (is != null) {

                            cameraStream = new MjpegInputStream(is);
                            // Marks that a stream opened, which arms one reconnection in onError.
                            success = true;

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    // Checked again on the main thread because a pause may land
                                    // between the post and its run.
                                    if (cameraStream != null && isResumed) {
                                        playerStatusText.setVisibility(View.GONE);
                                        playerStatusText.setText("");
                                        mjpegView.setSource(cameraStream);
                                        mjpegView.resumePlayback();
                                    }
                                }
                            });
                        }
                    } else {

                        response.close();
                        // On try 1 a non-success status schedules try 2; on try 2 it shows
                        // failure, so each start makes at most two attempts.
                        if (numberOfTry > 1) {

                            showFailed();

                        } else {

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    playerStatusText.setVisibility(View.VISIBLE);
                                    playerStatusText.setText("Nouvelle tantative...");
                                }
                            });

                            // The retry is issued immediately from the callback thread, with no
                            // delay.
                            tryConnection(numberOfTry + 1);
                        }
                    }
                }
            });
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onError() {

        // The callback is notified before any reconnect is decided.
        if (callback != null) {
            callback.onError();
        }

        if (isResumed && success) {

            // Clearing success before reconnecting stops repeated errors from starting more
            // connections until a new stream opens.
            success = false;
            tryConnection(1);
        }
    }

    /**
     * This handler and the direction and fullscreen handlers below relay the view's event to the
     * callback when one was supplied.
     */
    @Override
    public void onLeft() {

        if (callback != null) {
            callback.onLeft();
        }
    }

    @Override
    public void onUp() {

        if (callback != null) {
            callback.onUp();
        }
    }

    @Override
    public void onRight() {

        if (callback != null) {
            callback.onRight();
        }
    }

    @Override
    public void onDown() {

        if (callback != null) {
            callback.onDown();
        }
    }

    @Override
    public void onTopLeft() {

        if (callback != null) {
            callback.onTopLeft();
        }
    }

    @Override
    public void onTopRight() {

        if (callback != null) {
            callback.onTopRight();
        }
    }

    @Override
    public void onBottomLeft() {

        if (callback != null) {
            callback.onBottomLeft();
        }
    }

    @Override
    public void onBottomRight() {

        if (callback != null) {
            callback.onBottomRight();
        }
    }

    @Override
    public void onFullscreenChangeListener(CameraDescriptor camera, boolean fullscreen) {

        if (callback != null) {
            callback.onFullscreenChangeListener(camera, fullscreen);
        }
    }

    public void showFailed() {

        // Posting through the label lets this be called from OkHttp threads.
        playerStatusText.post(new Runnable() {
            @Override
            public void run() {

                playerStatusText.setVisibility(View.VISIBLE);
                playerStatusText.setText("Echec de la connexion");
            }
        });
    }

    /**
     * Returns true only when a call was enqueued, which tells the holder to mark REQUESTED; false
     * means refused or not started.
     */
    @Override
    public boolean requestScreenshot(CameraDescriptor camera, ViewHolderCameraItem holderCameraItem, int positionHolder) {

        // Temporisation après une erreur
        if (holderCameraItem.failedCount > 0) {

            // Back-off: with failedCount 12, this call and the next eleven are refused, each
            // lowering the count by one.
            holderCameraItem.failedCount -= 1;
            return false;
        }

        // La précédente requête n'a pas fini de s'exécuter
        if (!holderCameraItem.callExecuted) {
            return false;
        }

        OkHttpClient client = null;

        try {

            Request request = null;
            String url = null;

            // The URL is rebuilt from the camera argument rather than this controller's url, and a
            // null camera leaves request null.
            if (camera != null) {

                if (camera != null) {
                    url = camera.getUrlString();
                } else if (visiophone != null) {
                    url = visiophone.getURLVisio();
                }

                // Correction du flux si besoin
                if (url != null && !url.contains(":/")) {
                    url = "http://" + url;
                }

                if (url != null) {
                    client = camera.getOkClient();
                    request = camera.getOkRequest(url);
                }
            }

            // Sécurité si la requête n'aura pas de réponse attendue
            if (request == null) {

                // A holder rebound to another position since the request began is left alone; the
                // later position checks follow the same rule.
                if (holderCameraItem.position != positionHolder) {
                    return false;
                }

                holderCameraItem.callExecuted = true;
                // A request that cannot be built gets the same 12-request back-off as a transport
                // failure.
                holderCameraItem.failedCount = 12;
                showFailed();
                holderCameraItem.manageError();

                return false;
            }

            // Cleared before enqueuing so a second request for this holder is refused while this
            // one runs; manageLoaded, manageError or the failure path set it back.
            holderCameraItem.callExecuted = false;

            // Demande de capture de la vidéo
            call = client.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {

                    if (holderCameraItem.position != positionHolder) {
                        return;
                    }

                    holderCameraItem.callExecuted = true;
                    holderCameraItem.failedCount = 12;
                    e.printStackTrace();

                    holderCameraItem.manageError();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (holderCameraItem.position != positionHolder) {
                        // The body is closed even for a stale holder to release the connection.
                        response.close();
                        return;
                    }

                    if (response.isSuccessful()) {

                        InputStream is = response.body().byteStream();
                        if (is != null) {

                            // Replaces the shared cameraStream; the frame read reports to the
                            // holder, whose onFrameEnded calls manageLoaded.
                            cameraStream = new MjpegInputStream(is);
                            success = true;

                            mjpegView.setSource(cameraStream);
                            mjpegView.readScaledMjpegFrame(holderCameraItem);

                        } else {
                            // A response with no stream still counts as loaded.
                            holderCameraItem.manageLoaded();
                        }

                    } else {

                        response.close();
                        // An HTTP error status leaves failedCount unchanged, so the next request
                        // is not delayed.
                        holderCameraItem.manageError();
                    }
                }
            });

            return true;

        } catch (IOException e) {

            // The three catch blocks behave alike: none sets failedCount, and manageError
            // re-enables requests for a holder still at its position.
            if (holderCameraItem.position != positionHolder) {
                return false;
            }

            e.printStackTrace();
            showFailed();
            holderCameraItem.manageError();

        } catch (RejectedExecutionException e) {

            if (holderCameraItem.position != positionHolder) {
                return false;
            }

            e.printStackTrace();
            showFailed();
            holderCameraItem.manageError();

        } catch (Exception e) {

            if (holderCameraItem.position != positionHolder) {
                return false;
            }

            e.printStackTrace();
            showFailed();
            holderCameraItem.manageError();
        }

        // Reached only after a caught exception.
        return false;
    }

    @Override
    public void onPauseScreenshot() {

        // Only stops view playback; the holder resets its own request state in its
        // onPauseScreenshot.
        mjpegView.stopPlayback();
    }
}
