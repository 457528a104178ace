/*
 * Builds one-entry zip archives in a JUnit temporary folder and checks FileUtils.unzip: a nested
 * entry is written under the target with its directories made, and an entry whose name climbs out
 * with .. makes unzip return false and leaves nothing beside the target.
 */
package cn.com.pelrara.publicinspect.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 under the entry name exactly as given, so the name may hold ..
     * segments.
     */
    private File zip(String entry, String text) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return file;
    }

    @Test
    public void unzipWritesNestedEntries() throws Exception {
        File dest = tmp.newFolder("out");

        assertTrue(FileUtils.unzip(zip("apk/app.apk", "包内容").getPath(), dest.getPath()));

        File apk = new File(dest, "apk/app.apk");
        assertEquals("包内容", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unzipRefusesEntryOutsideTarget() throws Exception {
        File dest = tmp.newFolder("out");

        assertFalse(FileUtils.unzip(zip("../evil.txt", "x").getPath(), dest.getPath()));
        // The tmp root is the parent of out, which is where ../evil.txt would land.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
