/*
 * Runs the same three-page walkthrough as TelleTorServicesActivity inside a DialogFragment, with a
 * per-page availability line added. onCreateView inflates the activity's layout, binds it with
 * ButterKnife, and wires the back arrow, button and swipe detector before showing page 1. current
 * tracks the page from 1 to 3. Swipes reach the detector through a touch listener on vContainer,
 * and only mostly horizontal flings turn pages. In dialog mode the window gets a fixed centred
 * size; when embedded, the view gets a background colour instead.
 */
package com.belritix.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belritix.commonresourceslib.R;
import com.belritix.core.TelletorServices;

/**
 * Fragment form of the three pages in TelleTorServicesActivity, shown as a dialog or embedded.
 * The back arrow and the last page's button both close it and call
 * TelletorServices.dialogLaunched.
 */
public class TelleTorServicesDialog extends DialogFragment implements GestureDetector.OnGestureListener {

    public static TelleTorServicesDialog newInstance() {
        return new TelleTorServicesDialog();
    }

    public TelleTorServicesDialog() {
    }

    //region Bindings
    @BindView(R.id.ivBack) ImageView ivBack;
    @BindView(R.id.vgTopDialogContainer) ViewGroup vgTopDialogContainer;
    @BindView(R.id.vContainer) View vContainer;
    @BindView(R.id.ivCenter) ImageView ivCenter;
    @BindView(R.id.tvTitreProjet) TextView tvTitreProjet;
    @BindView(R.id.tvDescriptionProjet) TextView tvDescriptionProjet;
    @BindView(R.id.circle1) View circle1;
    @BindView(R.id.circle2) View circle2;
    @BindView(R.id.circle3) View circle3;
    @BindView(R.id.bValidHeader) Button bValidHeader;
    @BindView(R.id.tvDisponibility) TextView tvDisponibility;

    /**
     * Created in onCreateView and fed only by the touch listener on vContainer.
     */
    private GestureDetectorCompat mDetector;

    //endregion

    // Index of the page currently shown (1 to 3)
    private int current = 0;

    /**
     * Closes the dialog when there is one, and otherwise defers to the host activity's back
     * handling; it reports nothing itself.
     */
    public void onBackPressed() {
        if (getDialog() != null ) {
            getDialog().dismiss();
        }
        else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // Applied in onCreate because the style must be set before the dialog is created.
            setStyle(STYLE_NO_TITLE, R.style.Belritix_Dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is removed before any content is set on the window, as requestFeature
        // requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // Converts 392 by 644 dp to pixels, for example 1176 by 1932 px at density 3.0. This
            // is skipped when embedded, where getDialog() is null.
            float density = getResources().getDisplayMetrics().density;
            int width = (int) (392 * density);
            int height = (int) (644 * density);
            window.setLayout(width, height);
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setTitle("");
            // An outside tap cancels and dismisses the dialog without calling
            // TelletorServices.dialogLaunched.
            getDialog().setCanceledOnTouchOutside(true);
        }

        View view = inflater.inflate(R.layout.activity_telletor_services, container, false);
        ButterKnife.bind(this, view);

        if (getDialog() == null) {
            // When embedded, the view gets the dialog background colour set directly.
            view.setBackgroundResource(R.color.belritix_dialog_background);
        }

        // Held final so the anonymous listeners below can capture it; they call dialogLaunched
        // right after closing.
        final Context mContext = inflater.getContext();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                TelletorServices.dialogLaunched(mContext);
            }
        });

        mDetector = new GestureDetectorCompat(mContext,this);
        // The container consumes events only when the detector does. Because onDown returns true,
        // the down event is claimed, so the move and up events that fling detection needs keep
        // arriving here.
        vContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mDetector.onTouchEvent(motionEvent);
            }
        });

        bValidHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (current == 1) {
                    current = 2;
                    showTwo();
                } else if (current == 2) {
                    current = 3;
                    showThree();
                } else {

                    onBackPressed();
                    TelletorServices.dialogLaunched(mContext);
                }
            }
        });

        // The walkthrough restarts at page 1 whenever onCreateView runs, after all listeners are
        // wired.
        current = 1;
        showOne();

        return view;
    }

    /**
     * Reached only from onFling. showNext stops at page 3, and showPrev stops at page 1.
     */
    private void showNext() {
        if (current == 1) {
            current = 2;
            showTwo();
        } else if (current == 2) {
            current = 3;
            showThree();
        }
    }

    private void showPrev() {
        if (current == 3) {
            current = 2;
            showTwo();
        } else if (current == 2) {
            current = 1;
            showOne();
        }
    }

    private void showOne() {
        circle1.setBackgroundResource(R.drawable.test_circle_white_87);
        circle2.setBackgroundResource(R.drawable.test_circle_white_12);
        circle3.setBackgroundResource(R.drawable.test_circle_white_12);

        ivCenter.setImageResource(R.drawable.img_1);
        tvTitreProjet.setText(R.string.telletor_services_title_1);
        tvDescriptionProjet.setText(R.string.telletor_services_desc_1);
        // The availability line varies by page: pages 1 and 3 use telletor_services_disponibility,
        // and page 2 uses telletor_services_coming_soon.
        tvDisponibility.setText(R.string.telletor_services_disponibility);
        bValidHeader.setText(R.string.telletor_services_next);
    }

    private void showTwo() {
        circle1.setBackgroundResource(R.drawable.test_circle_white_12);
        circle2.setBackgroundResource(R.drawable.test_circle_white_87);
        circle3.setBackgroundResource(R.drawable.test_circle_white_12);

        ivCenter.setImageResource(R.drawable.img_2);
        tvTitreProjet.setText(R.string.telletor_services_title_2);
        tvDescriptionProjet.setText(R.string.telletor_services_desc_2);
        tvDisponibility.setText(R.string.telletor_services_coming_soon);
        bValidHeader.setText(R.string.telletor_services_next);
    }

    private void showThree() {
        circle1.setBackgroundResource(R.drawable.test_circle_white_12);
        circle2.setBackgroundResource(R.drawable.test_circle_white_12);
        circle3.setBackgroundResource(R.drawable.test_circle_white_87);

        ivCenter.setImageResource(R.drawable.img_3);
        tvTitreProjet.setText(R.string.telletor_services_title_3);
        tvDescriptionProjet.setText(R.string.telletor_services_desc_3);
        tvDisponibility.setText(R.string.telletor_services_disponibility);
        bValidHeader.setText(R.string.telletor_services_get_started);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps and scrolls report unhandled, so downs and horizontal flings are the only events
        // the detector marks as consumed.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling turns a page only when it moves more horizontally than vertically. For example,
        // from (300, 500) to (100, 540), diffX is 200 and diffY is 40, and the finger moved left,
        // so the next page shows. A mostly vertical fling returns false and changes nothing.
        float diffX = Math.abs(e1.getX() - e2.getX());
        float diffY = Math.abs(e1.getY() - e2.getY());
        if (diffX > diffY) {
            if (e1.getX() < e2.getX()) {
                showPrev();
            } else {
                showNext();
            }
            return true;
        }
        else {
            return false;
        }
    }
}
