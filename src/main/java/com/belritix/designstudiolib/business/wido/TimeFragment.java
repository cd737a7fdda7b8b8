/*
 * Shows a title-less dialog with a 24-hour time picker bound to the action of a WidgetOutput, and
 * on OK sends the chosen time through ExecuteOneActionRequest. The four-argument constructor must
 * supply the output, because both onCreateDialog and the OK listener read its action.
 * onCreateDialog takes the label and starting value from the action's first descriptor or data
 * entry, parses the value by descriptor type into a calendar and seeds the picker. The OK listener
 * reads tpControl, which onCreateDialog assigns before the dialog is shown.
 */
package com.belritix.designstudiolib.business.wido;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetOutput;

import core.LocaleManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import model.core.ZonedDateDescriptor;
import model.state.GetterTypeEnum;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class TimeFragment extends DialogFragment {

	private GetterTypeEnum type;
	private Context context;
    private WidgetOutput output;
    private WidgetDescriptor widgetDescriptor;
    private TextView tvLabel;
	private TimePicker tpControl;
	
    /** Used by the framework to re-create the shown dialog (rotation, restore); onCreate closes it. */
    public TimeFragment() {
    }

    /**
     * Stores the references as given; output must be non-null, since onCreateDialog dereferences
     * output.getAction() without checking.
     */
    public TimeFragment(Context context, GetterTypeEnum type, WidgetOutput output, WidgetDescriptor widgetDescriptor) {
    	this.context = context;
    	this.type = type;
    	this.output = output;
    	this.widgetDescriptor = widgetDescriptor;
    }   

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Theme 0 keeps the default dialog theme and only drops the title.
            this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            // Re-created by the framework, it has no output to send to: close instead of showing.
            if (output == null) {
                setShowsDialog(false);
                dismiss();
            }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
         AlertDialog.Builder alertDialogBuilder =
            new AlertDialog.Builder(getActivity()).setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}"), new DialogInterface.OnClickListener() {

            	@Override
            	public void onClick(DialogInterface dialog, int which) {
            		dialog.dismiss();
            		// Falls back to "value" when the descriptor list is null or empty; otherwise
            		// the first descriptor's name becomes the argument name.
            		String parameterName = "value";
    				if (output.getAction().getDescriptor() != null && output.getAction().getDescriptor().size() > 0) {
    					parameterName = output.getAction().getDescriptor().get(0).name;
    				}
    				String xml;
    				// getHour and getMinute exist from API 23 (M); older devices need the
    				// deprecated getCurrentHour and getCurrentMinute.
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    					// Hour and minute are not zero-padded, so 9:05 on the picker is sent as
    					// "9:5".
    					xml = "<Args><Arg><name>" + parameterName + "</name><value>" + tpControl.getHour() + ":" + tpControl.getMinute() + "</value></Arg></Args>";
    				} else {
    					xml = "<Args><Arg><name>" + parameterName + "</name><value>" + tpControl.getCurrentHour() + ":" + tpControl.getCurrentMinute() + "</value></Arg></Args>";
    				}
    				
            		// Runs asynchronously and nothing here handles its result; target key,
            		// property and action ids and property number all come from the output's
            		// action.
            		ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.
            		ExecuteOneActionArgs(
            				output.getAction().getTargetKey(),
            				output.getAction().getProp_clsid_cdata(),
            				output.getAction().getAction_clsid_cdata(), 
            				output.getAction().getTargetPropertyNumber(),
            				xml));
            	}
            });
        LayoutInflater inflater = getActivity().getLayoutInflater();
    	View view = inflater.inflate(R.layout.wido_time, null);
    	
      	tvLabel = (TextView)view.findViewById(R.id.tvLabel);
      	tpControl = (TimePicker)view.findViewById(R.id.tpControl);
      	
      	// 24-hour mode matches the HH-based value parsed below and the hour:minute string sent on
      	// OK.
      	tpControl.setIs24HourView(true);
        
        tvLabel.setText(LocaleManager.getLocalizedString(output.getAction().getDescriptor().get(0).label));
        
    
        // Precedence of the starting value: the first data entry's value, then the first
        // descriptor's value, then its default_; if none is found, c stays null and the picker
        // keeps its own initial time.
        String value = null;
        if (output.getAction().getData() != null && output.getAction().getData().size() > 0 && output.getAction().getData().get(0) != null && output.getAction().getData().get(0).value != null) {
			value = output.getAction().getData().get(0).value;
		} else if (output.getAction().getDescriptor() != null && output.getAction().getDescriptor().size() > 0 && output.getAction().getDescriptor().get(0) != null) {
			if (output.getAction().getDescriptor().get(0).value != null) {
				value = output.getAction().getDescriptor().get(0).value;
			} else if (output.getAction().getDescriptor().get(0).default_ != null) {
				value = output.getAction().getDescriptor().get(0).default_;
			}
		}

        GregorianCalendar c = null;
        
        // Only TIME, DATE and ZONED_DATE yield a calendar; any other type leaves c null.
        if (value != null && output.getAction().getDescriptor().get(0).type != null) {
			if (output.getAction().getDescriptor().get(0).type == GetterTypeEnum.TIME) {
				try {
					// For example, "14:30:00" sets the picker to 14 and 30; Locale.US fixes the
					// digits parsed, and a parse failure only prints the trace, leaving c null.
					Date date = new SimpleDateFormat("HH:mm:ss", Locale.US).parse(value);
					
					c = new GregorianCalendar();
					c.setTime(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (output.getAction().getDescriptor().get(0).type == GetterTypeEnum.DATE) {
				try {
					// This pattern has no time fields, so a value like "2020/3/7" parses to local
					// midnight and the picker shows 0:00.
					Date date = new SimpleDateFormat("yyyy/M/d", Locale.US).parse(value);
					c = new GregorianCalendar();
					c.setTime(date);
					c.add(GregorianCalendar.MONTH, 1);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (output.getAction().getDescriptor().get(0).type == GetterTypeEnum.ZONED_DATE) {
				ZonedDateDescriptor dateDescriptor = new ZonedDateDescriptor(value);
				c = (GregorianCalendar)dateDescriptor.getCalendar();
			}
		}
        
        // Any exception while setting the picker is printed, and the dialog is still returned with
        // the picker's own time.
        try {
            if (c !=null) {
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            		tpControl.setHour(c.get(GregorianCalendar.HOUR_OF_DAY));
            		tpControl.setMinute(c.get(GregorianCalendar.MINUTE));
            	} else {
            		tpControl.setCurrentHour(c.get(GregorianCalendar.HOUR_OF_DAY));
            		tpControl.setCurrentMinute(c.get(GregorianCalendar.MINUTE));
            	}
        	}
        } catch (Exception e) {
        	e.printStackTrace();
		}
      	
          alertDialogBuilder.setView(view);
          
          return  alertDialogBuilder.create(); 
    }
}
