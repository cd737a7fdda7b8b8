package com.belritix.core;

/**
 * Contract for setting and dismissing a back-press listener, whose callback returns one of five
 * outcome constants for the implementing manager to act on.
 */
public interface IOnBackPressedManager {
    enum OnBackPressedReturnType {
        CONSUMED_AND_KEEP,
        CONSUMED_AND_FLUSH,
        UNCONSUMED_AND_KEEP,
        UNCONSUMED_AND_FLUSH,
        DO_SYSTEM_BACK_PRESSED_AND_KEEP,
    }
    interface OnBackPressedListener {
        OnBackPressedReturnType onBackPressedListener();
    }
    void dismiss(OnBackPressedListener listener);
    void setOnBackPressedListener(OnBackPressedListener listener);
}
