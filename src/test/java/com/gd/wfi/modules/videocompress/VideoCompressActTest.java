/*
 * Drives VideoCompressAct under Robolectric the way the launcher starts it, using small real
 * videos that JCodec writes onto the emulated external storage. The tests cover listing and
 * picking, sorting and the about screen, the back button with its dialogs, compression through to
 * the end, the progress arithmetic, failure, cancelling by the user and destroying mid-run. Each
 * test starts with a fresh database handle and empty static lists, and the controller is torn down
 * afterwards. Background results are waited for by idling the main looper in a polling loop.
 */
package com.gd.wfi.modules.videocompress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.common.*;
import com.gd.useful.wifi.R;
import com.gd.wfi.modules.result.NewResultActivity;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressActTest {

    ActivityController<VideoCompressAct> controller;
    VideoCompressAct act;
    /**
     * The directory the VIDEO tab scans, so videos written here appear in its list.
     */
    File storage = Environment.getExternalStorageDirectory();

    @Before
    public void resetState() {
        // Must be set before launch, because the fragment queries this database while creating its
        // view.
        VideoCompressAct.database = CompressDbHelper.getDatabase();
        // These statics are not reset by the activity lifecycle, so each test clears them itself.
        VideoCompressFrag.selectedVideos.clear();
        CompressedVideos.compressedList.clear();
    }

    @After
    public void destroy() {
        // The null guard covers tests that never launch the activity.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    // as the launcher starts it
    void launch(int tabIndex) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs the activity through create, start, resume and becoming visible; the extra
        // picks the tab that opens first.
        controller = Robolectric.buildActivity(VideoCompressAct.class, intent.putExtra(VideoCompressAct.KEY_TAB_INDEX, tabIndex)).setup();
        act = controller.get();
    }

    /**
     * Index 0 is the VIDEO tab and index 1 is the compressed tab.
     */
    VideoCompressFrag tab(int index) {
        return (VideoCompressFrag) act.fragments.get(index);
    }

    /**
     * Launches on tab 0, checks each given position, then presses compress; with no positions it
     * exercises the empty-selection toast.
     */
    void compress(int... positions) {
        launch(0);
        // Toggles the check at that position and fires the fragment's item listener.
        for (int position : positions) tab(0).listView.performItemClick(null, position, 0);
        act.findViewById(R.id.btn_compress).performClick();
    }

    File video(String name, int frames) throws Exception {
        File file = new File(storage, name);
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 10);
        // Writes 64 by 48 frames at 10 fps, so more frames make a larger file, which the size sort
        // relies on.
        for (int i = 0; i < frames; i++) encoder.encodeNativeFrame(Picture.create(64, 48, ColorSpace.RGB));
        encoder.finish();
        return file;
    }

    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, roughly 10 seconds, and returns silently on
        // timeout, leaving the assertions that follow to catch a hang.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) Thread.sleep(idle());
    }

    static int idle() {
        // Runs the tasks posted to the main thread, such as the compression task's progress and
        // completion callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        return 10;
    }

    int records() {
        return CompressDbHelper.queryOutputPaths(VideoCompressAct.database).size();
    }

    int resultIcon() {
        // The resource id the result icon's drawable was created from.
        return shadowOf(act.resultIcon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheTabAskedForAndBackWithNothingCheckedCloses() {
        // Opening on tab 1 must select both its tab and its page. Back with nothing checked then
        // finishes without a dialog.
        launch(1);
        assertNotNull(act.getSupportActionBar());
        assertEquals(2, act.tabLayout.getChildCount());
        assertTrue(act.tabLayout.getChildAt(1).isSelected());
        assertEquals(1, act.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, act.videoSelectLayout.getVisibility());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void pickVideosAndLevel() throws Exception {
        video("a.mp4", 3);
        video("b.3gp", 3);
        // The text file must not be listed; only the two video names count.
        new File(storage, "notes.txt").createNewFile();
        compress();
        assertEquals(2, tab(0).listView.getCount());
        assertEquals(act.getString(R.string.no_video_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, act.videoSelectLayout.getVisibility());

        // Checking position 1 selects b.3gp and updates the activity's count.
        tab(0).listView.performItemClick(null, 1, 0);
        assertEquals(1, act.selectedCount);
        assertEquals("b.3gp", VideoCompressFrag.selectedVideos.get(0).getName());
        // The low button's tag sets the level to 1.
        act.findViewById(R.id.rb_level_low).performClick();
        assertEquals(1, VideoCompressFrag.compressLevel);
    }

    @Test
    public void backFromResultShowsReloadedListsThenAsks() throws Exception {
        File done = video("done.mp4", 3);
        video("new.mp4", 3);
        launch(0);
        // Launched before any record exists, so the compressed tab starts empty.
        assertEquals(0, tab(1).listView.getCount());
        // The record makes done.mp4 an output, so after the reload it leaves tab 0 and appears on
        // tab 1.
        CompressDbHelper.insert(VideoCompressAct.database, new CompressRecord(done.getPath(), done.getPath(), 2));
        act.showFailed(0);
        // Back from the failed result view returns to selection on tab 1 with both lists reloaded,
        // leaving only new.mp4 on tab 0.
        act.onBackPressed();
        assertEquals(View.VISIBLE, act.videoSelectLayout.getVisibility());
        assertEquals(1, act.viewPager.getCurrentItem());
        assertTrue(tab(1).listView.getItemAtPosition(0).toString().startsWith("done.mp4"));
        assertEquals(1, tab(0).listView.getCount());

        tab(0).listView.performItemClick(null, 0, 0);
        // With one video checked, back asks first: the positive button stays and the negative
        // button finishes.
        act.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(act.isFinishing());
        act.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void menuSortsAndOpensAbout() throws Exception {
        // Sizes rise with frames (small 2, mid 10, big 30), while times run the other way, so the
        // two sorts give different first items.
        video("small.mp4", 2).setLastModified(3_000_000_000L);
        video("big.mp4", 30).setLastModified(1_000_000_000L);
        video("mid.mp4", 10).setLastModified(2_000_000_000L);
        launch(0);
        shadowOf(act).clickMenuItem(R.id.menu_paixu_by_size);
        assertEquals("big.mp4", tab(0).videos.get(0).getName());
        shadowOf(act).clickMenuItem(R.id.menu_paixu_by_time);
        assertEquals("small.mp4", tab(0).videos.get(0).getName());
        assertEquals("big.mp4", tab(0).videos.get(2).getName());

        shadowOf(act).clickMenuItem(R.id.menu_item_about);
        assertEquals(VideoPressAboutAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void compressesCheckedVideosInTurnAndRecordsEach() throws Exception {
        File a = video("a.mp4", 12), b = video("b.mp4", 12);
        compress(0, 1);
        // Pressing compress shows the progress header with its rotating animation.
        assertEquals(View.VISIBLE, act.pressTopLayout.getVisibility());
        assertEquals(act.rotateAnimation, act.compressingAnimView.getAnimation());

        runUntil(() -> act.allCompressed);
        assertEquals(R.drawable.ic_video_press_success, resultIcon());
        assertEquals(100, act.pressProgressBar.getProgress());
        assertEquals(2, records());
        assertEquals(2, CompressedVideos.compressedList.size());
        // The source file itself now holds frames 32 pixels wide, half of the 64 written, so the
        // output replaced it in place.
        assertEquals(32, FrameGrab.getFrameFromFile(a, 11).getCroppedWidth());
        assertEquals(32, FrameGrab.getFrameFromFile(b, 11).getCroppedWidth());
    }

    @Test
    public void progressCountsTheFilesDone() {
        launch(0);
        act.totalCount = 4;
        act.currentIndex = 2;
        act.updateProgress(50);
        // Two files done plus half of the third out of four is (2 × 100 + 50) / 4 = 62.5, shown as
        // 62.
        assertEquals(62, act.pressProgressBar.getProgress());
    }

    @Test
    public void fileThatIsNoVideoEndsInFailedView() throws Exception {
        File fake = new File(storage, "fake.mp4");
        // The name matches a video, but the content cannot be decoded, so the run fails without
        // recording anything or touching the file.
        Files.write(fake.toPath(), "no video".getBytes());
        compress(0);
        runUntil(() -> act.pressResultLayout.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_video_press_fail, resultIcon());
        assertEquals(0, records());
        assertEquals("no video", new String(Files.readAllBytes(fake.toPath())));
    }

    @Test
    public void stopAsksThenCancelsAndKeepsTheSource() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // Holds the background work, so the task has not run while the dialogs are tested.
        ShadowPausedAsyncTask.overrideExecutor(background);
        byte[] source = Files.readAllBytes(video("a.mp4", 12).toPath());
        compress(0);
        VideoCompressor.CompressTask task = act.compressTask;
        act.stopPressText.performClick();
        // The dialog's cancel button closes it without cancelling the task.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || task.isCancelled());
        // Back during a run opens the same dialog; confirming cancels the task and shows the
        // failed icon.
        act.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(task.isCancelled());
        assertEquals(R.drawable.ic_video_press_fail, resultIcon());

        // Lets the cancelled task run to its end, then checks that the source bytes are unchanged
        // and nothing was recorded.
        background.runAll();
        runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertArrayEquals(source, Files.readAllBytes(new File(storage, "a.mp4").toPath()));
        assertEquals(0, records());
    }

    @Test
    public void destroyMidRunCancelsAndClearsSelection() throws Exception {
        video("a.mp4", 12);
        compress(0);
        VideoCompressor.CompressTask task = act.compressTask;
        // Destroying mid-run must cancel the task, clear the selection and unregister the activity
        // from the bus.
        destroy();
        assertTrue(task.isCancelled());
        assertTrue(VideoCompressFrag.selectedVideos.isEmpty());
        assertFalse(EventBusHelper.getInstance().isRegistered(act));
        // Waits for the task to finish so that it does not run on into the next test.
        runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void resultScreenShowsItsExtras() {
        // The string extra must appear in the result screen's text.
        Intent intent = new Intent().putExtra(StringDecoder.decode(""), "12.5 MB");
        NewResultActivity result = Robolectric.buildActivity(NewResultActivity.class, intent).setup().get();
        assertTrue(result.resultText.getText().toString().contains("12.5 MB"));
    }
}
