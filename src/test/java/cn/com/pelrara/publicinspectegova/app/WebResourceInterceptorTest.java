/*
 * Checks which requests WebResourceInterceptor answers from disk: a file under the app's files
 * directory and an http path found under StoragePaths.downloadDir get a response holding the
 * file's three bytes, while a missing download, a file beside the files directory and a .. path
 * reaching that same file get null.
 */
package cn.com.pelrara.publicinspectegova.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import cn.com.pelrara.publicinspect.lib.util.StoragePaths;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebResourceInterceptorTest {

    /**
     * Makes the parent directories and writes three bytes, which is why available() on a served
     * response should be 3.
     */
    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    @Test
    public void answersOnlyFilesTheAppHolds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WebResourceInterceptor interceptor = new WebResourceInterceptor();
        File local = write(new File(context.getFilesDir(), "page/logo.png"));
        assertEquals(3, interceptor.intercept(context, "file://" + local.getPath()).getData().available());
        write(new File(StoragePaths.downloadDir(), "upload/a.pdf"));
        assertEquals(3, interceptor.intercept(context, "http://127.0.0.1:18080/upload/a.pdf").getData().available());

        assertNull(interceptor.intercept(context, "http://127.0.0.1:18080/upload/b.pdf"));
        File outside = write(new File(context.getFilesDir().getParentFile(), "other/secret.txt"));
        assertNull(interceptor.intercept(context, "file://" + outside.getPath()));
        // The .. form names the same outside file through a path that begins with the files
        // directory.
        assertNull(interceptor.intercept(context, "file://" + context.getFilesDir() + "/../other/secret.txt"));
    }
}
