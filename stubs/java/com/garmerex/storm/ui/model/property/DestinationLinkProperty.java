// Stands in for the storm framework: a link that leads to a destination URI.
package com.garmerex.storm.ui.model.property;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class DestinationLinkProperty extends LinkProperty
{
	protected String destination;
}
