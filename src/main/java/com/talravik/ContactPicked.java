/*
 * Callback pair: one method takes a caller ID, destination number and URI, the other takes
 * nothing.
 */
package com.talravik;

import android.net.Uri;

interface ContactPicked {

	public void setAddressAndGoToDialer(String CallerId, String DestinationPhoneNumber, Uri uri);
	public void goToDialer();
}
