/*
 * Shows a calendar/clock device's time and date as two text labels on a display-only widget.
 * refreshUI reads the date and time fields of the shared state holder and formats them for the
 * default locale. It then shows either the labels or error mode, and finishes by calling the base
 * refreshUI. Click and long-click handling is turned off in refreshUIControls.
 */
package com.belritix.designstudiolib.business.calendarnclock;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.calandarnclock.CalandarNClockStateHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import model.device.DeviceTypeEnum;
import model.state.StateDescriptor;

public class SmallCalendarNClockDisp extends SmallWidgetDisp {
    /**
     * Single holder returned by getStateHolder; refreshUI reads its inited, date and time fields
     * on every refresh.
     */
    CalandarNClockStateHolder stateHolder = new CalandarNClockStateHolder();

    public SmallCalendarNClockDisp(Project context, DeviceDescriptor device, WidgetDescriptor widget, boolean isPageStatic) {
        super(context, device, widget, isPageStatic);


        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.widget_deft_lighting_disp, this, true);

        rlStateIconContainer = (ViewGroup) findViewById(R.id.rlStateIconContainer);
        ivWidgetState = (ImageView) findViewById(R.id.ivWidgetState);
        ivMask = (ImageView) this.findViewById(R.id.ivMask);
        rlStateLabelContainer = (ViewGroup) this.findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel = (TextView) this.findViewById(R.id.tvWidgetMainStateLabel);
        tvWidgetSubStateLabel = (TextView) this.findViewById(R.id.tvWidgetSubStateLabel);

        // Called by hand once the view fields are bound, because the framework only calls
        // onFinishInflate for views inflated from XML, not for ones built in code like this.
        onFinishInflate();
    }

    @Override
    protected void initOneState(StateDescriptor stateDesc) {

    }

    @Override
    protected boolean initStateValue() {
        return true;
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    @Override
    protected void refreshUI() {
        // Error mode only once the holder is inited and both values are still null; before init,
        // both labels are null and the label container is simply hidden.
        boolean displayError = false;
        if (stateHolder.inited && stateHolder.date == null && stateHolder.time == null)
            displayError = true;

        Date time = stateHolder.time;
        // For STATION_D_HORLOGE devices without a separate time value, the date value also feeds
        // the time label, so both labels come from one Date.
        if (time == null && (device.getDevc_clsid() == DeviceTypeEnum.STATION_D_HORLOGE) )
            time = stateHolder.date;

        String stateMainLabel = null;
        if (time != null){
            // The French locale gets a fixed 24-hour pattern (a 14:05 time shows as "14:05");
            // every other locale uses its own SHORT time style.
            if (Locale.getDefault().equals(Locale.FRANCE)) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                stateMainLabel = sdf.format(time);
            }
            else
                stateMainLabel = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(time);
        }
        String stateSubLabel = null;
        if (stateHolder.date != null){
            stateSubLabel = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(stateHolder.date);
        }

        if (displayError){
            rlStateLabelContainer.setVisibility(GONE);
            rlStateIconContainer.setVisibility(GONE);
            setErrorMode();
        }
        else {
            if (hasError())
                setNormalMode();
            rlStateIconContainer.setVisibility(GONE);
            // With only a date, the date moves up into the main label and the sub label is hidden
            // below.
            if (stateMainLabel == null && stateSubLabel != null){
                stateMainLabel = stateSubLabel;
                stateSubLabel = null;
            }
            if (stateMainLabel != null) {
                rlStateLabelContainer.setVisibility(VISIBLE);
                tvWidgetMainStateLabel.setText(stateMainLabel);
                if (stateSubLabel != null) {
                    tvWidgetSubStateLabel.setVisibility(VISIBLE);
                    tvWidgetSubStateLabel.setText(stateSubLabel);
                } else
                    tvWidgetSubStateLabel.setVisibility(GONE);
            }
            else
                rlStateLabelContainer.setVisibility(GONE);
        }
        super.refreshUI();
    }

    @Override
    protected void refreshUIControls() {
        // Listeners are cleared so the widget reacts to no taps.
        setOnClickListener(null);
        setOnLongClickListener(null);
        if (vForeground != null)
            vForeground.setVisibility(GONE);
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }
}
