// Stands in for the storm framework: turns a content text into the String to show.
package com.garmerex.storm.language.lib.processor;

import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.model.property.TextProperty;

public class TextProcessor
{
	/**
	 * @return the text with a language key replaced by its value; "" for no text
	 */
	public String process(TextProperty text)
	{
		if (text == null || text.getContent() == null)
		{
			return "";
		}

		return LocalisationHelper.localise(text.getContent());
	}
}
