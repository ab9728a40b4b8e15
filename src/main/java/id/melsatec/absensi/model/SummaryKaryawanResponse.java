/*
 * Monthly totals for one user, days present and late arrivals, read through getters only.
 */
package id.melsatec.absensi.model;

public class SummaryKaryawanResponse {

    private int hadir_bulan_ini;
    private int terlambat_bulan_ini;

    public int getHadir_bulan_ini() {
        return hadir_bulan_ini;
    }

    public int getTerlambat_bulan_ini() {
        return terlambat_bulan_ini;
    }
}
