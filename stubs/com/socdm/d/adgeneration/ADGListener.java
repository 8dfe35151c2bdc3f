/*
 * Stand-in for the ad SDK's listener (the SDK is not served here): what ADG tells of its ads.
 */
package com.socdm.d.adgeneration;

public abstract class ADGListener {
	public abstract void onReceiveAd();

	public abstract void onFailedToReceiveAd(ADGConsts.ADGErrorCode code);

	public void onOpenUrl() {
	}
}
