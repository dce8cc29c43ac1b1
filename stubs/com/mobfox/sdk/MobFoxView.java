package com.mobfox.sdk;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

/**
 * Stand-in for the MobFox banner: a blank view. There is no ad network here, so it answers its
 * listener with noAdFound.
 */
public class MobFoxView extends View {
	private Handler handler = new Handler();

	public MobFoxView(Activity context, String publisherId, Mode mode, boolean includeLocation, boolean animation) {
		super(context);
	}

	public void setInternalBrowser(boolean internalBrowser) {
	}

	public void setBannerListener(final BannerListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.noAdFound();
			}
		});
	}
}
