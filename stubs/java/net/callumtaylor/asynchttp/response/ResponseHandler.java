// Stand-in for the async HTTP client library's net.callumtaylor.asynchttp.response.ResponseHandler (library not available).
// The client fills the connection info and hands over the body off the main thread (onReceiveContent), then calls
// onFinish on the main thread.
package net.callumtaylor.asynchttp.response;

import net.callumtaylor.asynchttp.obj.ConnectionInfo;

public class ResponseHandler
{
	private final ConnectionInfo connectionInfo = new ConnectionInfo();
	private Object content;

	public ConnectionInfo getConnectionInfo()
	{
		return connectionInfo;
	}

	/**
	 * Turns the raw body (null when none arrived) into the content; the plain handler keeps it as text
	 */
	public Object generateContent(byte[] body)
	{
		return body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8);
	}

	public void onReceiveContent(byte[] body)
	{
		content = generateContent(body);
	}

	public Object getContent()
	{
		return content;
	}

	/**
	 * Called on the main thread once the request is over, whether it worked or not
	 */
	public void onFinish()
	{
	}
}
