/*
 * Supplies a ViewPager with pages taken from a fixed array of charts; each page object is the
 * chart itself, so the pager matches views to pages by identity.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telletor.itydom.tabs.home.consumption.charts.GenericChart;

public class ConsumptionPagerAdapter extends PagerAdapter 
{
	/**
	 * Chart pages indexed by pager position; the array must hold an entry for every position the
	 * pager asks for.
	 */
	private GenericChart[] _arrayCharts;
	
	public ConsumptionPagerAdapter(GenericChart[] arrayCharts) 
	{
		_arrayCharts = arrayCharts;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
	}

	@Override
	public int getCount() 
	{
		
		// Always reports two pages, whatever the array length.
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		return _arrayCharts[position];
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
	
}
