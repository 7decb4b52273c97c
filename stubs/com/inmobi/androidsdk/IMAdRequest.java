/*
 * Stand-in for the ad network's request settings; nothing is sent anywhere.
 */
package com.inmobi.androidsdk;

public class IMAdRequest {

	private boolean udidHashingAllowed;

	public void setUDIDHashingAllowed(boolean allowed) {
		udidHashingAllowed = allowed;
	}
}
