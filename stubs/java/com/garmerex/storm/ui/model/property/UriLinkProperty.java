// Stands in for the storm framework: the "UriLink" link kind.
package com.garmerex.storm.ui.model.property;

public class UriLinkProperty extends DestinationLinkProperty
{
}
