// Stands in for the storm framework: the language settings.
package com.garmerex.storm;

import com.garmerex.storm.language.lib.manager.LanguageManager;

import lombok.Getter;

public class LanguageSettings
{
	private static final LanguageSettings instance = new LanguageSettings();

	@Getter
	private final LanguageManager languageManager = new LanguageManager();

	public static LanguageSettings getInstance()
	{
		return instance;
	}
}
