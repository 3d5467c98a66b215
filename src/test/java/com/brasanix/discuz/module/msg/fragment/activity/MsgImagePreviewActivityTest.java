/*
 * Robolectric tests that drive the chat image viewer end to end. Each test writes fresh temp
 * images, delivers them as messages to GotyeAPI and opens the viewer through MsgImagePreviewHelper
 * with the intent it starts. It then acts on the pager, its pages and the save button. GotyeAPI
 * and its conversations persist across tests, so each test instance uses its own user id to keep
 * chats apart. The helpers idle the main looper after each step so posted work, task results and
 * toasts land before the asserts.
 */
package com.brasanix.discuz.module.msg.fragment.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.brasanix.discuz.R;
import com.brasanix.discuz.android.observer.*;
import com.brasanix.discuz.module.msg.helper.MsgImagePreviewHelper;
import com.brasanix.lowest.android.ui.widget.scaleview.*;
import com.brasanix.lowest.base.utils.MCImageUtil;
import com.gotye.api.*;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.*;
import java.util.*;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MsgImagePreviewActivityTest {

    private static long lastUser;
    /**
     * Ids start at 1 and grow by one per test instance, so the third instance created uses user 3.
     */
    private final long user = ++lastUser;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Temp images in delivery order: files.get(i) backs the i-th media message delivered in this
     * test.
     */
    private final List<File> files = new ArrayList<File>();
    private ActivityController<MsgImagePreviewActivity> controller;

    @Before
    public void setUp() {
        // Background work runs at once; its results wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted by default; the permission test denies it for a single save.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void opensOnTheClickedImageAndClosesOnTapOrBack() throws Exception {
        // The middle of three images is tapped, so the viewer opens on page index 1 and the
        // counter reads 2/3.
        open(deliver("png", "png", "png").get(1).getDbId());
        assertEquals("2/3", counter());
        assertEquals(1, pager().getCurrentItem());
        // A down and an up at the same point make a single tap on the ScaleView, after which the
        // activity must be finishing.
        page(1).dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 9, 9, 0));
        page(1).dispatchTouchEvent(obtain(0, 0, ACTION_UP, 9, 9, 0));
        assertTrue(controller.get().isFinishing());

        // -1 matches no message, so the current URL is null and the counter reads 1/3.
        open(-1);
        assertEquals("1/3", counter());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void swipingFetchesTheOriginalOfTheMessageOnce() throws Exception {
        List<GotyeMessage> messages = deliver("png", "png", "png");
        open(messages.get(0).getDbId());
        final int[] fired = {0};
        // Registered after opening, so only downloads started by later selections are counted.
        ObserverHelper.getInstance().getActivityObservable().registerObserver(new ActivityObserver() {
            @Override
            public void downLoadGotyeBigPicture() {
                fired[0]++;
            }
        });
        // Selecting page 2 must download that message's original. The task runs at once and its
        // result is posted to the main looper, which select idles.
        select(2);
        assertEquals("3/3", counter());
        // The original's local copy must equal the temp file behind it.
        assertArrayEquals(bytes(files.get(2)), bytes(new File(messages.get(2).getMedia().getPathEx())));
        assertEquals(1, fired[0]);
        select(0);
        // Returning to an already fetched page must not download again, so the count stays 1.
        select(2);
        assertEquals(1, fired[0]);
    }

    @Test
    public void aZoomedPageShowsUnzoomedOnceTheNextIsSelected() throws Exception {
        open(deliver("png", "png").get(0).getDbId());
        View image = page(0);
        // Zoom is set directly rather than by a pinch; selecting the next page must bring it back
        // to 1.
        image.setScaleX(3);
        select(1);
        assertEquals(1, image.getScaleX(), 0);
    }

    @Test
    public void aNewListReachesTheViewerOnlyWhileItIsShown() throws Exception {
        open(deliver("png", "png", "png").get(0).getDbId());
        RichImageModel image = new RichImageModel("file://" + files.get(0), 0);
        // Pushes a list of four copies of one model from outside while the viewer is showing.
        ImagePreviewHelper.getInstance().getOnViewSizeListener().onViewerSizeListener(Collections.nCopies(4, image));
        ShadowLooper.idleMainLooper();
        assertEquals(4, adapter().getCount());
        assertEquals(image.getImageUrl(), adapter().getItem(1).getImageUrl());
        // Once the activity stops, the size listener must be cleared so later lists go nowhere.
        controller.stop();
        assertNull(ImagePreviewHelper.getInstance().getOnViewSizeListener());
    }

    @Test
    public void savesTheShownImageThenAGifToTheGallery() throws Exception {
        open(deliver("png", "gif").get(0).getDbId());
        // Waits up to about five seconds (500 tries of 10 ms) until the loader's disk cache holds
        // the first image under its file URL, before saving.
        for (int i = 0; i < 500 && !ImageLoader.getInstance().getDiskCache().get("file://" + files.get(0)).exists(); i++) {
            Thread.sleep(10);
        }
        save();
        save(); // starts nothing while the first save runs
        // The PNG is saved under its file name plus .jpg.
        assertSaved(0, ".jpg");
        assertEquals(2, ShadowToast.shownToastCount());
        // The GIF page copies its file into the app cache while building its view; its save must
        // keep the .gif suffix.
        select(1);
        save();
        assertSaved(1, ".gif");
    }

    @Test
    public void savesNothingWithoutPermissionOrACachedImage() throws Exception {
        deliver("png");
        // With its file gone, the only image can be neither loaded nor cached.
        files.get(0).delete();
        open(-1);
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        // Without the write permission the save stops at a permission toast.
        save();
        assertToast(R.string.mc_forum_error_permission_download);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // With permission granted, saving an image that never loaded fails, and no gallery file
        // may appear.
        save();
        assertToast(R.string.mc_forum_add_to_sys_gallery_fail);
        assertFalse(gallery(0, ".jpg").exists());
    }

    private List<GotyeMessage> deliver(String... extensions) throws Exception {
        // A message with null media comes first, so the viewer's list must skip it. It also takes
        // up one db id.
        GotyeAPI.getInstance().receiveMessage(new GotyeMessage(new GotyeUser("" + user), null));
        List<GotyeMessage> messages = new ArrayList<GotyeMessage>();
        for (String extension : extensions) {
            File file = File.createTempFile("image", "." + extension);
            // Each image is 4 pixels wide and one row taller than the one before, so no two files
            // have equal bytes.
            ImageIO.write(new BufferedImage(4, 4 + files.size(), BufferedImage.TYPE_INT_RGB), extension, file);
            files.add(file);
            // The media URL is the temp file's file URI, which both the loader and copy can open.
            messages.add(new GotyeMessage(new GotyeUser("" + user), new GotyeMedia("file://" + file)));
            GotyeAPI.getInstance().receiveMessage(messages.get(messages.size() - 1));
        }
        return messages;
    }

    private void open(long msgId) {
        MsgImagePreviewHelper.getInstance().openImagePreview(app, user, msgId);
        // Builds the activity from the intent openImagePreview started and runs it through create,
        // start and resume.
        controller = Robolectric.buildActivity(MsgImagePreviewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
    }

    private void select(int position) {
        // Without smooth scrolling the page changes at once; idling runs the callbacks that
        // follow.
        pager().setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
    }

    private void save() {
        controller.get().findViewById(R.id.mc_forum_img_download).performClick();
    }

    private void assertSaved(int image, String suffix) throws Exception {
        assertToast(R.string.mc_forum_add_to_sys_gallery_succ);
        // The gallery copy must be byte-identical to the source image.
        assertArrayEquals(bytes(files.get(image)), bytes(gallery(image, suffix)));
    }

    private void assertToast(int text) {
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private File gallery(int image, String suffix) {
        // The gallery name is the last path segment of the image's file URL plus the suffix, for
        // example image123.png.jpg.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                MCImageUtil.getPathName("file://" + files.get(image)) + suffix);
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    private String counter() {
        return ((TextView) controller.get().findViewById(R.id.mc_forum_image_counts_text)).getText().toString();
    }

    private ScaleViewPager pager() {
        return (ScaleViewPager) controller.get().findViewById(R.id.mc_forum_imageviewer_pager);
    }

    private ImagePreviewFragmentAdapter adapter() {
        return (ImagePreviewFragmentAdapter) pager().getAdapter();
    }

    private View page(int position) {
        return adapter().getItem(position).getImageView();
    }
}
