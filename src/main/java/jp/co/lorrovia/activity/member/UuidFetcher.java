/*
 * Returns a per-install random UUID kept in the default SharedPreferences, creating and committing
 * it on first use. Each later call returns the same string until the key is removed.
 */
package jp.co.lorrovia.activity.member;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * FeliCa連携で端末を識別するUUIDを取得するクラス。
 * 初回取得時に生成したUUIDをプリファレンスに保存し、以降は同じ値を返す。
 */
public class UuidFetcher {

    private Context context;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public UuidFetcher(Context context) {
        this.context = context;
    }

    /**
     * UUIDを取得する。保存されていない場合は生成して保存する。
     *
     * @param context コンテキスト
     * @return UUID
     */
    public String fetchUuid(Context context) {
        // A null argument falls back to the context given to the constructor.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context != null ? context : this.context);
        // Locking on the class makes the check and the write one step, so two callers in this
        // process cannot each create a different UUID.
        synchronized (UuidFetcher.class) {
            String uuid = preferences.getString("lws_felica_uuid", "");
            // An empty string means no UUID has been stored yet.
            if (uuid.length() == 0) {
                uuid = UUID.randomUUID().toString();
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putString("lws_felica_uuid", uuid);
                editor.commit();
            }
            return uuid;
        }
    }
}
