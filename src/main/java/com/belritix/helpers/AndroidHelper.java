package com.belritix.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belritix.designstudiolib.BuildConfig;

/**
 * Small helpers shared by the screens, and the callback through which the shared screens ask the
 * hosting activity to show a dialog.
 */
public class AndroidHelper {

    /**
     * How the hosting activity shows the dialogs that the shared screens request, and the
     * favourite and NFC actions it offers.
     */
    public interface DialogFragmentRequest {
        void onShowRequest(DialogFragment newFragment);

        void onShowRequest(DialogFragment newFragment, @Nullable String tag);

        void onShowRequest(DialogFragment newFragment, @Nullable String tag, boolean forceNoDialogFragment);

        void setFavorite(String favorite, boolean enable);

        void refreshFavorite(String favorite);

        void onShowNFC(String title, String message);
    }

    /**
     * Callers must check for null: between an activity's stop and the next start there is no
     * callback.
     */
    private static DialogFragmentRequest dialogFragmentRequestCallBack;

    /**
     * Set by the activity when it starts, cleared (null) when it stops.
     */
    public static void setDialogFragmentRequestCallBack(DialogFragmentRequest callBack) {
        dialogFragmentRequestCallBack = callBack;
    }

    /**
     * @return the callback of the started activity, or null
     */
    public static DialogFragmentRequest getDialogFragmentRequestCallBack() {
        return dialogFragmentRequestCallBack;
    }

    /**
     * Hides the soft keyboard opened for the window of the given token.
     */
    public static void closeKeyboard(Activity activity, IBinder windowToken) {
        // getSystemService may return null; the keyboard is then left as it is.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 sets no HIDE_IMPLICIT_ONLY, so a keyboard opened explicitly is hidden too.
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * True when the point (x, y), in the parent's coordinates, falls inside the view as it is
     * drawn (its bounds moved by its translation).
     */
    public static boolean hitTest(View v, int x, int y) {
        // Translation is rounded by adding 0.5 and truncating: 2.6 gives 3, but -2.6 gives -2
        // (toward zero).
        final int tx = (int) (ViewCompat.getTranslationX(v) + 0.5f);
        final int ty = (int) (ViewCompat.getTranslationY(v) + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;

        // All four edges are inclusive: a view at left 0, 100 px wide, accepts x from 0 to 100.
        return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
    }

    /**
     * True in the design studio app (this build's application id).
     */
    public static boolean isDesignStudioApp(Context context) {
        // Compares with this library's BuildConfig id; a null context counts as neither app.
        return context != null && BuildConfig.APPLICATION_ID.equals(context.getPackageName());
    }

    /**
     * True in the other app that shares these screens.
     */
    public static boolean isSmartApp(Context context) {
        // The null check matters: without it, a null context would count as this app.
        return context != null && !isDesignStudioApp(context);
    }
}
