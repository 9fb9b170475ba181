// Stands in for the storm framework: the "InternalLink" link kind.
package com.garmerex.storm.ui.model.property;

public class InternalLinkProperty extends DestinationLinkProperty
{
}
