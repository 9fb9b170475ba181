package com.garmerex.alerts.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
public class Timestamp {
	protected String effective;
	protected String expires;
	protected String scraped;
	protected String created;
	protected String updated;

	/**
	 * Overloads the Lombok String setter. The argument is epoch milliseconds, formatted in the
	 * device's default time zone. A new SimpleDateFormat is made on each call because instances
	 * are not thread-safe.
	 */
	public void setCreated(long timestamp) {
		//Create string in format yyyy-MM-dd'T'HH:mm:ssZ
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		String date = sdf.format(new Date(timestamp));

		//Convert to RFC-3339 by inserting a colon into the zone offset
		date = date.substring(0, date.length() - 2) + ":" + date.substring(date.length() - 2);

		created = date;
	}

	/**
	 * Same conversion as setCreated, stored in effective.
	 */
	public void setEffective(long timestamp) {
		//Create string in format yyyy-MM-dd'T'HH:mm:ssZ
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		String date = sdf.format(new Date(timestamp));

		//Convert to RFC-3339 by inserting a colon into the zone offset
		date = date.substring(0, date.length() - 2) + ":" + date.substring(date.length() - 2);

		effective = date;
	}

	/**
	 * Same conversion as setCreated, stored in expires.
	 */
	public void setExpires(long timestamp) {
		//Create string in format yyyy-MM-dd'T'HH:mm:ssZ
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		String date = sdf.format(new Date(timestamp));

		//Convert to RFC-3339 by inserting a colon into the zone offset
		date = date.substring(0, date.length() - 2) + ":" + date.substring(date.length() - 2);

		expires = date;
	}

	/**
	 * Same conversion as setCreated, stored in scraped.
	 */
	public void setScraped(long timestamp) {
		//Create string in format yyyy-MM-dd'T'HH:mm:ssZ
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		String date = sdf.format(new Date(timestamp));

		//Convert to RFC-3339 by inserting a colon into the zone offset
		date = date.substring(0, date.length() - 2) + ":" + date.substring(date.length() - 2);

		scraped = date;
	}

	/**
	 * Same conversion as setCreated, stored in updated.
	 */
	public void setUpdated(long timestamp) {
		//Create string in format yyyy-MM-dd'T'HH:mm:ssZ
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		String date = sdf.format(new Date(timestamp));

		//Convert to RFC-3339 by inserting a colon into the zone offset
		date = date.substring(0, date.length() - 2) + ":" + date.substring(date.length() - 2);

		updated = date;
	}
}
