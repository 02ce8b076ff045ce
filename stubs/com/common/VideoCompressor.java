package com.common;

import android.os.AsyncTask;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.jcodec.common.model.Size;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.LanczosResampler;

import java.io.File;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Stand-in for the outside video compression library: re-encodes the video with JCodec (H.264 in
 * MP4, audio dropped) at 3/4, 1/2 or 1/4 of its frame size for level 3, 2 or 1, on an AsyncTask,
 * into a temporary file that then replaces the output path (which may be the source itself).
 */
public class VideoCompressor {

    public interface Listener {
        void onStart();
        void onSuccess();
        void onProgress(float progress);
        void onFail();
        void onCancel();
    }

    public static CompressTask compress(int level, String srcPath, String destPath, Listener listener) {
        return (CompressTask) new CompressTask(level, srcPath, destPath, listener).execute();
    }

    public static class CompressTask extends AsyncTask<Void, Float, Boolean> {

        private final int level;
        private final String srcPath, destPath;
        private Listener listener;
        private LanczosResampler resampler;
        private Size size;

        CompressTask(int level, String srcPath, String destPath, Listener listener) {
            this.level = level;
            this.srcPath = srcPath;
            this.destPath = destPath;
            this.listener = listener;
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) listener.onStart();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            File temp = new File(destPath + ".tmp");
            int done = 0;
            try (SeekableByteChannel in = NIOUtils.readableChannel(new File(srcPath)); SeekableByteChannel out = NIOUtils.writableChannel(temp)) {
                FrameGrab grab = FrameGrab.createFrameGrab(in);
                DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
                int total = Math.max(1, meta.getTotalFrames());
                SequenceEncoder encoder = SequenceEncoder.createWithFps(out, Rational.R(Math.max(1, (int) Math.round(total / meta.getTotalDuration())), 1));
                // frames come in decode order (B-frames): put them back in order of time
                PriorityQueue<PictureWithMetadata> frames = new PriorityQueue<>(Comparator.comparingDouble(PictureWithMetadata::getTimestamp));
                PictureWithMetadata frame;
                while (!isCancelled() && ((frame = grab.getNativeFrameWithMetadata()) != null || !frames.isEmpty())) {
                    if (frame != null) frames.add(new PictureWithMetadata(shrink(frame.getPicture()), frame.getTimestamp(), 0, null));
                    if (frame == null || frames.size() > 16) {
                        encoder.encodeNativeFrame(frames.poll().getPicture());
                        publishProgress(Math.min(100f, 100f * ++done / total));
                    }
                }
                encoder.finish();
            } catch (Exception e) {
                LogUtil.d("VideoCompressor", e.toString());
                done = 0;
            }
            boolean success = done > 0 && !isCancelled() && temp.renameTo(new File(destPath));
            temp.delete();
            return success;
        }

        private Picture shrink(Picture picture) {
            Picture frame = picture.cropped();
            if (resampler == null) {
                size = new Size(Math.max(2, frame.getWidth() * level / 4 & ~1), Math.max(2, frame.getHeight() * level / 4 & ~1));
                resampler = new LanczosResampler(frame.getSize(), size);
            }
            Picture small = Picture.create(size.getWidth(), size.getHeight(), frame.getColor());
            resampler.resample(frame, small);
            Picture rgb = Picture.create(size.getWidth(), size.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(small, rgb);
            return rgb;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            if (listener != null) listener.onProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (listener == null) return;
            if (success) listener.onSuccess();
            else listener.onFail();
        }

        @Override
        protected void onCancelled(Boolean result) {
            if (listener != null) listener.onCancel();
        }
    }
}
