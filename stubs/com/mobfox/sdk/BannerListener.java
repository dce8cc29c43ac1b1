package com.mobfox.sdk;

/** Stand-in for the MobFox SDK's banner callbacks. */
public interface BannerListener {
	void noAdFound();

	void bannerLoadSucceeded();

	void bannerLoadFailed(RequestException exception);

	void adClicked();
}
