// Stand-in for the Motorola dual-SIM add-on class com.motorola.telephony.SecondaryPhoneStateListener (a device
// library, not served by any registry): the listener the second line's call states go to.
package com.motorola.telephony;

public class SecondaryPhoneStateListener {
	public SecondaryPhoneStateListener() {
	}

	public void onCallStateChanged(int state, String incomingNumber) {
	}
}
