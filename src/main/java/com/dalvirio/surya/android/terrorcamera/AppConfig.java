package com.dalvirio.surya.android.terrorcamera;

/**
 * Build-wide switches.
 */
public class AppConfig {
	/** true while developing: the splash shows "debugging..." and ads ask for test devices. */
	public static final boolean DEBUG = false;
}
