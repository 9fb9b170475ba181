// Stands in for the storm framework: a link that writes an SMS to its recipients.
package com.garmerex.storm.ui.model.property;

import java.util.List;

import lombok.Getter;

@Getter
public class SmsLinkProperty extends ShareLinkProperty
{
	protected List<String> recipients;
}
