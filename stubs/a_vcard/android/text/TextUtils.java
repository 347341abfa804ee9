/*
 * Stand-in for the a_vcard library's copy of TextUtils (a_vcard.android.text.TextUtils), which no package
 * registry serves; it hands on to Android's own.
 */
package a_vcard.android.text;

public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return android.text.TextUtils.isEmpty(str);
    }
}
