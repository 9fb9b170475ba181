// Stand-in for Bearing's Accuracy: HIGH asks GPS first, LOW and MEDIUM the network first.
package net.atomcode.bearing.location;

public enum Accuracy
{
	LOW, MEDIUM, HIGH
}
