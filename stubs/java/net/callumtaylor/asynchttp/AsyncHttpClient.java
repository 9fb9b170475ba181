// Stand-in for the async HTTP client library's net.callumtaylor.asynchttp.AsyncHttpClient (library not available):
// real HTTP through okhttp3 off the main thread, the path appended to the base url, the handler finished on the main thread.
package net.callumtaylor.asynchttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

import net.callumtaylor.asynchttp.obj.NameValuePair;
import net.callumtaylor.asynchttp.response.ResponseHandler;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AsyncHttpClient
{
	private static final OkHttpClient CLIENT = new OkHttpClient();
	private final String baseUrl;

	public AsyncHttpClient(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	public void get(String path, Headers headers, ResponseHandler handler)
	{
		send("GET", path, null, null, headers, handler);
	}

	public void get(String path, List<NameValuePair> params, Headers headers, ResponseHandler handler)
	{
		send("GET", path, params, null, headers, handler);
	}

	public void post(String path, RequestBody body, ResponseHandler handler)
	{
		send("POST", path, null, body, null, handler);
	}

	public void post(String path, RequestBody body, Headers headers, ResponseHandler handler)
	{
		send("POST", path, null, body, headers, handler);
	}

	public void put(String path, RequestBody body, Headers headers, ResponseHandler handler)
	{
		send("PUT", path, null, body, headers, handler);
	}

	private void send(String method, String path, List<NameValuePair> params, RequestBody body, Headers headers, final ResponseHandler handler)
	{
		HttpUrl.Builder url = HttpUrl.get(baseUrl).newBuilder().addEncodedPathSegments(path);
		if (params != null)
		{
			for (NameValuePair param : params)
			{
				url.addQueryParameter(param.name, param.value);
			}
		}
		Request.Builder request = new Request.Builder().url(url.build()).method(method, body);
		if (headers != null)
		{
			request.headers(headers);
		}
		CLIENT.newCall(request.build()).enqueue(new Callback()
		{
			@Override public void onFailure(Call call, IOException e)
			{
				finish(handler, null);
			}

			@Override public void onResponse(Call call, Response response)
			{
				byte[] bytes = null;
				try
				{
					bytes = response.body().bytes();
					if (handler != null)
					{
						handler.getConnectionInfo().responseCode = response.code();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					response.close();
				}
				finish(handler, bytes);
			}
		});
	}

	private static void finish(final ResponseHandler handler, byte[] body)
	{
		if (handler != null)
		{
			handler.onReceiveContent(body);
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override public void run()
				{
					handler.onFinish();
				}
			});
		}
	}
}
