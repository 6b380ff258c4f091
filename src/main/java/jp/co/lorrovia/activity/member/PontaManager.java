/*
 * Keeps one shared instance whose values live in the app's default SharedPreferences, and each
 * change is written with a synchronous commit. Setters encrypt with CipherHelper before storing,
 * and getters decrypt, falling back to "" or 0 when a key is missing or decryption fails.
 * migrateLegacyData decrypts the older values with AesCodec and re-encrypts them, then records
 * completion in a flag that isMigrated reads and clearAll removes. getInstance(Context) must run
 * once before the no-argument getInstance returns anything but null.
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

/**
 * Holds Ponta-related values in the default shared preferences; the ID, point and star count are
 * stored as hex via CipherHelper under keys ending in "2", and legacy keys without the suffix are
 * moved there by migrateLegacyData.
 */
public class PontaManager {

    /**
     * Built by the first getInstance(Context) call and never replaced afterwards.
     */
    private static PontaManager instance = null;

    private SharedPreferences preferences = null;
    private Context context;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    private PontaManager(Context context) {
        this.context = context;
        // These are the default preferences, the same file that ReviewRequestStore and UuidFetcher
        // write to, so key names must not collide.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * インスタンスを取得する。
     * インスタンスが存在しない場合は内部でインスタンスの生成を行う。
     *
     * @param context コンテキスト
     * @return インスタンス
     */
    public static PontaManager getInstance(Context context) {
        // Only the first call's context is kept; later calls get the existing instance whatever
        // context they pass.
        if (instance == null) {
            instance = new PontaManager(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run at least once.
     */
    public static PontaManager getInstance() {
        return instance;
    }

    /**
     * 旧方式で保存されていたpontaIDを復号し、新しい方式で暗号化して保存し直す
     *
     * @param encodedPontaId 旧方式で暗号化されたpontaID
     */
    private void migratePontaId(final String encodedPontaId) {
        // If decryption or re-encryption throws, nothing is committed, so the legacy key stays in
        // place and a later migrateLegacyData call retries it.
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            // 旧データの復号化
            final String pontaId = AesCodec.decryptHex(encodedPontaId, "YOUR_LEGACY_AES_KEY_HEX");

            // 暗号化し直して保存
            editor.putString("lws_ponta_id_enc2", CipherHelper.encryptToHex(context, pontaId));
            // The put and the remove share one commit, so after success only the new key remains.
            editor.remove("lws_ponta_id_enc");
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("暗号のマイグレーションに失敗");
        }
    }

    /**
     * Same all-or-nothing step as migratePontaId, applied to the stored point value.
     */
    private void migratePontaPoint(final String point) {
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            // 旧データの復号化
            final String pontaPoint = AesCodec.decryptHex(point, "YOUR_LEGACY_AES_KEY_HEX");

            // 暗号化し直して保存
            editor.putString("lws_ponta_point_enc2", CipherHelper.encryptToHex(context, pontaPoint));
            editor.remove("lws_ponta_point_enc");
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("暗号のマイグレーションに失敗");
        }
    }

    /**
     * Same all-or-nothing step as migratePontaId, applied to the stored star count.
     */
    private void migrateInstantWinStarNum(final String point) {
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            // 旧データの復号化
            final String pontaInstantWinStarNum = AesCodec.decryptHex(point, "YOUR_LEGACY_AES_KEY_HEX");

            // 暗号化し直して保存
            editor.putString("lws_ponta_instantwin_star_num2", CipherHelper.encryptToHex(context, pontaInstantWinStarNum));
            editor.remove("lws_ponta_instantwin_star_num");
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
        // The removal is committed before encrypting, so if encryption throws, no star count
        // remains and getInstantWinStarNum returns 0.
        this.removeInstantWinStarNum();
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            // Saved as text; a count of 5 is stored as the encrypted form of "5" and parsed back
            // with Integer.parseInt.
            editor.putString("lws_ponta_instantwin_star_num2", CipherHelper.encryptToHex(context, String.valueOf(instantWinStarNum)));
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("暗号化に失敗");
        }
    }

    /**
     * pontaIDをプリファレンスに保存する。
     *
     * @param pontaId 保存するpontaID
     */
    public void setPontaId(final String pontaId) {
        // No removal happens first here, unlike setPontaPoint, so a failed encryption keeps the
        // previously stored ID.
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("lws_ponta_id_enc2", CipherHelper.encryptToHex(context, pontaId));
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("PONTA_ID暗号化に失敗");
        }
    }

    /**
     * Moves each of the three legacy values that exists. It then sets the migration flag unless a
     * step left its new key missing. It can be called again, because values already moved are no
     * longer under the legacy keys.
     */
    public void migrateLegacyData() {

        // Records whether any legacy key was found, not whether its migration succeeded.
        boolean migrateFlg = false;

        // pontaID
        if (preferences.contains("lws_ponta_id_enc")) {
            final String pontaId = preferences.getString("lws_ponta_id_enc", null);

            this.migratePontaId(pontaId);

            migrateFlg = true;
        }

        // 現在ポイント
        if (preferences.contains("lws_ponta_point_enc")) {
            final String pontaPoint = preferences.getString("lws_ponta_point_enc", null);

            this.migratePontaPoint(pontaPoint);

            migrateFlg = true;
        }

        //  スター
        if (preferences.contains("lws_ponta_instantwin_star_num")) {
            final String instantWinStarNum = preferences.getString("lws_ponta_instantwin_star_num", null);

            this.migrateInstantWinStarNum(instantWinStarNum);

            migrateFlg = true;
        }

        // マイグレーションフラグ
        if (migrateFlg == true) {
            AppLog.logDebug("pontaManager マイグレーション対象");
        }

        // By operator precedence this is (something found and all three new keys present) or
        // nothing found. Example: only a legacy ID existed and was moved, but no point or star
        // count was ever stored, so those keys are missing and the flag stays unset.
        if (migrateFlg == true && preferences.contains("lws_ponta_id_enc2") && preferences.contains("lws_ponta_point_enc2") && preferences.contains("lws_ponta_instantwin_star_num2") || migrateFlg == false) {

            // フラグ登録
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("lws_ponta_migrate_flg", true);
            editor.commit();
        }
    }


    /**
     * pontaのIDを暗号化された文字列で保存する。
     *
     * @param encryptedPontaId 暗号化されたpontaのID
     */
    public void setEncryptedPontaId(String encryptedPontaId) {
        // Stored as given, without CipherHelper; this key is separate from the one getPontaId
        // reads.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lws_encrypt_ponta_id", encryptedPontaId);
        editor.commit();
    }

    public void setPontaPoint(final String pontaPoint) {
        // As with the star count, the removal commits first, so a failed encryption leaves
        // getPontaPoint returning "".
        this.removePontaPoint();
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("lws_ponta_point_enc2", CipherHelper.encryptToHex(context, pontaPoint));
            editor.commit();
        } catch (final Exception e) {
            AppLog.logDebug("PONTA_POINT暗号化に失敗");
        }
    }


    /**
     * マイグレーションを既に行っている場合には{@code true}を返す、
     * まだマイグレーションしていない場合は{@code false}を返す。
     *
     * @return マイグレーションをしている場合には{@code true}
     */
    public boolean isMigrated() {
        // False until migrateLegacyData sets the flag, and false again after clearAll or
        // removeMigrateFlag.
        return preferences.getBoolean("lws_ponta_migrate_flg", false);
    }

    /**
     * プリファレンスに格納されているponta関連のデータをすべて削除する。
     */
    public void clearAll() {
        this.removePontaId();
        this.removeEncryptedPontaId();
        this.removePontaPoint();
        this.removeInstantWinStarNum();
        // After the flag is removed, isMigrated returns false; a following migrateLegacyData finds
        // no legacy keys and sets the flag again.
        this.removeMigrateFlag();
    }

    /**
     * プリファレンスに格納されているpontaのID情報を取得する。
     *
     * @return pontaのID情報
     */
    public String getPontaId() {
        // Returns "" when the key is absent or decryption fails.
        String pontaId = "";

        if (preferences.contains("lws_ponta_id_enc2")) {
            pontaId = preferences.getString("lws_ponta_id_enc2", null);
            try {
                pontaId = CipherHelper.decryptHex(context, pontaId);
            } catch (final Exception e) {
                pontaId = "";
                AppLog.logDebug("PONTA_ID復号化に失敗");
            }
        }
        return pontaId;
    }

    /**
     * 0埋めされたpontaのID情報を取得する。
     *
     * @return pontaのID情報
     */
    public String getPaddedPontaId() {
        // Long.parseLong throws NumberFormatException when no ID is stored (getPontaId gives "")
        // or the ID is not numeric. The request tasks let this fall into their generic catch.
        final long pontaId = Long.parseLong(getPontaId());
        // Left-pads with zeros to 20 digits: ID 12345 gives 00000000000000012345. Any leading
        // zeros in the stored ID are dropped by parsing and restored by the padding.
        return String.format("%020d", pontaId);
    }

    /**
     * プリファレンスにpontaのIDが存在しているかを確認する。
     *
     * @return プリファレンスにpontaのIDが存在している場合には{@code true}を、
     * 存在しない場合には{@code false}を返す。
     */
    public boolean hasPontaId() {
        // Checks only that the key exists; an entry that fails to decrypt still counts here, while
        // getPontaId returns "" for it.
        return preferences.contains("lws_ponta_id_enc2");
    }

    /**
     * プリファレンスに格納されているpontaのID情報を削除する。
     */
    public void removePontaId() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_ponta_id_enc2");
        editor.commit();
    }

    /**
     * プリファレンスに暗号化されて格納されているpontaのIDを取得する。
     *
     * @return 暗号化されているpontaのID
     */
    public String getEncryptedPontaId() {
        // Returned exactly as stored, with no decryption; "" when never set.
        String encryptedPontaId = preferences.getString("lws_encrypt_ponta_id", "");
        return encryptedPontaId;
    }

    /**
     * プリファレンスに暗号化されて格納されているpontaのIDを削除する。
     */
    public void removeEncryptedPontaId() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_encrypt_ponta_id");
        editor.commit();
    }

    /**
     * pontaの現在ポイントの情報を取得する。
     *
     * @return pontaのポイント情報
     */
    public String getPontaPoint() {
        String pontaPoint = "";

        //ストレージに保存されているか確認して暗号を解除して取得
        if (preferences.contains("lws_ponta_point_enc2")) {
            pontaPoint = preferences.getString("lws_ponta_point_enc2", null);
            try {
                pontaPoint = CipherHelper.decryptHex(context, pontaPoint);
            } catch (final Exception e) {
                pontaPoint = "";
                AppLog.logDebug("PONTA_POINT復号化に失敗");
            }
        }
        //空でなければポイント表示用の書式を適用する
        if (!TextUtils.isEmpty(pontaPoint)) {
            // The display text comes from the string resource top_ponta_point with the decrypted
            // value as its argument, so PointFacade.getPoints hands callers formatted text, not a
            // bare number.
            pontaPoint = context.getString(R.string.top_ponta_point, pontaPoint);
        }
        return pontaPoint;
    }

    /**
     * Also called by setPontaPoint before each save.
     */
    public void removePontaPoint() {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_ponta_point_enc2");
        editor.commit();
    }

    /**
     * Also called by setInstantWinStarNum before each save.
     */
    public void removeInstantWinStarNum() {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_ponta_instantwin_star_num2");
        editor.commit();
    }

    /**
     * インスタントウィンのスター数情報を取得する。
     *
     * @return pontaのインスタントウィンのスター数
     */
    public int getInstantWinStarNum() {
        // Defaults to "0" so that a missing key or a failed decryption yields 0.
        String decryptInstantWinStarNum = "0";

        if (preferences.contains("lws_ponta_instantwin_star_num2")) {
            decryptInstantWinStarNum = preferences.getString("lws_ponta_instantwin_star_num2", null);
            try {
                decryptInstantWinStarNum = CipherHelper.decryptHex(context, decryptInstantWinStarNum);
            } catch (final Exception e) {
                decryptInstantWinStarNum = "0";
                AppLog.logDebug("データ復号化に失敗");
            }
        }
        // Integer.parseInt throws if the stored text is not an int.
        final int instantWinStarNum = decryptInstantWinStarNum == null ? 0 : Integer.parseInt(decryptInstantWinStarNum);

        return instantWinStarNum;
    }


    /**
     * ポイントの更新日時(yyyyMMddHHmmss)を保存する。
     *
     * @param pointUpdateDate 更新日時
     */
    public void setPointUpdateDate(final String pointUpdateDate) {
        // Stored unencrypted, unlike the point itself, and the yyyyMMddHHmmss format is not
        // checked.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lws_ponta_point_update_date", pointUpdateDate);
        editor.commit();
    }

    /**
     * ポイントの更新日時を取得する。
     *
     * @return 更新日時、未保存の場合は空文字
     */
    public String getPointUpdateDate() {
        return preferences.getString("lws_ponta_point_update_date", "");
    }

    /**
     * プリファレンスに格納されているマイグレーションフラグを削除する。
     */
    public void removeMigrateFlag() {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lws_ponta_migrate_flg");
        editor.commit();
    }
}
