/*
 * Holds one shared string constant whose value is the same as its name.
 */
package id.melsatec.absensi.utils;

public class Constants {
    public static final String ACTION_NEW_NOTIFICATION =
            "ACTION_NEW_NOTIFICATION";
}
