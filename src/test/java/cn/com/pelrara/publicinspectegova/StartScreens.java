package cn.com.pelrara.publicinspectegova;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start run (bash start), not a test: PublicApp, then the launcher as a device would.
 * At each screen it lets loopers and timers run, writes target/screens/NN-Name.png, prints the
 * screen's texts, and on a dialog goes on by its last button (accept, grant, next time).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = new File("target/screens");
    private Activity activity;
    private int firstDialog;

    @Test
    public void run() throws Exception {
        dir.mkdirs();
        // A phone has many system apps; the host's package list is made to look like one, so the
        // virtual-environment checks run as on a device.
        for (int i = 0; i < 30; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.android.system.app" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        View shown = null;
        for (int n = 1; n <= 12; n++) {
            View top = settle(shown);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                top = settle(null);
            } else if (top == shown) {
                break;
            }
            shoot(n, top);
            shown = top;
            View last = top == activity.getWindow().getDecorView() ? null : lastClickable(top);
            if (last != null) {
                System.out.println("  -> " + (last instanceof TextView ? ((TextView) last).getText() : last));
                last.performClick();
            }
        }
    }

    private void open(Intent intent) throws Exception {
        System.out.println("Starting " + intent.getComponent().getClassName());
        firstDialog = ShadowDialog.getShownDialogs().size();
        activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Runs loopers and timers until the screen on top changes or an activity is started, at most 6 s. */
    private View settle(View shown) throws InterruptedException {
        View top = shown;
        for (int i = 0; i < 60 && top == shown && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            top = activity.getWindow().getDecorView();
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int d = firstDialog; d < dialogs.size(); d++) {
                if (dialogs.get(d).isShowing()) {
                    top = dialogs.get(d).getWindow().getDecorView();
                }
            }
        }
        return top;
    }

    private void shoot(int n, View top) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (top != decor) {
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        String name = String.format("%02d-%s%s.png", n, activity.getClass().getSimpleName(), top == decor ? "" : "-dialog");
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== target/screens/" + name);
        printTexts(top);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static View lastClickable(View view) {
        View last = view.isShown() && view.hasOnClickListeners() ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = lastClickable(((ViewGroup) view).getChildAt(i));
            last = child != null ? child : last;
        }
        return last;
    }
}
