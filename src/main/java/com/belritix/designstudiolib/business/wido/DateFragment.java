/*
 * Shows a dialog with a label and a date picker that sets one date-valued argument of the action
 * held by a WidgetOutput. While the dialog is built, a starting value is taken from the action's
 * first data entry, or else from the first descriptor's value or default_. That value is parsed
 * into a calendar by the descriptor's type and loaded into the picker. Pressing OK closes the
 * dialog and sends the picked date, as a one-argument XML string, through ExecuteOneActionRequest.
 * The output given to the constructor feeds both steps, and the picker field set while building is
 * read later by the OK listener.
 */
package com.belritix.designstudiolib.business.wido;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetOutput;

import core.LocaleManager;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import model.core.ZonedDateDescriptor;
import model.state.GetterTypeEnum;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class DateFragment extends DialogFragment
{
	private TextView tvLabel;
	private DatePicker dpControl;
	
	private Context context;
	private GetterTypeEnum type;
	private WidgetOutput output;
	private WidgetDescriptor widgetDescriptor;
	
	/** Used by the framework to re-create the shown dialog (rotation, restore); onCreate closes it. */
	public DateFragment()
	{
	}

	/**
	 * Stores the objects in fields only, not in fragment arguments. The output's action needs at
	 * least one descriptor, because the label is read from its first entry while building.
	 */
	public DateFragment(Context context, GetterTypeEnum type, WidgetOutput output, WidgetDescriptor widgetDescriptor)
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
        // The style is set here, before the framework builds the dialog, so the dialog has no
        // title bar.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Re-created by the framework, it has no output to send to: close instead of showing.
        if (output == null)
        {
            setShowsDialog(false);
            dismiss();
        }
    }
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// OK is the only button, and only it sends a value.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				
				// The argument name falls back to "value" when the action has no descriptors.
				String paramName = "value";
				if((output.getAction().getDescriptor() != null) && (output.getAction().getDescriptor().size() > 0))
					paramName = output.getAction().getDescriptor().get(0).name;
				
				// The value is year/month/day with the picker's zero-based month and no zero
				// padding. Picking month index 2, day 5 of year Y sends Y/2/5, the same form the
				// DATE branch below reads back.
				ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(
						output.getAction().getTargetKey(),
						output.getAction().getProp_clsid_cdata(),
						output.getAction().getAction_clsid_cdata(),
						output.getAction().getTargetPropertyNumber(),
						"<Args><Arg>" +
						"<name>" + paramName + "</name>" +
						"<value>" + dpControl.getYear() + "/" + dpControl.getMonth() + "/" + dpControl.getDayOfMonth() + "</value>" +
						"</Arg></Args>"));
			}
		});
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.wido_date, null);
		
		// These fields are set here and read by the OK listener, so the listener only works on a
		// dialog built by this method.
		this.tvLabel = (TextView)view.findViewById(R.id.tvLabel);
		this.dpControl = (DatePicker)view.findViewById(R.id.dpControl);
		
		this.tvLabel.setText(LocaleManager.getLocalizedString(output.getAction().getDescriptor().get(0).label));
		
		// The starting value comes first from the first data entry, then from the first
		// descriptor's value, then from its default_. With none of these, the picker keeps its own
		// initial date.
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
		// leaves calendar null and the picker unchanged.
		if ((defaultValue != null) && (output.getAction().getDescriptor().get(0).type != null))
		{
			if (output.getAction().getDescriptor().get(0).type == GetterTypeEnum.TIME)
			{
				Date date = null;
				
				try			
				{
					// A TIME value holds only clock fields, so the date shown comes from the
					// formatter's default day rather than from the value.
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
					// This full parse only checks the value: if it throws, calendar is never
					// assigned. SimpleDateFormat is lenient by default, so an out-of-range part
					// such as month 0 does not throw.
					date = new SimpleDateFormat("yyyy/M/d", Locale.US).parse(defaultValue);
					calendar = new GregorianCalendar();
					// Parsing with yyyy/M reads just the year and month from the front of the
					// string. For Y/2/5 it gives the first of February of Y; the add makes it
					// March and the day becomes 5, so the picker shows month index 2, day 5 again.
					// Y/0/5 rolls leniently back to December of Y-1, and the add brings it to
					// January of Y.
					calendar.setTime(new SimpleDateFormat("yyyy/M", Locale.US).parse(defaultValue));
					// The stored month is the picker's zero-based month
					calendar.add(Calendar.MONTH, 1);
					// The day is set after the month, so it does not roll over within the wrong month
					calendar.set(Calendar.DAY_OF_MONTH, NumberFormat.getIntegerInstance(Locale.US).parse(defaultValue.substring(defaultValue.lastIndexOf('/') + 1)).intValue());
				}
				catch (ParseException e)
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
				// Calendar months are zero-based like the picker's, so the fields pass straight
				// through. A picker exception is logged and the picker keeps its date.
				this.dpControl.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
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
