/*
 * Full-screen walkthrough of three fixed pages. Each page sets an image, a title, a description,
 * the button label and which of three dot indicators is highlighted. current holds the page
 * number, 1 to 3, and each change to it comes with a call to the matching show method. The button
 * moves forward, and flings the activity receives move forward or back, stopping at the first and
 * last page.
 */
package com.belritix.activities;

import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;

public class TelleTorServicesActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {

    private GestureDetectorCompat mDetector;

    private View vContainer;

    private ImageView ivCenter;

    private TextView tvTitreProjet;

    private TextView tvDescriptionProjet;

    private Button bValidHeader;

    private View circle1;
    private View circle2;
    private View circle3;

    /**
     * Page number shown: 0 only until onCreate finishes, then 1 to 3.
     */
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests a 32-bit RGBA surface for the window.
        getWindow().setFormat(PixelFormat.RGBA_8888);

        setContentView(R.layout.activity_telletor_services);
        vContainer = findViewById(R.id.vContainer);
        ivCenter = (ImageView) findViewById(R.id.ivCenter);
        tvTitreProjet = (TextView) findViewById(R.id.tvTitreProjet);
        tvDescriptionProjet = (TextView) findViewById(R.id.tvDescriptionProjet);

        circle1 = findViewById(R.id.circle1);
        circle2 = findViewById(R.id.circle2);
        circle3 = findViewById(R.id.circle3);

        bValidHeader = (Button) findViewById(R.id.bValidHeader);

        // The activity itself receives the detector's gesture callbacks.
        mDetector = new GestureDetectorCompat(this,this);

        bValidHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On page 3 neither branch matches, so the click leaves the page as it is.
                if (current == 1) {
                    current = 2;
                    showTwo();
                } else if (current == 2) {
                    current = 3;
                    showThree();
                }
            }
        });

        // Finally, update the background color of the status bar
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Colouring the status bar needs API 21 and the flag that lets the window draw the
            // system bar background.
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.dd_2017_theme_blue_dark));
        }

        // Page 1 is shown last, after every view has been looked up.
        current = 1;
        showOne();
    }

    /**
     * Reached only from onFling. showNext does nothing on page 3, and showPrev does nothing on
     * page 1.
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
        // test_circle_white_87 goes on the dot of the page shown and test_circle_white_12 on the
        // other two; showTwo and showThree shift it the same way.
        circle1.setBackgroundResource(R.drawable.test_circle_white_87);
        circle2.setBackgroundResource(R.drawable.test_circle_white_12);
        circle3.setBackgroundResource(R.drawable.test_circle_white_12);

        ivCenter.setImageResource(R.drawable.img_1);
        tvTitreProjet.setText(R.string.telletor_services_title_1);
        tvDescriptionProjet.setText(R.string.telletor_services_desc_1);
        bValidHeader.setText(R.string.telletor_services_next);
    }

    private void showTwo() {
        circle1.setBackgroundResource(R.drawable.test_circle_white_12);
        circle2.setBackgroundResource(R.drawable.test_circle_white_87);
        circle3.setBackgroundResource(R.drawable.test_circle_white_12);

        ivCenter.setImageResource(R.drawable.img_2);
        tvTitreProjet.setText(R.string.telletor_services_title_2);
        tvDescriptionProjet.setText(R.string.telletor_services_desc_2);
        bValidHeader.setText(R.string.telletor_services_next);
    }

    private void showThree() {
        circle1.setBackgroundResource(R.drawable.test_circle_white_12);
        circle2.setBackgroundResource(R.drawable.test_circle_white_12);
        circle3.setBackgroundResource(R.drawable.test_circle_white_87);

        ivCenter.setImageResource(R.drawable.img_3);
        tvTitreProjet.setText(R.string.telletor_services_title_3);
        tvDescriptionProjet.setText(R.string.telletor_services_desc_3);
        // Only the last page switches the label to the get-started text.
        bValidHeader.setText(R.string.telletor_services_get_started);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no child view consumed, so the detector
        // sees just those. The detector's result is ignored, and the superclass result is
        // returned.
        this.mDetector.onTouchEvent(event);
        // Be sure to call the superclass implementation
        return super.onTouchEvent(event);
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
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Any fling counts, including vertical ones. A finger ending to the right of its start (e1
        // x 100, e2 x 300) goes back a page; anything else, equal x included, goes forward.
        if (e1.getX() < e2.getX()) {
            showPrev();
        } else {
            showNext();
        }
        return true;
    }
}
