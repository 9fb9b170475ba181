// Stand-in for the async HTTP client library's net.callumtaylor.asynchttp.obj.ConnectionInfo (library not available):
// what came back from a request; responseCode stays 0 when no response arrived.
package net.callumtaylor.asynchttp.obj;

public class ConnectionInfo
{
	public int responseCode;
}
