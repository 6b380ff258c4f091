/*
 * Holds one lazily created instance over the app's default SharedPreferences. It stores login
 * credentials, session state, push settings, the selected point card type and one-time update
 * flags. The ID, password and LID SYS go through private store and read helpers that encrypt with
 * CipherHelper into keys ending in enc2; the other values are plain preference entries.
 * migrateLegacyData moves old AesCodec-encrypted entries to the new keys and sets lws_migrate_flg.
 * isLoginSessionValid returns true only after both setLoginStatus("1") and saveLastLoginDate have
 * run, and only within 24 hours of the saved time.
 */
package jp.co.lorrovia.activity.member;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

import jp.co.lorrovia.activity.crypto.AesCodec;
import jp.co.lorrovia.activity.util.AppLog;
import jp.co.lorrovia.activity.util.CipherHelper;
import jp.co.lorrovia.activity.util.DateUtils;

public class LwsManager {

    /**
     * Created on the first getInstance call; there is no accessor without a context, so every
     * caller passes one.
     */
    private static LwsManager instance = null;

    private SharedPreferences preferences = null;
    /**
     * Needed by CipherHelper for every encrypt and decrypt call.
     */
    private Context context;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    private LwsManager(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    public static LwsManager getInstance(Context context) {
        // The instance keeps the context from the first call; later calls return the same instance
        // whatever context they pass.
        if (instance == null) {
            instance = new LwsManager(context);
        }
        return instance;
    }

    /**
     * 旧方式で保存されていたlwsIDを復号し、新しい方式で暗号化して保存し直す
     *
     * @param lwsId 旧方式で暗号化されたlwsID
     */
    private void migrateLwsId(final String lwsId) {
        // Writes the re-encrypted ID and removes lws_id_enc in a single commit. If decryption or
        // encryption throws, nothing is committed and the old key remains, so migrateLegacyData
        // retries it on its next call.
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            // 旧データの復号化
            final String decryptedLwsId = AesCodec.decryptHex(lwsId, "YOUR_LEGACY_AES_KEY_HEX");

            // 暗号化し直して保存
            editor.putString("lws_id_enc2", CipherHelper.encryptToHex(context, decryptedLwsId));
            editor.remove("lws_id_enc");
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("暗号のマイグレーションに失敗");
        }
    }

    /**
     * レガシーなデータを新しい方式で暗号化されたデータへと格納し直す
     *
     * @param encodedLwsPassword 旧方式で暗号化されたパスワード
     */
    private void migrateLwsPassword(final String encodedLwsPassword) {
        // Same pattern as migrateLwsId for the password, moving lws_password_enc to
        // lws_password_enc2.
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            // 旧データの復号化
            final String decryptedLwsPassword = AesCodec.decryptHex(encodedLwsPassword, "YOUR_LEGACY_AES_KEY_HEX");

            // 暗号化し直して保存
            editor.putString("lws_password_enc2", CipherHelper.encryptToHex(context, decryptedLwsPassword));
            editor.remove("lws_password_enc");
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("暗号のマイグレーションに失敗");
        }
    }

    /**
     * レガシーなデータを新しい方式で暗号化されたデータへと格納し直す
     *
     * @param encodedLidSys 旧方式で暗号化されたLID SYS
     */
    private void migrateLidSys(final String encodedLidSys) {
        // Same pattern for LID SYS, moving lws_lid_sys_enc to lws_lid_sys_enc2.
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            // 旧データの復号化
            final String decryptedLidSys = AesCodec.decryptHex(encodedLidSys, "YOUR_LEGACY_AES_KEY_HEX");

            // 暗号化し直して保存
            editor.putString("lws_lid_sys_enc2", CipherHelper.encryptToHex(context, decryptedLidSys));
            editor.remove("lws_lid_sys_enc");
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("暗号のマイグレーションに失敗");
        }
    }

    /**
     * LwsIdを暗号化して保存する
     */
    private void storeEncryptedLwsId(final String encryptLwsId) {
        // The parameter is the plain value, and CipherHelper encrypts it here. Nothing is removed
        // first, so on failure the previous value under lws_id_enc2 stays and the error is only
        // logged.
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("lws_id_enc2", CipherHelper.encryptToHex(context, encryptLwsId));
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("ローソンID暗号化に失敗");
        }
    }

    /**
     * lwsパスワードを暗号化して保存する
     */
    private void storeEncryptedLwsPassword(final String encryptLwsPassword) {
        // Same as storeEncryptedLwsId, but for lws_password_enc2.
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("lws_password_enc2", CipherHelper.encryptToHex(context, encryptLwsPassword));
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("パスワード暗号化に失敗");
        }
    }

    /**
     * lwsLIDSYSを暗号化して保存する
     */
    private void storeEncryptedLidSys(final String encryptLidSys) {
        // Same pattern for lws_lid_sys_enc2.
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("lws_lid_sys_enc2", CipherHelper.encryptToHex(context, encryptLidSys));
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("ローソンID暗号化に失敗");
        }
    }

    /**
     * lwsIDを暗号化されたプリファレンスより取得
     */
    private String readLwsId() {
        // Returns "" when absent or when decryption fails.
        String lwsId = "";

        // An absent key skips decryption, so getLwsId returns "" for a user who never stored an
        // ID.
        if (preferences.contains("lws_id_enc2")) {
            lwsId = preferences.getString("lws_id_enc2", null);
            try {
                lwsId = CipherHelper.decryptHex(context, lwsId);
            } catch (final Exception e) {
                lwsId = "";
                AppLog.logDebug("ローソンID復号化に失敗");
            }
        }

        return lwsId;
    }

    /**
     * lwsパスワードを暗号化されたプリファレンスより取得
     */
    private String readLwsPassword() {
        String lwsPassword = "";

        // Returns "" when the key is absent.
        if (preferences.contains("lws_password_enc2")) {
            lwsPassword = preferences.getString("lws_password_enc2", null);
            try {
                lwsPassword = CipherHelper.decryptHex(context, lwsPassword);
            } catch (final Exception e) {
                AppLog.logDebug("パスワード復号化に失敗");
            }
        }

        return lwsPassword;
    }

    /**
     * lwsLIDSYSを暗号化されたプリファレンスより取得
     */
    private String readLidSys() {
        String lidSys = "";

        // Returns "" when the key is absent.
        if (preferences.contains("lws_lid_sys_enc2")) {
            lidSys = preferences.getString("lws_lid_sys_enc2", null);
            try {
                lidSys = CipherHelper.decryptHex(context, lidSys);
            } catch (final Exception e) {
                AppLog.logDebug("ローソンID復号化に失敗");
            }
        }

        return lidSys;
    }

    /**
     * 初回ログインかどうかをプリファレンスより判定する
     *
     * @return 初回ログインの場合:true それ以外の場合:false
     */
    public boolean isFirstLogin() {
        // Starts true, so a user with neither the flag nor a device ID stored counts as logging in
        // for the first time.
        boolean firstLoginFlg = true;

        if (preferences.contains("lws_first_login")) {
            firstLoginFlg = preferences.getBoolean("lws_first_login", true);
        } else if (getDeviceId() != null) {//Preferenceになくてもdevice_idがあるものはNotFirstLoginとみなす.
            markNotFirstLogin();
            firstLoginFlg = false;
        }

        return firstLoginFlg;
    }

    /**
     * 初回ログインフラグを消す
     */
    public void markNotFirstLogin() {
        // Once written, isFirstLogin returns false until lws_first_login is removed; clearAll does
        // not remove it.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lws_first_login", false);
        editor.commit();
    }

    /**
     * バージョンコード45の更新時処理を済みとしてプリファレンスに保存する
     */
    public void setUpdateVersionCode45Done() {


        // Only ever set to true; nothing in this class clears it, and clearAll leaves it in place.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lws_update_version_code_45", true);
        editor.commit();
    }

    public boolean isUpdateVersionCode45Done() {
        // False until setUpdateVersionCode45Done has run.
        boolean updateFlg = false;
        if (preferences.contains("lws_update_version_code_45")) {
            updateFlg = preferences.getBoolean("lws_update_version_code_45", false);
        }
        return updateFlg;
    }
    /**
     * dポイント対応の更新時処理済であることを保存する
     */
    public void setUpdateVersionDPointDone() {

        // Like the version-code-45 flag, this one is never cleared by clearAll.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lws_update_version_d_point", true);
        editor.commit();
    }
    /**
     * dポイント対応の更新時処理済かどうかをプリファレンスより判定する
     */
    public boolean isUpdateVersionDPointDone() {
        // False until setUpdateVersionDPointDone has run.
        boolean updateFlg = false;
        if (preferences.contains("lws_update_version_d_point")) {
            updateFlg = preferences.getBoolean("lws_update_version_d_point", false);
        }
        return updateFlg;
    }

    /**
     * プリファレンスに格納されているマイグレーションフラグを削除する。
     */
    public void removeMigrateFlag() {
        // After removal, isMigrated returns false until migrateLegacyData sets the flag again.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_migrate_flg");
        editor.commit();
    }

    /**
     * Each old key that exists is handed to its migrate method. migrateFlg records whether any old
     * key was found, whether or not its migration succeeded.
     */
    public void migrateLegacyData() {

        boolean migrateFlg = false;

        // lawson lwsID
        if (preferences.contains("lws_id_enc")) {
            final String encodedLwsId = preferences.getString("lws_id_enc", null);
            this.migrateLwsId(encodedLwsId);

            migrateFlg = true;
        }

        // lawson password
        if (preferences.contains("lws_password_enc")) {
            final String encodedLwsPwd = preferences.getString("lws_password_enc", null);
            this.migrateLwsPassword(encodedLwsPwd);

            migrateFlg = true;
        }

        // lawson lidsys
        if (preferences.contains("lws_lid_sys_enc")) {
            final String encodedLwslidSys = preferences.getString("lws_lid_sys_enc", null);
            this.migrateLidSys(encodedLwslidSys);

            migrateFlg = true;
        }

        // マイグレーションフラグ
        if (migrateFlg == true) {
            AppLog.logDebug("lwsManager マイグレーション対象");
        }

        // && binds tighter than ||, so the flag is set when no old key existed, or when at least
        // one did and all three new keys now exist. E.g. if only lws_id_enc existed and migrated,
        // the new password and LID SYS keys are missing and the flag stays unset.
        if (migrateFlg == true && preferences.contains("lws_id_enc2") && preferences.contains("lws_password_enc2") && preferences.contains("lws_lid_sys_enc2") || migrateFlg == false) {
            // フラグ登録
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("lws_migrate_flg", true);
            editor.commit();
        }
    }

    /**
     * 選択しているポイントカードの種類を設定する.
     *
     * @param hasCardType 選択しているポイントカードの種類
     */
    public void setSelectPointCardType(final int hasCardType) {
        final SharedPreferences.Editor editor = preferences.edit();
        // Read back by getSelectPointCardType, which gives 0 when unset.
        // MemberCardLogManager.sendPendingSync acts only on values 1 and 2.
        editor.putInt("lws_select_point_card_type", hasCardType);
        editor.commit();
    }

    /**
     * lwsIDを暗号化して保存する
     */
    public void setLwsId(final String lwsId) {
        // Encrypts through storeEncryptedLwsId; a failure is only logged, so the caller gets no
        // signal.
        storeEncryptedLwsId(lwsId);
    }

    /**
     * プッシュの設定を保存する。
     *
     * @param hasPushSetting プッシュの設定
     */
    public void setPushSetting(final boolean hasPushSetting) {
        // Read by isPushSettingEnabled, which defaults to true when unset.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lws_push_setting", hasPushSetting);
        editor.commit();
    }

    /**
     * lwsパスワードを暗号化して保存する
     */
    public void setLwsPassword(final String lwsPassword) {
        // Encrypts through storeEncryptedLwsPassword; on failure the error is logged and the old
        // value stays.
        storeEncryptedLwsPassword(lwsPassword);

    }

    /**
     * プッシュ設定音の設定を保存する。
     *
     * @param hasSound プッシュ設定音の設定
     */
    public void setPushSettingSound(final boolean hasSound) {
        // Read by isPushSettingSoundEnabled, which defaults to false when unset, unlike the push
        // and vibrate settings, which default to true.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lws_push_setting_sound", hasSound);
        editor.commit();
    }

    /**
     * マイグレーションを既に行っている場合には{@code true}を返す、
     * まだマイグレーションしていない場合は{@code false}を返す。
     *
     * @return マイグレーションをしている場合には{@code true}
     */
    public boolean isMigrated() {

        boolean isMigrated = false;

        // False when the flag is absent, e.g. after clearAll.
        isMigrated = preferences.getBoolean("lws_migrate_flg", false);

        return isMigrated;
    }

    /**
     * プリファレンスに格納されているローソン関連のデータをすべて削除する。
     */
    public void clearAll() {
        // Clears credentials, session data, both forms of LID SYS, the card type and the migration
        // flag. The device ID, push settings, first-login flag, update flags and cancelled update
        // version stay in place.
        this.removeLwsId();
        this.removeLwsPassword();
        this.removeLoginStatus();
        this.removeLastLoginDate();
        this.removeEncryptedLidSys();
        this.removeLidSys();
        this.removeSelectPointCardType();
        this.removeMigrateFlag();
    }

    /**
     * ログイン状態をプリファレンスに保存する。
     * ログインをしている場合には"1"を引数に設定する。
     */
    public void setLoginStatus(String loginStatus) {
        SharedPreferences.Editor editor = preferences.edit();
        // Only the exact string "1" makes isLoggedIn return true; any other stored value counts as
        // logged out.
        editor.putString("lws_login_status", loginStatus);
        editor.commit();
    }

    /**
     * プッシュ設定バイブの設定を保存する。
     *
     * @param isPushSettingVibrate {@code true}：バイブをする、{@code false}：バイブをしない
     */
    public void setPushSettingVibrate(final boolean isPushSettingVibrate) {
        final SharedPreferences.Editor editor = preferences.edit();
        // Read by isPushSettingVibrateEnabled, which defaults to true when unset.
        editor.putBoolean("lws_push_setting_vibrate", isPushSettingVibrate);
        editor.commit();
    }

    /**
     * プリファレンスに格納されているローソンIDを取得する。
     *
     * @return ローソンID
     */
    public String getLwsId() {
        // Returns "" when no ID is stored or decryption fails.
        final String lwsId = readLwsId();
        return lwsId;
    }

    /**
     * デバイスIDをプリファレンスへ保存する。
     *
     * @param deviceId デバイスID
     */
    public void setDeviceId(String deviceId) {
        SharedPreferences.Editor editor = preferences.edit();
        // Stored in plain form. Any non-null value here makes isFirstLogin treat the user as
        // returning.
        editor.putString("lws_device_id", deviceId);
        editor.commit();
    }

    /**
     * プリファレンスに格納されているローソンIDのデータを削除する。
     */
    public void removeLwsId() {
        final SharedPreferences.Editor editor = preferences.edit();
        // Leaves the password and LID SYS in place; clearAll removes those as well.
        editor.remove("lws_id_enc2");
        editor.commit();
    }

    /**
     * 暗号化されたLIDSysをそのまま保存する
     *
     * @param lidSys 暗号化されたLIDSys
     */
    public void setEncryptedLidSys(String lidSys) {
        // Stored unchanged under lws_encrypt_lid_sys, separate from the CipherHelper-encrypted
        // lws_lid_sys_enc2 written by setLidSys.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lws_encrypt_lid_sys", lidSys);
        editor.commit();
    }

    /**
     * lwsパスワードを暗号化されたプリファレンスより取得
     */
    public String getLwsPassword() {
        // Returns "" when no password is stored.
        final String lwsPassword = readLwsPassword();
        return lwsPassword;
    }

    /**
     * Lid Sysを暗号化して保存する
     */
    public void setLidSys(String lidSys) {
        // Encrypts through storeEncryptedLidSys into lws_lid_sys_enc2; setEncryptedLidSys writes a
        // different key.
        storeEncryptedLidSys(lidSys);
    }

    /**
     * プリファレンスに格納されているローソンIDのパスワードのデータを削除する。
     */
    public void removeLwsPassword() {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_password_enc2");
        editor.commit();
    }

    /**
     * キャンセルしたバージョンをプリファレンスに保存する。
     *
     * @param version キャンセルしたバージョン
     */
    public void setAppUpdateCancelVersion(String version) {
        SharedPreferences.Editor editor = preferences.edit();
        // Read by getAppUpdateCancelVersion; clearAll keeps this value.
        editor.putString("lws_app_update_cancel_version", version);
        editor.commit();
    }

    /**
     * 現在ログインしているかをプリファレンスより取得する。
     *
     * @return ログインしている場合には{@code true}を、していない場合には{@code false}
     */
    public boolean isLoggedIn() {
        // A missing status defaults to "0", so a user who never logged in reads as logged out.
        String status = preferences.getString("lws_login_status", "0");
        return status.equals("1");
    }

    /**
     * ログイン状態のデータを削除する。
     */
    public void removeLoginStatus() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_login_status");
        editor.commit();
    }

    /**
     * 最終ログイン日時を取得する。
     *
     * @return 最終ログイン日時。一つもログイン実績がなければnullを返す。
     */
    public Date getLastLoginDate() {
        // Stays null when the key is missing or its value is null. Otherwise it holds whatever
        // DateUtils.parseDateTime returns for the stored text.
        Date date = null;

        if (preferences.contains("lws_last_login_date")) {
            String dateString = preferences.getString("lws_last_login_date", null);
            if (dateString != null) {
                date = DateUtils.parseDateTime(dateString);
            }
        }

        return date;
    }

    /**
     * 現行のログイン情報が有効かをプリファレンスの値と比較し判定する。
     * <p>
     * ログイン中で、最終ログイン日時から24時間以内の場合に有効とする。
     * </p>
     *
     * @return 現在ログインセッションが有効な場合は{@code true}を返す
     */
    public boolean isLoginSessionValid() {
        // Starts valid and is cleared by either check below.
        boolean isValid = true;

        // ログインの有効チェック
        if (!isLoggedIn() || getLastLoginDate() == null) {
            isValid = false;
        } else {
            // 現在時刻 - 最終ログイン日時を求める
            final Date now = DateUtils.getCalendar().getTime();
            // Elapsed milliseconds since the last login. 24 hours is 86,400,000 ms and the test
            // below is strictly greater-than, so exactly 24 hours still counts as valid. A login
            // 25 hours ago gives 90,000,000 and is invalid.
            final long sessionTime = now.getTime() - getLastLoginDate().getTime();

            // 最終ログイン日時からのセッション時間が24時間（ミリ秒）を超えていたらログインセッション無効とする。
            if (sessionTime > 86400000L) {
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * 最終ログイン日時を現在日時で更新する。
     */
    public void saveLastLoginDate() {
        // getLastLoginDate reads this text back with DateUtils.parseDateTime, and
        // isLoginSessionValid measures the 24-hour window from it.
        String now = DateUtils.getNowDateTimeString();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lws_last_login_date", now);
        editor.commit();
    }

    /**
     * 最終ログイン情報を削除する
     */
    public void removeLastLoginDate() {
        // After removal, getLastLoginDate returns null and isLoginSessionValid returns false.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_last_login_date");
        editor.commit();
    }

    /**
     * プリファレンスに格納されているデバイスIDを取得する。
     *
     * @return デバイスID
     */
    public String getDeviceId() {
        // Null, not "", when unset; isFirstLogin relies on that null check.
        String deviceId = null;
        if (preferences.contains("lws_device_id")) {
            deviceId = preferences.getString("lws_device_id", null);
        }

        return deviceId;
    }

    /**
     * プッシュの設定を取得する。
     *
     * @return プッシュの設定
     */
    public boolean isPushSettingEnabled() {
        // Defaults to true when the user has never set it.
        boolean setting = true;

        if (preferences.contains("lws_push_setting")) {
            setting = preferences.getBoolean("lws_push_setting", true);
        }

        return setting;
    }

    /**
     * プッシュ設定音の設定を取得する。
     *
     * @return プッシュ設定音の設定
     */
    public boolean isPushSettingSoundEnabled() {
        // Defaults to false, unlike the push and vibrate settings.
        boolean hasSound = false;

        if (preferences.contains("lws_push_setting_sound")) {
            hasSound = preferences.getBoolean("lws_push_setting_sound", false);
        }

        return hasSound;
    }

    /**
     * プッシュ設定バイブの設定を取得する。
     *
     * @return プッシュ設定バイブの設定
     */
    public boolean isPushSettingVibrateEnabled() {
        // Defaults to true when unset.
        boolean isPushSettingVibrate = true;

        if (preferences.contains("lws_push_setting_vibrate")) {
            isPushSettingVibrate = preferences.getBoolean("lws_push_setting_vibrate", true);
        }

        return isPushSettingVibrate;
    }

    /**
     * プリファレンスに暗号化されて格納されているLID SYSを取得する。
     *
     * @return 暗号化されているLID SYS
     */
    public String getEncryptedLidSys() {
        // Returns the stored text unchanged, or "" when unset.
        String encryptedLidSys = preferences.getString("lws_encrypt_lid_sys", "");
        return encryptedLidSys;
    }

    /**
     * プリファレンスに暗号化されて格納されているLID SYSを削除する。
     */
    public void removeEncryptedLidSys() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_encrypt_lid_sys");
        editor.commit();
    }

    /**
     * プリファレンスに格納されているLID SYSを取得する。
     *
     * @return LID SYS
     */
    public String getLidSys() {
        // Returns "" when no LID SYS is stored.
        final String lidSys = readLidSys();
        return lidSys;
    }

    /**
     * プリファレンスに格納されているLID SYSを削除する。
     */
    public void removeLidSys() {
        // Removes only the CipherHelper-encrypted form; removeEncryptedLidSys handles
        // lws_encrypt_lid_sys.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_lid_sys_enc2");
        editor.commit();
    }

    /**
     * プリファレンスに格納されている選択しているポイントカードの種類を取得する.
     *
     * @return 選択しているポイントカードの種類
     */
    public int getSelectPointCardType() {
        // 0 when unset; sendPendingSync in MemberCardLogManager does nothing for 0.
        int pointCardType = 0;
        if (preferences.contains("lws_select_point_card_type")) {
            pointCardType = preferences.getInt("lws_select_point_card_type", 0);
        }
        return pointCardType;
    }

    /**
     * プリファレンスに格納されている選択しているポイントカードの種類を削除する.
     */
    public void removeSelectPointCardType() {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_select_point_card_type");
        editor.commit();
    }

    /**
     * プリファレンスに格納されているキャンセルされたバージョンを取得する。
     *
     * @return キャンセルされたバージョン
     */
    public String getAppUpdateCancelVersion() {
        // "" when no version has been cancelled.
        return preferences.getString("lws_app_update_cancel_version", "");
    }

}
