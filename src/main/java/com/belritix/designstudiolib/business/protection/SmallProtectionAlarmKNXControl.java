/*
 * Builds a popup keypad panel for a KNX alarm device. The panel holds a code display, ten digit
 * keys, a clear key, lock and unlock keys, and a zone list. Digit and clear keys edit the shared
 * `code` buffer, echo it into the display, then re-enable or dim the other keys by code length.
 * Lock and unlock send a 4 to 6 digit code through WSKNXAlarmActivateRequest on a background task,
 * clearing the entered code first. stateManagement copies device state values into `map`, which
 * ZoneListAdapter reads to show each alarm property as On, Off or blank.
 */
package com.belritix.designstudiolib.business.protection;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.designstudiolib.model.requests.widget.WSKNXAlarmActivateRequest;
import com.belritix.helpers.DimensionHelper;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.protection.AlarmKNXActionPermHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.device.AlarmProperty;
import model.state.StateDescriptor;

public class SmallProtectionAlarmKNXControl extends SmallWidgetControl {

    /**
     * Action/permission holder. Send all action/permission availabilities to the view
     */
    AlarmKNXActionPermHolder actionPermHolder = new AlarmKNXActionPermHolder();

    /**
     * To store states
     */
    private StringBuilder code = new StringBuilder();
    /**
     * Zone states keyed by state index, holding true or false parsed from the device's state value
     * strings. This same instance is handed to the adapter, and entries are added or overwritten
     * but never removed here.
     */
    private Map<Integer, Boolean> map = new HashMap<>();

    /**
     * UI controls to manipulate
     */
    private TextView tvDigicode;
    private Button bAlarmC, bAlarm0, bAlarm1, bAlarm2, bAlarm3, bAlarm4, bAlarm5, bAlarm6, bAlarm7, bAlarm8, bAlarm9, bAlarmLock, bAlarmUnlock;
    private ListView lvZones;

    /**
     * Property list taken from the device; the adapter keeps this same reference and shows one row
     * per entry.
     */
    private List<AlarmProperty> alarmProperties;
    private ZoneListAdapter adapter;

    public SmallProtectionAlarmKNXControl(Project activity, ScrollViewWithOnScroll scrollView, SmallWidgetDisp widget,
                                          boolean enableTimer) {
        super(activity, scrollView, widget, enableTimer);

        // Inflated with no parent, so the panel is positioned later through setX and setY in
        // createSubView rather than by a container's layout.
        this.customView = LayoutInflater.from(activity).inflate(R.layout.dimmer_knx_alarm, null, false);
        tvDigicode = (TextView) this.customView.findViewById(R.id.tvDigicode);
        bAlarmC = (Button) this.customView.findViewById(R.id.bAlarmC);
        bAlarm0 = (Button) this.customView.findViewById(R.id.bAlarm0);
        bAlarm1 = (Button) this.customView.findViewById(R.id.bAlarm1);
        bAlarm2 = (Button) this.customView.findViewById(R.id.bAlarm2);
        bAlarm3 = (Button) this.customView.findViewById(R.id.bAlarm3);
        bAlarm4 = (Button) this.customView.findViewById(R.id.bAlarm4);
        bAlarm5 = (Button) this.customView.findViewById(R.id.bAlarm5);
        bAlarm6 = (Button) this.customView.findViewById(R.id.bAlarm6);
        bAlarm7 = (Button) this.customView.findViewById(R.id.bAlarm7);
        bAlarm8 = (Button) this.customView.findViewById(R.id.bAlarm8);
        bAlarm9 = (Button) this.customView.findViewById(R.id.bAlarm9);
        bAlarmLock = (Button) this.customView.findViewById(R.id.bAlarmLock);
        bAlarmUnlock = (Button) this.customView.findViewById(R.id.bAlarmUnlock);
        lvZones = (ListView) this.customView.findViewById(R.id.lvZones);

        // If the device returns null here, the adapter's getCount reports 0 and the zone list
        // stays empty.
        alarmProperties = widget.getDevice().getAlarmProperties();
        adapter = new ZoneListAdapter(activity, alarmProperties, map);
        lvZones.setAdapter(adapter);
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    /**
     * Zone display is refreshed from stateManagement instead, so nothing is needed here.
     */
    @Override
    protected void refreshUI() {
        //NOTHING
    }

    @Override
    protected void stateManagement() {
        // Walks every state descriptor of the device; the unchecked cast assumes getStates holds
        // StateDescriptor values keyed by string.
        for (Map.Entry<String, StateDescriptor> stateDescriptorEntry : ((Map<String, StateDescriptor>) smallWidget.getDevice().getStates()).entrySet()) {
            StateDescriptor stateDescriptor = stateDescriptorEntry.getValue();
            // Descriptors with no value, no class id or no index list are skipped rather than
            // clearing earlier entries, so a zone keeps its last known state.
            if (stateDescriptor == null) continue;
            if (stateDescriptor.getState_clsid() == null) continue;
            if (stateDescriptor.getIndexes() == null) continue;
            for (Integer index : stateDescriptor.getIndexes()) {
                if (index == null) continue;
                if (stateDescriptor.getValue(index) == null) continue;
                // Boolean.parseBoolean is true only for "true" in any letter case, so any other
                // text becomes false. For example, indexes [1, 2] with values "true" and "1" give
                // {1=true, 2=false}. A later descriptor with the same index overwrites the earlier
                // entry.
                map.put(index, stateDescriptor.getValue(index) != null ? Boolean.parseBoolean(stateDescriptor.getValue(index).getValue()) : null);
            }
        }
        // The same map instance is passed back, so this call mainly makes the adapter redraw its
        // rows.
        adapter.refreshMap(map);
    }

    @Override
    protected void createSubView() {
        if (this.customView != null) {
            // The computed point is applied as the panel's absolute X and Y, offset by minus 95 dp
            // converted to pixels.
            Point position = getPositionCustom(-DimensionHelper.convertOneDpToPixel(95f, activity), 337);
            this.customView.setX(position.x);
            this.customView.setY(position.y);
            this.customView.setTag("action");
        }
    }

    /**
     * Bind the keypad buttons
     */
    @Override
    protected void refreshUIControls() {
        // setOnClickListener replaces any previous listener, so running this again does not stack
        // duplicate handlers.
        bAlarm0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCharacter('0');
            }
        });
        bAlarm1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCharacter('1');
            }
        });
        bAlarm2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCharacter('2');
            }
        });
        bAlarm3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCharacter('3');
            }
        });
        bAlarm4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCharacter('4');
            }
        });
        bAlarm5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCharacter('5');
            }
        });
        bAlarm6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCharacter('6');
            }
        });
        bAlarm7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCharacter('7');
            }
        });
        bAlarm8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCharacter('8');
            }
        });
        bAlarm9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCharacter('9');
            }
        });
        bAlarmC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCharacter();
            }
        });
        bAlarmLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDigicode(true);
            }
        });
        bAlarmUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDigicode(false);
            }
        });
        // The base class's own control refresh runs only after every keypad listener is bound.
        super.refreshUIControls();
    }

    /**
     * Send the digicode to the alarm
     */
    private void sendDigicode(final boolean activation) {
        // Sends only when actions are enabled and the code has 4 to 6 characters; for example
        // "12345" is sent, while "123" does nothing and keeps the entry.
        if (actionPermHolder.actionEnableEnabled && code.length() >= 4 && code.length() <= 6) {
            refreshTimer(3000);
            // The code is copied before it is cleared; reading it after removeAllCharacter would
            // yield an empty password.
            final String password = code.toString();
            removeAllCharacter();
            // The request runs off the main thread and nothing is done with its outcome; the
            // display has already been cleared by then.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    new WSKNXAlarmActivateRequest((DesignStudioApplication) activity.getApplication(),
                            smallWidget.getDevice(), password, activation).execute();
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Update the enable/disable status of the C and lock/unlock buttons
     */
    private void checkButtonAvailability() {
        // The clear key is usable only when there is something to delete; disabled keys are drawn
        // at half opacity.
        if (code.length() > 0) {
            bAlarmC.setEnabled(true);
            bAlarmC.setAlpha(1f);
        } else {
            bAlarmC.setEnabled(false);
            bAlarmC.setAlpha(0.5f);
        }
        // Length above 3 means at least 4 characters, the same minimum sendDigicode requires
        // before sending.
        if (code.length() > 3) {
            bAlarmLock.setEnabled(true);
            bAlarmLock.setAlpha(1f);
            bAlarmUnlock.setEnabled(true);
            bAlarmUnlock.setAlpha(1f);
        } else {
            bAlarmLock.setEnabled(false);
            bAlarmLock.setAlpha(0.5f);
            bAlarmUnlock.setEnabled(false);
            bAlarmUnlock.setAlpha(0.5f);
        }
    }

    /**
     * Add a character to digicode
     */
    private boolean addCharacter(Character character) {
        // Input is capped at 6 characters, so a seventh press returns false and changes nothing.
        // The same false is returned when actions are disabled.
        if (actionPermHolder.actionEnableEnabled && code.length() < 6) {
            refreshTimer(3000);
            code.append(character);
            // The display is rewritten from the buffer after each change, so it always shows the
            // full current code.
            tvDigicode.setText(code);
            checkButtonAvailability();
            return true;
        }
        return false;
    }

    /**
     * Remove last character from digicode
     */
    private boolean removeCharacter() {
        // Guarded against an empty buffer so deleteCharAt never receives index -1.
        if (actionPermHolder.actionEnableEnabled && !(code.length() == 0)) {
            refreshTimer(3000);
            code.deleteCharAt(code.length() - 1);
            tvDigicode.setText(code);
            checkButtonAvailability();
            return true;
        }
        return false;
    }

    /**
     * Remove all characters from the digicode
     */
    private boolean removeAllCharacter() {
        // Called by sendDigicode after its permission check has passed. On an empty code it
        // returns false and does not call refreshTimer.
        if (actionPermHolder.actionEnableEnabled && !(code.length() == 0)) {
            refreshTimer(3000);
            code.delete(0, code.length());
            tvDigicode.setText(code);
            checkButtonAvailability();
            return true;
        }
        return false;
    }

    /**
     * Caches one row's child views in the row's tag so recycled rows skip repeated findViewById
     * lookups.
     */
    private static class PropertyViewHolder {
        public ImageView ivState;
        public TextView tvLabel;
        public TextView tvState;
    }

    /**
     * Adapter
     */
    class ZoneListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List<AlarmProperty> alarmProperties;
        private Map<Integer, Boolean> map;

        public ZoneListAdapter(Context context, List<AlarmProperty> properties, Map<Integer, Boolean> map) {
            this.inflater = LayoutInflater.from(context);
            this.alarmProperties = properties;
            this.map = map;
        }

        /**
         * Replaces the map reference and asks the list to rebuild the visible rows.
         */
        public void refreshMap(Map<Integer, Boolean> map) {
            this.map = map;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return alarmProperties != null ? alarmProperties.size() : 0;
        }

        @Override
        public AlarmProperty getItem(int position) {
            return alarmProperties.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AlarmProperty property = getItem(position);
            PropertyViewHolder holder;

            // A null convertView means a new row must be inflated; otherwise the recycled row's
            // cached holder is reused.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.item_alarm_property, null);

                holder = new PropertyViewHolder();
                holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
                holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
                convertView.setTag(holder);
            } else {
                holder = (PropertyViewHolder) convertView.getTag();
            }

            // Label text goes through LocaleManager for the current locale.
            holder.tvLabel.setText(LocaleManager.getLocalizedString(property.getLabel()));

            // For example, property number 2 with map {2=false} shows "Off" with the zone-off
            // image.
            if (map != null && map.containsKey(property.getPropNumr())) {
                if (map.get(property.getPropNumr())) {
                    holder.tvState.setText("On");
                    holder.ivState.setImageResource(R.drawable.alarmzoneon);
                } else {
                    holder.tvState.setText("Off");
                    holder.ivState.setImageResource(R.drawable.alarmzoneoff);
                }
            } else {
                // With no known state, both text and image are cleared so a recycled row does not
                // keep a previous zone's state.
                holder.tvState.setText("");
                holder.ivState.setImageDrawable(null);
            }

            return convertView;
        }
    }
}
