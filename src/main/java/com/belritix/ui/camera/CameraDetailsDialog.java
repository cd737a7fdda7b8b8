/*
 * Abstract DialogFragment base for camera viewers that can be shown either as a dialog or embedded
 * in a layout. onCreateView reads the "CAMERA" argument into camera and builds url the same way
 * the activity does. It returns null, so subclasses call it first and then inflate their own
 * views. A one-shot dismiss listener fires from whichever of onDismiss or onDestroyView comes
 * first.
 */
package com.belritix.ui.camera;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;

import com.belritix.commonresourceslib.R;

import model.camera.CameraDescriptor;

public abstract class CameraDetailsDialog extends DialogFragment {

	@BindView(R.id.ivBack)
	ImageView ivBack;

	protected CameraDescriptor camera;
	protected String url;

	protected OnDismissListener listener;

	public interface OnDismissListener {
		void onDismiss();
	}

	public void setOnDismissListener(OnDismissListener nextDismiss) {
		listener = nextDismiss;
	}

	/**
	 * Both onDismiss and onDestroyView call this. Clearing the field after the call means the
	 * listener runs at most once per registration.
	 */
	private synchronized void consumeDismissListener() {
		if (this.listener != null) {
			listener.onDismiss();
		}
		this.listener = null;
	}

	/**
	 * When the fragment is a dialog, only the dialog is dismissed. When it is embedded, the back
	 * press goes to the host activity instead.
	 */
	public void onBackPressed() {
		if (this.getDialog() != null) {
			this.getDialog().dismiss();
		} else if (this.getActivity() != null) {
			this.getActivity().onBackPressed();
		}
	}

	@TargetApi(11)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 11) {
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Belritix_Dialog);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// hides title bar
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().setTitle("");
			getDialog().setCanceledOnTouchOutside(true);
		}

		// The arguments must have been set by a subclass newInstance under the "CAMERA" key.
		// Without them, getArguments returns null and this line fails.
		Bundle bundle = getArguments();

		camera = bundle.getParcelable("CAMERA");
		this.url = camera.getUrlString();
		if (this.url != null) {
			if (!this.url.contains(":/"))
				this.url = "http://" + this.url;
		}

		// Subclasses ignore this value and return their own inflated root, relying on camera and
		// url having been set above.
		return null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		consumeDismissListener();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		consumeDismissListener();
	}
}
