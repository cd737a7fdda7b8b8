/*
 * Builds and reads HTTP(S) connections for SOAP web-service calls and answers simple network-state
 * questions. getConnection opens an HTTPS connection and, for POST, writes a SOAP envelope whose
 * element names come from the URL path. Callers then read the reply through getInputStream or
 * getErrorStream, which unwrap gzip bodies, and turn that stream into text with
 * convertStreamToString. getHTTPConnection prepares a plain connection with the same timeouts and
 * content type but sends nothing. The remaining methods query Android's connectivity and Wi-Fi
 * services, and all state is limited to two constants.
 */
package com.belritix.designstudiolib.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpConnectionManager
{

	/**
	 * Capacity of both the StringWriter and the char buffer used when draining a stream; longer
	 * streams are read in several chunks of this size.
	 */
	private final static int STREAM_TO_STRING_BUFFERSIZE = 2048;
	/**
	 * Applied to both the connect and the read timeout, so a stalled server makes the call fail
	 * after 30 seconds in either phase.
	 */
	private static final int HTTP_TIMEOUT_MS = 30000;

	public static HttpsURLConnection getConnection(URL pUrl, String pMethod, String pParameters) throws IOException
	{
		// The cast throws ClassCastException if the URL is not https, because openConnection then
		// returns a plain HttpURLConnection.
		HttpsURLConnection urlConnection = (HttpsURLConnection) pUrl.openConnection();
		urlConnection.setConnectTimeout(HTTP_TIMEOUT_MS);
		urlConnection.setReadTimeout(HTTP_TIMEOUT_MS);
		urlConnection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
		urlConnection.setUseCaches(false);

		// Only POST sends a body; any other method string leaves the connection as opened. The
		// last path segment becomes the SOAP operation and the segment starting at index 9 chooses
		// the namespace: for a path such as /service/Hue/SetColor the operation is SetColor and
		// the segment is Hue.
		if (pMethod.equalsIgnoreCase("POST"))
		{
			StringBuilder sb = new StringBuilder();
			sb.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
					+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>");
			sb.append("<ns2:");
			sb.append(pUrl.getPath().substring(pUrl.getPath()
					.lastIndexOf("/") + +1, pUrl.getPath().length()));// method name
			sb.append(" xmlns:ns2=\"http://");
			// indexOf looks for the next '/' after index 9; if there is none it returns -1 and
			// substring throws, so POST paths need another segment after that one. Five known
			// segments get fixed namespace names on one of two hosts (Action becomes Actions,
			// History becomes Histo); any other segment is used as it stands.
			if (pUrl.getPath().substring(9,
					pUrl.getPath().indexOf("/", 9)).equals("Action"))
			{
				sb.append("Actions");
				sb.append(".ws.domobox.com/\">");
			} else if (pUrl.getPath()
					.substring(9, pUrl.getPath()
					.indexOf("/", 9)).equals("TelleTorXxd"))
			{
				sb.append("TelleTorXxd");
				sb.append(".ws.domoboxbusiness.com/\">");
			} else if (pUrl.getPath().substring(9,
					pUrl.getPath().indexOf("/", 9)).equals("History"))
			{
				sb.append("Histo");
				sb.append(".ws.domoboxbusiness.com/\">");
			} else if (pUrl.getPath().substring(9,
					pUrl.getPath().indexOf("/", 9)).equals("Hue"))
			{
				sb.append("Hue");
				sb.append(".ws.domoboxbusiness.com/\">");
			} else if (pUrl.getPath()
					.substring(9, pUrl.getPath()
							.indexOf("/", 9)).equals("MultiRoomCommun"))
			{
				sb.append("MultiRoomCommun");
				sb.append(".ws.domoboxbusiness.com/\">");
			} else
			{
				sb.append(pUrl.getPath().substring(9,
						pUrl.getPath().indexOf("/", 9))); // class name
				sb.append(".ws.domobox.com/\">");
			}
			// The parameters are inserted verbatim inside the operation element, so they must
			// already be well-formed XML with special characters escaped.
			sb.append(pParameters);
			sb.append("</ns2:");
			sb.append(pUrl.getPath().substring(pUrl.getPath()
					.lastIndexOf("/") + 1, pUrl.getPath().length()));// method name
			sb.append(">");
			sb.append("</soap:Body></soap:Envelope>");

			// Output must be enabled before getOutputStream; with output enabled HttpURLConnection
			// sends the body as a POST. Getting the output stream opens the connection, so every
			// request property has to be set before this point.
			urlConnection.setDoOutput(true);
			urlConnection.getOutputStream().write(sb.toString().getBytes());
		}
		return urlConnection;
	}

	/**
	 * Unlike getConnection, this sets the request method explicitly and writes no body, leaving
	 * sending and reading to the caller.
	 */
	public static HttpURLConnection getHTTPConnection(URL pUrl, String pMethod) throws IOException
	{
		HttpURLConnection urlConnection = (HttpURLConnection) pUrl.openConnection();
		urlConnection.setRequestMethod(pMethod);
		urlConnection.setConnectTimeout(HTTP_TIMEOUT_MS);
		urlConnection.setReadTimeout(HTTP_TIMEOUT_MS);
		urlConnection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
		urlConnection.setUseCaches(false);

		return urlConnection;
	}

	public static BufferedInputStream getInputStream(URLConnection pUrlConnection) throws SocketException, IOException
	{
		// Reading a header makes the connection send its request if it has not already done so.
		String contentEncoding = pUrlConnection.getHeaderField("Content-Encoding");
		if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip"))
		{
			// use HttpURLConnection stream directly because content is
			// GZIPStream compressed
			return new BufferedInputStream(new GZIPInputStream(pUrlConnection.getInputStream()));
		}
		return new BufferedInputStream(pUrlConnection.getInputStream());
	}

	/**
	 * Same gzip handling as getInputStream, applied to the body returned with an error status.
	 */
	public static BufferedInputStream getErrorStream(HttpURLConnection pUrlConnection) throws IOException
	{
		String contentEncoding = pUrlConnection.getHeaderField("Content-Encoding");
		if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip"))
		{
			// use HttpURLConnection stream directly because content is
			// GZIPStream compressed
			return new BufferedInputStream(new GZIPInputStream(pUrlConnection.getErrorStream()));
		}
		return new BufferedInputStream(pUrlConnection.getErrorStream());
	}

	/**
	 * To convert the inputstream to String we use the
	 * Reader.read(char[] buffer) method. We iterate until the Reader return -1
	 * which indicates there is nothing more to read.
	 * 
	 * @param pInputStream the stream to read, may be null
	 * @return the stream content, or an empty string for a null stream
	 * @throws IOException
	 */
	public static String convertStreamToString(InputStream pInputStream) throws IOException
	{
		if (pInputStream == null)
		{
			return new String();
		}

		Writer writer = new StringWriter(STREAM_TO_STRING_BUFFERSIZE);
		char[] buffer = new char[STREAM_TO_STRING_BUFFERSIZE];
		// Bytes are always decoded as UTF-8, whatever charset the server declares.
		Reader reader = new BufferedReader(
				new InputStreamReader(pInputStream, Xml.Encoding.UTF_8.name()));
		try
		{
			int n = 0;
			while ((n = reader.read(buffer)) != -1)
			{
				writer.write(buffer, 0, n);
			}
		} finally
		{
			// Closing the reader also closes the caller's stream, even when read throws, so the
			// stream cannot be read again after this call.
			reader.close();
		}
		return writer.toString();
	}

	public static boolean IsNetworkConnected(Context pAppContext)
	{
		// Returns false when the service is missing, when there is no active network, or when the
		// active one is not connected.
		ConnectivityManager lConnectivityManager = (ConnectivityManager) pAppContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (lConnectivityManager == null)
		{
			return false;
		}

		NetworkInfo lNetworkInfo = lConnectivityManager.getActiveNetworkInfo();
		// no active network at all means not connected
		return lNetworkInfo != null && lNetworkInfo.isConnected();
	}

	public static boolean IsWifiConnected(Context pAppContext)
	{
		ConnectivityManager lConnectivityManager = (ConnectivityManager) pAppContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// The answer depends only on the active network's type, not on whether it reports
		// isConnected.
		NetworkInfo lNetworkInfo = lConnectivityManager.getActiveNetworkInfo();
		if (lNetworkInfo == null)
		{
			return false;
		}

		// Control WIFI connectivity
		boolean lIsConnectedByWifi = lNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	
		return lIsConnectedByWifi;
	}

	public static InetAddress findWifiAddress(WifiManager pWifiManager)
	{
		// The int holds the first octet in its lowest byte, so bytes are taken lowest first:
		// 0x0101A8C0 yields C0, A8, 01, 01, which is 192.168.1.1.
		int lIpAdress = pWifiManager.getConnectionInfo().getIpAddress();

		byte[] lIpByteAdress = new byte[] { (byte) (lIpAdress & 0xFF), (byte) (lIpAdress >> 8 & 0xFF),
				(byte) (lIpAdress >> 16 & 0xFF), (byte) (lIpAdress >> 24 & 0xFF) };

		// InetAddress Class = Internet Protocol (IP) address
		InetAddress lInetAddress;

		try
		{
			lInetAddress = InetAddress.getByAddress(lIpByteAdress);
		} catch (UnknownHostException e)
		{
			lInetAddress = null;
		}

		return lInetAddress;
	}
}
