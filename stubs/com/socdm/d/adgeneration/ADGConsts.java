/*
 * Stand-in for the ad SDK's constants (the SDK is not served here): why no ad came.
 */
package com.socdm.d.adgeneration;

public class ADGConsts {
	public enum ADGErrorCode { EXCEED_LIMIT, NEED_CONNECTION, NO_AD }
}
