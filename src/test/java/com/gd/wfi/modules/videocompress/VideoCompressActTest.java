package com.gd.wfi.modules.videocompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.common.CompressDbHelper;
import com.common.CompressRecord;
import com.common.StringDecoder;
import com.gd.useful.wifi.R;
import com.gd.wfi.modules.result.NewResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class VideoCompressActTest extends ScreenTest {

    @Test
    public void startShowsToolbarTwoTabsAndTheTabAskedFor() {
        launch(1);
        assertNotNull(act.getSupportActionBar());
        assertEquals(2, act.tabLayout.getChildCount());
        assertEquals(1, act.viewPager.getCurrentItem());
        assertTrue(act.tabLayout.getChildAt(1).isSelected());
        assertEquals(View.VISIBLE, act.videoSelectLayout.getVisibility());
        assertEquals(View.GONE, act.videoPressLayout.getVisibility());
    }

    @Test
    public void pickVideosAndLevel() throws Exception {
        video("a.mp4", 3);
        video("b.3gp", 3);
        new File(Environment.getExternalStorageDirectory(), "notes.txt").createNewFile();
        launch(0);
        assertEquals(2, tab(0).listView.getCount());

        act.findViewById(R.id.btn_compress).performClick();
        assertEquals(act.getString(R.string.no_video_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, act.videoSelectLayout.getVisibility());

        check(0, 1);
        assertEquals(2, VideoCompressFrag.selectedVideos.size());
        assertEquals(2, act.selectedCount);
        check(1);
        assertEquals(1, act.selectedCount);

        act.findViewById(R.id.rb_level_low).performClick();
        assertEquals(1, VideoCompressFrag.compressLevel);
        act.findViewById(R.id.rb_level_high).performClick();
        assertEquals(3, VideoCompressFrag.compressLevel);
    }

    @Test
    public void compressedTabListsRecordsAndReloads() throws Exception {
        File done = video("done.mp4", 3);
        video("new.mp4", 3);
        launch(0);
        assertEquals(0, tab(1).listView.getCount());

        CompressDbHelper.insert(VideoCompressAct.database, new CompressRecord(done.getPath(), done.getPath(), 2));
        check(0);
        act.handleBack();
        ShadowDialog.getLatestDialog().dismiss();
        act.showFailed(0);
        act.handleBack();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, act.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, act.videoSelectLayout.getVisibility());
        assertEquals(1, tab(1).listView.getCount());
        assertTrue(tab(1).listView.getItemAtPosition(0).toString().startsWith("done.mp4"));
        assertEquals(1, tab(0).listView.getCount());
        assertEquals(0, act.selectedCount);
    }

    @Test
    public void menuSortsListsAndOpensAbout() throws Exception {
        video("small.mp4", 2).setLastModified(3_000_000_000L);
        video("big.mp4", 30).setLastModified(1_000_000_000L);
        video("mid.mp4", 10).setLastModified(2_000_000_000L);
        launch(0);

        shadowOf(act).clickMenuItem(R.id.menu_paixu_by_size);
        assertEquals("big.mp4,mid.mp4,small.mp4", names());
        shadowOf(act).clickMenuItem(R.id.menu_paixu_by_time);
        assertEquals("small.mp4,mid.mp4,big.mp4", names());

        shadowOf(act).clickMenuItem(R.id.menu_item_about);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoPressAboutAct.class.getName(), next.getComponent().getClassName());
        VideoPressAboutAct about = Robolectric.buildActivity(VideoPressAboutAct.class, next).setup().get();
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.video_press_about), text.getText().toString());
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tab(0).videos.size(); i++) {
            names.append(i > 0 ? "," : "").append(tab(0).videos.get(i).getName());
        }
        return names.toString();
    }

    @Test
    public void backAsksWhenVideosAreChecked() throws Exception {
        video("a.mp4", 2);
        launch(0);
        check(0);
        act.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(act.isFinishing());

        act.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void backWithNothingCheckedCloses() {
        launch(0);
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void resultScreenShowsItsExtras() {
        Intent intent = new Intent().putExtra(StringDecoder.decode(""), "12.5 MB");
        NewResultActivity result = Robolectric.buildActivity(NewResultActivity.class, intent).setup().get();
        assertTrue(result.resultText.getText().toString().contains("12.5 MB"));
    }
}
