// Stand-in for the ads SDK (stubs/): only the members that the game and its engine call.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
