package com.adwhirl;

/**
 * Stand-in for AdWhirl's manager: its configuration is one custom event, mobfoxBanner, and it
 * keeps the rollover position in it.
 */
public class AdWhirlManager {
	private static final String[] CUSTOM_EVENTS = {"mobfoxBanner"};
	private int rollover;

	public void resetRollover() {
		rollover = 0;
	}

	String nextCustomEvent() {
		return rollover < CUSTOM_EVENTS.length ? CUSTOM_EVENTS[rollover++] : null;
	}
}
