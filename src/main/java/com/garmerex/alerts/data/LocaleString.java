/*
 * Text keyed by language code, read either for a given language or for the configured locale.
 */
package com.garmerex.alerts.data;

import com.garmerex.alerts.AlertSettings;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
public class LocaleString {
	protected Map<String, String> values = new HashMap<>();

	public String getValue(String language) {
		return values.get(language);
	}

	/**
	 * Uses the language of the AlertSettings locale, for example "en", so it throws until settings
	 * are built and returns null when that language is missing.
	 */
	public String getValue() {
		return getValue(AlertSettings.getInstance().getLocale().getLanguage());
	}
}
