package com.mobfox.sdk;

/** Stand-in for the MobFox SDK's failed ad request. */
public class RequestException extends Exception {
}
