/*
 * Stand-in for the a_vcard library's copy of Log (a_vcard.android.util.Log), which no package registry
 * serves; it hands on to Android's own.
 */
package a_vcard.android.util;

public class Log {

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }
}
