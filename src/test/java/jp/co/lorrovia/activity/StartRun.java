/*
 * Drives the app from its launcher entry as a device would and records what each screen shows.
 * SplashActivity is started with a MAIN/LAUNCHER intent. Each activity is built and resumed, the
 * looper clock moves 2 s on, any loading dialog is waited out and the screen's text is printed.
 * The next activity that screen started is then built in turn, until a screen starts none. The
 * last screen is laid out at 1080x1920 and drawn into target/start-screen.png. The start.agreed
 * property seeds the first-login and tutorial flags before the walk.
 */
package jp.co.lorrovia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.view.LoadingDialog;

/**
 * The README's start command: {@code mvn -q test -Dtest=StartRun} (first run) or with
 * {@code -Dstart.agreed=true} (a later run: rule agreed, tutorial seen). Starts SplashActivity as the
 * launcher does, follows the screens the app opens by itself, prints each one and saves the last as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartRun {

    @Test
    public void run() throws Exception {
        TestSupport.reset();
        // Boolean.getBoolean reads a JVM system property, so -Dstart.agreed=true on the command
        // line turns this branch on; without it the walk starts from the state reset leaves.
        if (Boolean.getBoolean("start.agreed")) {
            LwsManager.getInstance(RuntimeEnvironment.getApplication()).markNotFirstLogin();
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("tutorial_acticity_is_tutorial_finished", true).commit();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity activity = null;
        // getNextStartedActivity returns null once a screen starts nothing more, which ends the
        // walk; an intent with no component also ends it, since there is no class to build.
        while (intent != null && intent.getComponent() != null) {
            // The class is loaded by name from the started intent, and that intent is passed on,
            // so each screen gets the extras its caller put in.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Two simulated seconds let delayed posts fire before the screen is read.
            TestSupport.advance(2000);
            // Polls for as long as the latest dialog is a LoadingDialog that is still showing,
            // within the 10 s cap of TestSupport.idleUntil.
            TestSupport.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog
                    && ShadowDialog.getLatestDialog().isShowing()));
            print(activity);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // At xxhdpi (3x), the configured 360x640 dp screen is 1080x1920 px, so the decor is
        // measured and laid out at exactly the bitmap's size before drawing.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Prints the activity's simple class name, each attached support fragment in brackets, then
     * every visible text on screen, and the latest dialog's texts if it is still showing.
     */
    private static void print(Activity activity) {
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName());
        // Plain Activities have no support fragment manager; their null becomes an empty loop
        // below, and null entries in the list are skipped as well.
        List<Fragment> fragments = activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().getFragments() : null;
        for (Fragment f : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            if (f != null) {
                sb.append(" [").append(f.getClass().getSimpleName()).append(']');
            }
        }
        System.out.println(sb);
        texts(activity.getWindow().getDecorView(), "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            texts(dialog.getWindow().getDecorView(), "     ");
        }
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE cuts off its whole subtree, so
     * text inside a GONE or INVISIBLE parent is never printed. Empty texts are skipped and
     * newlines are flattened to spaces so each text stays on one output line. The indent does not
     * grow with depth.
     */
    private static void texts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
