/*
 * One row of a mixed list: header rows use tanggal, TYPE_ABSENSI rows use absensi.
 */
package id.melsatec.absensi.model;

public class AbsensiItem {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ABSENSI = 1;

    public int type;
    public String tanggal;
    public Absensi absensi;

    public AbsensiItem(int type) {
        this.type = type;
    }
}
