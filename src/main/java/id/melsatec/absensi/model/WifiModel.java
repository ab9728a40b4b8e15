/*
 * Registered Wi-Fi network; id_wifi is a String, matching the idWifi parameter of editWifi and
 * deleteWifi.
 */
package id.melsatec.absensi.model;

public class WifiModel {
    public String id_wifi;
    public String bssid;
    public String ssid;
}
