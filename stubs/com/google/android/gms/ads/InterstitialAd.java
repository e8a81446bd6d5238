// Stand-in for the ads SDK (stubs/): an interstitial that loads without a network, tells its
// listener later on the main thread, as the SDK does, and shows a plain full-screen "Ad" dialog.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd {
	private final Context context;
	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	/** Shows the loaded ad once; back closes it. */
	public void show() {
		if (loaded) {
			loaded = false;
			TextView text = new TextView(context);
			text.setText("Ad");
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			Dialog ad = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			ad.setContentView(text);
			ad.show();
		}
	}
}
