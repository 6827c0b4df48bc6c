package com.talravik;

import org.linphone.core.LinphoneCore;

/**
 * Holds the app's one VoIP core, created on first use.
 */
public class LinphoneManager {
	private static LinphoneCore lc;

	public static synchronized LinphoneCore getLc() {
		if (lc == null) {
			lc = new LinphoneCore();
		}
		return lc;
	}
}
