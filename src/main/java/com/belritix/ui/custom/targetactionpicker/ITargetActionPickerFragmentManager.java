/*
 * Contract for the target action picker dialog fragment: it takes data and an offset, shows
 * content by descriptor or category, and selects a descriptor, optionally running its action; TAG
 * is its fragment tag.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.support.annotation.NonNull;

import model.TargetDescriptor;
import model.action.ActionTargetTypeEnum;

public interface ITargetActionPickerFragmentManager {

    String TAG = "TARGET_ACTION_PICKER_DIALOG_FRAGMENT";

    void setData(String data);

    void setOffset(int offset);

    void showContent(@NonNull TargetDescriptor targetDescriptor);

    void showContent(@NonNull ActionTargetTypeEnum category);

    void selectContent(@NonNull TargetDescriptor targetDescriptor, boolean doAction);
}
