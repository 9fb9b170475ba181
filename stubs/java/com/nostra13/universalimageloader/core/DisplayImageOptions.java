// Stand-in for Universal Image Loader's display options: placeholder/fail images and memory caching.
package com.nostra13.universalimageloader.core;

/**
 * Only four settings exist here; the library's builder also offers more, such as disk caching and
 * displayers.
 */
public class DisplayImageOptions
{
	final int imageOnLoading;
	final int imageForEmptyUri;
	final int imageOnFail;
	final boolean cacheInMemory;

	private DisplayImageOptions(Builder builder)
	{
		imageOnLoading = builder.imageOnLoading;
		imageForEmptyUri = builder.imageForEmptyUri;
		imageOnFail = builder.imageOnFail;
		cacheInMemory = builder.cacheInMemory;
	}

	public static class Builder
	{
		private int imageOnLoading;
		private int imageForEmptyUri;
		private int imageOnFail;
		private boolean cacheInMemory;

		public Builder showImageOnLoading(int imageRes)
		{
			imageOnLoading = imageRes;
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes)
		{
			imageForEmptyUri = imageRes;
			return this;
		}

		public Builder showImageOnFail(int imageRes)
		{
			imageOnFail = imageRes;
			return this;
		}

		public Builder cacheInMemory(boolean cache)
		{
			cacheInMemory = cache;
			return this;
		}

		public DisplayImageOptions build()
		{
			return new DisplayImageOptions(this);
		}
	}
}
