// Stands in for the storm framework: pairs a content "class" name with its model and row view factory.
package com.garmerex.storm.ui.lib.resolver;

import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public interface ViewResolver
{
	Class resolveModel();

	ViewHolderFactory resolveViewHolderFactory();
}
