/*
 * Request and result codes the dialogs report to their host activity through onDialogResult.
 */
package com.belritix.activities;

public interface OnDialogCallback {
    int REQUEST_CODE_TYDOM_MIGRATION = 1;
    int REQUEST_CODE_CGU = 2;

    int RESULT_CODE_LATER = 1;
    int RESULT_CODE_NEVER = 2;
    int RESULT_CODE_DONE = 3;

    void onDialogResult(int requestCode, int resultCode);
}
