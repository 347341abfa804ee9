/*
 * Builds log tags by prefixing a class's simple name.
 */
package com.evlevio.enterprisecontact.util;

public class LogCatUtil {

    public static String makeLogTag(Class<?> cls) {
        return "Androidpn_" + cls.getSimpleName();
    }

}
