/*
 * Passes UI requests, either snackbar text or a fullscreen toggle, from any caller to one static
 * Handler set by the UI. Each send wraps a message object in Message.obj and calls handleMessage
 * directly, so the handler runs on the caller's thread. With no handler set, the request is
 * dropped. The handler is static, while sending goes through the lazily created singleton.
 */
package com.belritix.core;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

public class UIHandlerManager {

    public static UIHandlerManager instance;

    public static UIHandlerManager getInstance() {
        if (instance == null) {
            instance = new UIHandlerManager();
        }
        return instance;
    }

    protected static Handler handler;

    /**
     * One handler serves the whole process; setting null stops delivery.
     */
    public static void setHandler(Handler handler) {
        UIHandlerManager.handler = handler;
    }

    public void sendSnackbarMessage(@NonNull CharSequence text, int duration) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = new SnackbarMessage(text, duration);
            handler.handleMessage(message);
        }
    }

    public void sendSnackbarMessage(@StringRes int resId, int duration) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = new SnackbarMessage(resId, duration);
            handler.handleMessage(message);
        }
    }

    public void sendSystemUiVisibilityMessage(boolean setFullscreen) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = new SystemUiVisibilityMessage(setFullscreen);
            handler.handleMessage(message);
        }
    }

    /**
     * Inner classes, so each message holds a reference to the manager that created it.
     */
    public class SystemUiVisibilityMessage {
        private boolean setFullscreen;

        public SystemUiVisibilityMessage(boolean setFullscreen) {
            this.setFullscreen = setFullscreen;
        }

        public boolean isSetFullscreen() {
            return setFullscreen;
        }
    }

    public class SnackbarMessage {
        private CharSequence text;
        private int resId;
        private int duration;

        /**
         * Only one of text or resId is set: this constructor leaves resId at 0 and the other
         * leaves text null, so the receiver can tell them apart by checking text.
         */
        public SnackbarMessage(@NonNull CharSequence text, int duration) {
            this.text = text;
            this.duration = duration;
        }

        public SnackbarMessage(@StringRes int resId, int duration) {
            this.resId = resId;
            this.duration = duration;
        }

        public CharSequence getText() {
            return text;
        }

        public int getResId() {
            return resId;
        }

        public int getDuration() {
            return duration;
        }
    }
}
