/*
 * Shows a dialog with a label, a date picker and a 24-hour time picker that set one date-and-time
 * argument of the action held by a WidgetOutput. While building, it picks a starting value from
 * the action's first data entry or first descriptor. It turns that value into a calendar according
 * to the descriptor's type and loads both pickers from it. Pressing OK closes the dialog and sends
 * the date and time, as a one-argument XML string, through ExecuteOneActionRequest. The pickers
 * are kept in fields while building so that the OK listener can read them later.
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
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetOutput;

import core.LocaleManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import model.core.ZonedDateDescriptor;
import model.state.GetterTypeEnum;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class DateTimeFragment extends DialogFragment
{
	private TextView tvLabel;
	private DatePicker dpControl;
	private TimePicker tpControl;
	
	private Context context;
	private GetterTypeEnum type;
	private WidgetOutput output;
	private WidgetDescriptor widgetDescriptor;
	
	/** Used by the framework to re-create the shown dialog (rotation, restore); onCreate closes it. */
	public DateTimeFragment()
	{
	}

	/**
	 * Stores the objects in fields only, not in fragment arguments. The output's action needs at
	 * least one descriptor, because the label comes from its first entry.
	 */
	public DateTimeFragment(Context context, GetterTypeEnum type, WidgetOutput output, WidgetDescriptor widgetDescriptor)
	{
		super();
		
		this.context = context;
		this.type = type;
		this.output = output;
		this.widgetDescriptor = widgetDescriptor;
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // Set before the dialog is built, so it has no title bar.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Re-created by the framework, it has no output to send to: close instead of showing.
        if (output == null)
        {
            setShowsDialog(false);
            dismiss();
        }
    }
	
	/**
	 * Silences the warnings for getCurrentHour, getCurrentMinute, setCurrentHour and
	 * setCurrentMinute, which are used below API level 23.
	 */
	@SuppressWarnings("deprecation")
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				
				String paramName = "value";
				// The argument name falls back to "value" when there are no descriptors.
				if((output.getAction().getDescriptor() != null) && (output.getAction().getDescriptor().size() > 0))
					paramName = output.getAction().getDescriptor().get(0).name;
				
				String argsDataStr = null;
				
				// getHour and getMinute exist only from API level 23 (M); older systems read the
				// same fields through the deprecated getters.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					// The value is year/month/day hour:minute:00, with the zero-based month, no
					// zero padding and seconds always 00. Month index 2, day 5 at 9:05 in year Y
					// becomes Y/2/5 9:5:00.
					argsDataStr = "<Args><Arg>" +
							"<name>" + paramName + "</name>" +
							"<value>" + dpControl.getYear() + "/" + dpControl.getMonth() + "/" + dpControl.getDayOfMonth() + " " + tpControl.getHour() + ":" + tpControl.getMinute() + ":00</value>" +
							"</Arg></Args>";
				}
				else
				{
					argsDataStr = "<Args><Arg>" +
							"<name>" + paramName + "</name>" +
							"<value>" + dpControl.getYear() + "/" + dpControl.getMonth() + "/" + dpControl.getDayOfMonth() + " " + tpControl.getCurrentHour() + ":" + tpControl.getCurrentMinute() + ":00</value>" +
							"</Arg></Args>";
				}
				
				ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(
						output.getAction().getTargetKey(),
						output.getAction().getProp_clsid_cdata(),
						output.getAction().getAction_clsid_cdata(),
						output.getAction().getTargetPropertyNumber(),
						argsDataStr));
			}
		});
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.wido_date_time, null);
		
		this.tvLabel = (TextView)view.findViewById(R.id.tvLabel);
		// The pickers are stored in fields because the OK listener reads them after this method
		// returns.
		this.dpControl = (DatePicker)view.findViewById(R.id.dpControl);
		this.tpControl = (TimePicker)view.findViewById(R.id.tpControl);
		// 24-hour mode makes the picker's hour match the HOUR_OF_DAY value, 0 to 23, that is
		// loaded and sent.
		this.tpControl.setIs24HourView(true);
		
		this.tvLabel.setText(LocaleManager.getLocalizedString(output.getAction().getDescriptor().get(0).label));
		
		// The starting value comes first from the first data entry, then from the first
		// descriptor's value, then from its default_. With none of these, the pickers keep their
		// own initial values.
		String defaultValue = null;
		GregorianCalendar calendar = null;
		
		if ((output.getAction().getData() != null) && (output.getAction().getData().size() > 0) && (output.getAction().getData().get(0) != null) && (output.getAction().getData().get(0).value != null))
		{
			defaultValue = output.getAction().getData().get(0).value;
		}
		else if ((output.getAction().getDescriptor() != null) && (output.getAction().getDescriptor().size() > 0) && (output.getAction().getDescriptor().get(0) != null))
		{
			if (output.getAction().getDescriptor().get(0).value != null)
				defaultValue = output.getAction().getDescriptor().get(0).value;
			else if (output.getAction().getDescriptor().get(0).default_ != null)
				defaultValue = output.getAction().getDescriptor().get(0).default_;
		}			
		
		// Only TIME, DATE and ZONED_DATE build a calendar. Any other type, or a failed parse,
		// leaves both pickers unchanged.
		if ((defaultValue != null) && (output.getAction().getDescriptor().get(0).type != null))
		{
			if (output.getAction().getDescriptor().get(0).type == GetterTypeEnum.TIME)
			{
				Date date = null;
				
				try			
				{
					// Only the clock fields come from the value. The hour and minute load as
					// given, while the date comes from the formatter's default day.
					date = new SimpleDateFormat("HH:mm:ss", Locale.US).parse(defaultValue);
					calendar = new GregorianCalendar();
					calendar.setTime(date);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			else if (output.getAction().getDescriptor().get(0).type == GetterTypeEnum.DATE)
			{
				Date date = null;
						
				try  
				{
					// This parse only checks the front of the string: SimpleDateFormat stops after
					// the day, so trailing time text, as in Y/2/5 9:5:00, does not make it fail.
					date = new SimpleDateFormat("yyyy/M/d", Locale.US).parse(defaultValue);
					// Splitting on slashes and whitespace turns Y/2/5 9:5:00 into Y, 2, 5 and
					// 9:5:00. Only the first three parts are used, so the calendar sits at
					// midnight and the time picker shows 0:00.
					String[] parts = defaultValue.trim().split("[/\\s]+");
					// The stored month is the picker's zero-based month
					calendar = new GregorianCalendar(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
				}
				catch (ParseException | NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
			else if (output.getAction().getDescriptor().get(0).type == GetterTypeEnum.ZONED_DATE)
			{
				calendar = (GregorianCalendar)(new ZonedDateDescriptor(defaultValue).getCalendar());
			}
		}
		
		if(calendar != null)
		{
			try
			{
				// Date and time are loaded in one try, so a failure while updating the date also
				// skips the time.
				this.dpControl.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				
				// Same API split as on OK: setHour and setMinute exist only from API level 23.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					this.tpControl.setHour(calendar.get(Calendar.HOUR_OF_DAY));
					this.tpControl.setMinute(calendar.get(Calendar.MINUTE));
				}
				else
				{
					this.tpControl.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
					this.tpControl.setCurrentMinute(calendar.get(Calendar.MINUTE));
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		builder.setView(view);
		
        return builder.create();
    }
}
