package com.belritix.designstudiolib.model.requests.widget;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.parsers.XML.action.ExecuteActionUserParser;

import data.Session;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import ws.WSRequest;

/*
@Description: A partir du device (radial) permet d'activer et de désactiver des alarmes KNX
 IN: @device: le device configuré, @activation: valuer booleen, @password: le mot de passe'utilisateur
 OUT: Boolean

 */
public class WSKNXAlarmActivateRequest extends WSRequest<Boolean>
{
	/**
	 * There is no demo branch, so this URL is built in demo mode too. device must be non-null,
	 * since its key is read here.
	 */
	public WSKNXAlarmActivateRequest(DesignStudioApplication designStudioApplication,
			final DeviceDescriptor device, final String passeword, final boolean activation)
	{
		try
		{
			parser = new ExecuteActionUserParser();
			// The boolean is formatted by %s as "true" or "false". The password is URL-encoded
			// as UTF-8. Fourteen %s for fourteen arguments.
			url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s", 
					"https://",
					Session.getInstance().getHostname(),
					":",
					Session.getInstance().getPortWS(),
					"/DomoBox/Alarme/ActivateGroup?site_key=",
					Session.getInstance().getSiteKey(),
					"&session_key=",
					Session.getInstance().getSessionKey(),
					"&device_key=",
					device.getDevice_key(),
					"&password=" ,
					URLEncoder.encode(passeword, "UTF-8"), 
					"&activation=", 
					activation));
		}
		catch(MalformedURLException e)
		{

		}
		catch(UnsupportedEncodingException e)
		{

		}
	}
}
