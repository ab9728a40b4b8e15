/*
 * Stand-in for the app's attendance server (the PHP server behind ApiService, not part of this
 * repository): the JDK's com.sun.net.httpserver with Gson, data in memory. It serves every
 * endpoint of ApiService, and rekap_pdf.php, under /api/ on 127.0.0.1. It starts with one admin
 * account, username "admin" and password "admin123"; everything else is created through the API.
 *
 *   mvn -q test-compile exec:java -Dexec.args=8080     (README)
 */
package id.melsatec.absensi.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ServerAbsensi {

    /** A user; password and push token never leave the server. */
    static class Pengguna {
        int id_user;
        String role, nama, posisi, username, email = "", no_hp = "";
        String device_id, device_name, device_registered_at;
        transient String password, fcm_token;
    }

    /** One employee's attendance on one date. */
    static class Catatan {
        int id_absensi, id_user;
        String tanggal, waktu_masuk, waktu_keluar, status, keterangan, shift;
    }

    static class Notifikasi {
        int id_notifikasi, is_read;
        transient int id_user;
        String judul, pesan, tipe, created_at;
    }

    static class Wifi {
        int id_wifi;
        String ssid, bssid;
    }

    private static final DateTimeFormatter JAM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter WAKTU = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final LocalTime MULAI_PAGI = LocalTime.of(7, 0);
    private static final LocalTime MULAI_MALAM = LocalTime.of(15, 0);

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final Clock clock;

    private final Map<Integer, Pengguna> pengguna = new LinkedHashMap<>();
    private final List<Catatan> absensi = new ArrayList<>();
    private final List<Notifikasi> notifikasi = new ArrayList<>();
    private final List<Wifi> wifi = new ArrayList<>();
    private int nextId = 1;

    public ServerAbsensi(int port, Clock clock) throws IOException {
        this.clock = clock;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::layani);

        Pengguna admin = new Pengguna();
        admin.id_user = nextId++;
        admin.role = "admin";
        admin.nama = "Administrator";
        admin.username = "admin";
        admin.password = "admin123";
        pengguna.put(admin.id_user, admin);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ServerAbsensi s = new ServerAbsensi(port, Clock.systemDefaultZone());
        s.start();
        System.out.println("Stand-in server on " + s.getBaseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL to give the app as its "absensi.api.url" setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    // ================= HTTP =================

    private synchronized void layani(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = parameter(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                p.putAll(parameter(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String endpoint = ex.getRequestURI().getPath().substring("/api/".length());
            boolean get = "GET".equals(ex.getRequestMethod());

            if (endpoint.equals("rekap_pdf.php")) {
                kirim(ex, 200, "application/pdf", rekapPdf(p.get("filter"), p.get("tanggal")));
                return;
            }
            Object jawaban = jawab(endpoint, get, p);
            if (jawaban == null) {
                kirim(ex, 404, "application/json", gson.toJson(gagal("Endpoint tidak dikenal.")).getBytes(StandardCharsets.UTF_8));
            } else {
                kirim(ex, 200, "application/json; charset=utf-8", gson.toJson(jawaban).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            kirim(ex, 400, "application/json", gson.toJson(gagal(String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parameter(String teks) {
        Map<String, String> p = new HashMap<>();
        if (teks == null || teks.isEmpty()) return p;
        for (String pasangan : teks.split("&")) {
            int i = pasangan.indexOf('=');
            if (i < 0) continue;
            p.put(URLDecoder.decode(pasangan.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pasangan.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void kirim(HttpExchange ex, int kode, String tipe, byte[] isi) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipe);
        ex.sendResponseHeaders(kode, isi.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(isi);
        }
    }

    private Object jawab(String endpoint, boolean get, Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        switch (endpoint) {
            case "login.php": return login(p);
            case "cek_session.php": return cekSession(p);
            case "update_profil_karyawan.php": return updateProfil(p);
            case "ganti_password.php": return gantiPassword(p);
            case "user.php":
                if (get) return karyawan();
                if (action.equals("add")) return tambahKaryawan(p.get("nama"), p.get("posisi"));
                if (action.equals("update")) return updateKaryawan(p);
                if (action.equals("delete")) return hapusKaryawan(id(p, "id_user"));
                return gagal("Aksi tidak dikenal.");
            case "reset_password.php": return resetPassword(id(p, "id_user"));
            case "reset_device.php": return resetDevice(id(p, "id_user"));
            case "admin.php":
                if (get) return admin();
                admin().no_hp = p.get("no_hp");
                return berhasil("Nomor admin diperbarui.");
            case "wifi.php":
                if (get) return wifi;
                return ubahWifi(action, p);
            case "cek_wifi.php": return Map.of("success", true, "wifi_valid", wifi.stream()
                    .anyMatch(w -> w.bssid.equalsIgnoreCase(p.getOrDefault("bssid", ""))));
            case "absen_karyawan.php": return absen(action, id(p, "id_user"));
            case "cek_absensi_hari_ini.php": return cekAbsensiHariIni(id(p, "id_user"));
            case "summary_karyawan.php": return summaryKaryawan(id(p, "id_user"));
            case "riwayat_karyawan.php": return riwayat(id(p, "id_user"), Integer.parseInt(p.get("bulan")), p.get("status"));
            case "absensi.php":
                if (get) return absensiSemua();
                return tambahAbsensi(id(p, "id_user"), p.get("tanggal"), p.get("status"));
            case "dashboard.php": return dashboard(p.get("filter"), p.get("tanggal"));
            case "rekap.php": return rekap(p.get("filter"), p.get("tanggal"));
            case "save_fcm_token.php":
                cariPengguna(id(p, "id_user")).fcm_token = p.get("token");
                return berhasil("Token tersimpan.");
            case "get_notifikasi.php": return Map.of("success", true, "data", notifikasiMilik(id(p, "id_user")));
            case "get_unread_notifikasi.php": return Map.of("success", true, "total",
                    notifikasiMilik(id(p, "id_user")).stream().filter(n -> n.is_read == 0).count());
            case "read_notifikasi.php":
                notifikasiMilik(id(p, "id_user")).forEach(n -> n.is_read = 1);
                return berhasil("Notifikasi dibaca.");
            case "hapus_notifikasi.php":
                return notifikasi.removeIf(n -> n.id_notifikasi == id(p, "id_notifikasi"))
                        ? berhasil("Notifikasi dihapus.") : gagal("Notifikasi tidak ditemukan.");
            default: return null;
        }
    }

    private static int id(Map<String, String> p, String nama) {
        return Integer.parseInt(p.getOrDefault(nama, "0"));
    }

    private static Map<String, Object> berhasil(String pesan) {
        return Map.of("success", true, "message", pesan);
    }

    private static Map<String, Object> gagal(String pesan) {
        return Map.of("success", false, "message", pesan);
    }

    private LocalDateTime sekarang() {
        return LocalDateTime.now(clock);
    }

    private Pengguna cariPengguna(int id) {
        Pengguna u = pengguna.get(id);
        if (u == null) throw new IllegalArgumentException("Pengguna tidak ditemukan.");
        return u;
    }

    private Pengguna admin() {
        return pengguna.values().stream().filter(u -> u.role.equals("admin")).findFirst().orElseThrow();
    }

    private void beriNotifikasi(Pengguna u, String tipe, String judul, String pesan) {
        Notifikasi n = new Notifikasi();
        n.id_notifikasi = nextId++;
        n.id_user = u.id_user;
        n.tipe = tipe;
        n.judul = judul;
        n.pesan = pesan;
        n.created_at = sekarang().format(WAKTU);
        notifikasi.add(n);
    }

    private List<Notifikasi> notifikasiMilik(int idUser) {
        List<Notifikasi> hasil = notifikasi.stream().filter(n -> n.id_user == idUser)
                .collect(Collectors.toList());
        Collections.reverse(hasil);
        return hasil;
    }

    // ================= AKUN =================

    private Object login(Map<String, String> p) {
        Pengguna u = pengguna.values().stream()
                .filter(x -> x.username.equals(p.get("username")) && x.password.equals(p.get("password")))
                .findFirst().orElse(null);
        if (u == null) return gagal("Username atau password salah.");

        if (u.role.equals("karyawan")) {
            String device = p.getOrDefault("device_id", "");
            if (u.device_id == null || u.device_id.isEmpty()) {
                u.device_id = device;
                u.device_name = p.get("device_name");
                u.device_registered_at = sekarang().format(WAKTU);
            } else if (!u.device_id.equals(device)) {
                return gagal("Akun ini sudah terdaftar di perangkat lain. Hubungi admin untuk reset perangkat.");
            }
        }
        Map<String, Object> jawaban = new LinkedHashMap<>(berhasil("Login berhasil."));
        jawaban.put("user", u);
        return jawaban;
    }

    private Object cekSession(Map<String, String> p) {
        Pengguna u = pengguna.get(id(p, "id_user"));
        boolean valid = u != null && (u.role.equals("admin")
                || (u.device_id != null && u.device_id.equals(p.getOrDefault("device_id", ""))));
        return Map.of("success", true, "valid", valid);
    }

    private boolean usernameDipakai(String username, int kecuali) {
        return pengguna.values().stream().anyMatch(u -> u.username.equals(username) && u.id_user != kecuali);
    }

    private Object updateProfil(Map<String, String> p) {
        Pengguna u = cariPengguna(id(p, "id_user"));
        if (usernameDipakai(p.get("username"), u.id_user)) return gagal("Username sudah digunakan.");
        u.nama = p.get("nama");
        u.username = p.get("username");
        u.email = p.getOrDefault("email", "");
        u.no_hp = p.getOrDefault("no_hp", "");
        return berhasil("Profil diperbarui.");
    }

    private Object gantiPassword(Map<String, String> p) {
        Pengguna u = cariPengguna(id(p, "id_user"));
        if (!u.password.equals(p.get("password_lama"))) return gagal("Password lama salah.");
        u.password = p.get("password_baru");
        return berhasil("Password diubah.");
    }

    private List<Pengguna> karyawan() {
        return pengguna.values().stream().filter(u -> u.role.equals("karyawan")).collect(Collectors.toList());
    }

    /** The username comes from the name (lower case, letters and digits), numbered when taken. */
    private Object tambahKaryawan(String nama, String posisi) {
        if (nama == null || nama.isBlank() || posisi == null || posisi.isBlank()) {
            return gagal("Nama dan posisi wajib diisi.");
        }
        String dasar = nama.toLowerCase().replaceAll("[^a-z0-9]", "");
        if (dasar.isEmpty()) dasar = "karyawan";
        String username = dasar;
        for (int i = 2; usernameDipakai(username, 0); i++) username = dasar + i;

        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));

        Pengguna u = new Pengguna();
        u.id_user = nextId++;
        u.role = "karyawan";
        u.nama = nama;
        u.posisi = posisi;
        u.username = username;
        u.password = password.toString();
        pengguna.put(u.id_user, u);

        return Map.of("success", true, "username", u.username, "password", u.password);
    }

    private Object updateKaryawan(Map<String, String> p) {
        Pengguna u = cariPengguna(id(p, "id_user"));
        u.nama = p.get("nama");
        u.posisi = p.get("posisi");
        return berhasil("Karyawan diperbarui.");
    }

    private Object hapusKaryawan(int idUser) {
        cariPengguna(idUser);
        pengguna.remove(idUser);
        absensi.removeIf(c -> c.id_user == idUser);
        notifikasi.removeIf(n -> n.id_user == idUser);
        return berhasil("Karyawan dihapus.");
    }

    private Object resetPassword(int idUser) {
        Pengguna u = cariPengguna(idUser);
        u.password = "12345678";
        beriNotifikasi(u, "reset_password", "Password Direset",
                "Password akun Anda telah direset oleh admin.");
        return berhasil("Password direset.");
    }

    private Object resetDevice(int idUser) {
        Pengguna u = cariPengguna(idUser);
        u.device_id = null;
        u.device_name = null;
        u.device_registered_at = null;
        return berhasil("Perangkat direset.");
    }

    private Object ubahWifi(String action, Map<String, String> p) {
        if (action.equals("add")) {
            Wifi w = new Wifi();
            w.id_wifi = nextId++;
            w.ssid = p.get("ssid");
            w.bssid = p.get("bssid");
            wifi.add(w);
            return berhasil("WiFi ditambahkan.");
        }
        Wifi w = wifi.stream().filter(x -> x.id_wifi == id(p, "id_wifi")).findFirst().orElse(null);
        if (w == null) return gagal("WiFi tidak ditemukan.");
        if (action.equals("delete")) {
            wifi.remove(w);
            return berhasil("WiFi dihapus.");
        }
        w.ssid = p.get("ssid");
        w.bssid = p.get("bssid");
        return berhasil("WiFi diperbarui.");
    }

    // ================= ABSENSI =================

    private Catatan catatanPada(int idUser, String tanggal) {
        return absensi.stream().filter(c -> c.id_user == idUser && c.tanggal.equals(tanggal))
                .findFirst().orElse(null);
    }

    /**
     * Check-in picks the shift by the clock (Pagi before 15:00, else Malam) and is late after the
     * shift's start; check-out needs today's check-in.
     */
    private Object absen(String action, int idUser) {
        Pengguna u = cariPengguna(idUser);
        LocalDateTime now = sekarang();
        String hariIni = now.toLocalDate().toString();
        Catatan c = catatanPada(idUser, hariIni);

        if (action.equals("masuk")) {
            if (c != null) return gagal("Anda sudah absen hari ini.");
            boolean pagi = now.toLocalTime().isBefore(MULAI_MALAM);
            boolean terlambat = now.toLocalTime().isAfter(pagi ? MULAI_PAGI : MULAI_MALAM);

            c = new Catatan();
            c.id_absensi = nextId++;
            c.id_user = idUser;
            c.tanggal = hariIni;
            c.waktu_masuk = now.format(JAM);
            c.status = "Hadir";
            c.shift = pagi ? "Pagi" : "Malam";
            c.keterangan = terlambat ? "Terlambat" : "Tepat Waktu";
            absensi.add(c);

            beriNotifikasi(admin(), terlambat ? "terlambat" : "absensi_masuk",
                    terlambat ? "Karyawan Terlambat" : "Absensi Masuk",
                    u.nama + " absen masuk pukul " + c.waktu_masuk + " (Shift " + c.shift + ")");
            return berhasil("Absen masuk berhasil.");
        }
        if (action.equals("pulang")) {
            if (c == null || c.waktu_masuk == null) return gagal("Anda belum absen masuk hari ini.");
            if (c.waktu_keluar != null) return gagal("Anda sudah absen pulang hari ini.");
            c.waktu_keluar = now.format(JAM);
            return berhasil("Absen pulang berhasil.");
        }
        return gagal("Aksi tidak dikenal.");
    }

    private Object cekAbsensiHariIni(int idUser) {
        Catatan c = catatanPada(idUser, sekarang().toLocalDate().toString());
        Map<String, Object> jawaban = new HashMap<>();
        jawaban.put("success", true);
        jawaban.put("sudah_masuk", c != null && c.waktu_masuk != null);
        jawaban.put("sudah_pulang", c != null && c.waktu_keluar != null);
        if (c != null) {
            jawaban.put("keterangan", c.keterangan);
            jawaban.put("shift", c.shift);
            jawaban.put("waktu_masuk", c.waktu_masuk);
            jawaban.put("waktu_keluar", c.waktu_keluar);
        }
        return jawaban;
    }

    private static long hitung(List<Catatan> daftar, Predicate<Catatan> syarat) {
        return daftar.stream().filter(syarat).count();
    }

    private List<Catatan> catatanBulan(int idUser, int tahun, int bulan) {
        String awalan = String.format("%04d-%02d-", tahun, bulan);
        return absensi.stream().filter(c -> c.id_user == idUser && c.tanggal.startsWith(awalan))
                .sorted(Comparator.comparing((Catatan c) -> c.tanggal).reversed())
                .collect(Collectors.toList());
    }

    private Object summaryKaryawan(int idUser) {
        LocalDate hariIni = sekarang().toLocalDate();
        List<Catatan> bulanIni = catatanBulan(idUser, hariIni.getYear(), hariIni.getMonthValue());
        return Map.of("hadir_bulan_ini", hitung(bulanIni, c -> c.status.equals("Hadir")),
                "terlambat_bulan_ini", hitung(bulanIni, c -> "Terlambat".equals(c.keterangan)));
    }

    /** "Semua" keeps all; "Tepat Waktu" and "Terlambat" match keterangan; others the status. */
    private static boolean cocok(Catatan c, String filter) {
        if (filter == null || filter.equalsIgnoreCase("semua")) return true;
        if (filter.equals("Tepat Waktu") || filter.equals("Terlambat")) return filter.equals(c.keterangan);
        return filter.equals(c.status);
    }

    private Object riwayat(int idUser, int bulan, String status) {
        List<Catatan> daftar = catatanBulan(idUser, sekarang().getYear(), bulan);
        Map<String, Object> summary = Map.of(
                "hadir", hitung(daftar, c -> c.status.equals("Hadir")),
                "izin", hitung(daftar, c -> c.status.equals("Izin")),
                "sakit", hitung(daftar, c -> c.status.equals("Sakit")),
                "alfa", hitung(daftar, c -> c.status.equals("Alfa")),
                "telat", hitung(daftar, c -> "Terlambat".equals(c.keterangan)));
        return Map.of("success", true, "summary", summary,
                "data", daftar.stream().filter(c -> cocok(c, status)).collect(Collectors.toList()));
    }

    /** A row as the admin screens read it: the record with the employee's name and position. */
    private Map<String, Object> baris(Catatan c) {
        Pengguna u = pengguna.get(c.id_user);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id_absensi", c.id_absensi);
        m.put("nama", u.nama);
        m.put("posisi", u.posisi);
        m.put("tanggal", c.tanggal);
        m.put("waktu_masuk", c.waktu_masuk);
        m.put("waktu_keluar", c.waktu_keluar);
        m.put("status", c.status);
        m.put("keterangan", c.keterangan);
        m.put("shift", c.shift);
        return m;
    }

    /** Changes exactly when the data it stands for changes. */
    private String lastUpdate(Object data) {
        return Integer.toHexString(gson.toJson(data).hashCode());
    }

    private Object absensiSemua() {
        List<Map<String, Object>> data = absensi.stream()
                .sorted(Comparator.comparing((Catatan c) -> c.tanggal).reversed())
                .map(this::baris).collect(Collectors.toList());
        return Map.of("data", data, "lastUpdate", lastUpdate(data));
    }

    private Object tambahAbsensi(int idUser, String tanggal, String status) {
        Pengguna u = cariPengguna(idUser);
        LocalDate.parse(tanggal);
        if (catatanPada(idUser, tanggal) != null) {
            return gagal("Absensi " + u.nama + " pada tanggal tersebut sudah ada.");
        }
        Catatan c = new Catatan();
        c.id_absensi = nextId++;
        c.id_user = idUser;
        c.tanggal = tanggal;
        c.status = status;
        absensi.add(c);
        beriNotifikasi(u, "absensi_manual", "Absensi Manual",
                "Admin mencatat absensi Anda pada " + tanggal + " sebagai " + status + ".");
        return berhasil("Absensi disimpan.");
    }

    private Object dashboard(String filter, String tanggal) {
        String hari = tanggal == null || tanggal.isEmpty() ? sekarang().toLocalDate().toString() : tanggal;
        List<Catatan> hariItu = absensi.stream().filter(c -> c.tanggal.equals(hari)).collect(Collectors.toList());
        List<Map<String, Object>> semua = hariItu.stream().map(this::baris).collect(Collectors.toList());

        Map<String, Object> jawaban = new LinkedHashMap<>();
        jawaban.put("success", true);
        jawaban.put("hadir", hitung(hariItu, c -> c.status.equals("Hadir")));
        jawaban.put("izin", hitung(hariItu, c -> c.status.equals("Izin")));
        jawaban.put("sakit", hitung(hariItu, c -> c.status.equals("Sakit")));
        jawaban.put("lastUpdate", lastUpdate(semua));
        jawaban.put("data", hariItu.stream().filter(c -> cocok(c, filter)).map(this::baris)
                .collect(Collectors.toList()));
        return jawaban;
    }

    /** Per employee: the counts in the month ("bulan") or Monday-to-Sunday week of the date. */
    private List<Map<String, Object>> rekapBaris(String filter, String tanggal) {
        LocalDate t = LocalDate.parse(tanggal);
        LocalDate awal = "minggu".equals(filter) ? t.with(DayOfWeek.MONDAY) : t.withDayOfMonth(1);
        LocalDate akhir = "minggu".equals(filter) ? awal.plusDays(6) : t.withDayOfMonth(t.lengthOfMonth());

        List<Map<String, Object>> data = new ArrayList<>();
        for (Pengguna u : karyawan()) {
            List<Catatan> periode = absensi.stream().filter(c -> c.id_user == u.id_user
                    && !LocalDate.parse(c.tanggal).isBefore(awal)
                    && !LocalDate.parse(c.tanggal).isAfter(akhir)).collect(Collectors.toList());
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("nama", u.nama);
            for (String status : new String[]{"Hadir", "Izin", "Sakit", "Alfa"}) {
                r.put(status.toLowerCase(), hitung(periode, c -> c.status.equals(status)));
            }
            data.add(r);
        }
        return data;
    }

    private Object rekap(String filter, String tanggal) {
        List<Map<String, Object>> data = rekapBaris(filter, tanggal);
        return Map.of("data", data, "lastUpdate", lastUpdate(data));
    }

    private byte[] rekapPdf(String filter, String tanggal) {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream isi = new PDPageContentStream(doc, page)) {
                isi.beginText();
                isi.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 11);
                isi.setLeading(16);
                isi.newLineAtOffset(50, 740);
                isi.showText("Rekap Absensi " + ("minggu".equals(filter) ? "Mingguan" : "Bulanan") + " - " + tanggal);
                isi.newLine();
                isi.showText("Nama | Hadir | Izin | Sakit | Alfa");
                for (Map<String, Object> r : rekapBaris(filter, tanggal)) {
                    isi.newLine();
                    isi.showText(r.get("nama") + " | " + r.get("hadir") + " | " + r.get("izin")
                            + " | " + r.get("sakit") + " | " + r.get("alfa"));
                }
                isi.endText();
            }
            doc.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
