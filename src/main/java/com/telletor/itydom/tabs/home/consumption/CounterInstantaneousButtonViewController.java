/*
 * Controls the counter and instantaneous buttons of the consumption dashboard for one energy type.
 * It shows the counter button text and the loaded total, and keeps the instantaneous button only
 * for electricity. Refreshes are counted in iPool and run in one batch on the main handler through
 * addDataToPool, startPool and runPool. The _isInPool flag keeps a second batch from starting
 * while one is running. modifyEnergy, onDataUpdated and the constructor all request refreshes this
 * way, and temperature never triggers one.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telletor.itydom.tabs.home.consumption.data.ConsumptionValueManager;

import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;

import model.consumption.rt.RtDataTypeEnum;
import model.consumption.rt.TotalValueDescriptor;

public class CounterInstantaneousButtonViewController
{
    private Button instantaneousButton;
    private Button counterButton;
    private RtDataTypeEnum energy;
    private LinearLayout layout;
    private ConsumptionDashboardFragment mainViewController;
    /**
     * True once a total descriptor was read; cleared on failure or when the loader reports the
     * total as not loaded.
     */
    private boolean isData;

    /**
     * Handler on the constructing thread; refresh batches are posted to it.
     */
    private Handler _handler;
    private boolean _isInPool = false;
    /**
     * Number of refreshes requested and not yet run.
     */
    private int iPool = 0;
    
    
    public CounterInstantaneousButtonViewController(ConsumptionDashboardFragment mainViewController, RtDataTypeEnum energy, LinearLayout linearLayout, Button counterButton, Button instantaneousButton)
    {
        this.energy = energy;
        this.counterButton = counterButton;
        this.instantaneousButton = instantaneousButton;
        this.layout = linearLayout;
        this.mainViewController = mainViewController;
        _handler = new Handler();
        this.isData = false;
        
        // Only electricity keeps the instantaneous button.
        if(energy != null && !energy.equals(RtDataTypeEnum.ELEC))
        {
            this.instantaneousButton.setVisibility(View.INVISIBLE);
        }
        
        this.counterButton.setText("");
        // The first refresh runs later on the handler, so the button text stays empty until then.
        addDataToPool();
        
        if(energy != null && energy.equals(RtDataTypeEnum.TEMP)) {
            this.counterButton.setVisibility(View.INVISIBLE);
        }
    }
    public void setCounterButtonValue() 
    {
        // Assume no data until a descriptor is found.
        isData = false;
        String deviceKey = RtData.getInstance(). getDeviceKey();
        if (deviceKey != null && energy != null) 
        {
            TotalValueDescriptor totalValueDescriptor = RtDataLoader.getInstance().getTotalValue(deviceKey, energy, null);
            if (totalValueDescriptor != null) 
            {
                isData = true;
                double value = 0;
                if (totalValueDescriptor.getValue() != null)
                    value = totalValueDescriptor.getValue();
                
                // Electricity, gas and undefined totals are divided by 1000; other types are shown
                // raw.
                if(energy.equals(RtDataTypeEnum.ELEC))
                    value = value / 1000;
                else if (energy.equals(RtDataTypeEnum.GAS))
                    value = value / 1000;
                else if (energy.equals(RtDataTypeEnum.UNDEF))
                    value = value / 1000;

                int beforePoint = 2;
                if(value > 100)
                    beforePoint = 0;
                else if(value < 1)
                    beforePoint = 4;
                else if(value < 5)
                    beforePoint = 2;
                else if(value == 5)
                    beforePoint = 2;
                else if(value < 10)
                    beforePoint = 2;
                
                ConsumptionValueManager manager = new ConsumptionValueManager(null, energy);
                counterButton.setText(manager.setTextOfTheValue(value, beforePoint, true) + " " + energy.getUnit());
                // The counter is clickable only when the descriptor has a reset value.
                if (totalValueDescriptor.getValue_reset() != null)
                {
                	counterButton.setEnabled(true);
                }
                else 
                {
                	counterButton.setEnabled(false);
				}

            }
            else 
            {
            	isData = false;
            	counterButton.setText("-");
            	counterButton.setEnabled(false);
			}
        }
        else 
        {
        	// Without a device key or energy the text becomes "-" and the enabled state is left as
        	// it was.
        	isData = false;
        	counterButton.setText("-");
		}
    }
    public void modifyEnergy(RtDataTypeEnum newEnergy)
    {
        // Selecting the current energy again does nothing, not even a refresh.
        if(this.energy != null && this.energy.equals(newEnergy))
        {
            return;
        }
        this.energy = newEnergy;
        
        AlphaAnimation inAnimation = null;
        AlphaAnimation outAnimation = null;

        inAnimation = new AlphaAnimation(0f, 1f);
        outAnimation = new AlphaAnimation(1f, 0f);

        // Fades of 300 ms are used to show or hide the buttons.
        inAnimation.setDuration(300);
        outAnimation.setDuration(300);
        
        // A null energy or temperature changes visibility only, with no data refresh.
        if(newEnergy != null && !newEnergy.equals(RtDataTypeEnum.TEMP))
            addDataToPool();
        
        if(newEnergy != null && newEnergy.equals(RtDataTypeEnum.ELEC))
        {
            // The visibility checks keep a fade from replaying on a button already in the target
            // state.
            if(this.instantaneousButton.getVisibility() != View.VISIBLE)
            {
                this.instantaneousButton.setVisibility(View.VISIBLE);
                instantaneousButton.startAnimation(inAnimation);
            }
        }
        else
        {
            if(this.instantaneousButton.getVisibility() != View.INVISIBLE)
            {
                this.instantaneousButton.setVisibility(View.INVISIBLE);
                instantaneousButton.startAnimation(outAnimation);
            }
        }
        
        if(newEnergy != null && newEnergy.equals(RtDataTypeEnum.TEMP)) 
        {
            if(this.counterButton.getVisibility() != View.INVISIBLE)
            {
                this.counterButton.setVisibility(View.INVISIBLE);
                counterButton.startAnimation(outAnimation);
            }
        }
        else
        {
            if(this.counterButton.getVisibility() != View.VISIBLE)
            {
                this.counterButton.setVisibility(View.VISIBLE);
                counterButton.startAnimation(inAnimation);
            }
        }
    }

    public void setVisility(int visibility)
    {
        // Only VISIBLE and INVISIBLE are applied; GONE and other values are ignored.
        if (visibility == View.VISIBLE || visibility == View.INVISIBLE) 
        {
            layout.setVisibility(visibility);
        }
    }
    
    public void onDataUpdated()  
    {
        String deviceKey = RtData.getInstance().getDeviceKey();
        // Marks the data stale when the loader has not loaded the total for this device and
        // energy.
        if(!RtDataLoader.getInstance().isTotalValueLoaded(deviceKey, energy, null))
        {
            isData = false;
        }
        // Queues a refresh only while no data is held and the energy has a counter.
        if(!isData && energy != null && !energy.equals(RtDataTypeEnum.TEMP))
            addDataToPool();
        
    }

    private void addDataToPool()
    {
        iPool++;
        startPool();
    }
    
    private void startPool()
    {
        // A batch already running will consume the new count, so nothing more is posted.
        if(_isInPool)
        {
            return;
        }
        
        // Posting keeps the reads off the caller's stack. Calls made before the posted run starts
        // each post another runnable; the later ones find iPool at zero and just clear the flag.
        _handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                runPool();
            }
        });
    }
    
    private void runPool()
    {
        // Each pass reads the loader again and lowers iPool by one, recursing until it reaches
        // zero, so N queued requests give N reads.
        _isInPool = true;
        
        if(iPool > 0)
        {
            setCounterButtonValue();
            iPool--;
            runPool();
        }
        else
        {
            _isInPool = false;
        }
        
    }

    
    public void getCounterData()  
    {
    }
    public void commandFailure()  
    {
        // Clearing isData makes the next onDataUpdated queue a refresh.
        isData = false;
        
    }
}
