/*
 * Robolectric tests drive FaceLiveDetectActivity in each face mode against a CityServerRule
 * server, with storage rooted in a temporary folder and user id 42. Each test opens the activity
 * through open, which sends a mode ordinal or raw int as the face_mode extra. Tests then either
 * step the main looper with waitFor until a condition holds, or feed a base64 JPEG straight into
 * handleCapturedImage. Dialog contents are checked by walking the dialog's view tree with find, by
 * exact text or by view class. The cases cover titles per mode, the detection timeout dialog and
 * retry, each mode's result, upload success and failure, and the weekly removal of week-old face
 * files.
 */
package cn.com.pelrara.publicinspect.face.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.library.face.FaceMode;
import cn.com.pelrara.library.util.Base64Utils;
import cn.com.pelrara.publicinspect.egovaface.FaceLiveDetectActivity;
import cn.com.pelrara.publicinspect.egovaface.widget.FaceCameraPreview;
import cn.com.pelrara.publicinspect.lib.config.AppSysConfig;
import cn.com.pelrara.publicinspect.lib.util.PreferenceStore;
import cn.com.pelrara.publicinspect.lib.util.StoragePaths;
import cn.com.pelrara.publicinspectegova.CityServerRule;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class BaseFaceLiveDetectActivityTest {

    /**
     * One server serves the whole class. setUp points the global Retrofit domain at it before each
     * test, which also undoes the unreachable address set by the failure test.
     */
    @ClassRule
    public static final CityServerRule server = new CityServerRule();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File faceDir;

    @Before
    public void setUp() {
        // Grants the camera permission to the test application before any activity opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Storage is rooted in the temporary folder, so each test starts with an empty face
        // subfolder, which faceDir names.
        StoragePaths.rootDir = tmp.getRoot().getAbsolutePath();
        faceDir = new File(tmp.getRoot(), "face");
        // This id appears in saved file names, as in the face_detect_42_ and face_login_42_
        // prefixes checked below.
        AppSysConfig.instance.setUserId(42);
        RetrofitUrlManager.getInstance().setGlobalDomain(server.url());
    }

    @Test
    public void opensInEachModeWithItsTitleAndBadModeKeepsNone() {
        FaceLiveDetectActivity verify = open(FaceMode.LIVE_DETECT);
        assertEquals("人脸验证", verify.getTitle().toString());
        assertEquals("人脸录入", open(FaceMode.REGISTER).getTitle().toString());
        assertEquals("人脸登录", open(FaceMode.LOGIN).getTitle().toString());
        // 7 is not a FaceMode ordinal, and the activity must fall back to NONE.
        assertEquals(FaceMode.NONE, open(7).mode);
        // The placeholder models load and the tip in the circle asks for the face.
        waitFor(() -> "请把脸移入框内".equals(verify.tipsInRoundText.getText().toString()));
        assertNotNull(verify.findViewById(R.id.liveness_mask));
    }

    @Test
    public void timeoutShowsDialogAndRetryRestartsDetection() throws Exception {
        // Registers a front camera at id 0 with orientation 270, so the preview has a camera to
        // open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        FaceLiveDetectActivity activity = open(FaceMode.LIVE_DETECT);
        waitFor(() -> "请把脸移入框内".equals(activity.tipsInRoundText.getText().toString()));
        FaceCameraPreview preview = activity.findViewById(cn.com.pelrara.publicinspect.egovaface.R.id.circle_camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric does not create the surface on its own, so each registered callback is sent
        // surfaceCreated by hand, as a device would do.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // A blank frame goes through the stand-in model, which finds no face.
        Field camera = FaceCameraPreview.class.getDeclaredField("camera");
        camera.setAccessible(true);
        // A 4:2:0 YUV frame of 640x480 takes 640*480*3/2 = 460800 bytes.
        shadowOf((Camera) camera.get(preview)).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertEquals("未检测到人脸", activity.tipsInRoundText.getText().toString());

        // Advances the main looper's clock by 30 seconds, so the detection timeout fires without
        // real waiting.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertTrue(timeout.isShowing());
        assertNotNull(find(timeout, "检测超时，请重试"));
        // Retry must close the dialog, and a further 30 seconds must bring up a different timeout
        // dialog, showing that detection ran again.
        find(timeout, "再试一次").performClick();
        assertFalse(timeout.isShowing());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertNotSame(timeout, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void liveDetectReturnsBase64AndSavesTheFile() throws Exception {
        FaceLiveDetectActivity activity = open(FaceMode.LIVE_DETECT);
        String image = jpeg();
        // Calls the capture handler directly, skipping detection.
        activity.handleCapturedImage(image);
        // The result holds the same base64 text and the activity finishes at once. The saved file
        // is polled for afterwards, because it appears later.
        assertEquals(image, shadowOf(activity).getResultIntent().getStringExtra("face_image_base64"));
        assertTrue(activity.isFinishing());
        // Exactly one file with the detect prefix and user id must appear in faceDir.
        waitFor(() -> faceDir.list((dir, name) -> name.startsWith("face_detect_42_")).length == 1);
    }

    @Test
    public void loginReturnsTheSavedPath() throws Exception {
        FaceLiveDetectActivity activity = open(FaceMode.LOGIN);
        String image = jpeg();
        activity.handleCapturedImage(image);
        // Login returns a file path rather than the image. Re-encoding the file's bytes must give
        // back the same base64 text.
        File saved = new File(shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertEquals(faceDir, saved.getParentFile());
        assertTrue(saved.getName().startsWith("face_login_42_"));
        assertEquals(image, Base64Utils.encode(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void registerUploadsAndShowsSuccess() throws Exception {
        FaceLiveDetectActivity activity = open(FaceMode.REGISTER);
        String image = jpeg();
        activity.handleCapturedImage(image);
        // The upload goes to the rule's server. The success dialog must hold an image view and a
        // button that finishes with the base64 result.
        waitFor(() -> find(ShadowDialog.getLatestDialog(), "人脸录入成功") != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find(ShadowDialog.getLatestDialog(), ImageView.class));
        find(ShadowDialog.getLatestDialog(), "完成").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(image, shadowOf(activity).getResultIntent().getStringExtra("face_image_base64"));
    }

    @Test
    public void registerFailureShowsTheServersMessageOrAFailure() throws Exception {
        FaceLiveDetectActivity activity = open(FaceMode.REGISTER);
        // An empty image gets its own message and the activity stays open.
        activity.handleCapturedImage("");
        waitFor(() -> find(ShadowDialog.getLatestDialog(), "人脸图像为空") != null);
        assertFalse(activity.isFinishing());
        // The server can't be reached: the progress dialog closes and the failure offers a retry.
        RetrofitUrlManager.getInstance().setGlobalDomain("http://127.0.0.1:" + CityServerRule.freePort() + "/");
        activity.handleCapturedImage(jpeg());
        waitFor(() -> find(ShadowDialog.getLatestDialog(), "人脸录入失败") != null);
        assertNotNull(find(ShadowDialog.getLatestDialog(), "再试一次"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && find(dialog, "正在处理...") != null);
        }
    }

    @Test
    public void cleanupRemovesOnlyWeekOldFilesOnceAWeek() throws Exception {
        // Eight days is past the one-week limit, while six days is not.
        long eightDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8);
        File old = file("face_detect_1_old", eightDaysAgo);
        File recent = file("face_detect_1_new", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6));
        open(FaceMode.LIVE_DETECT);
        waitFor(() -> !old.exists());
        assertTrue(recent.exists());
        // The cleanup writes its check time under this key; a value within a minute of now shows
        // this run wrote it.
        long stamp = PreferenceStore.instance.getLong(RuntimeEnvironment.getApplication(), "KEY_FACE_IAMGE_CHECK_TIME", 0L);
        assertTrue(System.currentTimeMillis() - stamp < 60_000);

        // A second open in the same week must leave this eight-day-old file alone, because the
        // stored check time is recent.
        File older = file("face_detect_1_older", eightDaysAgo);
        File nomedia = new File(faceDir, ".nomedia");
        // The first open created the marker. Deleting it gives a signal that the second open's
        // startup work has run once the marker reappears.
        assertTrue(nomedia.delete());
        open(FaceMode.LIVE_DETECT);
        // The marker comes back first; the weekly check follows it at once.
        waitFor(nomedia::exists);
        // Gives a cleanup that wrongly ran time to delete the file before the check.
        Thread.sleep(200);
        assertTrue(older.exists());
    }

    private FaceLiveDetectActivity open(Object mode) {
        // Accepts a FaceMode or a raw int so that an invalid index can be sent; a FaceMode is sent
        // as its ordinal.
        int index = mode instanceof FaceMode ? ((FaceMode) mode).ordinal() : (Integer) mode;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceLiveDetectActivity.class).putExtra("face_mode", index);
        // setup drives the activity through creation to a resumed, visible state before it is
        // returned.
        return Robolectric.buildActivity(FaceLiveDetectActivity.class, intent).setup().get();
    }

    private File file(String name, long modified) throws Exception {
        faceDir.mkdirs();
        File f = new File(faceDir, name);
        // setLastModified backdates the file for the age-based cleanup, and both calls must
        // succeed for the check to mean anything.
        assertTrue(f.createNewFile() && f.setLastModified(modified));
        return f;
    }

    private static String jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 image is black by default; it is encoded to real JPEG bytes so the activity gets
        // decodable image data.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return Base64Utils.encode(out.toByteArray());
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs the pending main-looper tasks, then sleeps 20 ms so background
            // threads can post their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test as an AssertionError.
                throw new AssertionError(e);
            }
        }
    }

    /** The first view in the dialog that shows the text, or is of the class. */
    private static View find(Dialog dialog, Object textOrClass) {
        // Searches from the window's decor view. A null dialog, such as when none has been shown
        // yet, yields null, so waitFor keeps polling.
        return dialog == null ? null : find(dialog.getWindow().getDecorView(), textOrClass);
    }

    private static View find(View view, Object textOrClass) {
        // A Class argument matches that exact class only, not subclasses. A String must equal the
        // whole TextView text, which includes buttons because Button extends TextView.
        if (textOrClass.equals(view.getClass()) || view instanceof TextView && textOrClass.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search is depth-first, so the first match in child order wins.
                View found = find(((ViewGroup) view).getChildAt(i), textOrClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
