/*
 * Sends an access code to the gache numbered by the gache argument, for the given device, using
 * the site and session keys held by the Session. There is no demo branch, so the parser and URL
 * are always set.
 */
package com.belritix.designstudiolib.model.requests.widget;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.parsers.XML.action.ExecuteActionUserParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

/**
 *         A partir du device (radial) de la Varuna
 *         On envoie un code d'accés sur une gache
 */
public class WSVarunaAccessCodeRequest extends WSRequest<Boolean>
{
	public WSVarunaAccessCodeRequest(DesignStudioApplication designStudioApplication,
			final DeviceDescriptor device, final String code, final int gache)
	{	
		try
		{
			parser = new ExecuteActionUserParser();
			// Fourteen %s for fourteen arguments. The code and the device key are inserted without
			// encoding. The int gache is formatted as decimal text, so 2 becomes gache=2.
			url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s", "https://",
					Session.getInstance().getHostname(),
					":",
					Session.getInstance().getPortWS(),
					"/DomoBox/Varuna/SendAccessCode?site_key=",
					Session.getInstance().getSiteKey(),
					"&session_key=",
					Session.getInstance().getSessionKey(),
					"&device_key=",
					device.getDevice_key(),
					"&code=",
					code,
					"&gache=",
					gache));
		}
		catch(MalformedURLException e)
		{

		}
	}
}
