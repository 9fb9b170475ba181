// Stands in for the storm framework: a link that shares a text.
package com.garmerex.storm.ui.model.property;

import lombok.Getter;

@Getter
public class ShareLinkProperty extends LinkProperty
{
	protected TextProperty body;
}
