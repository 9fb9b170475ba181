// Stand-in for the async HTTP client library's net.callumtaylor.asynchttp.obj.NameValuePair (library not available): one query parameter.
package net.callumtaylor.asynchttp.obj;

public class NameValuePair
{
	public final String name;
	public final String value;

	public NameValuePair(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
}
