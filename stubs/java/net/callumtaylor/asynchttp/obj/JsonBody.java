// Stand-in for the async HTTP client library's net.callumtaylor.asynchttp.obj.JsonBody (library not available): a JSON request body.
package net.callumtaylor.asynchttp.obj;

import com.google.gson.JsonElement;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonBody
{
	public static RequestBody create(JsonElement json)
	{
		return RequestBody.create(MediaType.parse("application/json"), json.toString());
	}
}
