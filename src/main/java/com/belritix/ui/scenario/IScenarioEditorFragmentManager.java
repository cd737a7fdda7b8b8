/*
 * Contract that scenario editor code calls on its host to change what is shown, pass on back
 * presses, and start or end a support-library ActionMode; this interface declares only method
 * signatures.
 */
package com.belritix.ui.scenario;

import android.support.annotation.NonNull;
import android.support.v7.view.ActionMode;

public interface IScenarioEditorFragmentManager {
    void showLivingScenario();
    void showContent(@NonNull String title);
    void showAction(@NonNull String scenarioKey, @NonNull String taskKey, float tapPosX, float tapPosY);
    void onBackPressed();
    void onNewScenario();
    void onShowScenarioList();
    void onShowAction();
    void onShowContent();
    void onStartActionMode(@NonNull ActionMode.Callback actionModeCallback);
    void onEndActionMode();
}
