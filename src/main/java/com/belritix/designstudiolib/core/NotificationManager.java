/*
 * Turns raw notification text into a typed notification object and queues it on a Handler, either
 * immediately or after a delay. processMessage strips an XML declaration, picks a parser from the
 * opening text of the root element, and returns the parsed object. It returns null when the text
 * is null, unrecognised or malformed. The result goes into Message.obj with what set to 0, so a
 * handler that dispatches on the object's type, such as NotificationHandler, ignores a null
 * result.
 */
package com.belritix.designstudiolib.core;

import android.os.Handler;

import com.belritix.designstudiolib.parsers.XML.notification.AlertNotificationParser;
import com.belritix.designstudiolib.parsers.XML.notification.GotoNotificationParser;
import com.belritix.designstudiolib.parsers.XML.notification.MultiroomNotificationParser;
import com.belritix.designstudiolib.parsers.XML.notification.RefreshNotificationParser;
import com.belritix.designstudiolib.parsers.XML.notification.StateNotificationParser;
import com.belritix.designstudiolib.parsers.XML.notification.VisioNotificationParser;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class NotificationManager
{

	/**
	 * ajout de l'evenement
	 * 
	 * @param pNotificationHandler le destinataire du message
	 * @param pMessage le message notifie
	 */
	public static void addNotification(Handler pNotificationHandler, String pMessage)
	{
		if (pNotificationHandler != null)
		{
			// Parsing happens here on the caller's thread; only the parsed object crosses to the
			// handler's thread.
			pNotificationHandler.sendMessage(pNotificationHandler.obtainMessage(0, processMessage(pMessage)));
		}
	}
	
	/**
	 * ajout de la notification avec un delais
	 * 
	 * @param pNotificationHandler le destinataire du message
	 * @param pMessage le message notifie
	 * @param pDelais le delais par rapport a MAINTENANT
	 */
	public static void addNotification(Handler pNotificationHandler, String pMessage, long pDelais)
	{
		if (pNotificationHandler != null)
		{
			// The delay is in milliseconds. The text is parsed now, not when the message is
			// delivered.
			pNotificationHandler.sendMessageDelayed(pNotificationHandler.obtainMessage(0, processMessage(pMessage)), pDelais);
		}
	}

	public static Object processMessage(String pMessage)
	{
		String lMessTmp = pMessage;
		// Only this exact declaration, with double quotes and UTF-8, is stripped; with any other
		// prefix the text is left unchanged and its root element then matches no parser.
		if (lMessTmp != null && lMessTmp.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"))
		{
			int lIndex = lMessTmp.indexOf("?>");
			if (lIndex > 0)
			{
				lMessTmp = lMessTmp.substring(lIndex + 2);
			}
		}

		if (lMessTmp == null)
		{
			return null;
		}
		
		try
		{
			SingleReturnParser lParser = null;
			
			// Matching is by case-sensitive prefix, so leading whitespace or different letter case
			// yields no parser and a null result.
			if (lMessTmp.startsWith("<State"))
			{
				lParser = new StateNotificationParser();					
			}
			else if (lMessTmp.startsWith("<MULTIROOM"))
			{
				lParser = new MultiroomNotificationParser();
			}
			else if (lMessTmp.startsWith("<Refresh"))
			{
				lParser = new RefreshNotificationParser();
			}
			else if (lMessTmp.startsWith("<Alert"))
			{
				lParser = new AlertNotificationParser();
			}
			else if (lMessTmp.startsWith("<GOTO"))
			{
				lParser = new GotoNotificationParser();
			}
			else if (lMessTmp.startsWith("<VISIO"))
			{
					lParser = new VisioNotificationParser();
			}
			
			if (lParser != null)
			{
				return lParser.parse(new StringReader(lMessTmp));
			}
		} catch (IllegalArgumentException pException)
		{
			pException.printStackTrace();
		} catch (IOException pException)
		{
			pException.printStackTrace();
		} catch (XmlPullParserException pException)
		{
			pException.printStackTrace();
		}
		
		return null;
	}	
}
