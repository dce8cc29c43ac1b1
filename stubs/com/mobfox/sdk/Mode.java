package com.mobfox.sdk;

/** Stand-in for the MobFox SDK's request mode. */
public enum Mode {
	LIVE
}
