/*
 * Describes one device action. Raw strings, the cdata fields, come from JSON or setters, and each
 * class id setter also resolves the matching enum through EnumHelper. setData parses the parameter
 * XML into a list when it is given. checkParseDescriptor parses the descriptor XML once, filling
 * the descriptor list, name, Android scheme and validator, and the getters for these call it
 * first. getFirstParameterValue turns a single parameter into display text, and the nested
 * deserializer builds instances from JSON.
 */
package model.action;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import data.action.request.ActionParameterDataParser;
import data.action.request.ActionParameterDescriptorParser;

import helpers.EnumHelper;
import helpers.StringHelper;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import model.TargetDescriptor;
import model.action.validator.ActivationValidator;
import model.core.ZonedDateDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithState;
import model.state.GetterTypeEnum;

import org.xmlpull.v1.XmlPullParserException;

public class ActionDescriptor extends TargetDescriptor implements Serializable, IActionDescriptor {

	/* Constants - Static */
	private static final long serialVersionUID = 1L;
	
	/* Fields */
	private String action_key;
	private String label;
	private DeviceActionEnum action_clsid;
	private String action_clsid_cdata;
	private ArrayList<ActionParameterData> data = null;
	private String data_cdata;
	private ArrayList<ActionParameterDescriptor> descriptor = null;
	private String descriptor_cdata;
	private boolean enabled;
	private boolean ir;
	private DevicePropertyEnum prop_clsid;
	private String prop_clsid_cdata;
	private String target_clsid; 
	private String target_key;
	private int target_prop_numr; 
	private ActionTargetTypeEnum target_type;
	private String target_type_cdata; 
	private ActionTypeEnum type;
	private String type_cdata;

	/**
	 * These three, with descriptor, are filled together by checkParseDescriptor; while descriptor,
	 * android_scheme and validator are all null, each lazy getter retries the parse.
	 */
	private String android_scheme = null;
	private String descriptorName = null;
	private ActivationValidator validator = null;

    /* Constructors */
    public ActionDescriptor() {
    }

    /**
     * Goes through the setters so the enums are resolved and the descriptor XML is parsed at
     * construction.
     */
    public ActionDescriptor(String propClsid, String actionClsid, String descriptorCdata) {
        this.setProp_clsid_cdata(propClsid);
        this.setAction_clsid_cdata(actionClsid);
        this.setDescriptor_cdata(descriptorCdata);
    }

	@Override
	public ActionTargetTypeEnum getTargetType() {
		// Always ACTION, whatever the target_type field holds.
		return ActionTargetTypeEnum.ACTION;
	}
	/**
	 * Prefers the explicit key, then the action class id text followed by the property class id
	 * text, then the action class id alone. Example: action "A" and property "P" give "AP". With
	 * no action class id the result is null.
	 */
	public String getKey() {
		if(this.getAction_key()!=null){
			return this.getAction_key();
		}

		if(this.getAction_clsid_cdata()!=null && this.getProp_clsid_cdata()!=null){
			return this.getAction_clsid_cdata()+this.getProp_clsid_cdata();
		}

		if(this.getAction_clsid_cdata()!=null){
			return this.getAction_clsid_cdata();
		}

		return null;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public String getAction_key() {
		return action_key;
	}

	public void setAction_key(String action_key) {
		this.action_key = action_key;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public DeviceActionEnum getAction_clsid() {
		return action_clsid;
	}

	public String getAction_clsid_cdata() {
		return this.action_clsid_cdata;
	}

	public void setAction_clsid_cdata(String action_clsid_cdata) {
		this.action_clsid_cdata = action_clsid_cdata;
		// The enum is reset every time the string changes, so the two stay in step through this
		// setter.
		this.action_clsid = EnumHelper.getEnumFromString(DeviceActionEnum.class, action_clsid_cdata);
	}

	public ArrayList<ActionParameterData> getData() {
		return data;
	}

	/**
	 * Parses only non-empty text. On empty text or a parse failure the earlier list stays, while
	 * data_cdata always takes the new text.
	 */
	public void setData(String data_cdata) {
		this.data_cdata = data_cdata;
		if (!TextUtils.isEmpty(this.data_cdata)) {
            try {
                this.data = new ActionParameterDataParser().parse(new StringReader(this.data_cdata));
            } catch (XmlPullParserException xmlException) {
                xmlException.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	public String getData_cdata() {
		return data_cdata;
	}

	/**
	 * Builds an Args XML document from the parsed list rather than returning the stored text. Each
	 * value goes through StringHelper.encode, so an entry with name level gives an Arg element
	 * whose name attribute is level. Returns null when no list was parsed.
	 */
	public String generateData_cdata() {
		if (this.data != null) {
			final StringBuilder buffer = new StringBuilder();

			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><Args>");
			for (ActionParameterData actionParam : this.data) {
				buffer.append("<Arg name=\"").append(actionParam.name).
						append("\" value=\"").append(StringHelper.encode(actionParam.value)).append("\"/>");

			}

			buffer.append("</Args>");

			return buffer.toString();
		}

		return null;
	}
	
	public ArrayList<ActionParameterDescriptor> getDescriptor() {
		return descriptor;
	}

	@Override
	public void setDescriptor_cdata(String descriptor_cdata) {
		this.descriptor_cdata = descriptor_cdata;
		// The parse runs only if nothing has been parsed yet; new text given after a successful
		// parse leaves the earlier results in place.
		checkParseDescriptor();
	}
	public String getDescriptor_cdata() {
		return descriptor_cdata;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isIr() {
		return ir;
	}

	public void setIr(boolean ir) {
		this.ir = ir;
	}

	public DevicePropertyEnum getProp_clsid() {
		return prop_clsid;
	}

	public String getProp_clsid_cdata() {
		return this.prop_clsid_cdata;
	}

	public void setProp_clsid_cdata(String prop_clsid_cdata) {
		this.prop_clsid_cdata = prop_clsid_cdata;
		this.prop_clsid = EnumHelper.getEnumFromString(DevicePropertyEnum.class, prop_clsid_cdata);
	}

	public String getTarget_clsid() {
		return target_clsid;
	}

	public void setTarget_clsid(String target_clsid) {
		this.target_clsid = target_clsid;
	}

	public String getTarget_key() {
		return target_key;
	}

	public void setTarget_key(String target_key) {
		this.target_key = target_key;
	}

	public int getTarget_prop_numr() {
		return target_prop_numr;
	}

	public void setTarget_prop_numr(int target_prop_numr) {
		this.target_prop_numr = target_prop_numr;
	}

	public ActionTargetTypeEnum getTarget_type() {
		return target_type;
	}

	public String getTarget_type_cdata() {
		return this.target_type_cdata;
	}

	public void setTarget_type_cdata(String target_type_cdata) {
		this.target_type_cdata = target_type_cdata;
		this.target_type = EnumHelper.getEnumFromString(ActionTargetTypeEnum.class, target_type_cdata);
	}

	public ActionTypeEnum getType() {
		return type;
	}

	public String getType_cdata() {
		return this.type_cdata;
	}

	public void setType_cdata(String type_cdata) {
		this.type_cdata = type_cdata;
		this.type = EnumHelper.getEnumFromString(ActionTypeEnum.class, type_cdata);
	}

	public String getDescriptorName() {
		// Parses on demand, so this works even when only the cdata text has been set.
		this.checkParseDescriptor();

		return this.descriptorName;
	}

	@Override
	public String getAndroidScheme() {
		this.checkParseDescriptor();

		return this.android_scheme;
	}

	public ActivationValidator getValidator() {
		this.checkParseDescriptor();

		return this.validator;
	}

	private void checkParseDescriptor() {
		// The guard keeps parsing to at most one successful run. If the parser returns null for
		// all three values, the next call parses again.
		if(this.descriptor==null && this.android_scheme==null && this.validator==null){
			if(!TextUtils.isEmpty(this.descriptor_cdata)){
				try {
					final ActionParameterDescriptorParser parser = new ActionParameterDescriptorParser();
					// Each & is turned into &amp; before parsing so raw ampersands in the text
					// reach the XML reader as valid entities.
					this.descriptor = parser.parse(new StringReader(this.descriptor_cdata.replaceAll("&", "&amp;")));
					this.descriptorName = parser.getDescriptorName();
					this.android_scheme = parser.getAndroidScheme();
					this.validator = parser.getValidator();
				} catch (XmlPullParserException xmlException) {
					// Every failure is printed and swallowed, leaving the fields null so a later
					// call tries again.
					xmlException.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}
	}

	/**
	 * Return first parameter value.
	 * @return null if not parameter
	 */
	public String getFirstParameterValue() {
		String value = null;
		
		// Only a single parameter is taken into account
		if (this.data != null && this.data.size() == 1) {
			ActionParameterData param = this.data.get(0);
			
			if (param != null) {
				value = param.value;
			}
		}
		
		// If not found
		if(value==null) {
			// Fallback to the single descriptor entry: its value if set, otherwise its default.
			if (this.descriptor != null && this.descriptor.size() == 1) {
				ActionParameterDescriptor param = this.descriptor.get(0);
				
				if (param != null) {
					if (param.value != null) {
						value = param.value;
					} else if (param.default_ != null){
						value = param.default_;
					}
				}
			}
		}
		
		if (value != null) {
		
			// Formatting applies only when the descriptor list has exactly one entry, even when
			// the value came from the data list.
			if (value != null && this.descriptor != null && this.descriptor.size() == 1) {
				ActionParameterDescriptor param = this.descriptor.get(0);
				
				if (param != null) {
					// Input is parsed as 24-hour HH:mm:ss text. Example: "18:30:00" becomes
					// "18:30" under the French locale and a short local time elsewhere. If parsing
					// fails, the raw value is returned.
					if (param.type == GetterTypeEnum.TIME) {
						try {
							final DateFormat dF = new SimpleDateFormat("HH:mm:ss",
									Locale.US);
							final Date date = dF.parse(value);
							
							// FIXME : use timePicker format.
							if(Locale.getDefault().equals(Locale.FRANCE)) {
								value = new SimpleDateFormat("HH:mm").format(date);
							} else {
								value = DateFormat.getTimeInstance(
										DateFormat.SHORT, Locale.getDefault()).format(date);
							}
						} catch (ParseException e) {
                            e.printStackTrace();
						}
						
					} else if (param.type == GetterTypeEnum.DATE) {
						try {
							// Input is year/month/day text with unpadded month and day, shown as a
							// short date in the default locale; if parsing fails, the raw value is
							// kept.
							final DateFormat dF = new SimpleDateFormat("yyyy/M/d",
									Locale.US);
							final Date date = dF.parse(value);
							
							value = DateFormat.getDateInstance(
									DateFormat.SHORT, Locale.getDefault()).format(date);
						} catch (ParseException e) {
                            e.printStackTrace();
						}
					} else if(param.type == GetterTypeEnum.ZONED_DATE) {
						// The value is parsed by ZonedDateDescriptor and shown as a short date
						// followed by a short time, or HH:mm time under the French locale.
						final ZonedDateDescriptor zonedDate = new ZonedDateDescriptor(value);

						Date date = zonedDate.getCalendar().getTime();
						DateFormat dateFormat = DateFormat.getDateInstance(
								DateFormat.SHORT, Locale.getDefault());

						// FIXME : use timePicker format.
						if(Locale.getDefault().equals(Locale.FRANCE)) {
							SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
							value = dateFormat.format(date) + " " + timeFormat.format(date);

						} else {
							DateFormat timeFormat = DateFormat.getTimeInstance(
									DateFormat.SHORT, Locale.getDefault());
							value = dateFormat.format(date) + " " + timeFormat.format(date);
						}
					}
				}
			}
		}
		
		return value;
	}

	@Override
	public boolean computeDisabling(IObjectWithState stateObject){
		this.checkParseDescriptor();
		if(this.validator != null){
			return this.validator.computeDisabling(stateObject);
		}
		return false;
	}

	/**
	 * Actions carry no picture, sub label or content, so these overrides return fixed answers.
	 */
	@Override
	public String getPictureKey() {
		return null;
	}

	@Override
	public String getSubLabel() {
		return null;
	}

	@Override
	public boolean haveContent() {
		return false;
	}

	/* Inner class */
	public static class ActionDeserializer implements JsonDeserializer<ActionDescriptor> {
		
		@Override
		public ActionDescriptor deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
			final ActionDescriptor actionDescriptor = new ActionDescriptor();
			
			if (json.isJsonObject()) {
				final JsonObject jsonObject = json.getAsJsonObject();
				
				if (jsonObject.has("prop_clsid") && !jsonObject.get("prop_clsid").isJsonNull()) {
					actionDescriptor.setProp_clsid_cdata(jsonObject.get("prop_clsid").getAsString());
				}
				
				if (jsonObject.has("action_clsid") && !jsonObject.get("action_clsid").isJsonNull()) {
					actionDescriptor.setAction_clsid_cdata(jsonObject.get("action_clsid").getAsString());
				}
				
				if (jsonObject.has("descriptor") && !jsonObject.get("descriptor").isJsonNull()) {
					actionDescriptor.setDescriptor_cdata(jsonObject.get("descriptor").getAsString());
				}
			}
				
			
			return actionDescriptor;
		}
	}

}
