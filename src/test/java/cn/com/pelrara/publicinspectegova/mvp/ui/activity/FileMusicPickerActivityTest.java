/*
 * Runs FileMusicPickerActivity with storage permissions granted and checks the list it builds from
 * external storage, the paths it returns on OK, and what it does with no sound files and on
 * cancel. open builds the activity and waits until the list has items or the empty indicator
 * shows, so each test starts after the listing is done.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.com.pelrara.publicinspectegova.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileMusicPickerActivityTest {

    @Before
    public void grantStorage() {
        // Granted before every test so the activity is allowed to read and write external storage.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static FileMusicPickerActivity open() throws Exception {
        FileMusicPickerActivity activity = Robolectric.buildActivity(FileMusicPickerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        View indicator = activity.findViewById(R.id.file_indetor);
        // Either outcome ends the wait; until then it idles the main looper every 20 ms, for about
        // two seconds at most.
        for (int i = 0; i < 100 && list.getCount() == 0 && indicator.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void listsSoundFilesAndReturnsTheSelectedPaths() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        File song = new File(dir, "b.mp3");
        // Two sound files and one text file; the list is expected to hold only the .wav and the
        // .mp3.
        for (File f : Arrays.asList(new File(dir, "a.wav"), song, new File(dir, "notes.txt"))) {
            f.createNewFile();
        }
        FileMusicPickerActivity activity = open();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(2, list.getCount());

        // Child 1 is expected to be b.mp3, so only its path should come back.
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.okayButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The extra's key comes from the activity's Kotlin companion object.
        assertEquals(Arrays.asList(song.getAbsolutePath()), shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(FileMusicPickerActivity.Companion.getSelectedSoundsKey()));
    }

    @Test
    public void withNoSoundFilesShowsTheIndicatorAndOkOnlyToasts() throws Exception {
        // No files are made here, so the list stays empty and open stops once the indicator shows.
        FileMusicPickerActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.file_indetor).getVisibility());

        // OK with nothing selected shows a toast and keeps the activity open.
        activity.findViewById(R.id.okayButton).performClick();

        assertEquals("请选择至少选择一个声音文件", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelReturnsNoData() throws Exception {
        FileMusicPickerActivity activity = open();
        activity.findViewById(R.id.cancelButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
