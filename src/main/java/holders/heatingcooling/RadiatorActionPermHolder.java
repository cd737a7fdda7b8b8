/*
 * Derives which radiator and heating actions a device currently permits and keeps each as a public
 * flag for callers to read after a refresh. Every call to the two-argument authorizationManagement
 * rebuilds all flags in locals by walking the device's action descriptors. It copies them onto the
 * fields only when at least one differs, and returns true in that case so callers can tell when
 * the permitted set changed. The temperature range min and max is written straight onto the fields
 * during the walk and is not part of that comparison. The one-argument form is the same call with
 * useOnOff false.
 */
package holders.heatingcooling;

import holders.ActionPermHolder;

import model.action.ActionParameterDescriptor;
import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

/**
 * The Class Radiator.
 */
public class RadiatorActionPermHolder implements ActionPermHolder {
  /**
   * Each flag is recomputed on every call and stays false when no matching action is listed.
   */
  public boolean  actionToggleEnabled          = false;
  public boolean  actionOnEnabled              = false;
  public boolean  actionOffEnabled             = false;
  /**
   * The two lock flags are never set true by this class, and every call that changes anything
   * forces them back to false.
   */
  public boolean  actionLockOnEnabled          = false;
  public boolean  actionLockOffEnabled         = false;
  public boolean  actionConstEnabled           = false;
  public boolean  actionHeatModeComfortEnabled = false;
  public boolean  actionHeatModeEcoEnabled     = false;
  public boolean  actionHeatModeFrostEnabled   = false;
  public boolean  actionHeatModeReducedEnabled = false;
  public boolean  actionHeatModeReduced2Enabled= false;
  public boolean  actionHeatModeOffEnabled     = false;
  public boolean  actionHAVCConstEnabled       = false;
  
  public boolean  actionVAModeCoolEnabled      = false;
  public boolean  actionVAModeWarmEnabled      = false;  
  
  /**
   * Range of the setpoint's temperature parameter, NaN until a descriptor supplies both bounds,
   * and then kept across later calls even if the action disappears.
   */
  public float    min                          = Float.NaN;
  public float    max                          = Float.NaN;
  
  @Override
  public boolean authorizationManagement(IObjectWithAction descriptor) {
    // With useOnOff false a toggle action sets the single toggle flag rather than separate on and
    // off flags.
    return authorizationManagement(descriptor, false);
  }
  
  
  @Override
  public boolean authorizationManagement(IObjectWithAction descriptor, boolean useOnOff) {
    // Starting every local at false means an action no longer listed turns its flag off, so its
    // removal is detected as a change.
    boolean actionToggleEnabled = false;
    boolean actionOnEnabled = false;
    boolean actionOffEnabled = false;
    boolean actionConstEnabled = false;
    boolean actionHAVCConstEnabled = false;
    boolean actionHeatModeComfortEnabled = false;
    boolean actionHeatModeEcoEnabled = false;
    boolean actionHeatModeFrostEnabled = false;
    boolean actionHeatModeReducedEnabled = false;
    boolean actionHeatModeReduced2Enabled = false;
    boolean actionHeatModeOffEnabled = false;
    
    boolean actionVAModeCoolEnabled = false;
    boolean actionVAModeWarmEnabled = false;
    
    // A null device or action list leaves every local false, so the call returns true only if some
    // flag was previously set.
    if (descriptor != null && descriptor.getActions() != null) {
      for (IActionDescriptor act : descriptor.getActions()) {
        // TOGGLE is tested before the property, so a toggle on any property, the child lock
        // included, sets these flags.
        if (act.getAction_clsid() == DeviceActionEnum.TOGGLE) {
          if (useOnOff == false) {
            actionToggleEnabled = true;
          } else {
            // toggle is exposed as separate on and off actions
            actionOnEnabled = true;
            actionOffEnabled = true;
          }
        } else
        if (act.getProp_clsid() != DevicePropertyEnum.RADIATOR_SW_CHILD_LOCK) {
          // ON and OFF are matched by action id alone, so an on or off action on any property
          // other than the child lock enables them.
          if (act.getAction_clsid() == DeviceActionEnum.ON) {
            actionOnEnabled = true;
          } else
          if (act.getAction_clsid() == DeviceActionEnum.OFF) {
            actionOffEnabled = true;
          } else
          if (act.getProp_clsid() == DevicePropertyEnum.RADIATOR_VA_CONST) {
            if (act.getAction_clsid() == DeviceActionEnum.VALUE) {
              actionConstEnabled = true;
              if (act.getDescriptor()!=null)
              {
                for (ActionParameterDescriptor desc : act.getDescriptor()) {
                  // The range comes from the parameter named temperature, compared
                  // case-insensitively, and a NaN bound leaves the previous range untouched: min 5
                  // with max 30 is stored, while min 5 with max NaN is skipped.
                  if (desc.name!=null && desc.name.equalsIgnoreCase("temperature")) {
                    if (!Float.isNaN(desc.min) && !Float.isNaN(desc.max)) {
                      this.min = desc.min;
                      this.max = desc.max;
                    }
                  }
                }
              }
            }
          } else          
          if (act.getProp_clsid() == DevicePropertyEnum.ACTUATORHAVC_VA_COMFORTT) {
            if (act.getAction_clsid() == DeviceActionEnum.VALUE) {
                actionHAVCConstEnabled = true;
                if (act.getDescriptor()!=null)
                {
                  // This writes the same min and max as the constant setpoint, so when both
                  // actions carry a temperature range, the one later in the action list wins.
                  for (ActionParameterDescriptor desc : act.getDescriptor()) {
                    if (desc.name!=null && desc.name.equalsIgnoreCase("temperature")) {
                      if (!Float.isNaN(desc.min) && !Float.isNaN(desc.max)) {
                        this.min = desc.min;
                        this.max = desc.max;
                      }
                    }
                  }
                }
              }
            } else          
            if (act.getProp_clsid() == DevicePropertyEnum.RADIATOR_VA_HEATMODE) {
              // Each heat-mode action id enables its own flag, and any other action on this
              // property is ignored.
              if (act.getAction_clsid() == DeviceActionEnum.HEATMODE_COMFORT) {
                actionHeatModeComfortEnabled = true;
              } else
              if (act.getAction_clsid() == DeviceActionEnum.HEATMODE_ECONOMIC) {
                actionHeatModeEcoEnabled = true;
              } else
              if (act.getAction_clsid() == DeviceActionEnum.HEATMODE_FROST) {
                actionHeatModeFrostEnabled = true;
              } else
              if (act.getAction_clsid() == DeviceActionEnum.HEATMODE_REDUCED) {
                actionHeatModeReducedEnabled = true;
              } else
              if (act.getAction_clsid() == DeviceActionEnum.HEATMODE_REDUCED_2) {
                actionHeatModeReduced2Enabled = true;
              } else
              if (act.getAction_clsid() == DeviceActionEnum.HEATMODE_OFF) {
                actionHeatModeOffEnabled = true;
              }
           } else
           if (act.getProp_clsid() == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MODE) {
             if (act.getAction_clsid() == DeviceActionEnum.COOLMODE) {
               actionVAModeCoolEnabled = true;
             } else
             if (act.getAction_clsid() == DeviceActionEnum.WARMMODE) {
               actionVAModeWarmEnabled = true;
             }
          }
          
        }
      }
    }
    // Example: with all fields false and a device listing only TOGGLE, a call with useOnOff true
    // sets on and off and returns true, and an identical second call returns false. A change in
    // min or max alone also returns false.
    if (this.actionToggleEnabled != actionToggleEnabled
        || this.actionOnEnabled != actionOnEnabled
        || this.actionOffEnabled != actionOffEnabled
        || this.actionLockOnEnabled != false
        || this.actionLockOffEnabled != false
        || this.actionConstEnabled != actionConstEnabled
        || this.actionHAVCConstEnabled   != actionHAVCConstEnabled
        || this.actionHeatModeComfortEnabled != actionHeatModeComfortEnabled
        || this.actionHeatModeEcoEnabled != actionHeatModeEcoEnabled
        || this.actionHeatModeFrostEnabled != actionHeatModeFrostEnabled
        || this.actionHeatModeReducedEnabled != actionHeatModeReducedEnabled
        || this.actionHeatModeReduced2Enabled != actionHeatModeReduced2Enabled
        || this.actionHeatModeOffEnabled != actionHeatModeOffEnabled
        || this.actionVAModeCoolEnabled != actionVAModeCoolEnabled
        || this.actionVAModeWarmEnabled != actionVAModeWarmEnabled) {
      this.actionToggleEnabled = actionToggleEnabled;
      this.actionOnEnabled = actionOnEnabled;
      this.actionOffEnabled = actionOffEnabled;
      this.actionLockOnEnabled = false;
      this.actionLockOffEnabled = false;
      this.actionConstEnabled = actionConstEnabled;
      this.actionHAVCConstEnabled = actionHAVCConstEnabled;
      this.actionHeatModeComfortEnabled = actionHeatModeComfortEnabled;
      this.actionHeatModeEcoEnabled = actionHeatModeEcoEnabled;
      this.actionHeatModeFrostEnabled = actionHeatModeFrostEnabled;
      this.actionHeatModeReducedEnabled = actionHeatModeReducedEnabled;
      this.actionHeatModeReduced2Enabled = actionHeatModeReduced2Enabled;
      this.actionHeatModeOffEnabled = actionHeatModeOffEnabled;
      this.actionVAModeCoolEnabled = actionVAModeCoolEnabled;
      this.actionVAModeWarmEnabled = actionVAModeWarmEnabled;      
      return true;
    }
    
    // Nothing changed, so the flags are left as they were.
    return false;
  }

}
