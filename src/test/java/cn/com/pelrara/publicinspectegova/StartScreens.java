/*
 * run steps through at most twelve screens: it starts an activity whenever an explicit one was
 * launched, waits for its top view to change, photographs it with shoot, and clicks through a
 * dialog by the view walk returns. The fields activity and firstDialog carry the current activity,
 * and where its dialogs begin in ShadowDialog's list, from one step to the next.
 */
package cn.com.pelrara.publicinspectegova;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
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
 * The README's start run (bash start), not a test: PublicApp, then the launcher as a device would. At each
 * screen it lets loopers and timers run, writes target/screens/NN-Name.png, prints the screen's texts (a web view's page address) and,
 * on a dialog, goes on by its last button (agree, grant, next time).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private int firstDialog;

    @Test
    public void run() throws Exception {
        Phone.installSystemApps();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // shown is the view last photographed; it is reset to null for a new activity, so that
        // activity's first view always counts as new.
        View shown = null;
        for (int n = 1; n <= 12; n++) {
            if (next != null) {
                System.out.println("Starting " + next.getComponent().getClassName());
                // Dialogs from earlier screens stay in ShadowDialog's list; keeping its size makes
                // the search for the top view look only at this activity's dialogs.
                firstDialog = ShadowDialog.getShownDialogs().size();
                // setup takes the activity through create, start and resume with the intent that
                // launched it; the class is loaded by the started component's name.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                shown = null;
            }
            View top = shown;
            // At least one round always runs. With shown null one round ends the wait; on the same
            // activity it polls up to 60 times 100 ms for a different top view or a started
            // activity.
            for (int i = 0; i < 60 && (i == 0 || top == shown && shadowOf(app).peekNextStartedActivity() == null); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                top = activity.getWindow().getDecorView();
                List<Dialog> dialogs = ShadowDialog.getShownDialogs();
                // A later showing dialog replaces an earlier one, so top ends as the last one
                // still showing, or the decor view if none is.
                for (Dialog dialog : dialogs.subList(firstDialog, dialogs.size())) { // the dialog on top
                    top = dialog.isShowing() ? dialog.getWindow().getDecorView() : top;
                }
            }
            next = shadowOf(app).getNextStartedActivity();
            // Intents with no component, such as an implicit view intent, are dropped, so only the
            // app's own activities are followed.
            next = next != null && next.getComponent() != null ? next : null;
            // An unchanged top means nothing new to photograph: the run ends unless an activity
            // was started, which the next round builds.
            if (top == shown) {
                if (next == null) break;
                continue;
            }
            shoot(String.format("%02d-%s", n, activity.getClass().getSimpleName()), top);
            shown = top;
            View last = walk(top);
            // Clicks only on dialogs, and only when the last clickable view is a TextView, which
            // buttons are.
            if (top != activity.getWindow().getDecorView() && last instanceof TextView) {
                System.out.println("  -> " + ((TextView) last).getText());
                last.performClick();
            }
        }
    }

    private void shoot(String name, View top) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (top != decor) {
            // 0x99000000 is translucent black in ARGB, dimming the activity before the dialog is
            // drawn centred over it.
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        new java.io.File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== target/screens/" + name + ".png");
    }

    /** Prints the texts shown under the view and answers the last view there with a click listener. */
    private static View walk(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("  (page) " + ((WebView) view).getUrl());
        }
        // Children are visited in order and any clickable one they return replaces this view, so
        // the result is the last shown clickable view in depth-first order, or null.
        View last = view.isShown() && view.hasOnClickListeners() ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = walk(((ViewGroup) view).getChildAt(i));
            last = child != null ? child : last;
        }
        return last;
    }
}
