// Stand-in for the Motorola dual-SIM add-on class com.motorola.telephony.SecondaryTelephonyManager
// (a device library, not served by any registry; the device hands it out as system service
// "phone2"): the second line's SIM state, call-state listener and, through the hidden
// getITelephony the app reaches by reflection, its call control.
package com.motorola.telephony;

import stubs.com.android.internal.telephony.ITelephony;

public class SecondaryTelephonyManager {
	private final ITelephony iTelephony;
	private final int simState;
	private SecondaryPhoneStateListener listener;

	public SecondaryTelephonyManager(int simState, ITelephony iTelephony) {
		this.simState = simState;
		this.iTelephony = iTelephony;
	}

	public int getSimState() {
		return simState;
	}

	public void listen(SecondaryPhoneStateListener listener, int events) {
		this.listener = listener;
	}

	private ITelephony getITelephony() {
		return iTelephony;
	}
}
