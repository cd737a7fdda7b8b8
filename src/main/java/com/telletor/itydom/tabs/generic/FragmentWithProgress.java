package com.telletor.itydom.tabs.generic;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * Fragment that shows a waiting dialog while it loads. Back, while the dialog shows, calls
 * onProgressBackPressed.
 */
public abstract class FragmentWithProgress extends Fragment {

    /**
     * The waiting dialog, null when none is shown.
     */
    protected ProgressDialog dialog;

    public void displayProgressBar() {
        // One dialog at a time. With no activity, or one that is finishing, there is no window to
        // show it in.
        if (dialog != null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Back does not cancel the dialog; the key listener below hands it to
        // onProgressBackPressed instead.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Only the key release counts, so one press calls onProgressBackPressed once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onProgressBackPressed();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    public void dismissProgressBar() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that displayProgressBar can show a new dialog later.
            dialog = null;
        }
    }

    /**
     * Back pressed while waiting: the dialog is closed.
     */
    public void onProgressBackPressed() {
        dismissProgressBar();
    }
}
