/*
 * Recap rows from rekap.php plus lastUpdate.
 */
package id.melsatec.absensi.model;

import java.util.List;

public class RekapResponse {
    public List<Rekap> data;
    public String lastUpdate;
}
