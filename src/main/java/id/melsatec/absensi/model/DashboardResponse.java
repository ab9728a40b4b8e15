/*
 * Dashboard counts for hadir, sakit and izin with the matching records.
 */
package id.melsatec.absensi.model;

import java.util.List;

public class DashboardResponse {
    public boolean success;
    public int hadir;
    public int sakit;
    public int izin;
    public String lastUpdate;
    public List<Absensi> data;
}
