/*
 * Shows a dialog with a label and a number picker for choosing a day of the week or a day of the
 * month, and sends the choice as the single argument of a WidgetOutput's action. The type given to
 * the constructor chooses between the two. While building, it takes a starting value from the
 * action's data or first descriptor and lets a matching state among the widget descriptor's inputs
 * replace it. It then sets the picker's range and value. Pressing OK closes the dialog, then
 * builds the XML argument in an AsyncTask and sends it through ExecuteOneActionRequest. The type
 * drives both steps, so the stored value and the picker position must follow the same mapping.
 */
package com.belritix.designstudiolib.business.wido;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetInput;
import com.belritix.designstudiolib.model.WidgetOutput;

import core.LocaleManager;

import model.core.DayEnum;
import model.state.GetterTypeEnum;
import model.state.StateDataTypeEnum;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class EnumFragment extends DialogFragment
{
	private TextView tvLabel;
	private NumberPicker npControl;
	
	private Context context;
	private GetterTypeEnum type;
	private WidgetOutput output;
	private WidgetDescriptor widgetDescriptor;
	
	/** Used by the framework to re-create the shown dialog (rotation, restore); onCreate closes it. */
	public EnumFragment()
	{
	}

	/**
	 * type selects the day-of-week or day-of-month handling. For any other type no range is set
	 * and OK sends nothing.
	 */
	public EnumFragment(Context context, GetterTypeEnum type, WidgetOutput output, WidgetDescriptor widgetDescriptor)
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
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				// The argument is built in an AsyncTask's background work. doInBackground returns
				// null because no result is used.
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params)
					{
						String paramName = "value";
						// The argument name falls back to "value" when there are no descriptors.
						if((output.getAction().getDescriptor() != null) && (output.getAction().getDescriptor().size() > 0))
							paramName = output.getAction().getDescriptor().get(0).name;
						
						String value = null;
						
						// For DAY_OF_WEEK, picker positions 0 to 6 (Sunday to Saturday) are sent
						// as 1 to 7, so Saturday at position 6 goes out as 7. DAY_OF_MONTH sends
						// the picked day, 1 to 31, unchanged. Any other type leaves value null, so
						// nothing is sent.
						switch(type)
						{
							case DAY_OF_WEEK:
								value = (npControl.getValue() + 1) + "";
								break;
								
							case DAY_OF_MONTH:
								value = npControl.getValue()  + "";
								break;
						}
						
						if(value != null)
						{
							ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(
									output.getAction().getTargetKey(),
									output.getAction().getProp_clsid_cdata(),
									output.getAction().getAction_clsid_cdata(),
									output.getAction().getTargetPropertyNumber(),
									"<Args><Arg>" +
									"<name>" + paramName + "</name>" +
									"<value>" + value + "</value>" +
									"</Arg></Args>"));
						}
						
						return(null);
					}
				}.execute();
			}
		});
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.wido_enum, null);
		
		this.tvLabel = (TextView)view.findViewById(R.id.tvLabel);
		this.npControl = (NumberPicker)view.findViewById(R.id.npControl);
		// Keeps the picker's inner text field from taking focus, so the value is changed by
		// scrolling rather than by typing.
		this.npControl.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		this.tvLabel.setText(LocaleManager.getLocalizedString(output.getAction().getDescriptor().get(0).label));
		
		// The starting value comes from the first data entry, then from the first descriptor's
		// value. Unlike the date dialogs, there is no default_ fallback.
		String defaultValue = null;
		
		if ((output.getAction().getData() != null) && (output.getAction().getData().size() > 0) && (output.getAction().getData().get(0) != null) && (output.getAction().getData().get(0).value != null))
		{
			defaultValue = output.getAction().getData().get(0).value;
		}
		else if ((output.getAction().getDescriptor() != null) && (output.getAction().getDescriptor().size() > 0) && (output.getAction().getDescriptor().get(0) != null))
		{
			if (output.getAction().getDescriptor().get(0).value != null)
				defaultValue = output.getAction().getDescriptor().get(0).value;
		}			
		
		try
		{
			// Any failure in this switch, such as a starting value that is not a whole number, is
			// logged, and the dialog still opens with the picker as it stands.
			switch(this.type)
			{
				case DAY_OF_WEEK:
					// The first input whose state has the DAY_OF_WEEK data type replaces the
					// starting value with that state's first value; later matches are ignored.
					if((widgetDescriptor != null) && (widgetDescriptor.getInputs() != null))
					{
						for(WidgetInput i : widgetDescriptor.getInputs())
						{
							if((i.getState() != null) && (i.getState().getData_type() == StateDataTypeEnum.DAY_OF_WEEK))
							{
								defaultValue = i.getState().getValue(0).getValue();
								break;
							}
						}
					}
					
					// The range is set first, because setDisplayedValues needs an array that
					// covers all seven positions from 0 to 6 and setValue works within the range.
					npControl.setMinValue(0);
					npControl.setMaxValue(6);
					
					String [] daysOfWeek = new String[7];
					
					// Position order starts with Sunday, so Sunday matches the stored value 1.
					daysOfWeek[0] = LocaleManager.getLocalizedString(DayEnum.SUNDAY.getLabelClsid());
					daysOfWeek[1] = LocaleManager.getLocalizedString(DayEnum.MONDAY.getLabelClsid());
					daysOfWeek[2] = LocaleManager.getLocalizedString(DayEnum.TUESDAY.getLabelClsid());
					daysOfWeek[3] = LocaleManager.getLocalizedString(DayEnum.WEDNESDAY.getLabelClsid());
					daysOfWeek[4] = LocaleManager.getLocalizedString(DayEnum.THURSDAY.getLabelClsid());
					daysOfWeek[5] = LocaleManager.getLocalizedString(DayEnum.FRIDAY.getLabelClsid());
					daysOfWeek[6] = LocaleManager.getLocalizedString(DayEnum.SATURDAY.getLabelClsid());
					
					npControl.setDisplayedValues(daysOfWeek);
					
					if(defaultValue != null)
						npControl.setValue(Integer.parseInt(defaultValue) - 1);
					break;
					
				case DAY_OF_MONTH:
					// As above, the first input whose state has the DAY_OF_MONTH data type
					// replaces the starting value.
					if((widgetDescriptor != null) && (widgetDescriptor.getInputs() != null))
					{
						for(WidgetInput i : widgetDescriptor.getInputs())
						{
							if((i.getState() != null) && (i.getState().getData_type() == StateDataTypeEnum.DAY_OF_MONTH))
							{
								defaultValue = i.getState().getValue(0).getValue();
								break;
							}
						}
					}
					
					// Days 1 to 31 are offered whatever the month, and the stored value maps one
					// to one onto the picker.
					npControl.setMinValue(1);
					npControl.setMaxValue(31);
					
					if(defaultValue != null)
						npControl.setValue(Integer.parseInt(defaultValue));
					break;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		builder.setView(view);
		
        return builder.create();
    }
}
