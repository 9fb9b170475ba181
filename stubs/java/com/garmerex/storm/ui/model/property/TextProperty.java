// Stands in for the storm framework: a text in content, either a language key (_KEY) or plain text.
package com.garmerex.storm.ui.model.property;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class TextProperty
{
	protected String content;
}
