/*
 * Empty subclass exposing the library IntentFactory under this app package.
 */
package com.garmerex.lib.factory;

public class IntentFactory extends com.garmerex.storm.ui.lib.factory.IntentFactory
{
}
