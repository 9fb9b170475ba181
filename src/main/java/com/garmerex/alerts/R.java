package com.garmerex.alerts;

public final class R {
	private R() {
		//no instance
	}
}
