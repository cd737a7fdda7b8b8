/*
 * Renders a square, themed image button for a widget descriptor and, when tapped, sends one
 * asynchronous request to execute the action keys found in the descriptor's outputs. The
 * constructor inflates the layout into this view and looks up the single image button. refreshUI
 * does the rest, and returns early until the view is attached. Each refresh reapplies style and
 * icon, resizes the button only when the view's smaller side has changed, and installs a fresh
 * click listener.
 */
package com.belritix.designstudiolib.business.component;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.business.complex.WidgetComplexRelativeView;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetOutput;
import com.belritix.theme.model.ButtonStyle;
import com.belritix.theme.model.Theme;

import holders.ActionPermHolder;

import java.util.ArrayList;
import java.util.List;

import net.gartania.action.request.ExecuteActionUserListRequest;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

public class WidgetButton extends WidgetComplexRelativeView {

    // SUB VIEWS
    private AppCompatImageButton mImageButton;

    // DATA
    private int size;

    //================================================================================
    // Init & Start
    //================================================================================

    public WidgetButton(DeviceDescriptor device, Context context, WidgetDescriptor widgetDescriptor, float screenScale, boolean isPageStatic) {
        super(context, device, widgetDescriptor,screenScale,isPageStatic);
        // Inflating with attachToRoot set adds the layout's views as children of this widget,
        // which the findViewById call on the next line relies on.
        LayoutInflater.from(context).inflate(R.layout.widget_button, this, true);
        this.mImageButton = findViewById(R.id.mImageButton);
        // Called explicitly because this view is built in code, so the superclass hook runs only
        // after the inflated children exist.
        this.onFinishInflate();
    }


    //================================================================================
    // Refresh UI
    //================================================================================

    @Override
    public void refreshUI() {
        // A refresh requested before attachment is dropped rather than queued, so a later call is
        // needed to draw anything.
        if (!isAttachedToWindow){
            return;
        }

        // The generic style id wins; the button-specific style id is used only when the generic
        // one is null.
        String styleId = this.widgetDescriptor.getStyle();
        if (styleId == null){
            styleId = this.widgetDescriptor.getButtonStyle();
        }
        String icon = this.widgetDescriptor.getImage();
        Log.d("LD_TAG","DS | BUTTON buttonStyle="+ styleId+", buttonIcon="+icon+", "+this.getWidth()+":"+this.getHeight());
        ButtonStyle style = Theme.getButtonStyle(styleId);
        // With no matching theme style, background, tint and icon all stay as they were, and even
        // the fallback icon is not set.
        if (style != null) {
            this.mImageButton.setBackground(style.getBackgroundDrawable());
            this.mImageButton.setImageTintList(style.getContentColorStateList());
            int iconResId = 0;
            if (icon != null) {
                // getIdentifier looks the icon name up among this app's drawables and returns 0
                // when none matches, which the next step turns into the ic_add fallback.
                iconResId = getResources().getIdentifier(icon,"drawable",this.context.getPackageName());
            }
            this.mImageButton.setImageResource( iconResId > 0 ? iconResId : R.drawable.ic_add);

        }

        ViewGroup.LayoutParams rel_btn = this.mImageButton.getLayoutParams();
        // The button is kept square at the smaller side of the view, so a 300x200 view gives
        // 200x200. Params are rewritten only when that side differs from the cached size. Before
        // the first layout both sides are 0, which equals the initial size, so nothing changes.
        if (rel_btn != null && this.size != Math.min(this.getWidth(), this.getHeight())){
            this.size = Math.min(this.getWidth(), this.getHeight());
            rel_btn.width = this.size;
            rel_btn.height = this.size;
            Log.d("LD_TAG","DS | BUTTON size="+this.size);
            this.mImageButton.setLayoutParams(rel_btn);
            this.mImageButton.refreshDrawableState();
        }

        this.mImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the outputs at tap time rather than when it is set, so it
                // sees the descriptor's current outputs.
                if (widgetDescriptor.getOutputs() != null && widgetDescriptor.getOutputs().size() > 0) {

                    List<String> outputsId = new ArrayList<>();
                    for (WidgetOutput output : widgetDescriptor.getOutputs()) {
                        // Outputs without an action key are skipped, and if none remain the tap
                        // sends nothing.
                        if (output.getActionKey() != null) {
                            outputsId.add(output.getActionKey());
                        }
                    }
                    if (outputsId.size() > 0) {
                        // All collected keys go out in a single request, and the response is only
                        // logged, so a failed request shows nothing in the UI.
                        ExecuteActionUserListRequest.executeAsync(new ExecuteActionUserListRequest.ExecuteActionUserListArgs(outputsId), new BaseRequest.Callback<RequestArgs, RequestResponse>() {
                            @Override
                            public void onResponse(RequestArgs requestArgs, RequestResponse requestResponse) {
                                Log.d("LD_TAG", "DS | BUTTON Request OK " + requestResponse.isSuccessful());
                            }
                        });
                    }

                }
            }
        });
    }

    //================================================================================
    // Action perm holder
    //================================================================================

    @Override
    public ActionPermHolder getActionPermHolder() {
        return null;
    }
}
