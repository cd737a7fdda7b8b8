/*
 * Displays a compact audio/video widget with no state or permission holders; everything is read
 * straight from the device's states. SONOS and MULTIROOM devices get their own layout, and
 * refreshUI reads artist, title, cover link, friendly name, playing, powered and switched-on
 * states by name. From these it sets the label, the title, the playing indicator and a cover image
 * loaded with Glide. Other device types show a server picture or the type's default icon.
 * checkUIControlAvailable returns true for the two special types when the powered or switched-on
 * state reads false, and otherwise defers to the superclass.
 */
package com.belritix.designstudiolib.business.audiovideo;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.helpers.PictureHelper;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.StateHolder;

import model.device.DeviceTypeEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;

public class SmallAudioVideoDisp extends SmallWidgetDisp {

    /**
     * May be null when the inflated layout has no ivIsPlaying view; refreshUI checks for that
     * before use.
     */
    private View ivIsPlaying;


    public SmallAudioVideoDisp(Project activity, DeviceDescriptor device, WidgetDescriptor widget, boolean isPageStatic) {
        super(activity, device, widget, isPageStatic);


        // The layout choice depends on the device type; the same type test recurs in
        // checkUIControlAvailable and refreshUI.
        if (device.getDevc_clsid() == DeviceTypeEnum.SONOS || device.getDevc_clsid() == DeviceTypeEnum.MULTIROOM) {
            LayoutInflater.from(context).inflate(R.layout.widget_deft_sonos_disp, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.widget_deft_audiovideo_disp, this, true);
        }

        // attach compound
        rlStateIconContainer = (ViewGroup) findViewById(R.id.rlStateIconContainer);
        ivWidgetState = (ImageView) findViewById(R.id.ivWidgetState);
        ivMask = (ImageView) findViewById(R.id.ivMask);
        rlStateLabelContainer = (ViewGroup) findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel = (TextView) findViewById(R.id.tvWidgetMainStateLabel);
        tvWidgetSubStateLabel = (TextView) findViewById(R.id.tvWidgetSubStateLabel);

        ivIsPlaying = findViewById(R.id.ivIsPlaying);


        onFinishInflate();
    }


    /**
     * Both holders are null, so the base class gets no holder from this widget.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }

    @Override
    protected StateHolder getStateHolder() {
        return null;
    }

    @Override
    protected boolean checkUIControlAvailable() {
        if (device != null && (device.getDevc_clsid() == DeviceTypeEnum.SONOS || device.getDevc_clsid() == DeviceTypeEnum.MULTIROOM)) {
            // States are looked up by name through filterStateList; Boolean.parseBoolean gives
            // false for anything other than a case-insensitive "true", including null, so a value
            // such as "0" also returns true here.
            IStateDescriptor stateDescriptor_IsPowered = device.getState(filterStateList, DeviceStateEnum.ISPOWERED.toString());
            if (stateDescriptor_IsPowered != null && stateDescriptor_IsPowered.getValue(0) != null && Boolean.parseBoolean(stateDescriptor_IsPowered.getValue(0).getValue()) == false) {
                return true;
            } else {
                // The switched-on state is checked only when the powered state is absent or not
                // false.
                IStateDescriptor stateDescriptor_SwitchedOn = device.getState(filterStateList, DeviceStateEnum.SWITCHED_ON.toString());
                if (stateDescriptor_SwitchedOn != null && stateDescriptor_SwitchedOn.getValue(0) != null && Boolean.parseBoolean(stateDescriptor_SwitchedOn.getValue(0).getValue()) == false) {
                    return true;
                }
            }
        }

        // Neither state forces the result, so the superclass decides.
        return super.checkUIControlAvailable();
    }

    @Override
    protected boolean initStateValue() {
        return true;
    }

    @Override
    protected void initOneState(StateDescriptor state) {

    }


    @Override
    protected void refreshUI() {
        // The type's default icon, used when no cover or picture applies; a value of 0 or less
        // hides the icon.
        int resId = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(device.getDevc_clsid()).getResIdDeft();
        String mainStateLabel = null;
        String subStateLabel = null;
        String coverLink = null;
        String friendlyName = null;
        boolean isPlaying = false;
        boolean isPowered = false;
        // All three flags default to false when their state is missing, except isSwitchOn, which
        // is set to true below.
        boolean isSwitchOn = false;

        if (device.getDevc_clsid() == DeviceTypeEnum.SONOS || device.getDevc_clsid() == DeviceTypeEnum.MULTIROOM) {
            IStateDescriptor stateDescriptor_Artist = device.getState(filterStateList, DeviceStateEnum.STATE_ARTIST.toString());
            if (stateDescriptor_Artist != null && stateDescriptor_Artist.getValue(0) != null) {
                mainStateLabel = stateDescriptor_Artist.getValue(0).getValue();
            }
            IStateDescriptor stateDescriptor_Title = device.getState(filterStateList, DeviceStateEnum.STATE_TITLE.toString());
            if (stateDescriptor_Title != null && stateDescriptor_Title.getValue(0) != null) {
                subStateLabel = stateDescriptor_Title.getValue(0).getValue();
            }
            IStateDescriptor stateDescriptor_CoverLink = device.getState(filterStateList, DeviceStateEnum.STATE_COVERLINK.toString());
            if (stateDescriptor_CoverLink != null && stateDescriptor_CoverLink.getValue(0) != null) {
                coverLink = stateDescriptor_CoverLink.getValue(0).getValue();
            }
            IStateDescriptor stateDescriptor_Name = device.getState(filterStateList, DeviceStateEnum.FRIENDLYNAME.toString());
            if (stateDescriptor_Name != null && stateDescriptor_Name.getValue(0) != null) {
                friendlyName = stateDescriptor_Name.getValue(0).getValue();
            }
            IStateDescriptor stateDescriptor_IsPlaying = device.getState(filterStateList, DeviceStateEnum.STATE_ISPLAYING.toString());
            if (stateDescriptor_IsPlaying != null && stateDescriptor_IsPlaying.getValue(0) != null) {
                isPlaying = Boolean.parseBoolean(stateDescriptor_IsPlaying.getValue(0).getValue());
            }
            IStateDescriptor stateDescriptor_IsPowered = device.getState(filterStateList, DeviceStateEnum.ISPOWERED.toString());
            if (stateDescriptor_IsPowered != null && stateDescriptor_IsPowered.getValue(0) != null) {
                isPowered = Boolean.parseBoolean(stateDescriptor_IsPowered.getValue(0).getValue());
            }
            // A missing switched-on state counts as on, so it never leads to the "off" label.
            IStateDescriptor stateDescriptor_SwitchedOn = device.getState(filterStateList, DeviceStateEnum.SWITCHED_ON.toString());
            if (stateDescriptor_SwitchedOn != null && stateDescriptor_SwitchedOn.getValue(0) != null) {
                isSwitchOn = Boolean.parseBoolean(stateDescriptor_SwitchedOn.getValue(0).getValue());
            } else {
                /* arbitrary */
                isSwitchOn = true;
            }
            // "Unplugged" takes precedence over "off", and either replaces the artist; since
            // isPowered defaults to false, a device without an ISPOWERED state shows "unplugged".
            if (isPowered == false) {
                mainStateLabel = LocaleManager.getLocalizedString("{CLSID-LBL-SONOS-UNPLUGGED}");
            } else if (isSwitchOn == false) {
                mainStateLabel = LocaleManager.getLocalizedString("{CLSID-LBL-OFF}");
            }
        }

        // remove error mode
        if (hasError() == true) {
            // Any earlier error display is cleared unconditionally, because this widget never
            // enters error mode itself.
            setNormalMode();
        }

        if (device.getDevc_clsid() == DeviceTypeEnum.SONOS || device.getDevc_clsid() == DeviceTypeEnum.MULTIROOM) {
            // The widget label is replaced only when a friendly name is known; otherwise the
            // existing label stays.
            if (tvWidgetLabel != null && friendlyName != null) {
                tvWidgetLabel.setText(friendlyName);
            }

            if (ivIsPlaying != null) {
                ivIsPlaying.setVisibility(isPlaying == true ? VISIBLE : GONE);
            }

            // A cover is loaded only when the device is both powered and switched on and the link
            // contains "http"; Glide caches it on disk and shows the placeholder while loading.
            if (isPowered == true && isSwitchOn == true && coverLink != null && coverLink.contains("http")) {
                Glide
                        .with(context)
                        .load(coverLink)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .placeholder(R.drawable.multiroom_localmusic)
                        .into(ivWidgetState);

                rlStateIconContainer.setVisibility(View.VISIBLE);
            } else if (resId > 0) {
                ivWidgetState.setImageResource(resId);
                rlStateIconContainer.setVisibility(View.VISIBLE);
            } else {
                rlStateIconContainer.setVisibility(View.GONE);
            }
        } else {
            // A picture key containing "PICT_" takes precedence over the default icon for
            // non-SONOS types.
            if (device.getPicture_key() != null && device.getPicture_key().contains("PICT_")) {
                rlStateIconContainer.setVisibility(View.VISIBLE);
                PictureHelper.loadPictureFromServerByKey(context, ivWidgetState, device.getPicture_key(), "BASE", 0, null, true);
            } else if (resId > 0) {
                ivWidgetState.setImageResource(resId);
                rlStateIconContainer.setVisibility(View.VISIBLE);
            } else {
                rlStateIconContainer.setVisibility(View.GONE);
            }
        }
        // The title is promoted when there is no main label; e.g. artist null and title "Song"
        // gives main "Song" and no sub label.
        if (mainStateLabel == null && subStateLabel != null) {
            mainStateLabel = subStateLabel;
            subStateLabel = null;
        }

        if (mainStateLabel != null) {
            rlStateLabelContainer.setVisibility(VISIBLE);
            tvWidgetMainStateLabel.setText(mainStateLabel);

            // The unpowered case turns the text red at 16sp; the else branch restores white and
            // the default size, so a later powered refresh undoes that styling.
            if (device.getDevc_clsid() == DeviceTypeEnum.SONOS || device.getDevc_clsid() == DeviceTypeEnum.MULTIROOM) {
                if (isPowered == false) {
                    tvWidgetMainStateLabel.setTextColor(getResources().getColor(R.color.material_red_500));
                    tvWidgetMainStateLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    tvWidgetMainStateLabel.setTextColor(getResources().getColor(R.color.white));
                    tvWidgetMainStateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.widget_small_deft_main_state_text_size));
                }
            }

            // The sub label is hidden whenever it is null, including after promotion to the main
            // label.
            if (subStateLabel != null) {
                tvWidgetSubStateLabel.setVisibility(VISIBLE);
                tvWidgetSubStateLabel.setText(subStateLabel);
            } else {
                tvWidgetSubStateLabel.setVisibility(GONE);
            }
        } else {
            // With no main label the whole label container is hidden, including any sub label.
            rlStateLabelContainer.setVisibility(GONE);
        }

        // The superclass refresh runs after this widget's own views are set.
        super.refreshUI();
    }


}
