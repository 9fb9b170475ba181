// Stand-in for the async HTTP client library's net.callumtaylor.asynchttp.response.GsonResponseHandler (library not
// available): parses the body with the given Gson; a body that doesn't parse gives a new outClass() for a class, null otherwise.
package net.callumtaylor.asynchttp.response;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class GsonResponseHandler<T> extends ResponseHandler
{
	private final Gson gson;
	private final Type outClass;

	public GsonResponseHandler(Gson gson, Type outClass)
	{
		this.gson = gson;
		this.outClass = outClass;
	}

	@Override public Object generateContent(byte[] body)
	{
		try
		{
			T content = body == null ? null : gson.<T>fromJson(new String(body, StandardCharsets.UTF_8), outClass);
			if (content != null)
			{
				return content;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			return outClass instanceof Class ? ((Class<?>)outClass).newInstance() : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@SuppressWarnings("unchecked") @Override public T getContent()
	{
		return (T)super.getContent();
	}
}
