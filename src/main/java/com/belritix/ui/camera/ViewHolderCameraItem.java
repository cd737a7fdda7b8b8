/*
 * Tracks one camera cell's screenshot cycle: requestScreenshot asks the PlayerController to start
 * a fetch and marks the state REQUESTED, and results come back through manageLoaded or
 * manageError, which set LOADED or ERROR. The static screenshotToken is shared by every holder,
 * and a holder whose token differs from it ignores both requests and results, so work started for
 * an earlier grid arrangement is dropped. The observer callbacks restart fetching by finding this
 * holder's camera in a list, or pause and dispose the controller. requestScreenshot, manageLoaded
 * and manageError are synchronized on the holder.
 */
package com.belritix.ui.camera;

import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritix.ui.camera.mjpeg.MjpegView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model.camera.CameraDescriptor;

import veg.mediaplayer.sdk.MediaPlayer;

/**
 * FrameShotCallback lets an MjpegView report back through onFrameEnded, which is treated as a
 * loaded result.
 */
public class ViewHolderCameraItem implements MainControllerObserver, MjpegView.FrameShotCallback {
    public View vForeground;
    public TextView tvLabel;
    public RelativeLayout vgItemContainer;
    public RelativeLayout media_player_container;
    public SurfaceView media_player_surface;
    public TextView media_player_status;
    public TextView media_player_datetime;
    public MediaPlayer media_player_player;
    public PlayerController playerController;
    public int position, positionPager;
    /**
     * Back-off counter the controller decrements on each refused request; after a failure sets it
     * to 12, calls 1 to 12 are refused and the 13th may fetch.
     */
    public int failedCount;
    public String id;
    /**
     * Gestion du token de la requête serveur.
     */
    public static long screenshotToken = 0;
    /**
     * Starts at -1 while the shared token starts at 0, so a new holder does nothing until its
     * token is assigned.
     */
    public long token = -1;
    public long tokenOnRequest = -1;
    /**
     * False while the controller's HTTP call is in flight; the controller refuses new requests
     * until it is true again.
     */
    public boolean callExecuted = true;
    /**
     * Gestion du statut de chargement de la requête serveur.
     */
    enum LoadState {
        REQUESTED,
        LOADED,
        ERROR
    };
    public LoadState requestState;



    /**
     * Construit la requête pour obtenir une image.
     *
     * @param descriptor Descripteur de la caméra
     */
    public synchronized void requestScreenshot(CameraDescriptor descriptor) {

        if (descriptor == null || playerController == null) {
            return;
        }

        // On ne charge pas si le token (disposition des éléments du gridview) a changé
        if (this.token != screenshotToken) {
            return;
        }

        // Une requête est déjà en cours
        if (requestState == LoadState.REQUESTED) {
            return;
        }

        // Only an accepted request marks REQUESTED; on false this method leaves the state as is,
        // so a later call can try again.
        if (playerController.requestScreenshot(descriptor, this, position)) {
            requestState = LoadState.REQUESTED;

            this.tokenOnRequest = token;
        }
    }

    public synchronized void manageLoaded() {

        // On ne charge pas si le token (disposition des éléments du gridview) a changé
        if (this.token != screenshotToken) {
            return;
        }

        callExecuted = true;
        requestState = LoadState.LOADED;

        if (media_player_status != null) {

            // The controller calls this from OkHttp's callback thread, so view changes are posted
            // to the UI thread.
            media_player_status.post(new Runnable() {
                @Override
                public void run() {
                    media_player_status.setVisibility(View.GONE);
                    media_player_status.setText("");
                }
            });
        }

        if (media_player_datetime != null) {

            Date today = new Date();
            // The French locale gets a fixed 24-hour pattern, for example 14:05:09; other locales
            // use their medium time format, and the short date is placed before the time.
            DateFormat df = Locale.getDefault().equals(Locale.FRANCE) ? new SimpleDateFormat("HH:mm:ss", Locale.FRANCE) :
                    DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());

            final String timeText = df.format(today);
            df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            final String dateText = df.format(today);
            final String datetime = dateText + " " + timeText;

            media_player_datetime.post(new Runnable() {
                @Override
                public void run() {
                    media_player_datetime.setVisibility(View.VISIBLE);
                    media_player_datetime.setText(datetime);
                }
            });
        }
    }

    public synchronized void manageError() {

        if (this.token != screenshotToken) {
            return;
        }
        callExecuted = true;
        requestState = LoadState.ERROR;
    }

    @Override
    public void onFrameEnded() {
        manageLoaded();
    }

    @Override
    public void onSubscribe() {

    }

    @Override
    public void onResumeScreenshot(List<CameraDescriptor> cameras) {

        // Recherche la caméra et lance la demande de screenshot
        if (cameras != null) {

            CameraDescriptor cameraDescriptor;
            for (int i=0; i<cameras.size(); i++) {

                cameraDescriptor = cameras.get(i);

                // The numeric id is turned into text by concatenation, so an id of 42 matches a
                // holder id of "42" even when the key is null.
                if ((cameraDescriptor.getCameraKey() != null && cameraDescriptor.getCameraKey().equals(this.id)) ||
                        ("" + cameraDescriptor.getCameraId()).equals(this.id)) {

                    requestScreenshot(cameraDescriptor);
                    break;
                }
            }
        }
    }

    @Override
    public void onPauseScreenshot() {

        if (playerController != null) {
            playerController.onPauseScreenshot();
        }

        // Clearing REQUESTED and the in-flight flag keeps the next onResumeScreenshot from being
        // refused.
        requestState = LoadState.ERROR;
        callExecuted = true;
    }

    @Override
    public void onDispose() {

        if (playerController != null) {
            playerController.onDispose();
        }

        // Same reset as onPauseScreenshot.
        requestState = LoadState.ERROR;
        callExecuted = true;
    }
}
