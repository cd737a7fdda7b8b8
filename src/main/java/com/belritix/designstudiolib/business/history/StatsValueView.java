/*
 * Shows a title above a value in a vertical pair of text views inflated from a layout. The title
 * is localized through LocaleManager and the value is shown as given. The constructor and each
 * setter store the new text and push it to the views through refreshUI.
 */
package com.belritix.designstudiolib.business.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.designstudiolib.R;

import core.LocaleManager;

public class StatsValueView extends LinearLayout {

	private TextView tvTitle;
	private TextView tvValue;
	
	private String title;
	private String value;
	
	public StatsValueView(Context context, String title, String value) {
        super(context);
        
        setOrientation(LinearLayout.VERTICAL);
        
        LayoutInflater.from(context).inflate(R.layout.widget_stats_value, this, true);
        
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvValue = (TextView) findViewById(R.id.tvValue);
        
        this.title = title;
		this.value = value;
       
        refreshUI();
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		refreshUI();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		refreshUI();
	}

	/**
	 * Posts the update to the view's message queue, so it runs on the UI thread after the current
	 * work. The null checks guard against views missing from the layout.
	 */
	private void refreshUI() {
		post(new Runnable() {
			@Override
			public void run() {				
				if(tvTitle!=null) {					
					tvTitle.setText(LocaleManager.getLocalizedString(title));
				}
				if(tvValue!=null) {
					tvValue.setText(value);
				}
			}
		});		
	}	
}
