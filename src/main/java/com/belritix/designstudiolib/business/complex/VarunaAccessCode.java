/*
 * A numeric keypad widget that builds a masked access code of four to six digits and sends it to
 * the device on a background task. Every key edit goes through addCharacter, removeCharacter or
 * removeAllCharacter, which update the display and call checkButtonAvailability to enable or dim
 * the clear and validation keys. For Varuna devices a long press switches gache mode, where digits
 * choose a strike index instead of building the code, and the single validation key sends the code
 * with that index. For other devices the lock and unlock keys send the code with an activation
 * flag. All entry and sending are gated on the permission holder's actionZonesAddrEnabled flag.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.os.AsyncTask;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.requests.widget.WSKNXAlarmActivateRequest;
import com.belritix.designstudiolib.model.requests.widget.WSVarunaAccessCodeRequest;

import data.Session;

import holders.ActionPermHolder;
import holders.remotecontrol.VarunaActionPermHolder;

import java.util.ArrayList;

import model.device.DeviceTypeEnum;

public class VarunaAccessCode extends WidgetComplexRelativeView {

    /**
     * Returned by getActionPermHolder; while its actionZonesAddrEnabled flag is false, key presses
     * leave the code unchanged and nothing is sent.
     */
    VarunaActionPermHolder actionPermHolder = new VarunaActionPermHolder();

    private final TextView tvDigicode;
    private final ImageButton bAlarmC;
    private final ImageButton bAlarm0;
    private final ImageButton bAlarm1;
    private final ImageButton bAlarm2;
    private final ImageButton bAlarm3;
    private final ImageButton bAlarm4;
    private final ImageButton bAlarm5;
    private final ImageButton bAlarm6;
    private final ImageButton bAlarm7;
    private final ImageButton bAlarm8;
    private final ImageButton bAlarm9;
    private final ImageButton bAlarmLock;
    private final ImageButton bAlarmUnlock;

    /**
     * Set once in the constructor from the device class id; it enables the long-press toggle, the
     * index parameter and the single validation key layout.
     */
    private boolean isVaruna = false;

    /**
     * Only toggleGacheMode flips this, and it clears the code each time, so a code is never
     * carried between the two modes.
     */
    private boolean gacheMode = false;
    /**
     * Defaults to 1, is replaced by the widget parameter, and in gache mode is overwritten by the
     * digit pressed.
     */
    private int index = 1;
    /**
     * Holds the digits entered; addCharacter caps it at six and sendDigicode only sends lengths
     * four to six.
     */
    private StringBuilder code = new StringBuilder();

    public VarunaAccessCode(
            DeviceDescriptor descriptor,
            Context context,
            WidgetDescriptor widgetDescriptor,
            float scale,
            boolean editable) {

        super(context, descriptor, widgetDescriptor, scale, editable);

        LayoutInflater.from(context).inflate(R.layout.control_varuna_access_code, this, true);

        // Retrieving views
        tvDigicode = (TextView) findViewById(R.id.tvDigicode);
        bAlarmC = (ImageButton) findViewById(R.id.bAlarmC);
        bAlarm0 = (ImageButton) findViewById(R.id.bAlarm0);
        bAlarm1 = (ImageButton) findViewById(R.id.bAlarm1);
        bAlarm2 = (ImageButton) findViewById(R.id.bAlarm2);
        bAlarm3 = (ImageButton) findViewById(R.id.bAlarm3);
        bAlarm4 = (ImageButton) findViewById(R.id.bAlarm4);
        bAlarm5 = (ImageButton) findViewById(R.id.bAlarm5);
        bAlarm6 = (ImageButton) findViewById(R.id.bAlarm6);
        bAlarm7 = (ImageButton) findViewById(R.id.bAlarm7);
        bAlarm8 = (ImageButton) findViewById(R.id.bAlarm8);
        bAlarm9 = (ImageButton) findViewById(R.id.bAlarm9);
        bAlarmLock = (ImageButton) findViewById(R.id.bAlarmLock);
        bAlarmUnlock = (ImageButton) findViewById(R.id.bAlarmUnlock);

        filterStateList = new ArrayList<>();

        isVaruna = descriptor.getDevc_clsid() == DeviceTypeEnum.VARUNA;

        onFinishInflate();

        if (isVaruna) {
            try {
                // A non-numeric parameter, such as an empty or null string, throws
                // NumberFormatException and falls back to strike 1; "3" gives index 3.
                index = Integer.parseInt(widgetDescriptor.getParameters2().index);
            } catch (NumberFormatException e) {
                index = 1;
            }

            // A long press anywhere switches between code entry and strike (gache) selection
            OnLongClickListener onLongClickListener = new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((Project) VarunaAccessCode.this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toggleGacheMode();
                        }
                    });
                    // Returning true consumes the long press, so the key's click listener does not
                    // also add a digit.
                    return true;
                }
            };

            setOnLongClickListener(onLongClickListener);
            // Each key gets the listener as well because the buttons take their own touches and
            // the parent would not see a long press over them.
            bAlarm0.setOnLongClickListener(onLongClickListener);
            bAlarm1.setOnLongClickListener(onLongClickListener);
            bAlarm2.setOnLongClickListener(onLongClickListener);
            bAlarm3.setOnLongClickListener(onLongClickListener);
            bAlarm4.setOnLongClickListener(onLongClickListener);
            bAlarm5.setOnLongClickListener(onLongClickListener);
            bAlarm6.setOnLongClickListener(onLongClickListener);
            bAlarm7.setOnLongClickListener(onLongClickListener);
            bAlarm8.setOnLongClickListener(onLongClickListener);
            bAlarm9.setOnLongClickListener(onLongClickListener);
            bAlarmC.setOnLongClickListener(onLongClickListener);
            bAlarmLock.setOnLongClickListener(onLongClickListener);
            bAlarmUnlock.setOnLongClickListener(onLongClickListener);
        }

        // Digit keys append through addCharacter, C removes the last digit, lock sends with
        // activation true and unlock with false.
        bAlarm0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addCharacter(0);
            }
        });

        bAlarm1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addCharacter(1);
            }
        });

        bAlarm2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addCharacter(2);
            }
        });

        bAlarm3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addCharacter(3);
            }
        });

        bAlarm4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addCharacter(4);
            }
        });

        bAlarm5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addCharacter(5);
            }
        });

        bAlarm6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addCharacter(6);
            }
        });

        bAlarm7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addCharacter(7);
            }
        });

        bAlarm8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addCharacter(8);
            }
        });

        bAlarm9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addCharacter(9);
            }
        });

        bAlarmC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                removeCharacter();
            }
        });

        bAlarmLock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendDigicode(true);
            }
        });

        bAlarmUnlock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendDigicode(false);
            }
        });
    }

    @Override
    public ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    public void stateManagement() {
        // Nothing to do !
    }

    @Override
    public void refreshUI() {
        // Updates are skipped until the view is attached; non-Varuna widgets keep both lock and
        // unlock keys as inflated.
        if (!isAttachedToWindow)
            return;

        if (isVaruna) {
            // Varuna uses a single validation button
            bAlarmLock.setVisibility(View.INVISIBLE);
            bAlarmUnlock.setImageResource(R.drawable.selector_alarmok);
            if (gacheMode) {
                // In gache mode the keys 1 to 8 stay visible, so only those values can be chosen
                // as the strike index from the keypad.
                bAlarmC.setVisibility(View.INVISIBLE);
                bAlarm9.setVisibility(View.INVISIBLE);
                bAlarm0.setVisibility(View.INVISIBLE);
                // The transformation is removed so the "Gache N" label reads in plain text instead
                // of as dots; leaving gache mode restores the masking.
                tvDigicode.setTransformationMethod(null);
                tvDigicode.setText("Gache " + index);
            } else {
                bAlarmC.setVisibility(View.VISIBLE);
                bAlarm9.setVisibility(View.VISIBLE);
                bAlarm0.setVisibility(View.VISIBLE);
                tvDigicode.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    private void sendDigicode(boolean activation) {
        // In gache mode the validation key just confirms the chosen index by leaving the mode,
        // without sending anything.
        if (actionPermHolder.actionZonesAddrEnabled && gacheMode) {
            toggleGacheMode();
            return;
        }

        // Example: "12345" (length 5) is sent and cleared, while "123" is ignored and stays on
        // screen.
        if (actionPermHolder.actionZonesAddrEnabled && code.length() >= 4 && code.length() <= 6) {
            // The code is copied before the builder is cleared, because the background task runs
            // after removeAllCharacter has emptied it.
            final String password = code.toString();
            removeAllCharacter();
            // Clearing happens before this check, so a demo session still resets the entry even
            // though no request is made.
            if (Session.getInstance().isDemo()) return;

            if (isVaruna) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // The Varuna request carries the strike index; the activation flag from
                        // lock or unlock is not passed.
                        new WSVarunaAccessCodeRequest(((DesignStudioApplication) ((Project) context).getApplication()), device, password, ((VarunaAccessCode.this.index))).execute();
                        return null;
                    }
                }.execute();
            } else {

                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // The KNX alarm request carries the activation flag chosen by the lock or
                        // unlock key.
                        new WSKNXAlarmActivateRequest((DesignStudioApplication) ((Project) context).getApplication(), device, password, activation).execute();
                        return null;
                    }
                }.execute();
            }
        }
    }

    /**
     * Called after every code change; dimmed keys use 0.5 alpha and disabled state together.
     */
    private void checkButtonAvailability() {
        if (code.length() > 0) {
            bAlarmC.setEnabled(true);
            bAlarmC.setAlpha(1f);
        } else {
            bAlarmC.setEnabled(false);
            bAlarmC.setAlpha(.5f);
        }

        // Validation stays enabled in gache mode whatever the code length, so the user can always
        // leave that mode; otherwise it needs at least four digits.
        if (!gacheMode && code.length() <= 3) {
            bAlarmLock.setEnabled(false);
            bAlarmLock.setAlpha(.5f);
            bAlarmUnlock.setEnabled(false);
            bAlarmUnlock.setAlpha(.5f);
        } else {
            bAlarmLock.setEnabled(true);
            bAlarmLock.setAlpha(1f);
            bAlarmUnlock.setEnabled(true);
            bAlarmUnlock.setAlpha(1f);
        }
    }

    /**
     * Returns whether the press was accepted; for example, with "123456" entered a seventh digit
     * returns false and changes nothing.
     */
    private boolean addCharacter(Integer i) {
        if (actionPermHolder.actionZonesAddrEnabled && (gacheMode || code.length() < 6)) {
            if (gacheMode) {
                // In gache mode the digit replaces the index and the code and its six-digit cap
                // are not touched.
                index = i;
                tvDigicode.setText("Gache " + index);
            } else {
                code.append(i.toString());
                tvDigicode.setText(code);
                checkButtonAvailability();
            }
            return true;
        } else
            return false;
    }

    /**
     * Returns false and changes nothing when the code is already empty or entry is not permitted.
     */
    private boolean removeCharacter() {
        if (actionPermHolder.actionZonesAddrEnabled && code.length() != 0) {
            code.deleteCharAt(code.length() - 1);
            tvDigicode.setText(code);
            checkButtonAvailability();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false and leaves the code in place when entry is not permitted; sendDigicode and
     * toggleGacheMode both rely on it to reset the entry.
     */
    private boolean removeAllCharacter() {
        if (actionPermHolder.actionZonesAddrEnabled) {
            code.delete(0, code.length());
            tvDigicode.setText(code);
            checkButtonAvailability();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing for non-Varuna devices, which have no gache mode.
     */
    private void toggleGacheMode() {
        if (!isVaruna)
            return;
        gacheMode = !gacheMode;
        // The code is cleared after the flag flips, so checkButtonAvailability already sees the
        // new mode, and before refreshUI, which would otherwise have its "Gache N" label wiped by
        // the empty text.
        removeAllCharacter();
        refreshUI();
    }

}
