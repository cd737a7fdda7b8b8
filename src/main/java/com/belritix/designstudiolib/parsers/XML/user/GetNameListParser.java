/*
 * Builds one UserDescriptor from the child elements of a return element, stopping at its closing
 * tag. Plain fields are copied as text, and numbers, booleans and enums are parsed from the text.
 * Menu rights add up from two sources: menuRights elements, mapped to UserMenuRightEnum by
 * EnumHelper, and show_picto_* flags, each of which adds one fixed right when true.
 */
package com.belritix.designstudiolib.parsers.XML.user;

import helpers.EnumHelper;

import java.io.IOException;

import model.user.UserDescriptor;
import model.user.UserMenuRightEnum;
import model.user.UserTypeEnum;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

/**
 * A parser specialized to read Users name and parameters  only in XML.
 */
public class GetNameListParser extends MultipleReturnParser<UserDescriptor>
{
	public GetNameListParser()
	{
		super();
	}

	@Override
	public UserDescriptor readElement(XmlPullParser xmlParser) throws XmlPullParserException, IOException
	{
		UserDescriptor parsedUser = new UserDescriptor();

		// next() in the condition consumes the entry event first, and the loop ends at the END_TAG
		// named return, compared ignoring case.
		while (xmlParser.next() != XmlPullParser.END_TAG || !xmlParser.getName().equalsIgnoreCase("return"))
		{
			// Check if we are in an opening tag.
			if (xmlParser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}

			final String tag = xmlParser.getName();
			// Advances onto the element text so each branch reads the value, not the tag name.
			xmlParser.next();

			if (tag.equals("enbl_update"))
			{
				// parseBoolean gives true only for "true" in any case; any other text, empty
				// included, gives false.
				parsedUser.setEnbl_update(Boolean.parseBoolean(xmlParser.getText()));
			}
			else if (tag.equals("lang_clsid"))
			{
				parsedUser.setLang_clsid(xmlParser.getText());
			}
			else if (tag.equals("nickname"))
			{
				parsedUser.setNickname(xmlParser.getText());
			}
			else if (tag.equals("order_view"))
			{
				// Non-numeric or empty text makes parseInt throw NumberFormatException out of this
				// method.
				parsedUser.setOrder_view(Integer.parseInt(xmlParser.getText()));
			}
			else if (tag.equals("picture_key"))
			{
				parsedUser.setPicture_key(xmlParser.getText());
			}

			else if (tag.equals("menuRights"))
			{
				// Each menuRights element adds one right, so repeated elements add several.
				parsedUser.addMenuRight(EnumHelper.getEnumFromString(UserMenuRightEnum.class, xmlParser.getText()));
			}
			/* Add user rights from the show_picto_* flags */
			else if (tag.equals("show_picto_alert_history"))
			{
				// A false flag adds nothing and does not remove a right already added by a
				// menuRights element.
				if (Boolean.parseBoolean(xmlParser.getText()))
				{
					parsedUser.addMenuRight(UserMenuRightEnum.ALERT_HISTORY);
				}
			}
			else if (tag.equals("show_picto_recording"))
			{
				if (Boolean.parseBoolean(xmlParser.getText()))
				{
					parsedUser.addMenuRight(UserMenuRightEnum.RECORDS);
				}
			}
			else if (tag.equals("show_picto_deco"))
			{
				if (Boolean.parseBoolean(xmlParser.getText()))
				{
					parsedUser.addMenuRight(UserMenuRightEnum.LOGOUT);
				}
			}
			else if (tag.equals("show_picto_mp3"))
			{
				if (Boolean.parseBoolean(xmlParser.getText()))
				{
					parsedUser.addMenuRight(UserMenuRightEnum.MP3);
				}
			}
			else if (tag.equals("show_picto_navigation_page"))
			{
				if (Boolean.parseBoolean(xmlParser.getText()))
				{
					parsedUser.addMenuRight(UserMenuRightEnum.NAVIGATION);
				}
			}
			else if (tag.equals("show_picto_rights"))
			{
				if (Boolean.parseBoolean(xmlParser.getText()))
				{
					parsedUser.addMenuRight(UserMenuRightEnum.RIGHTS);
				}
			}
			else if (tag.equals("show_picto_scenario"))
			{
				if (Boolean.parseBoolean(xmlParser.getText()))
				{
					parsedUser.addMenuRight(UserMenuRightEnum.SCENARIO);
				}
			}
			else if (tag.equals("show_picto_scheduling"))
			{
				if (Boolean.parseBoolean(xmlParser.getText()))
				{
					parsedUser.addMenuRight(UserMenuRightEnum.SCHEDULING);
				}
			}
			else if (tag.equals("show_picto_stats"))
			{
				if (Boolean.parseBoolean(xmlParser.getText()))
				{
					parsedUser.addMenuRight(UserMenuRightEnum.STATS);
				}
			}
			else if (tag.equals("show_picto_visio"))
			{
				if (Boolean.parseBoolean(xmlParser.getText()))
				{
					parsedUser.addMenuRight(UserMenuRightEnum.VISIO);
				}
			}

			else if (tag.equals("type"))
			{
				// The type text is mapped through EnumHelper in the same way as menuRights.
				parsedUser.setType(EnumHelper.getEnumFromString(UserTypeEnum.class, xmlParser.getText()));
			}
			else if (tag.equals("user_key"))
			{
				parsedUser.setUser_key(xmlParser.getText());
			}
		}

		return parsedUser;
	}
}
