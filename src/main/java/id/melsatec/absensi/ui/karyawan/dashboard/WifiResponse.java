/*
 * Gson target carrying the server's wifi_valid flag.
 */
package id.melsatec.absensi.ui.karyawan.dashboard;

public class WifiResponse {
    private boolean wifi_valid;

    public boolean isWifi_valid() {
        return wifi_valid;
    }
}
