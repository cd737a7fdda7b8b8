/*
 * Performs one HTTP call on the calling thread and reports its outcome through listeners. A
 * subclass fills in url, httpMethod, POSTContent and parser, then calls execute. execute brings
 * the URL's session key in line with Session, opens the connection through ConnectionFactory,
 * parses a 200 body into results or a 500 body into error, and calls the OK or error listener. An
 * INVALID_SESSION fault clears the session key and lets the shared static handler try to renew it.
 * If a new key is then present, the request runs again with it; otherwise it finishes or reports
 * an error. Failures to connect or read either post MESSAGE_FINISH through the handler or go to
 * the error listener.
 */
package ws;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import data.Session;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParserException;

public abstract class WSRequest<E>
{
	public static final String MESSAGE_FINISH = "message_finish";
	public static final String MESSAGE_INVALID_SESSION = "message_invalid_session";
	public static final String MESSAGE_AUTHORIZATION_BY_PASS = "message_authorization_by_pass";

	/**
	 * Static, so across all instances only one request at a time clears, renews and swaps in the
	 * session key.
	 */
	protected static final Object INTERNAL_ERROR_LOCK = new Object();
	/**
	 * Shared by every request; when it is null, no messages are sent and finishByException returns
	 * false.
	 */
	protected static Handler handler;

	protected URL url;
	protected String httpMethod = "GET";
	protected E results;
	protected WSError error;

	protected String POSTContent;

	protected IParser<E> parser;

	protected OnResponseListener<E> onResponseOKListener;
	protected OnResponseListener<E> onResponseErrorListener;

	/**
	 * When true, a connection or read failure posts MESSAGE_FINISH instead of calling the error
	 * listener, provided a handler is set.
	 */
	protected boolean finishOnException = true;

	public URL getUrl() {
		return url;
	}

	public static void setHandler(Handler handler) {
		WSRequest.handler = handler;
	}

	
	public void execute(){
		execute(0);
	}
	
	public void execute(int connectionTimeOut)
	{
		// In demo mode only the demo server, update.vendor.example (WSGetDEMOVersion's host), is
		// contacted. Any other request does nothing, and no listener is called.
		if(url!=null && url.getHost()!=null && (!Session.getInstance().isDemo() || url.getHost().equalsIgnoreCase("update.vendor.example")))
		{
			try
			{
				if(url.getHost().equals("192.168.1.42"))
					System.out.println("WTF");

				// A key of "-" counts as no session, like null, so the URL is left as built.
				if(Session.getInstance().getSessionKey() != null && !Session.getInstance().getSessionKey().equals("-"))
				{
					String urlString = url.toString();
					final String startBlock = "&session_key=";
					int startBlockPos = urlString.indexOf(startBlock);
					if(startBlockPos >= 0)
					{
						// Only a session_key that follows '&' is found. The old key is taken as
						// exactly the next 40 characters, so the URL must hold at least that many
						// after the marker.
						String oldSessionKey = urlString.substring(startBlockPos + startBlock.length(), startBlockPos + startBlock.length() + 40);
						if(!oldSessionKey.equals(Session.getInstance().getSessionKey()))
						{
							System.out.println("Session has changed");
							// replace swaps every occurrence of the old key in the URL, not only
							// the query value.
							url = new URL(url.toString().replace(oldSessionKey, Session.getInstance().getSessionKey()));
						}
					}
				}

				HttpURLConnection conn = getConnection(connectionTimeOut);

				// Reading the response code sends the request and waits for the reply.
				int responseCode = conn.getResponseCode();
				// Only 200 and 500 are handled. Any other status parses nothing and, since the
				// second switch has the same two cases, calls no listener.
				switch(responseCode) {
					case HttpURLConnection.HTTP_INTERNAL_ERROR:
						FaultParser parser = new FaultParser();
						BufferedInputStream inp = ConnectionFactory.getErrorStream(conn);
						error = parser.parse(inp);
						inp.close();

						if(error.getFaultErrorCode() == WSError.ErrorCode.INVALID_SESSION) {
							synchronized(INTERNAL_ERROR_LOCK) {
								// The key this request was sent with, in its URL or its posted content: another
								// request may have renewed the session already.
								String oldKey = Uri.parse(url.toString()).getQueryParameter("session_key");
								if (oldKey == null && POSTContent != null && POSTContent.contains("</session_key>")) {
									// For example, a body holding <session_key>abc</session_key>
									// gives oldKey abc.
									oldKey = POSTContent.substring(POSTContent.indexOf("<session_key>") + "<session_key>".length(), POSTContent.indexOf("</session_key>"));
								}
								// Invalidate the session

								Session.getInstance().setSessionKey(null);

								// Generate an "invalid session" message

								if (handler != null) {
									Message msg = handler.obtainMessage();
									msg.obj = new WSMessage(MESSAGE_INVALID_SESSION, url.toExternalForm());
									// handleMessage runs the handler inline on this thread rather
									// than queueing, so it can set a new key before the check
									// below reads it.
									handler.handleMessage(msg);
								}

								if (Session.getInstance().getSessionKey() == null || Session.getInstance().getSessionKey().equals("-")) {
									// No new session is available, stop the process

									if(!finishByExceptionIfAble()) {
										if (onResponseErrorListener != null)
											onResponseErrorListener.onResponse(this);
									}
									return;
								}

								// The session has been refreshed, redo the request with the new key

								url = new URL(url.toString().replace(oldKey, Session.getInstance().getSessionKey()));
								if (POSTContent != null) {
									POSTContent = POSTContent.replace(oldKey, Session.getInstance().getSessionKey());
								}
								// The retry uses the default timeout of 0. When it returns, this
								// call ends here, since the retry has already called its own listener.
								execute();
								conn.disconnect();
								return;
							}
						} else if(error.getFaultErrorCode() == WSError.ErrorCode.AUTHORIZATION_BY_PASS) {
							if (handler != null) {
								Message msg = handler.obtainMessage();
								msg.obj = new WSMessage(MESSAGE_AUTHORIZATION_BY_PASS, url.toExternalForm());
								handler.handleMessage(msg);
							}
						}

						break;

					case HttpURLConnection.HTTP_OK:
						BufferedInputStream in = ConnectionFactory.getInputStream(conn);
						results = this.parse(in);
						in.close();
						break;
				}

				conn.disconnect();

				// Listeners run only once results or error are stored, so they can read getResults
				// or getError.
				switch(conn.getResponseCode()){
					case HttpURLConnection.HTTP_OK:
						if (onResponseOKListener != null) {
							onResponseOKListener.onResponse(this);
						}
						break;

					case HttpURLConnection.HTTP_INTERNAL_ERROR:
						if (onResponseErrorListener != null) {
							onResponseErrorListener.onResponse(this);
						}
						break;
				}
			}
			catch (NullPointerException e)
			{
				// A null pointer is only logged: no listener runs and no finish message is sent.
				ThrowableExtension.printStackTrace(e);
			}
			catch (ConnectException e)
			{
				// ConnectException and SocketException are both IOExceptions, so they must be
				// caught before it. All three end the same way: a finish message when possible,
				// and the error listener otherwise.
				ThrowableExtension.printStackTrace(e);
				if(!finishByExceptionIfAble())
					if(onResponseErrorListener != null)
						onResponseErrorListener.onResponse(this);
			}
			catch (SocketException e)
			{
				ThrowableExtension.printStackTrace(e);
				if(!finishByExceptionIfAble())
					if(onResponseErrorListener != null)
						onResponseErrorListener.onResponse(this);
			}
			catch (IOException e)
			{
				ThrowableExtension.printStackTrace(e);
				if(!finishByExceptionIfAble())
					if(onResponseErrorListener != null)
						onResponseErrorListener.onResponse(this);
			}
			catch (XmlPullParserException e)
			{
				// A reply body that fails to parse is only logged, and no listener runs.
				ThrowableExtension.printStackTrace(e);
			}
			catch (Exception e)
			{
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	protected HttpURLConnection getConnection() throws IOException
	{
		return ConnectionFactory.getConnection(url, httpMethod, POSTContent);
	}
	protected HttpURLConnection getConnection(int connectionTimeOut) throws IOException
	{
		return ConnectionFactory.getConnection(url, httpMethod, POSTContent,connectionTimeOut);
	}
	
	public E parse(InputStream is) throws XmlPullParserException, IOException
	{
		// Decodes the body with the platform default charset before the parser reads it.
		return parser.parse(new InputStreamReader(is));
	}

	public boolean finishByExceptionIfAble()
	{
		// True only when finishOnException is set and a handler exists to take the message;
		// otherwise the caller falls back to the error listener.
		if(finishOnException)
			return WSRequest.finishByException();
		return false;
	}

	public static boolean finishByException()
	{
		if(handler != null)
		{
			Message msg = handler.obtainMessage();
			msg.obj = new WSMessage(MESSAGE_FINISH, null);
			// sendMessage queues the message for the handler's thread, unlike the inline
			// handleMessage used for session faults.
			handler.sendMessage(msg);
			return true;
		}
		return false;
	}

	public E getResults()
	{
		return results;
	}

	public WSError getError()
	{
		return error;
	}

	public OnResponseListener<E> getOnResponseOKListener() {
		return onResponseOKListener;
	}

	public void setOnResponseOKListener(OnResponseListener<E> onResponseOKListener) {
		this.onResponseOKListener = onResponseOKListener;
	}

	public OnResponseListener<E> getOnResponseErrorListener() {
		return onResponseErrorListener;
	}

	public void setOnResponseErrorListener(OnResponseListener<E> onResponseErrorListener) {
		this.onResponseErrorListener = onResponseErrorListener;
	}

	/**
	 * Receives the request itself, so it can read getResults, getError or getUrl.
	 */
	public interface OnResponseListener<T> {
		void onResponse(WSRequest<T> req);
	}
	interface OnResponseOKListener {
		void onResponseOK();
	}
	interface OnResponseErrorListener {
		void onResponseError();
	}

	public void setFinishOnException(boolean finishOnException) {
		this.finishOnException = finishOnException;
	}
}
