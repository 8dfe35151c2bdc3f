/*
 * Stand-in for the ad SDK's banner view (the SDK is not served here): a View that shows no ad.
 * start() tells the listener that no ad came.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.view.View;

public class ADG extends View {
	public enum AdFrameSize { SP }

	private ADGListener listener;

	public ADG(Context context) {
		super(context);
	}

	public void setLocationId(String id) {
	}

	public void setAdFrameSize(AdFrameSize size) {
	}

	public void setAdListener(ADGListener listener) {
		this.listener = listener;
	}

	public void setReloadWithVisibilityChanged(boolean reload) {
	}

	public void setFillerRetry(boolean retry) {
	}

	public void start() {
		if (listener != null) {
			listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
		}
	}

	public void pause() {
	}
}
