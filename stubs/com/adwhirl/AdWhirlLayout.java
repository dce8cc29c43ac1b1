package com.adwhirl;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the AdWhirl ad mediation layout; there is no ad service here. Its rotation calls,
 * by reflection on the registered AdWhirlInterface, the custom events of its configuration in
 * rollover order (see AdWhirlManager).
 */
public class AdWhirlLayout extends FrameLayout {
	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	public Handler handler = new Handler();
	public AdWhirlManager adWhirlManager = new AdWhirlManager();
	private AdWhirlInterface adWhirlInterface;
	private final Runnable rotate = new Runnable() {
		public void run() {
			rollover();
		}
	};

	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
		handler.post(rotate);
	}

	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
		this.adWhirlInterface = adWhirlInterface;
	}

	public void setMaxHeight(int maxHeight) {
		// no ad sizing in the stand-in
	}

	/** Calls the next custom event; with none left the layout keeps what it shows. */
	public void rollover() {
		String event = adWhirlManager.nextCustomEvent();
		if (event == null || adWhirlInterface == null) {
			return;
		}
		try {
			adWhirlInterface.getClass().getMethod(event).invoke(adWhirlInterface);
		} catch (Exception e) {
			Log.e("AdWhirlLayout", "custom event " + event + " failed", e);
		}
	}

	public void rotateThreadedDelayed() {
		handler.postDelayed(rotate, 60000);
	}

	public static class ViewAdRunnable implements Runnable {
		private AdWhirlLayout layout;
		private View view;

		public ViewAdRunnable(AdWhirlLayout layout, View view) {
			this.layout = layout;
			this.view = view;
		}

		public void run() {
			layout.removeAllViews();
			layout.addView(view);
		}
	}
}
