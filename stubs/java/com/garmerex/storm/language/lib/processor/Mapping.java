// Stands in for the storm framework: a view-to-key mapping for localising views (the app passes none).
package com.garmerex.storm.language.lib.processor;

public class Mapping
{
}
