// Stands in for the storm framework: the "ExternalLink" link kind.
package com.garmerex.storm.ui.model.property;

public class ExternalLinkProperty extends DestinationLinkProperty
{
}
