// Stand-in for the image loader (a fork of Universal Image Loader) the app uses: decodes file://, content://,
// android.resource://, assets://, http(s):// (okhttp3) and registered schemes off the main thread and sets the
// bitmap on the ImageView on the main thread, else the options' fail image.
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.handlers.SchemeHandler;
import com.nostra13.universalimageloader.core.helper.FlickrServiceHelper;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.image.ImageServiceOptions;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageLoader
{
	private static ImageLoader instance;

	private final Map<String, SchemeHandler> handlers = Collections.synchronizedMap(new HashMap<String, SchemeHandler>());
	private final Map<ImageView, Object> tasks = Collections.synchronizedMap(new WeakHashMap<ImageView, Object>());
	/**
	 * Holds at most 32 bitmaps by count, while Universal Image Loader sizes its memory cache in
	 * bytes.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<>(32);
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final OkHttpClient http = new OkHttpClient();

	public static synchronized ImageLoader getInstance()
	{
		if (instance == null)
		{
			instance = new ImageLoader();
		}

		return instance;
	}

	private ImageLoader()
	{
		registerSchemeHandler(FlickrServiceHelper.SCHEME, new FlickrServiceHelper());
	}

	/**
	 * Set-up: streams of URIs with this scheme come from the handler
	 */
	public void registerSchemeHandler(String scheme, SchemeHandler handler)
	{
		handlers.put(scheme, handler);
	}

	public void displayImage(String uri, ImageView view)
	{
		displayImage(uri, view, null, null);
	}

	public void displayImage(String uri, ImageView view, DisplayImageOptions options)
	{
		displayImage(uri, view, options, null);
	}

	public void displayImage(String uri, ImageView view, DisplayImageOptions options, SimpleImageLoadingListener listener)
	{
		load(new String[]{uri}, view, options, listener);
	}

	public void displayImage(ImageServiceOptions image, ImageView view, DisplayImageOptions options)
	{
		displayImage(new ImageServiceOptions[]{image}, view, null, options);
	}

	public void displayImage(ImageServiceOptions[] images, ImageView view, DisplayImageOptions options)
	{
		displayImage(images, view, null, options);
	}

	/**
	 * Shows the first of the images' services that yields a picture
	 */
	public void displayImage(ImageServiceOptions[] images, ImageView view, SimpleImageLoadingListener listener, DisplayImageOptions options)
	{
		String[] uris = new String[images.length];
		for (int index = 0; index < images.length; index++)
		{
			uris[index] = images[index].getUri();
		}

		load(uris, view, options, listener);
	}

	public void cancelDisplayTask(ImageView view)
	{
		tasks.remove(view);
	}

	private void load(final String[] uris, final ImageView view, DisplayImageOptions options, final SimpleImageLoadingListener listener)
	{
		final DisplayImageOptions opts = options != null ? options : new DisplayImageOptions.Builder().build();
		final Context context = view.getContext().getApplicationContext();
		final Object task = new Object();
		final int width = view.getWidth();
		final int height = view.getHeight();
		tasks.put(view, task);

		if (opts.imageOnLoading != 0)
		{
			view.setImageResource(opts.imageOnLoading);
		}

		executor.execute(new Runnable()
		{
			@Override public void run()
			{
				String uri = uris.length > 0 ? uris[0] : null;
				Bitmap bitmap = null;
				Throwable error = null;
				for (String candidate : uris)
				{
					if (TextUtils.isEmpty(candidate)) continue;

					uri = candidate;
					try
					{
						bitmap = decode(context, candidate, opts, width, height);
					}
					catch (Exception e)
					{
						error = e;
					}

					if (bitmap != null) break;
				}

				final String loadedUri = uri;
				final Bitmap loaded = bitmap;
				final FailReason reason = new FailReason(error);
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override public void run()
					{
						if (tasks.get(view) != task) return;
						tasks.remove(view);

						if (loaded != null)
						{
							view.setImageBitmap(loaded);
							if (listener != null) listener.onLoadingComplete(loadedUri, view, loaded);
							return;
						}

						// An empty URI reaches onLoadingFailed here, whereas Universal Image
						// Loader shows the empty-URI image and calls onLoadingComplete with a null
						// bitmap.
						int image = TextUtils.isEmpty(loadedUri) && opts.imageForEmptyUri != 0 ? opts.imageForEmptyUri : opts.imageOnFail;
						if (image != 0) view.setImageResource(image);
						if (listener != null) listener.onLoadingFailed(loadedUri, view, reason);
					}
				});
			}
		});
	}

	private Bitmap decode(Context context, String uri, DisplayImageOptions opts, int width, int height) throws IOException
	{
		Bitmap bitmap = opts.cacheInMemory ? cache.get(uri) : null;
		if (bitmap != null) return bitmap;

		InputStream stream = open(context, uri, width, height);
		if (stream == null) return null;

		try
		{
			// Decodes at full size, unlike Universal Image Loader, which scales down to the view's
			// size; here the width and height reach only scheme handlers.
			bitmap = BitmapFactory.decodeStream(stream);
		}
		finally
		{
			stream.close();
		}

		if (bitmap != null && opts.cacheInMemory)
		{
			cache.put(uri, bitmap);
		}

		return bitmap;
	}

	private InputStream open(Context context, String uri, int width, int height) throws IOException
	{
		String scheme = Uri.parse(uri).getScheme();
		SchemeHandler handler = scheme == null ? null : handlers.get(scheme);
		if (handler != null)
		{
			return handler.getStreamForPath(context, uri, null, width, height);
		}
		else if ("http".equals(scheme) || "https".equals(scheme))
		{
			Response response = http.newCall(new Request.Builder().url(uri).build()).execute();
			if (!response.isSuccessful())
			{
				response.close();
				throw new IOException("HTTP " + response.code() + " for " + uri);
			}

			return response.body().byteStream();
		}
		else if ("file".equals(scheme))
		{
			return new FileInputStream(Uri.parse(uri).getPath());
		}
		else if ("assets".equals(scheme))
		{
			return context.getAssets().open(uri.substring("assets://".length()));
		}

		// content:// and android.resource://
		return context.getContentResolver().openInputStream(Uri.parse(uri));
	}
}
