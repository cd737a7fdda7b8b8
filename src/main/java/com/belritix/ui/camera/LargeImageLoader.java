/*
 * Loads one MJPEG frame per call into a list row's thumbnail, decoding off the main thread and
 * posting all view updates to the main looper. Each ViewHolderCameraItem carries the state that
 * paces requests: callExecuted blocks a new request while one is in flight, failedCount skips a
 * run of calls after a failure, and position discards results that arrive after the holder has
 * been reused for another row. Success sets the bitmap and a date-time stamp, then calls onLoaded;
 * failures show a warning drawable and call onError through showWarning.
 */
package com.belritix.ui.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import model.camera.CameraDescriptor;
import model.camera.MjpegInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LargeImageLoader {

    //<editor-fold desc="Chargeur d'evenements">
    private OnLoadListener listener;

    public void setListener(OnLoadListener listener) {
        this.listener = listener;
    }
    //</editor-fold>

    //<editor-fold desc="Affichage image">
    public void displayImage(final CameraDescriptor descriptor, final ViewHolderCameraItem holder, final int position){
        // After a failure failedCount is 12, so the next 12 calls only count it down and the 13th
        // call sends a request again.
        if(holder.failedCount > 0){
            holder.failedCount--; // On ignore les appels tant que le compteur d'echec n'est pas epuise
            return;
        }

        // A false value means an earlier request has not completed yet, so this call is dropped
        // rather than queued.
        if(!holder.callExecuted)
            return;

        try {
            holder.callExecuted = false;
            descriptor.getImageFromStream(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    holder.callExecuted = true;
                    // The holder now shows another row, so the failure is not applied to it and
                    // failedCount is left unchanged.
                    if(holder.position != position)
                        return;

                    holder.failedCount = 12;
                    e.printStackTrace();
                    showWarning(holder);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                    holder.callExecuted = true;
                    // The in-flight flag is cleared before the position check, so a stale response
                    // still frees the holder for the next request.
                    if(holder.position != position)
                        return;

                    if (response.isSuccessful()) {
                        final InputStream is = response.body().byteStream();
                        if(is != null) {
                            final MjpegInputStream mis = new MjpegInputStream(is);

                            // An unmeasured ImageView reports 0, so the frame is scaled to a 400
                            // by 300 fallback in that case.
                            int width = (holder.ivThumb.getWidth() == 0) ? 400 : holder.ivThumb.getWidth();
                            int height = (holder.ivThumb.getHeight() == 0) ? 300 : holder.ivThumb.getHeight();
                            final Bitmap bmp = mis.readScaledMjpegFrame(width, height);
                            is.close();

                            if(bmp != null) {
                                // The callback runs off the main thread, so the bitmap and text
                                // are applied through a main-looper Handler.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.ivThumb.setImageBitmap(bmp);
                                        if (holder.tvDate != null) {
                                            Date date = new Date();

                                            String timeString;
                                            // The France locale gets a fixed 24-hour pattern such
                                            // as 14:05:09; other locales use their MEDIUM time
                                            // style, and in both cases the SHORT date comes first,
                                            // separated by a space.
                                            if (Locale.getDefault().equals(Locale.FRANCE)) {
                                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                                timeString = sdf.format(date);
                                            } else {
                                                timeString = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
                                            }

                                            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                                            String dateString = dateFormat.format(date);
                                            holder.tvDate.setText(dateString + " " + timeString);
                                        }

                                        if(listener != null)
                                            listener.onLoaded(holder);
                                    }
                                });
                            } else {
                                showWarning(holder);
                            }
                        }
                    }
                    } finally {
                        // Closing in finally releases the response on every path, including the
                        // early return for a reused holder.
                        response.close();
                    }
                }
            });
        }catch (IOException e) {
            if(holder.position != position)
                return;
            e.printStackTrace();
            showWarning(holder);
        }catch (RejectedExecutionException e) {
            if(holder.position != position)
                return;
            e.printStackTrace();
            showWarning(holder);
        }catch (Exception e) {
            if(holder.position != position)
                return;
            e.printStackTrace();
            showWarning(holder);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Gestion d'erreur">
    private void showWarning(final ViewHolderCameraItem holder) {
        // Marking the call done lets the next displayImage call start a request, subject to
        // failedCount.
        holder.callExecuted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                holder.ivThumb.setImageResource(R.drawable.camera_list_warning);
                if(listener != null)
                    listener.onError(holder);
            }
        });
    }
    //</editor-fold>

    /**
     * Classe de gestion d'items du viewHolder
     */
    public static class ViewHolderCameraItem {
        public ViewGroup vgItemContainer;
        public TextView tvLabel;
        public TextView tvDate;
        public ImageView ivThumb;
        /**
         * Number of upcoming displayImage calls to skip; set to 12 only by an asynchronous request
         * failure.
         */
        public int failedCount;
        /**
         * Starts true so the first displayImage call on a new holder can issue a request.
         */
        public boolean callExecuted = true;
        public String id;
        public int ticket;
        /**
         * Row index the holder currently shows, compared with the position captured when the
         * request started.
         */
        public int position;
    }

    /**
     * Classe de gestion d'evenements
     */
    public interface OnLoadListener{
        void onLoaded(ViewHolderCameraItem holder);
        void onError(ViewHolderCameraItem holder);
    }
}
