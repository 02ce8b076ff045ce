package com.gd.wfi.modules.videocompress;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.common.CompressDbHelper;
import com.common.CompressedVideos;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Starts the screen from the launch intent, as the launcher does; makes videos on the storage. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    ActivityController<VideoCompressAct> controller;
    VideoCompressAct act;

    @Before
    public void resetState() {
        VideoCompressAct.database = CompressDbHelper.getDatabase();
        VideoCompressFrag.selectedVideos.clear();
        CompressedVideos.compressedList.clear();
    }

    @After
    public void destroy() {
        if (controller != null) controller.pause().stop().destroy();
    }

    VideoCompressAct launch(int tabIndex) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra(VideoCompressAct.KEY_TAB_INDEX, tabIndex);
        controller = Robolectric.buildActivity(VideoCompressAct.class, intent).setup();
        return act = controller.get();
    }

    VideoCompressFrag tab(int index) {
        return (VideoCompressFrag) act.fragments.get(index);
    }

    static File video(String name, int frames) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (SeekableByteChannel out = NIOUtils.writableChannel(file)) {
            SequenceEncoder encoder = SequenceEncoder.createWithFps(out, Rational.R(10, 1));
            for (int i = 0; i < frames; i++) {
                Picture picture = Picture.create(64, 48, ColorSpace.RGB);
                Arrays.fill(picture.getPlaneData(0), (byte) (i * 10));
                encoder.encodeNativeFrame(picture);
            }
            encoder.finish();
        }
        return file;
    }

    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    void check(int... positions) {
        for (int position : positions) tab(0).listView.performItemClick(null, position, 0);
    }
}
