/*
 * ViewPager whose swiping can be switched off and whose saved instance state can be suppressed.
 * When mScrollable is false, both touch methods return false, so the pager neither intercepts nor
 * handles drags. With saveStateInstance false, no pager state is restored later.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockableLoopViewPager extends ViewPager {

    private boolean mScrollable = true;
    private boolean saveStateInstance = true;

    public LockableLoopViewPager(Context context) {
        super(context);
    }

    public LockableLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsScrollable(boolean isScrollable) {
        this.mScrollable = isScrollable;
    }
    
    public boolean getIsScrollable() {
    	return mScrollable ;
    }
    
    public void setSaveStateInstance(boolean saveState) {
    	this.saveStateInstance = saveState;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.mScrollable) {
        	return super.onInterceptTouchEvent(event);
        } else {
        	 return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.mScrollable) {
        	return super.onTouchEvent(event);
        } else {
        	 return false;
        }
        
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
    	if (saveStateInstance) {
    		return super.onSaveInstanceState();
    	} else {
    		// super must still be called, since View throws if a subclass skips it. Returning null
    		// then stores nothing.
    		super.onSaveInstanceState();
    		return null;
    	}
    } 
}
