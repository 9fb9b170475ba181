// Stands in for the storm framework: a ViewResolver from a model class and a factory class.
package com.garmerex.storm.ui.lib.resolver;

import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class DefaultViewResolver implements ViewResolver
{
	private final Class model;
	private final Class holderFactory;

	public DefaultViewResolver(Class model, Class holderFactory)
	{
		this.model = model;
		this.holderFactory = holderFactory;
	}

	@Override
	public Class resolveModel()
	{
		return model;
	}

	@Override
	public ViewHolderFactory resolveViewHolderFactory()
	{
		try
		{
			return holderFactory == null ? null : (ViewHolderFactory)holderFactory.newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
