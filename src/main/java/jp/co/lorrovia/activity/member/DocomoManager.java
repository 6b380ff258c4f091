/*
 * Keeps one lazily created instance that stores three encrypted values in the app's default
 * SharedPreferences: an ID, a point balance and a star count. Each value is a hex string from
 * CipherHelper.encryptToHex, kept under a key ending in 2. migrateLegacyData moves values from the
 * older AesCodec-encrypted keys to these keys and records completion in lws_docomo_migrate_flg,
 * which isMigrated reads and clearAll removes. Getters decrypt on every call and turn a failed
 * decryption into an empty string or zero. Setters log a failed encryption and drop it instead of
 * throwing.
 */
package jp.co.lorrovia.activity.member;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.crypto.AesCodec;
import jp.co.lorrovia.activity.util.AppLog;
import jp.co.lorrovia.activity.util.CipherHelper;

public class DocomoManager {

    /**
     * Created by the first getInstance(Context) call and then shared by every caller for the life
     * of the process.
     */
    private static DocomoManager instance = null;

    /**
     * The default SharedPreferences of the context given at creation; every key this class reads
     * or writes lives here.
     */
    private SharedPreferences preferences = null;
    /**
     * Passed to CipherHelper on each encrypt and decrypt call, and used to look up the point
     * format string.
     */
    private Context context;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    private DocomoManager(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * インスタンスを取得する。
     * インスタンスが存在しない場合は内部でインスタンスの生成を行う。
     *
     * @param context コンテキスト
     * @return インスタンス
     */
    public static DocomoManager getInstance(Context context) {
        // The instance keeps the context from the first call; later calls return the same instance
        // whatever context they pass.
        if (instance == null) {
            instance = new DocomoManager(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has created the instance.
     */
    public static DocomoManager getInstance() {
        return instance;
    }

    /**
     * 旧方式で保存されていたdocomoIDを復号し、新しい方式で暗号化して保存し直す
     *
     * @param encodedDocomoId 旧方式で暗号化されたdocomoID
     */
    private void migrateDocomoId(final String encodedDocomoId) {
        // The new value is written and the old key removed in one commit, so after success only
        // lws_docomo_id_enc2 holds the ID. If decryption or encryption throws, commit is never
        // reached and the old key stays, so the next migrateLegacyData call tries again.
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            // 旧データの復号化
            final String docomoId = AesCodec.decryptHex(encodedDocomoId, "YOUR_LEGACY_AES_KEY_HEX");

            // 暗号化し直して保存
            editor.putString("lws_docomo_id_enc2", CipherHelper.encryptToHex(context, docomoId));
            editor.remove("lws_docomo_id_enc");
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("暗号のマイグレーションに失敗");
        }
    }

    /**
     * Same steps as migrateDocomoId for the point balance: decrypt with the same legacy key,
     * re-encrypt into lws_docomo_point_enc2 and drop lws_docomo_point_enc in one commit. Any
     * failure leaves both keys unchanged.
     */
    private void migrateDocomoPoint(final String point) {
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            // 旧データの復号化
            final String docomoPoint = AesCodec.decryptHex(point, "YOUR_LEGACY_AES_KEY_HEX");

            // 暗号化し直して保存
            editor.putString("lws_docomo_point_enc2", CipherHelper.encryptToHex(context, docomoPoint));
            editor.remove("lws_docomo_point_enc");
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("暗号のマイグレーションに失敗");
        }
    }

    /**
     * Same steps for the star count, moving lws_docomo_instantwin_star_num to
     * lws_docomo_instantwin_star_num2. The value stays a string here and is only parsed to int by
     * getInstantWinStarNum.
     */
    private void migrateInstantWinStarNum(final String point) {
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            // 旧データの復号化
            final String docomoInstantWinStarNum = AesCodec.decryptHex(point, "YOUR_LEGACY_AES_KEY_HEX");

            // 暗号化し直して保存
            editor.putString("lws_docomo_instantwin_star_num2", CipherHelper.encryptToHex(context, docomoInstantWinStarNum));
            editor.remove("lws_docomo_instantwin_star_num");
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("暗号のマイグレーションに失敗");
        }
    }

    /**
     * インスタントウィンのスター数をプリファレンスに保存する。
     *
     * @param instantWinStarNum スター数
     */
    public void setInstantWinStarNum(final int instantWinStarNum) {
        // Because the old value is removed first, a failed encryption leaves the key absent, and
        // getInstantWinStarNum then returns 0 rather than the previous count.
        this.removeInstantWinStarNum();
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            // Stored as the decimal text of the int before encryption, e.g. 7 becomes "7", so
            // getInstantWinStarNum can parse it back with Integer.parseInt.
            editor.putString("lws_docomo_instantwin_star_num2", CipherHelper.encryptToHex(context, String.valueOf(instantWinStarNum)));
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("暗号化に失敗");
        }
    }

    /**
     * docomoIDをプリファレンスに保存する。
     *
     * @param docomoId 保存するdocomoID
     */
    public void setDocomoId(final String docomoId) {
        // Unlike setDocomoPoint and setInstantWinStarNum, nothing is removed first, so a failed
        // encryption keeps the previously stored ID.
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("lws_docomo_id_enc2", CipherHelper.encryptToHex(context, docomoId));
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("DOCOMO_ID暗号化に失敗");
        }
    }

    /**
     * Each old key that exists is handed to its migrate method. migrateFlg records whether any old
     * key was found, whether or not its migration succeeded.
     */
    public void migrateLegacyData() {

        boolean migrateFlg = false;

        // lawson docomoID
        if (preferences.contains("lws_docomo_id_enc")) {
            final String docomoId = preferences.getString("lws_docomo_id_enc", null);

            this.migrateDocomoId(docomoId);

            migrateFlg = true;
        }

        // 現在ポイント
        if (preferences.contains("lws_docomo_point_enc")) {
            final String docomoPoint = preferences.getString("lws_docomo_point_enc", null);

            this.migrateDocomoPoint(docomoPoint);

            migrateFlg = true;
        }

        //  スター
        if (preferences.contains("lws_docomo_instantwin_star_num")) {
            final String instantWinStarNum = preferences.getString("lws_docomo_instantwin_star_num", null);

            this.migrateInstantWinStarNum(instantWinStarNum);

            migrateFlg = true;
        }

        // マイグレーションフラグ
        if (migrateFlg == true) {
            AppLog.logDebug("docomoManager マイグレーション対象");
        }

        // && binds tighter than ||, so the flag is set either when no old key existed, or when
        // some did and all three new keys now exist. E.g. if only the old ID key existed and
        // migrated, the point and star keys are still missing, the flag stays unset and this check
        // runs again next time.
        if (migrateFlg == true && preferences.contains("lws_docomo_id_enc2") && preferences.contains("lws_docomo_point_enc2") && preferences.contains("lws_docomo_instantwin_star_num2") || migrateFlg == false) {

            // フラグ登録
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("lws_docomo_migrate_flg", true);
            editor.commit();
        }
    }


    /**
     * docomoのIDを暗号化された文字列で保存する。
     *
     * @param encryptedDocomoId 暗号化されたdocomoのID
     */
    public void setEncryptedDocomoId(String encryptedDocomoId) {
        // Stores the given text as is, with no CipherHelper call, under a key separate from
        // lws_docomo_id_enc2; getEncryptedDocomoId returns it unchanged.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lws_encrypt_docomo_id", encryptedDocomoId);
        editor.commit();
    }

    public void setDocomoPoint(final String docomoPoint) {
        // Because the old value is removed first, a failed encryption leaves no point value, and
        // getDocomoPoint then returns an empty string.
        this.removeDocomoPoint();
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("lws_docomo_point_enc2", CipherHelper.encryptToHex(context, docomoPoint));
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("DOCOMO_POINT暗号化に失敗");
        }
    }


    /**
     * マイグレーションを既に行っている場合には{@code true}を返す、
     * まだマイグレーションしていない場合は{@code false}を返す。
     *
     * @return マイグレーションをしている場合には{@code true}
     */
    public boolean isMigrated() {
        // False when the flag was never written or was removed by clearAll or removeMigrateFlag.
        return preferences.getBoolean("lws_docomo_migrate_flg", false);
    }

    /**
     * プリファレンスに格納されているdocomo関連のデータをすべて削除する。
     */
    public void clearAll() {
        // Removing the migration flag as well means isMigrated returns false until
        // migrateLegacyData runs again.
        this.removeDocomoId();
        this.removeEncryptedDocomoId();
        this.removeDocomoPoint();
        this.removeInstantWinStarNum();
        this.removeMigrateFlag();
    }

    /**
     * プリファレンスに格納されているdocomoのID情報を取得する。
     *
     * @return docomoのID情報
     */
    public String getDocomoId() {
        // Returns "" when the key is absent or decryption fails.
        String docomoId = "";

        // An absent key skips decryption and the method returns the empty string.
        if (preferences.contains("lws_docomo_id_enc2")) {
            docomoId = preferences.getString("lws_docomo_id_enc2", null);
            try {
                // Any exception from decryptHex is turned into "" by the catch below, so callers
                // must treat an empty result as missing.
                docomoId = CipherHelper.decryptHex(context, docomoId);
            } catch (final Exception e) {
                docomoId = "";
                AppLog.logDebug("DOCOMO_ID復号化に失敗");
            }
        }
        return docomoId;
    }

    /**
     * 0埋めされたdocomoのID情報を取得する。
     *
     * @return docomoのID情報
     */
    public String getPaddedDocomoId() {
        // Needs a stored numeric ID: an empty result from getDocomoId makes Long.parseLong throw
        // NumberFormatException.
        final long docomoId = Long.parseLong(getDocomoId());
        // Pads with zeros to 20 digits, e.g. "12345" becomes "00000000000000012345".
        return String.format("%020d", docomoId);
    }

    /**
     * プリファレンスにdocomoのIDが存在しているかを確認する。
     *
     * @return プリファレンスにdocomoのIDが存在している場合には{@code true}を、
     * 存在しない場合には{@code false}を返す。
     */
    public boolean hasDocomoId() {
        // Only checks that the key exists, so it can return true while getDocomoId returns ""
        // after a failed decryption.
        return preferences.contains("lws_docomo_id_enc2");
    }

    /**
     * プリファレンスに格納されているdocomoのID情報を削除する。
     */
    public void removeDocomoId() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_docomo_id_enc2");
        editor.commit();
    }

    /**
     * プリファレンスに暗号化されて格納されているdocomoのIDを取得する。
     *
     * @return 暗号化されているdocomoのID
     */
    public String getEncryptedDocomoId() {
        // Returns "" when nothing was stored.
        String encryptedDocomoId = preferences.getString("lws_encrypt_docomo_id", "");
        return encryptedDocomoId;
    }

    /**
     * プリファレンスに暗号化されて格納されているdocomoのIDを削除する。
     */
    public void removeEncryptedDocomoId() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_encrypt_docomo_id");
        editor.commit();
    }

    /**
     * docomoの現在ポイントの情報を取得する。
     *
     * @return docomoのポイント情報
     */
    public String getDocomoPoint() {
        // Starts empty, so a missing key or a failed decryption skips the formatting step below
        // and returns "".
        String docomoPoint = "";

        //ストレージに保存されているか確認して暗号を解除して取得
        if (preferences.contains("lws_docomo_point_enc2")) {
            docomoPoint = preferences.getString("lws_docomo_point_enc2", null);
            try {
                docomoPoint = CipherHelper.decryptHex(context, docomoPoint);
            } catch (final Exception e) {
                docomoPoint = "";
                AppLog.logDebug("DOCOMO_POINT復号化に失敗");
            }
        }
        //空でなければポイント表示用の書式を適用する
        if (!TextUtils.isEmpty(docomoPoint)) {
            // The decrypted text is inserted into the top_ponta_point string resource, so a
            // non-empty result is display text rather than the bare stored value.
            docomoPoint = context.getString(R.string.top_ponta_point, docomoPoint);
        }
        return docomoPoint;
    }

    /**
     * Also called by setDocomoPoint before each write.
     */
    public void removeDocomoPoint() {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_docomo_point_enc2");
        editor.commit();
    }

    /**
     * Also called by setInstantWinStarNum before each write.
     */
    public void removeInstantWinStarNum() {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_docomo_instantwin_star_num2");
        editor.commit();
    }

    /**
     * インスタントウィンのスター数情報を取得する。
     *
     * @return docomoのインスタントウィンのスター数
     */
    public int getInstantWinStarNum() {
        // Defaults to "0" so that a missing key or a failed decryption yields 0.
        String decryptInstantWinStarNum = "0";

        // An absent key skips decryption, and the "0" default parses to 0 below.
        if (preferences.contains("lws_docomo_instantwin_star_num2")) {
            decryptInstantWinStarNum = preferences.getString("lws_docomo_instantwin_star_num2", null);
            try {
                decryptInstantWinStarNum = CipherHelper.decryptHex(context, decryptInstantWinStarNum);
            } catch (final Exception e) {
                // Resetting to "0" after a failed decryption makes the method return 0 instead of
                // failing in the parse below.
                decryptInstantWinStarNum = "0";
                AppLog.logDebug("データ復号化に失敗");
            }
        }
        // Integer.parseInt throws if the stored text is not an int.
        final int instantWinStarNum = decryptInstantWinStarNum == null ? 0 : Integer.parseInt(decryptInstantWinStarNum);

        return instantWinStarNum;
    }


    /**
     * プリファレンスに格納されているマイグレーションフラグを削除する。
     */
    public void removeMigrateFlag() {
        // Also called by clearAll.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_docomo_migrate_flg");
        editor.commit();
    }
}
