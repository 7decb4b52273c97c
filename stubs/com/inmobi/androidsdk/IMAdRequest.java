/*
 * Stand-in for the ad network's request settings; nothing is sent anywhere.
 */
package com.inmobi.androidsdk;

public class IMAdRequest {

	public void setUDIDHashingAllowed(boolean allowed) {
	}
}
