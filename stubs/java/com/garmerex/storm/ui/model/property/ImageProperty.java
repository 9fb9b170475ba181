// Stands in for the storm framework: an image in content, given by the URI of its file.
package com.garmerex.storm.ui.model.property;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class ImageProperty
{
	protected String src;
}
