// Stand-in for the hidden platform interface com.android.internal.telephony.ITelephony as the
// incoming-call views use it (endCall, answerRingingCall). It lives under its own package name:
// android-all has a class of the real name without these methods, and under Robolectric
// android-all's copy would win over a same-named stand-in.
package stubs.com.android.internal.telephony;

import android.os.RemoteException;

public interface ITelephony {
	boolean endCall() throws RemoteException;

	void answerRingingCall() throws RemoteException;
}
