/*
 * One notification; is_read is an int flag, not a boolean.
 */
package id.melsatec.absensi.model;

public class Notifikasi {
    public int id_notifikasi;
    public String judul;
    public String pesan;
    public String tipe;
    public int is_read;
    public String created_at;
}
