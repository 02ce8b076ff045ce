/*
 * Works in one of two modes set by the type argument. In VIDEO mode it scans external storage
 * recursively for video file names not yet recorded as compression outputs, lets the user check
 * them and pick a level, and posts event 1 to start. In the other mode it lists the recorded
 * output files that still exist. The selection and the level live in static fields, so other
 * classes read them without a reference to the fragment. Each view is registered on the event bus
 * from onCreateView to onDestroyView.
 */
package com.gd.wfi.modules.videocompress;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.common.CompressDbHelper;
import com.common.CompressEvent;
import com.common.EventBusHelper;
import com.common.FileSizeUtil;
import com.common.MediaCategory;
import com.common.ToastUtil;
import com.gd.useful.wifi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// VIDEO: 外部存储上未压缩的视频，可勾选、选等级、开始压缩；其它: 已压缩的视频
public class VideoCompressFrag extends Fragment {

    /**
     * Static, so it is shared by every instance and outlives any one view. It is rebuilt on each
     * item click and cleared on each VIDEO-mode reload.
     */
    public static final List<MediaCategory> selectedVideos = new ArrayList<>();
    /**
     * Holds 2 only until the level group's listener first runs. onCreateView checks the medium
     * button, which fires that listener and stores that button's tag here.
     */
    public static int compressLevel = 2;
    public static int videoCompressState;
    /**
     * Case-insensitive, and the whole name must match. At least one character is needed before the
     * dot, so a file named ".mp4" is skipped.
     */
    private static final Pattern VIDEO_NAME = Pattern.compile("(?i).+\\.(mp4|3gp|mkv|webm|avi|mov)");

    /**
     * The rows of listView in display order, so list position i is videos.get(i).
     */
    public final List<MediaCategory> videos = new ArrayList<>();
    public ListView listView;
    private boolean videoType;

    public static VideoCompressFrag newInstance(int type) {
        VideoCompressFrag fragment = new VideoCompressFrag();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sums the sizes of the current selection; an empty selection gives 0.
     */
    public static long getSelectedSize() {
        long size = 0;
        for (MediaCategory video : selectedVideos) size += video.getSize();
        return size;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments set by newInstance. A fragment created any other way has no
        // arguments to read here.
        videoType = getArguments().getInt("type") == MediaCategory.Type.VIDEO.ordinal();
        View view = inflater.inflate(R.layout.frag_video_compress, container, false);
        listView = view.findViewById(R.id.lv_videos);
        if (videoType) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // Each click rebuilds the whole selection from the list's checked states rather than
            // toggling one entry, so the selection keeps list order. It then reports the count to
            // the host, which must be a VideoCompressAct.
            listView.setOnItemClickListener((parent, itemView, position, id) -> {
                selectedVideos.clear();
                for (int i = 0; i < videos.size(); i++) {
                    if (listView.isItemChecked(i)) selectedVideos.add(videos.get(i));
                }
                ((VideoCompressAct) getActivity()).setSelectedCount(selectedVideos.size());
            });
            RadioGroup levelGroup = view.findViewById(R.id.rg_level);
            levelGroup.setOnCheckedChangeListener((group, checkedId) ->
                    compressLevel = Integer.parseInt((String) group.findViewById(checkedId).getTag()));
            // Runs after the listener is set, so the initial check also sets compressLevel.
            levelGroup.check(R.id.rb_level_medium);
            view.findViewById(R.id.btn_compress).setOnClickListener(v -> {
                // With nothing checked it only shows a toast. Otherwise it posts event 1, and the
                // compression itself is started elsewhere.
                if (selectedVideos.isEmpty()) {
                    ToastUtil.show(getString(R.string.no_video_selected));
                } else {
                    EventBusHelper.getInstance().post(new CompressEvent(1));
                }
            });
        } else {
            view.findViewById(R.id.ll_compress_bottom).setVisibility(View.GONE);
        }
        // Registered before the first load, and unregistered in onDestroyView, so events reach
        // this fragment only while its view exists.
        EventBusHelper.getInstance().register(this);
        loadVideos();
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroyView();
    }

    /**
     * Runs on the main thread because both branches replace the list adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompressEvent(CompressEvent event) {
        if (event.getType() == 11) {
            loadVideos();
        } else if (event.getType() == 12 || event.getType() == 13) {
            // Reversed, so the newest or the largest file comes first. With times of 3e9, 2e9 and
            // 1e9 ms for small, mid and big, sorting by time gives small, mid, big.
            videos.sort(Comparator.comparingLong(event.getType() == 12 ? MediaCategory::getTime : MediaCategory::getSize).reversed());
            // showVideos sets a new adapter and then restores the checks from selectedVideos for
            // the same objects.
            showVideos();
        }
    }

    private void loadVideos() {
        videos.clear();
        // Reads VideoCompressAct.database, so that field must already be open when the view is
        // created.
        List<String> compressedPaths = CompressDbHelper.queryOutputPaths(VideoCompressAct.database);
        if (videoType) {
            // Skips any file whose path string equals a recorded output path exactly.
            findVideos(Environment.getExternalStorageDirectory(), compressedPaths);
            // The list was rebuilt with new objects, so the old selection no longer matches any
            // row and is reset to zero.
            selectedVideos.clear();
            ((VideoCompressAct) getActivity()).setSelectedCount(0);
        } else {
            for (String path : compressedPaths) {
                File file = new File(path);
                // Outputs that were recorded but no longer exist as files are left out.
                if (file.isFile()) videos.add(new MediaCategory(file));
            }
        }
        showVideos();
    }

    private void findVideos(File dir, List<String> compressedPaths) {
        File[] files = dir.listFiles();
        // listFiles gives null for a directory it cannot read, which ends this branch of the scan.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                findVideos(file, compressedPaths);
            } else if (VIDEO_NAME.matcher(file.getName()).matches() && !compressedPaths.contains(file.getPath())) {
                videos.add(new MediaCategory(file));
            }
        }
    }

    private void showVideos() {
        List<String> rows = new ArrayList<>();
        for (MediaCategory video : videos) rows.add(video.getName() + "  " + FileSizeUtil.format(video.getSize()));
        // A new adapter on each call; only VIDEO mode uses the multiple-choice row layout.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), videoType
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, rows));
        // contains compares by identity, because MediaCategory does not override equals. Checks
        // therefore survive a sort of the same objects but not a reload.
        for (int i = 0; i < videos.size(); i++) listView.setItemChecked(i, selectedVideos.contains(videos.get(i)));
    }
}
