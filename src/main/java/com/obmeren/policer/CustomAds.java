/*
 * Ad layout that rotates ad networks and can place a MobFox banner into itself. It serves as its
 * own callback interface, and the banner listener reports back into the same layout. When no ad
 * arrives it rolls over to the next network, and when one loads it schedules the next rotation.
 */
package com.obmeren.policer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adwhirl.AdWhirlLayout;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;
import com.mobfox.sdk.RequestException;

public class CustomAds extends AdWhirlLayout implements AdWhirlLayout.AdWhirlInterface {

	private static final String TAG = "CustomAds";
	private Context context;
	private Activity activity;
	private AdWhirlLayout adLayout;

	public CustomAds(Activity context, String keyAdWhirl) {
		super(context, keyAdWhirl);

		this.activity = context;
		this.context = context.getApplicationContext();
		this.adLayout = this;
	}
	
	public void mobfoxBanner(){
		MobFoxView mBanner;

		mBanner = new MobFoxView(activity, Scanner.mobFoxKey, Mode.LIVE, true, true);
		mBanner.setInternalBrowser(true);

		mBanner.setBannerListener(new BannerListener(){
			@Override public void noAdFound() {
				Log.v("Mobfox Banner Listener","No Ad Found.");
				adLayout.rollover();
			}
			@Override public void bannerLoadSucceeded() {
				Log.v("Mobfox Banner Listener","Ad Received.");
				// A loaded banner clears the rollover state and schedules the next rotation; a
				// missing or failed ad calls rollover instead.
				adLayout.adWhirlManager.resetRollover();
				adLayout.rotateThreadedDelayed();
			}
			@Override public void bannerLoadFailed(RequestException arg0) {
				Log.v("Mobfox Banner Listener","Ad Failed.");
				adLayout.rollover();
			}
			@Override public void adClicked() {
				Log.v("Mobfox Banner Listener","Ad Clicked.");
			}
		});

		// Posted to the layout's handler, so the banner is added to the view on that handler's
		// thread.
		adLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adLayout, mBanner));		
	}

	@Override
	public void adWhirlGeneric() {
		Log.d(TAG, "adWhirlGeneric");
	}
}
