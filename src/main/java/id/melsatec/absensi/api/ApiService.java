/*
 * Declares the Retrofit interface for the attendance server: each method maps one PHP endpoint to
 * a Call that the caller must execute or enqueue. POST methods send form-encoded fields and GET
 * methods send query parameters; Retrofit leaves out any of these whose value is null. The replies
 * are read into the model classes. user.php, wifi.php, admin.php and absensi.php each back several
 * methods, told apart by HTTP verb and the caller-supplied action field. The interface holds no
 * state; the base URL comes from the Retrofit instance that creates it.
 */
package id.melsatec.absensi.api;

import id.melsatec.absensi.model.AbsensiResponse;
import id.melsatec.absensi.model.AdminModel;
import id.melsatec.absensi.model.BasicResponse;
import id.melsatec.absensi.model.CekAbsensiResponse;
import id.melsatec.absensi.model.CreateUserResponse;
import id.melsatec.absensi.model.DashboardResponse;
import id.melsatec.absensi.model.Karyawan;
import id.melsatec.absensi.model.LoginResponse;
import id.melsatec.absensi.model.NotifikasiResponse;
import id.melsatec.absensi.model.NotifikasiUnreadResponse;
import id.melsatec.absensi.model.RekapResponse;
import id.melsatec.absensi.model.SessionResponse;
import id.melsatec.absensi.model.SummaryKaryawanResponse;
import id.melsatec.absensi.model.WifiModel;
import id.melsatec.absensi.ui.karyawan.dashboard.WifiResponse;
import id.melsatec.absensi.ui.karyawan.riwayat.RiwayatResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    // ===== LOGIN =====
    @FormUrlEncoded
    @POST("login.php")
    Call<LoginResponse> login(
            @Field("username") String username,
            @Field("password") String password,
            @Field("device_id") String deviceId,
            @Field("device_name") String deviceName
    );

    // ===== EDIT PROFIL =====
    @FormUrlEncoded
    @POST("update_profil_karyawan.php")
    Call<BasicResponse> updateProfil(
            @Field("id_user") String idUser,
            @Field("nama") String nama,
            @Field("username") String username,
            @Field("email") String email,
            @Field("no_hp") String no_hp
    );

    // ===== GANTI PASSWORD =====
    @FormUrlEncoded
    @POST("ganti_password.php")
    Call<BasicResponse> gantiPassword(
            @Field("id_user") String idUser,
            @Field("password_lama") String passLama,
            @Field("password_baru") String passBaru
    );

    // ===== CEK WIFI =====
    @FormUrlEncoded
    @POST("cek_wifi.php")
    Call<WifiResponse> cekWifi(
            @Field("bssid") String bssid
    );

    // ===== ABSEN =====
    @FormUrlEncoded
    @POST("absen_karyawan.php")
    Call<BasicResponse> absenKaryawan(
            @Field("action") String action,
            @Field("id_user") String idUser
    );

    // ===== KARYAWAN =====
    @FormUrlEncoded
    @POST("user.php")
    Call<CreateUserResponse> addKaryawan(
            @Field("action") String action,
            @Field("nama") String nama,
            @Field("posisi") String posisi
    );

    // ===== WIFI =====
    @FormUrlEncoded
    @POST("wifi.php")
    Call<BasicResponse> tambahWifi(
            @Field("action") String action,
            @Field("ssid") String ssid,
            @Field("bssid") String bssid
    );

    /**
     * Posts to the same wifi.php as tambahWifi, adding id_wifi so the row to change can be found;
     * the action string chooses the operation.
     */
    @FormUrlEncoded
    @POST("wifi.php")
    Call<BasicResponse> editWifi(
            @Field("action") String action,
            @Field("id_wifi") String idWifi,
            @Field("ssid") String ssid,
            @Field("bssid") String bssid
    );

    /**
     * Sends only action and id_wifi, so the row is found by id alone.
     */
    @FormUrlEncoded
    @POST("wifi.php")
    Call<BasicResponse> deleteWifi(
            @Field("action") String action,
            @Field("id_wifi") String idWifi
    );

    // ===== ABSENSI =====
    @FormUrlEncoded
    @POST("cek_absensi_hari_ini.php")
    Call<CekAbsensiResponse> cekAbsensiHariIni(
            @Field("id_user") String id_user
    );

    /**
     * GET on admin.php returns a single admin object, while the POST below on the same path
     * updates the phone number.
     */
    @GET("admin.php")
    Call<AdminModel> getAdmin();

    // Update no hp admin
    @FormUrlEncoded
    @POST("admin.php")
    Call<BasicResponse> updateAdminPhone(
            @Field("action") String action,
            @Field("no_hp") String no_hp
    );

    /**
     * The GET on wifi.php is read as a bare JSON array, not a wrapper object.
     */
    @GET("wifi.php")
    Call<List<WifiModel>> getWifi();
    /**
     * filter and tanggal go in the query string; getRekap and downloadRekapPdf take the same pair.
     */
    @GET("dashboard.php")
    Call<DashboardResponse> getDashboard(
            @Query("filter") String filter,
            @Query("tanggal") String tanggal
    );
    /**
     * Takes no parameters, so the server decides which records are returned.
     */
    @GET("absensi.php")
    Call<AbsensiResponse> getAbsensi();

    /**
     * Same path as getAbsensi, but a POST with an action field and one user's date and status.
     */
    @FormUrlEncoded
    @POST("absensi.php")
    Call<BasicResponse> tambahAbsensi(
            @Field("action") String action,
            @Field("id_user") String id_user,
            @Field("tanggal") String tanggal,
            @Field("status") String status
    );

    @GET("rekap.php")
    Call<RekapResponse> getRekap(
            @Query("filter") String filter,
            @Query("tanggal") String tanggal
    );

    /**
     * Returns the raw ResponseBody with no conversion; the caller reads the PDF bytes and must
     * close the body.
     */
    @GET("rekap_pdf.php")
    Call<ResponseBody> downloadRekapPdf(
            @Query("filter") String filter,
            @Query("tanggal") String tanggal
    );

    /**
     * bulan is a primitive int, so it is always sent and cannot be left out the way a null String
     * can.
     */
    @GET("riwayat_karyawan.php")
    Call<RiwayatResponse> getRiwayatKaryawan(
            @Query("id_user") String idUser,
            @Query("bulan") int bulan,
            @Query("status") String status
    );

    @GET("summary_karyawan.php")
    Call<SummaryKaryawanResponse> getSummaryKaryawan(
            @Query("id_user") String idUser
    );

    /**
     * Call<Void> discards the body, so success can only be judged from the HTTP status.
     */
    @FormUrlEncoded
    @POST("user.php")
    Call<Void> updateKaryawan(
            @Field("action") String action,
            @Field("id_user") String idUser,
            @Field("nama") String nama,
            @Field("posisi") String posisi
    );

    /**
     * GET on user.php returns the employee list as a bare array.
     */
    @GET("user.php")
    Call<List<Karyawan>> getKaryawan();

    /**
     * Like updateKaryawan, the reply body is ignored.
     */
    @FormUrlEncoded
    @POST("user.php")
    Call<Void> deleteKaryawan(
            @Field("action") String action,
            @Field("id_user") String idUser
    );


    /**
     * Sends the id_user and device_id pair; SessionResponse.valid carries the server's verdict.
     */
    @FormUrlEncoded
    @POST("cek_session.php")
    Call<SessionResponse> cekSession(
            @Field("id_user") String idUser,
            @Field("device_id") String deviceId
    );

    @FormUrlEncoded
    @POST("save_fcm_token.php")
    Call<BasicResponse> saveFcmToken(
            @Field("id_user") String idUser,
            @Field("token") String token
    );

    @GET("get_notifikasi.php")
    Call<NotifikasiResponse> getNotifikasi(
            @Query("id_user") String idUser
    );

    /**
     * Takes only id_user, so it marks that user's notifications as read, not a single one.
     */
    @FormUrlEncoded
    @POST("read_notifikasi.php")
    Call<BasicResponse> readNotifikasi(
            @Field("id_user") String idUser
    );

    /**
     * Removes one notification by its id rather than by user.
     */
    @FormUrlEncoded
    @POST("hapus_notifikasi.php")
    Call<BasicResponse> hapusNotifikasi(
            @Field("id_notifikasi") String idNotifikasi
    );
    /**
     * Returns only a count, not the notifications.
     */
    @GET("get_unread_notifikasi.php")
    Call<NotifikasiUnreadResponse> getUnreadNotifikasi(
            @Query("id_user") String idUser
    );

    /**
     * Only id_user is sent; any new password is set on the server.
     */
    @FormUrlEncoded
    @POST("reset_password.php")
    Call<BasicResponse> resetPassword(
            @Field("id_user") String idUser
    );

    @FormUrlEncoded
    @POST("reset_device.php")
    Call<BasicResponse> resetDevice(
            @Field("id_user") String idUser
    );

}
