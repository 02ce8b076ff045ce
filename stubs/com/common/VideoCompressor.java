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
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Stand-in for the outside video compression library. It re-encodes the video with JCodec (pure
 * Java, H.264 in MP4, audio dropped) at a frame size chosen by the level (3: 3/4, 2: 1/2, 1: 1/4),
 * in the background, into a temporary file that then replaces the output path, so the output may be
 * the source itself.
 */
public class VideoCompressor {

    public interface Listener {
        void onStart();

        void onSuccess();

        void onProgress(float progress);

        void onFail();

        void onCancel();
    }

    public static CompressTask compress(int level, String srcPath, String destPath, Listener listener)
    {
        CompressTask task = new CompressTask(level, new File(srcPath), new File(destPath), listener);
        task.execute();
        return task;
    }

    public static class CompressTask extends AsyncTask<Void, Float, Boolean> {

        // B 帧按解码顺序出来，按时间戳重新排序
        private static final int REORDER_FRAMES = 16;

        private final int level;
        private final File src, dest;
        private Listener listener;

        CompressTask(int level, File src, File dest, Listener listener)
        {
            this.level = level;
            this.src = src;
            this.dest = dest;
            this.listener = listener;
        }

        public void setListener(Listener listener)
        {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute()
        {
            if (listener != null) listener.onStart();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            File temp = new File(dest.getPath() + ".tmp");
            try
            {
                int done = 0;
                try (SeekableByteChannel in = NIOUtils.readableChannel(src); SeekableByteChannel out = NIOUtils.writableChannel(temp))
                {
                    FrameGrab grab = FrameGrab.createFrameGrab(in);
                    DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
                    int total = Math.max(1, meta.getTotalFrames());
                    int fps = Math.max(1, (int) Math.round(total / meta.getTotalDuration()));
                    SequenceEncoder encoder = SequenceEncoder.createWithFps(out, Rational.R(fps, 1));
                    PriorityQueue<PictureWithMetadata> frames = new PriorityQueue<>(REORDER_FRAMES + 1, Comparator.comparingDouble(PictureWithMetadata::getTimestamp));
                    PictureWithMetadata frame;
                    while ((frame = grab.getNativeFrameWithMetadata()) != null || !frames.isEmpty())
                    {
                        if (isCancelled()) break;
                        if (frame != null) frames.add(new PictureWithMetadata(shrink(frame.getPicture()), frame.getTimestamp(), 0, null));
                        if (frame == null || frames.size() > REORDER_FRAMES)
                        {
                            encoder.encodeNativeFrame(frames.poll().getPicture());
                            publishProgress(Math.min(100f, 100f * ++done / total));
                        }
                    }
                    if (!isCancelled()) encoder.finish();
                }
                return done > 0 && !isCancelled() && temp.renameTo(dest);
            }
            catch (Exception e)
            {
                LogUtil.d("VideoCompressor", "compress failed: " + e);
                return false;
            }
            finally
            {
                temp.delete();
            }
        }

        // 每个平面按最近邻缩小，再转成编码器要的 RGB
        private Picture shrink(Picture picture)
        {
            ColorSpace color = picture.getColor();
            int width = Math.max(2, picture.getCroppedWidth() * level / 4 & ~1);
            int height = Math.max(2, picture.getCroppedHeight() * level / 4 & ~1);
            Picture small = Picture.create(width, height, color);
            for (int p = 0; p < small.getData().length; p++)
            {
                byte[] from = picture.getPlaneData(p), to = small.getPlaneData(p);
                int stride = picture.getPlaneWidth(p), toWidth = small.getPlaneWidth(p), toHeight = small.getPlaneHeight(p);
                int fromWidth = picture.getCroppedWidth() >> color.compWidth[p], fromHeight = picture.getCroppedHeight() >> color.compHeight[p];
                for (int y = 0; y < toHeight; y++)
                {
                    for (int x = 0; x < toWidth; x++)
                    {
                        to[y * toWidth + x] = from[y * fromHeight / toHeight * stride + x * fromWidth / toWidth];
                    }
                }
            }
            Picture rgb = Picture.create(width, height, ColorSpace.RGB);
            ColorUtil.getTransform(color, ColorSpace.RGB).transform(small, rgb);
            return rgb;
        }

        @Override
        protected void onProgressUpdate(Float... values)
        {
            if (listener != null) listener.onProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            if (listener == null) return;
            if (success)
            {
                listener.onSuccess();
            }
            else
            {
                listener.onFail();
            }
        }

        @Override
        protected void onCancelled(Boolean result)
        {
            if (listener != null) listener.onCancel();
        }
    }
}
