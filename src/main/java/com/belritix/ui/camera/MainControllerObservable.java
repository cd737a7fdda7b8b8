/*
 * Lets MainControllerObserver instances subscribe to and be disposed from notifications.
 */
package com.belritix.ui.camera;

import android.support.annotation.NonNull;

public interface MainControllerObservable {
    void subscribe(@NonNull MainControllerObserver observer);
    void dispose(@NonNull MainControllerObserver observer);
}
