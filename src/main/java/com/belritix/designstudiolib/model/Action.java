/*
 * A single configurable action, readable and writable through both Parcel and Java serialization.
 * Several setters take text and keep both the raw string and a parsed form: the class-id strings
 * become enums through EnumHelper, and the data and descriptor XML become parameter lists through
 * their parsers. A parcel carries the raw strings and the descriptor list. On reading, the
 * constructor sends the strings back through those setters so the parsed fields are rebuilt. The
 * predicate methods classify the action from its target type and enums, and computeDisabling hands
 * the decision to the validator set while the descriptor is parsed.
 */
package com.belritix.designstudiolib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import data.action.request.ActionParameterDataParser;
import data.action.request.ActionParameterDescriptorParser;

import helpers.EnumHelper;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import model.action.ActionParameterData;
import model.action.ActionParameterDescriptor;
import model.action.ActionTargetTypeEnum;
import model.action.ActionTypeEnum;
import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.action.validator.ActivationValidator;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithState;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Action representation
 */
public class Action implements Serializable, Parcelable, IActionDescriptor {

	private static final long serialVersionUID = 1L;

	private boolean ir;

	private String label;

	private String targetCLSID;

	private String targetKey;

	private int targetPropertyNumber;

	private ActionTargetTypeEnum targetType;

	private ActionTypeEnum type;

	/**
	 * Stays null until setData gets non-empty text that parses.
	 */
	private ArrayList<ActionParameterData> data = null;

	/**
	 * Raw XML kept next to the parsed list, because the parcel carries this text rather than the
	 * list.
	 */
	private String data_cdata;

	private DevicePropertyEnum prop_clsid;

	private String prop_clsid_cdata;

	private DeviceActionEnum action_clsid;

	private String action_clsid_cdata;

	private ArrayList<ActionParameterDescriptor> descriptor;

	private String descriptorName = null;

	/**
	 * android_scheme and validator are set only by setDescriptor_cdata and are not parcelled, so
	 * an Action read from a Parcel has both null.
	 */
	private String android_scheme = null;

	private ActivationValidator validator = null;

	public Action() {
	}

	public static final Creator<Action> CREATOR = new Creator<Action>() {
		@Override
		public Action createFromParcel(Parcel in) {
			return new Action(in);
		}

		@Override
		public Action[] newArray(int size) {
			return new Action[size];
		}
	};

	/**
	 * The read order must match writeToParcel exactly. The setters rebuild action_clsid,
	 * prop_clsid and data from their strings.
	 */
	protected Action(Parcel in) {
		this.setAction_clsid(in.readString());
		this.setData(in.readString());
		ir = in.readByte() != 0x00;
		label = in.readString();
		this.setProp_clsid_cdata(in.readString());
		targetCLSID = in.readString();
		targetKey = in.readString();
		targetPropertyNumber = in.readInt();
		// Enums travel as their toString text and are turned back into enums by EnumHelper.
		this.targetType = EnumHelper.getEnumFromString(ActionTargetTypeEnum.class, in.readString());
		this.type = EnumHelper.getEnumFromString(ActionTypeEnum.class, in.readString());
		this.descriptor = new ArrayList<ActionParameterDescriptor>();
		// Filled into a new list, so a descriptor written as empty comes back as an empty list.
		in.readList(this.descriptor, ActionParameterDescriptor.class.getClassLoader());
		this.descriptorName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(action_clsid_cdata);
		out.writeString(data_cdata);
		// The boolean is written as one byte: 1 for true, 0 for false.
		out.writeByte((byte) (ir ? 0x01 : 0x00));
		out.writeString(label);
		out.writeString(prop_clsid_cdata);
		out.writeString(targetCLSID);
		out.writeString(targetKey);
		out.writeInt(targetPropertyNumber);
		// A null enum is written as a null string.
		out.writeString(targetType != null ? targetType.toString() : null);
		out.writeString(type != null ? type.toString() : null);
		out.writeList(this.descriptor);
		out.writeString(this.descriptorName);
	}

	/**
	 * True for NAVIGATION and REMOTE targets only.
	 */
	public boolean isJump() {
		return this.targetType == ActionTargetTypeEnum.NAVIGATION ||
				this.targetType == ActionTargetTypeEnum.REMOTE;
	}

	public boolean isSystemAction() {
		return this.targetType == ActionTargetTypeEnum.ACTION;
	}

	/**
	 * A DEVICE target with both GOTO and GOTOPAGE; if either enum is null, the result is false.
	 */
	public boolean isRemoteAction() {
		return this.targetType == ActionTargetTypeEnum.DEVICE
				&& this.action_clsid != null && this.action_clsid.equals(DeviceActionEnum.GOTO) &&
				this.prop_clsid != null && this.prop_clsid.equals(DevicePropertyEnum.GOTOPAGE);
	}

	public boolean isDevicePlanifAction() {
		return this.targetType == ActionTargetTypeEnum.DEVICE
				&& this.action_clsid != null && this.action_clsid.equals(DeviceActionEnum.GOTO_PLANNIF) &&
				this.prop_clsid != null && this.prop_clsid.equals(DevicePropertyEnum.GOTOPLANNIF);
	}

	public ArrayList<ActionParameterData> getData() {
		return data;
	}

	/**
	 * The text is stored before parsing. Empty or null text leaves data as it was, and on a parse
	 * error the exception is printed and data keeps its earlier list while data_cdata already
	 * holds the new text.
	 */
	public void setData(String data) {
		this.data_cdata = data;
		if (!TextUtils.isEmpty(this.data_cdata)) {
			try {
				ActionParameterDataParser parser = new ActionParameterDataParser();
				this.data = parser.parse(new StringReader(this.data_cdata));
			} catch (XmlPullParserException xppEx) {
				xppEx.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public boolean isIr() {
		return ir;
	}

	public void setIr(boolean ir) {
		this.ir = ir;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTargetCLSID() {
		return targetCLSID;
	}

	public void setTargetCLSID(String targetCLSID) {
		this.targetCLSID = targetCLSID;
	}

	public String getTargetKey() {
		return targetKey;
	}

	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}

	public int getTargetPropertyNumber() {
		return targetPropertyNumber;
	}

	public void setTargetPropertyNumber(int targetPropertyNumber) {
		this.targetPropertyNumber = targetPropertyNumber;
	}

	public ActionTargetTypeEnum getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = EnumHelper.getEnumFromString(ActionTargetTypeEnum.class, targetType);
	}

	public ActionTypeEnum getType() {
		return type;
	}

	public void setType(String type) {
		this.type = EnumHelper.getEnumFromString(ActionTypeEnum.class, type);
	}

	@Override
	public DevicePropertyEnum getProp_clsid() {
		return prop_clsid;
	}

	@Override
	public String getProp_clsid_cdata() {
		return prop_clsid_cdata;
	}

	@Override
	public void setProp_clsid_cdata(String prop_clsid_cdata) {
		this.prop_clsid_cdata = prop_clsid_cdata;
		// Keeps the raw text and its enum in step; every path that sets prop_clsid goes through
		// here.
		this.prop_clsid = EnumHelper.getEnumFromString(DevicePropertyEnum.class, prop_clsid_cdata);
	}

	public void setProp_clsid(String prop_clsid) {
		this.setProp_clsid_cdata(prop_clsid);
	}

	@Override
	public DeviceActionEnum getAction_clsid() {
		return action_clsid;
	}

	@Override
	public String getAction_clsid_cdata() {
		return action_clsid_cdata;
	}

	@Override
	public void setAction_clsid_cdata(String action_clsid_cdata) {
		this.action_clsid_cdata = action_clsid_cdata;
		// The same pairing of text and enum as setProp_clsid_cdata.
		this.action_clsid = EnumHelper.getEnumFromString(DeviceActionEnum.class, action_clsid_cdata);
	}

	public void setAction_clsid(String action_clsid) {
		this.setAction_clsid_cdata(action_clsid);
	}

	@Override
	public ArrayList<ActionParameterDescriptor> getDescriptor() {
		return descriptor;
	}

	/**
	 * Empty text changes nothing. On a successful parse, the list, name, scheme and validator all
	 * come from the same parser. Exceptions are printed, and fields already assigned before the
	 * failure keep their new values.
	 */
	@Override
	public void setDescriptor_cdata(String descriptor_cdata) {
		ActionParameterDescriptorParser parser = new ActionParameterDescriptorParser();
		if (!TextUtils.isEmpty(descriptor_cdata)) {
			try {
				this.descriptor = parser.parse(new StringReader(descriptor_cdata));
				this.descriptorName = parser.getDescriptorName();
				this.android_scheme = parser.getAndroidScheme();
				this.validator = parser.getValidator();
			} catch (XmlPullParserException xppEx) {
				xppEx.printStackTrace();
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
			} catch (NullPointerException npEx) {
				npEx.printStackTrace();
			}
		}
	}

	/**
	 * Replaces only the list; descriptorName, the scheme and the validator stay as they were.
	 */
	public void setDescriptor(ArrayList<ActionParameterDescriptor> descriptor) {
		this.descriptor = descriptor;
	}

	public void setDescriptor(String descriptor) {
		this.setDescriptor_cdata(descriptor);
	}

	public String getDescriptorName() {
		return descriptorName;
	}

	@Override
	public String getAndroidScheme() {
		return android_scheme;
	}

	public ActivationValidator getValidator() { return this.validator; }

	@Override
	public boolean computeDisabling(IObjectWithState object) {
		if (this.validator != null) {
			return this.validator.computeDisabling(object);
		} else {
			return false;
		}
	}
}
