/*
 * The absensi.php record list plus the server's lastUpdate string.
 */
package id.melsatec.absensi.model;

import java.util.List;

public class AbsensiResponse {

    public List<Absensi> data;
    public String lastUpdate;
}
