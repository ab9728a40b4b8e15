/*
 * Wraps a history reply: a success flag, a summary object and the list of RiwayatItem entries.
 */
package id.melsatec.absensi.ui.karyawan.riwayat;

import java.util.List;

public class RiwayatResponse {
    private boolean success;
    private SummaryRiwayat summary;
    private List<RiwayatItem> data;

    public boolean isSuccess() { return success; }
    public SummaryRiwayat getSummary() { return summary; }
    public List<RiwayatItem> getData() { return data; }
}
