package jp.co.lorrovia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.lorrovia.activity.db.DatabaseHelper;
import jp.co.lorrovia.activity.view.LoadingDialog;
import jp.co.lorrovia.stub.StubServer;

/**
 * Shared set-up for the Robolectric tests: the app's singletons keep the first Context they get, so
 * each test starts from fresh ones; AsyncTasks run inline so that idling the main looper finishes them.
 */
public final class TestSupport {

    /**
     * Each of these holds its instance in a static field of its own type. Nulling the field makes
     * the next getInstance build it again with the current Context.
     */
    private static final String[] SINGLETONS = {
        "member.LwsManager", "member.UpdateDateStore", "member.DocomoManager", "member.PontaManager",
        "member.MemberCardLogManager", "member.ReviewRequestStore", "util.ImageCache", "cache.BitmapCache",
        "db.DatabaseHelper", "fragment.HomeFragment", "fragment.ShopAreaFragment", "fragment.StampFragment",
        "fragment.SettingsFragment", "fragment.ShopCityFragment", "fragment.StationSearchFragment",
        "fragment.ShopSearchFragment",
    };

    /** Singletons made when their class loads: replaced by a new one. */
    private static final String[] EAGER_SINGLETONS = {"util.SearchConditions", "view.MarkerInfoPopup"};

    private TestSupport() {
    }

    /**
     * Fresh singletons (then the Application's own start-up again, as in a new process), inline
     * AsyncTasks and the stand-in server up.
     */
    public static void reset() {
        // With an inline executor, an AsyncTask's background work runs on the thread that starts
        // it, so idling the main looper runs the whole task.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // This is started before the singletons are replaced and onCreate runs, since either may
        // make a request at once.
        StubServer.ensureStarted();
        try {
            for (String name : SINGLETONS) {
                // Names are relative to jp.co.lorrovia.activity. A missing class ends in the
                // AssertionError below.
                setInstance(Class.forName("jp.co.lorrovia.activity." + name), null);
            }
            for (String name : EAGER_SINGLETONS) {
                Class<?> type = Class.forName("jp.co.lorrovia.activity." + name);
                // Eager singletons need a no-argument constructor. A private one is allowed.
                java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                setInstance(type, constructor.newInstance());
            }
        } catch (Exception e) {
            // The test fails here and does not go on with singletons left over from an earlier
            // test.
            throw new AssertionError(e);
        }
        // This must come after the fields are cleared, so the start-up builds its singletons
        // afresh rather than reusing old ones.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void setInstance(Class<?> type, Object value) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            // Only static fields declared with exactly this class as their type are set, and every
            // such field is set.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                field.set(null, value);
            }
        }
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on and runs what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until the condition holds, letting plain threads finish (at most 10 s). */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        // The limit is wall-clock time. On timeout the method returns without failing, and the
        // caller's assertions report the state.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                // Sleeping gives threads outside the looper time to finish before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs what was posted when the condition changed.
        idle();
    }

    /**
     * Makes every following GET, https included, answer with this status line and body without
     * reaching the server, until ResponseCache.setDefault(null).
     */
    public static void answerAll(final String status, final String body) {
        // ResponseCache.setDefault is JVM-wide and nothing here clears it, so it also covers later
        // tests until it is reset.
        java.net.ResponseCache.setDefault(new java.net.ResponseCache() {
            @Override
            public java.net.CacheResponse get(java.net.URI uri, String method, java.util.Map<String, java.util.List<String>> headers) {
                // A SecureCacheResponse is needed for https connections to accept the answer.
                return new java.net.SecureCacheResponse() {
                    @Override public java.util.Map<String, java.util.List<String>> getHeaders() {
                        // The null-keyed header is the status line, for example "HTTP/1.1 404 Not
                        // Found".
                        return java.util.Collections.singletonMap(null, java.util.Collections.singletonList(status));
                    }
                    @Override public java.io.InputStream getBody() {
                        return new java.io.ByteArrayInputStream(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    }
                    @Override public String getCipherSuite() { return null; }
                    @Override public java.util.List<java.security.cert.Certificate> getLocalCertificateChain() { return null; }
                    @Override public java.util.List<java.security.cert.Certificate> getServerCertificateChain() { return null; }
                    @Override public java.security.Principal getPeerPrincipal() { return null; }
                    @Override public java.security.Principal getLocalPrincipal() { return null; }
                };
            }

            @Override
            public java.net.CacheRequest put(java.net.URI uri, java.net.URLConnection connection) { return null; }
        });
    }

    /**
     * Stores n unsent rows in the card display log (member_card_display_logs) as the display-log
     * DAO lays them out; the kai_id column holds a stand-in text, as that DAO's cipher rests on
     * the hidden native library.
     */
    public static void addCardLogs(int n) {
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Numbering starts at the current row count, so display_datetime never repeats across
        // calls.
        long first = DatabaseUtils.queryNumEntries(db, "member_card_display_logs");
        for (long i = first; i < first + n; i++) {
            ContentValues row = new ContentValues();
            // The 8-character prefix is followed by i padded to 9 digits. With 3 rows already
            // stored, the first new value ends in "000000003".
            row.put("display_datetime", String.format("20260101%09d", i));
            row.put("os_category", "2");
            row.put("os_version", "15");
            row.put("app_version", "1.0.0");
            row.put("device_name", "robolectric");
            row.put("send_type", "2");
            row.put("encrypt_lid_sys", "");
            row.put("kai_id", "00");
            row.put("kai_kind", "1");
            // insertOrThrow throws SQLException on a constraint failure, where insert would return
            // -1.
            db.insertOrThrow("member_card_display_logs", null, row);
        }
    }

    /**
     * Starts MainActivity and waits, as a user would, until the home tab's loads end (its loading
     * dialog closes) and the 800 ms tab lock runs out.
     */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All shown dialogs are checked, not only the latest, since another dialog may be open
        // above a loading one that is still showing.
        idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof LoadingDialog && dialog.isShowing()));
        // Tests that tap a tab straight after start-up need the tab lock to have run out.
        advance(800);
        return activity;
    }
}
