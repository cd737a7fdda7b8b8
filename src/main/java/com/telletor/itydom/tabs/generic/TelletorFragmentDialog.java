package com.telletor.itydom.tabs.generic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.telletor.itydom.tabs.home.consumption.ConsumptionDashboardFragment;

/**
 * Panel opened over the consumption dashboard: the dashboard is told, with the panel's id, when
 * it closes.
 */
public abstract class TelletorFragmentDialog extends DialogFragment {

    private ConsumptionDashboardFragment parent;
    private int fragmentId;

    public void setFragmentId(ConsumptionDashboardFragment parent, int fragmentId) {
        this.parent = parent;
        this.fragmentId = fragmentId;
    }

    /**
     * Called from onCreateView: the panel brings its own title bar, so the dialog shows none,
     * and a touch outside closes it.
     */
    protected void prepareForTablets() {
        // getDialog is null when the fragment is not shown as a dialog; the window is then left
        // alone.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Without setFragmentId the parent stays null and the dashboard gets no notice.
        super.onDismiss(dialog);
        if (parent != null) {
            parent.onDialogDismiss(fragmentId);
        }
    }
}
