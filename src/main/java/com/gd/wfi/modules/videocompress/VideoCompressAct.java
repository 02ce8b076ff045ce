/*
 * Lets the user pick media on two tabs, then compresses the chosen videos one after another while
 * switching the screen between select, compressing and result states. An event-bus event of type 1
 * calls startCompress, which resets counters and calls compressNext. Each success callback writes
 * a record to the shared database, appends the item to CompressedVideos.compressedList, advances
 * currentIndex and starts the next file until the list is done. The list, the level and the
 * selected size come from static fields of VideoCompressFrag, so they must be filled before the
 * start event. Stopping sets the stopped flag and cancels the running task, and onDestroy also
 * clears the shared selection.
 */
package com.gd.wfi.modules.videocompress;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.bumptech.glide.Glide;
import com.gd.useful.wifi.R;
import com.gd.wfi.modules.main.adapter.FragmentAdapter;
import com.gd.wfi.modules.main.base.AbstractBaseActivity;
import com.gd.wfi.modules.main.fragment.NewMainFragment;
import com.gd.wfi.modules.result.NewResultActivity;
import com.gd.wfi.view.DonutProgress;
import com.common.LogUtil;
import com.common.ToastUtil;
import com.common.StatsUtil;
import com.common.ReportUtil;
import com.common.FileSizeUtil;
import com.common.CompressDbHelper;
import com.common.MediaCategory;
import com.common.VideoCompressor;
import com.common.CompressedVideos;
import com.common.EventBusHelper;
import com.common.CommonDialog;
import com.common.ExitDialogHelper;
import com.common.CompressEvent;
import com.common.StringDecoder;
import com.common.CompressRecord;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCompressAct extends AbstractBaseActivity {

    /**
     * Intent extra key that onCreate reads to choose the tab shown first; the default is 0.
     */
    public static String KEY_TAB_INDEX = StringDecoder.decode("");

    /**
     * Static handle fetched once when the class is initialized and shared by every instance;
     * onSuccess inserts a CompressRecord through it.
     */
    public static SQLiteDatabase database = CompressDbHelper.getDatabase();

    /**
     * Page opened first; onCreate sets it from the intent before initViewPager uses it.
     */
    public int tabIndex = 0;

    public XTabLayout tabLayout;
    public ViewPager viewPager;

    public LinearLayout videoSelectLayout;
    public ImageView mainBg,compressingBg;
    public View topView;

    public LinearLayout pressResultLayout;
    public ImageView resultIcon;
    public TextView resultTip1,resultTip2;

    public RelativeLayout pressTopLayout;
    public TextView stopPressText;

    public Toolbar toolbar;
    public TextView toolbarTitle;

    /**
     * Tab titles passed to FragmentAdapter, one for each fragment in the order initViewPager adds
     * them.
     */
    public String[] titles = {StringDecoder.decode(""), StringDecoder.decode("")};

    public List<Fragment> fragments = new ArrayList<>();

    /**
     * Set in onCreateOptionsMenu. showSelectLayout checks it because it also runs from onCreate,
     * before the menu items have been looked up.
     */
    public boolean menuCreated = false;

    public MenuItem aboutMenuItem,sortMenuItem;

    public RelativeLayout videoPressLayout;
    public LinearLayout pressBottomLayout;
    public DonutProgress donutProgress;
    public ProgressBar pressProgressBar;
    public RelativeLayout pressingContent;
    public ImageView videoPreview,compressingAnimView;
    public TextView progressText;

    public Animation rotateAnimation;
    /**
     * Index into VideoCompressFrag.selectedVideos of the file being compressed; it is also the
     * count of finished files that updateProgress uses.
     */
    public int currentIndex = 0;
    //总共多少个文件，用于计算总进度
    public int totalCount;
    //未压缩视频的size
    public long originalSize;

    /**
     * Set when the stop dialog is confirmed. compressNext, onSuccess, onProgress and showSuccess
     * check it, so callbacks that arrive late from a cancelled task change nothing; startCompress
     * clears it.
     */
    public boolean stopped;
    /**
     * Becomes true only when the last file succeeds; while it is true, confirming the stop dialog
     * does nothing.
     */
    public boolean allCompressed = false;

    /**
     * Set through setSelectedCount; handleBack asks before leaving only when it is above zero.
     */
    public int selectedCount;

    /**
     * Replaced on each compressNext call; the stop dialog and onDestroy cancel it and detach its
     * listener.
     */
    public VideoCompressor.CompressTask compressTask;//压缩视频的异步线程

    /**
     * Must run after setContentView and before the other init methods, which all use these fields.
     * Both progress displays start at zero, and the toolbar title is cleared before the toolbar
     * becomes the action bar.
     */
    public final void initViews()
    {
        mainBg = findViewById(R.id.iv_compress_bg_main);
        compressingBg = findViewById(R.id.iv_compress_bg_compressing);
        topView = findViewById(R.id.v_top);
        toolbar = findViewById(R.id.toolBar);
        toolbarTitle = findViewById(R.id.toolbar_title);

        videoSelectLayout= findViewById(R.id.ll_video_select);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.view_pager);

        videoPressLayout= findViewById(R.id.rl_video_press);
        pressBottomLayout= findViewById(R.id.ll_video_press_bottom);
        pressProgressBar= findViewById(R.id.progress_video_press);
        stopPressText= findViewById(R.id.tv_stop_press);

        pressTopLayout= findViewById(R.id.ly_video_press_top_1);

        pressingContent= findViewById(R.id.content_video_pressing);
        compressingAnimView= findViewById(R.id.iv_bg_video_compressing);
        donutProgress= findViewById(R.id.cpv_progress);
        videoPreview= findViewById(R.id.iv_video_pre);
        progressText= findViewById(R.id.tv_press_progress);

        pressResultLayout= findViewById(R.id.ll_video_press_result);
        resultIcon= findViewById(R.id.iv_video_press_result_icon);
        resultTip1= findViewById(R.id.tv_video_press_result_tip_1);
        resultTip2= findViewById(R.id.tv_video_press_result_tip_2);

        donutProgress.setProgress(0.0F);
        pressProgressBar.setProgress(0);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    // 在原文件名的标记位置插入压缩等级对应的标记，生成输出路径
    public static String buildOutputPath(String path, int level)
    {
        // The two branches search for different texts; a level other than 3, 2 or 1 inserts
        // nothing, so the output path then equals the input path.
        if (path.contains(StringDecoder.decode("")))
        {
            // Works on a copy, so the caller's path string is left as it was.
            StringBuffer outputPath = new StringBuffer(path);

            int index = path.lastIndexOf(StringDecoder.decode(""));

            if (level == 3)
            {
                outputPath.insert(index, StringDecoder.decode(""));
            }
            else if (level == 2)
            {
                outputPath.insert(index, StringDecoder.decode(""));
            }
            else if (level == 1)
            {
                outputPath.insert(index, StringDecoder.decode(""));
            }

            return outputPath.toString();
        }
        else
        {
            StringBuffer outputPath = new StringBuffer(path);

            // Inserting at index + 1 places the level text one character after the start of the
            // last match, instead of before it as in the first branch.
            int index = path.lastIndexOf(StringDecoder.decode(""));

            if (level == 3)
            {
                outputPath.insert(index + 1, StringDecoder.decode(""));
            }
            else if (level == 2)
            {
                outputPath.insert(index + 1, StringDecoder.decode(""));
            }
            else if (level == 1)
            {
                outputPath.insert(index + 1, StringDecoder.decode(""));
            }
            return outputPath.toString();
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so startCompress may touch views. Only
     * type 1 starts compression; every other type is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompressEvent(CompressEvent event)
    {
        if (event != null)
        {
            LogUtil.d(StringDecoder.decode(""), StringDecoder.decode("") + event.getType());

            if (event.getType() == 1)
            {
                ReportUtil.report(StringDecoder.decode(""));

                startCompress();
            }
        }
    }

    /**
     * Must run before showCompressing, which starts this animation; the linear interpolator
     * replaces any set by the resource so the spin keeps a constant speed.
     */
    public final void initAnimation()
    {
        /* 生成图片旋转动画对象 */
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_scan_virus);
        /* 设置动画时间插值器 */
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    public final void initListeners()
    {
        //导航栏点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // One text view is both the stop button while compressing and the action button on the
        // result screen, so the handler branches on its current label. showCompressing,
        // showSuccess and showFailed set those labels.
        stopPressText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String stopPressLabel=VideoCompressAct.this.stopPressText.getText().toString();
                if(StringDecoder.decode("").equals(stopPressLabel))
                {
                    StatsUtil.onEvent(StringDecoder.decode(""));

                    showStopDialog();
                }
                else if(StringDecoder.decode("").equals(stopPressLabel))
                {
                    ToastUtil.show(StringDecoder.decode(""));
                }
                else if(StringDecoder.decode("").equals(stopPressLabel))
                {
                    StatsUtil.onEvent(StringDecoder.decode(""));

                    // Returns to the select screen on the second page and posts event 11 before
                    // opening the result activity.
                    if(viewPager!=null)
                    {
                        showSelectLayout();

                        viewPager.setCurrentItem(1);

                        EventBusHelper.getInstance().post(new CompressEvent(11));

                        // The extras are result type 12 and an estimated size of originalSize
                        // times 0.92, 0.724 or 0.464 for levels 3, 2 or 1. For example, 100 MB at
                        // level 2 gives 72.4 MB. A level outside 1 to 3 adds no size extra.
                        Intent resultIntent = new Intent(VideoCompressAct.this, NewResultActivity.class);

                        resultIntent.putExtra(StringDecoder.decode(""), 12);
                        resultIntent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                        if(VideoCompressFrag.compressLevel==3)
                            resultIntent.putExtra(StringDecoder.decode(""), FileSizeUtil.format((long) (VideoCompressAct.this.originalSize * 0.92f)));
                        else if(VideoCompressFrag.compressLevel==2)
                            resultIntent.putExtra(StringDecoder.decode(""), FileSizeUtil.format((long) (VideoCompressAct.this.originalSize * 0.724f)));
                        else if(VideoCompressFrag.compressLevel==1)
                            resultIntent.putExtra(StringDecoder.decode(""), FileSizeUtil.format((long) (VideoCompressAct.this.originalSize * 0.464f)));

                        startActivity(resultIntent);
                    }
                }
                else if(StringDecoder.decode("").equals(stopPressLabel))
                {
                    StatsUtil.onEvent(StringDecoder.decode(""));

                    if(viewPager!=null)
                    {
                        // Same return path as the branch above, without opening the result
                        // activity.
                        showSelectLayout();//切换回选择视频的界面

                        viewPager.setCurrentItem(1);

                        EventBusHelper.getInstance().post(new CompressEvent(11));
                    }
                }
            }
        });
    }

    public final void initViewPager()
    {
        // Page 0 holds the VIDEO category and page 1 the IMAGE category; each fragment gets its
        // type as an ordinal.
        fragments.add(VideoCompressFrag.newInstance(MediaCategory.Type.VIDEO.ordinal()));
        fragments.add(VideoCompressFrag.newInstance(MediaCategory.Type.IMAGE.ordinal()));

        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(fragmentAdapter);

        StatsUtil.onEvent(StringDecoder.decode(""));

        // The listener only reports a stats event for each page the user selects.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        StatsUtil.onEvent(StringDecoder.decode(""));
                        break;

                    case 1:
                        StatsUtil.onEvent(StringDecoder.decode(""));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Called after the adapter is set, so the tabs can be built from the adapter's pages and
        // titles.
        tabLayout.setupWithViewPager(viewPager);

        // Passing false jumps to the page without the scroll animation.
        viewPager.setCurrentItem(tabIndex, false);

        if (tabIndex == 0)
        {
            LogUtil.d(StringDecoder.decode(""), StringDecoder.decode(""));
        }

        // With only two pages, this keeps both fragments alive when the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        showSelectLayout();
    }

    public final void initData()
    {
        initViewPager();
    }

    /**
     * Glide loads the image for the given path into the preview asynchronously; onStart calls this
     * for each file.
     */
    public final void loadPreview(String videoPath)
    {
        Glide.with(this).load(videoPath).into(videoPreview);
    }

    public final void compressNext()
    {
        // Does nothing once the index passes the end or a stop was requested, so the chain of
        // files ends here.
        if (currentIndex < VideoCompressFrag.selectedVideos.size() && !stopped)
        {
            final MediaCategory category = VideoCompressFrag.selectedVideos.get(currentIndex);
            if (category != null)
            {
                final String videoPath = category.getPath();

                // The output path depends on the source path and the level; see buildOutputPath.
                final String newPath = VideoCompressAct.buildOutputPath(videoPath, VideoCompressFrag.compressLevel);//生成一个新的视频名文件路径

                LogUtil.d(StringDecoder.decode(""), StringDecoder.decode("") + newPath);

                // The returned task is kept so it can be cancelled. The callbacks below drive the
                // rest of the run: success moves on to the next file and failure ends the run.
                compressTask = VideoCompressor.compress(VideoCompressFrag.compressLevel, videoPath, newPath, new VideoCompressor.Listener()
                {
                    @Override
                    public void onStart()
                    {
                        LogUtil.d(StringDecoder.decode(""), StringDecoder.decode("") + currentIndex + StringDecoder.decode("") + videoPath);

                        loadPreview(videoPath);
                    }

                    @Override
                    public void onSuccess()
                    {
                        LogUtil.d(StringDecoder.decode(""), StringDecoder.decode("") + currentIndex + StringDecoder.decode("") + newPath);

                        // Order matters here. The record and list entry are saved before
                        // currentIndex grows, and the index grows before the next file starts, so
                        // updateProgress counts this file as complete.
                        if (!stopped)
                        {
                            CompressRecord record=new CompressRecord(videoPath,newPath,VideoCompressFrag.compressLevel);

                            CompressDbHelper.insert(database,record);

                            CompressedVideos.compressedList.add(category);

                            currentIndex += 1;

                            if (currentIndex < VideoCompressFrag.selectedVideos.size())
                            {
                                VideoCompressAct.this.compressNext();
                            }
                            else
                            {
                                // Set before showSuccess so that confirming a stop dialog after
                                // this point changes nothing.
                                allCompressed = true;

                                showSuccess();
                            }
                        }
                    }

                    @Override
                    public void onProgress(float progress)
                    {
                        // Progress is ignored after a stop, so the stopped screen keeps its text
                        // and bars.
                        if (!stopped)
                        {
                            VideoCompressAct.this.updateProgress(progress);
                        }
                    }

                    @Override
                    public void onFail()
                    {
                        LogUtil.d(StringDecoder.decode(""), StringDecoder.decode("") + videoPath);

                        // Shows the failure screen with type 1. currentIndex does not advance and
                        // no further file is started, so the rest of the list stays uncompressed.
                        VideoCompressAct.this.showFailed(1);
                    }

                    @Override
                    public void onCancel()
                    {
                        // Only logs; the stop path in showStopDialog updates the screen itself
                        // through showFailed(0).
                        LogUtil.d(StringDecoder.decode(""), StringDecoder.decode(""));
                    }
                });
            }
        }
    }

    public void startCompress()
    {
        // A null or empty selection leaves the screen and the flags unchanged; only currentIndex
        // is reset.
        currentIndex = 0;

        if (VideoCompressFrag.selectedVideos != null)
        {
            if (VideoCompressFrag.selectedVideos.size() > 0)
            {
                // Fixed for the whole run and at least 1 here. updateProgress is only reached
                // through compressNext after this, so its divisor is never zero.
                totalCount = VideoCompressFrag.selectedVideos.size();

                donutProgress.setProgress(0.0F);

                pressProgressBar.setProgress(0);

                allCompressed = false;

                stopped = false;

                showCompressing();

                compressNext();
            }
        }
    }

    /**
     * 压缩完成
     */
    public final void showSuccess()
    {
        // A stop confirmed just before the last success keeps the stopped screen instead of this
        // one.
        if (!stopped)
        {
            mainBg.setVisibility(View.GONE);

            compressingBg.setVisibility(View.VISIBLE);

            donutProgress.setProgress(100.0F);

            pressProgressBar.setProgress(100);

            compressingAnimView.clearAnimation();

            videoSelectLayout.setVisibility(View.GONE);

            videoPressLayout.setVisibility(View.VISIBLE);

            pressTopLayout.setVisibility(View.GONE);

            pressResultLayout.setVisibility(View.VISIBLE);
            resultIcon.setImageResource(R.drawable.ic_video_press_success);
            stopPressText.setText(StringDecoder.decode(""));
            StatsUtil.onEvent(StringDecoder.decode(""));
            resultTip1.setText(StringDecoder.decode(""));

            // Read when the run succeeds; the result-screen button later uses the same value for
            // its estimate.
            originalSize=VideoCompressFrag.getSelectedSize();

            if(VideoCompressFrag.compressLevel==3)
            {
                // For example, 500 MB selected at level 3 shows 460 MB; level 1 would show 232 MB.
                resultTip1.setText(StringDecoder.decode("")+FileSizeUtil.format((long) (originalSize * 0.92f)));
            }
            else if(VideoCompressFrag.compressLevel==2)
            {
                resultTip1.setText(StringDecoder.decode("")+FileSizeUtil.format((long) (originalSize * 0.724f)));
            }
            else if(VideoCompressFrag.compressLevel==1)
            {
                resultTip1.setText(StringDecoder.decode("")+FileSizeUtil.format((long) (originalSize * 0.464f)));
            }

            resultTip2.setText(StringDecoder.decode(""));
            // Posts a plain string event on the bus for other subscribers.
            EventBusHelper.getInstance().post(StringDecoder.decode(""));
        }
    }

    /**
     * 压缩失败或被停止
     *
     * @param endType 0 为停止压缩，其它为压缩失败
     */
    public final void showFailed(int endType)
    {
        // Uses the same result panel as showSuccess, but with the fail icon. It does not check
        // stopped and leaves both progress bars at their last values.
        mainBg.setVisibility(View.GONE);

        compressingBg.setVisibility(View.VISIBLE);

        compressingAnimView.clearAnimation();

        videoSelectLayout.setVisibility(View.GONE);

        videoPressLayout.setVisibility(View.VISIBLE);

        pressTopLayout.setVisibility(View.GONE);

        pressResultLayout.setVisibility(View.VISIBLE);

        progressText.setText(StringDecoder.decode(""));

        resultIcon.setImageResource(R.drawable.ic_video_press_fail);
        stopPressText.setText(StringDecoder.decode(""));

        resultTip1.setText(StringDecoder.decode(""));

        // The stop dialog passes 0 and onFail passes 1, which selects the second line of text.
        if (endType == 0)
        {
            resultTip2.setText(StringDecoder.decode(""));
        }
        else
        {
            resultTip2.setText(StringDecoder.decode(""));
        }
    }

    public final void handleBack()
    {
        // The action depends on the visible panel. On the select screen the activity may ask and
        // then exit. While compressing, the stop dialog opens. On the result screen the user
        // returns to the select screen.
        if (videoSelectLayout.getVisibility() == View.VISIBLE)
        {
            if(selectedCount>0)
            {
                // The first callback does nothing and the second finishes the activity.
                ExitDialogHelper.show(this, R.drawable.back_compress_icon, StringDecoder.decode("")+selectedCount+StringDecoder.decode(""), () -> {

                }, () -> {
                    finish();
                });
            }
            else
            {
                finish();
            }
        }
        else if (pressTopLayout.getVisibility() == View.VISIBLE)
        {
            showStopDialog();

            StatsUtil.onEvent(StringDecoder.decode(""));
        }
        else if (pressResultLayout.getVisibility() == View.VISIBLE)
        {
            // Only the stats event depends on the label; every result-screen label leads to the
            // same return to the select screen on page 1, with event 11 posted.
            String stopPressLabel=stopPressText.getText().toString();
            if(StringDecoder.decode("").equals(stopPressLabel))
            {
                StatsUtil.onEvent(StringDecoder.decode(""));
            }
            else if(StringDecoder.decode("").equals(stopPressLabel))
            {
                StatsUtil.onEvent(StringDecoder.decode(""));
            }

            if(viewPager!=null)
            {
                showSelectLayout();

                viewPager.setCurrentItem(1);

                EventBusHelper.getInstance().post(new CompressEvent(11));
            }
        }
    }

    public void setSelectedCount(int count)
    {
        // handleBack reads this count to decide whether to confirm before leaving.
        selectedCount = count;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_compress, menu);

        aboutMenuItem = menu.findItem(R.id.menu_item_about);
        sortMenuItem = menu.findItem(R.id.menu_item_paixu);

        // From now on, showSelectLayout can safely change aboutMenuItem and sortMenuItem.
        menuCreated = true;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.menu_item_about:

                StatsUtil.onEvent(StringDecoder.decode(""));

                LogUtil.d(StringDecoder.decode(""), StringDecoder.decode(""));

                startActivity(new Intent(this, VideoPressAboutAct.class));

                break;

            // The sort item only logs and reports. Its sub-items post event 13 to sort by size and
            // event 12 to sort by time for the fragments to handle.
            case R.id.menu_item_paixu:
                StatsUtil.onEvent(StringDecoder.decode(""));

                LogUtil.d(StringDecoder.decode(""), StringDecoder.decode(""));
                break;

            case R.id.menu_paixu_by_size:

                StatsUtil.onEvent(StringDecoder.decode(""));

                LogUtil.d(StringDecoder.decode(""), StringDecoder.decode(""));

                EventBusHelper.getInstance().post(new CompressEvent(13));
                break;

            case R.id.menu_paixu_by_time:

                StatsUtil.onEvent(StringDecoder.decode(""));

                LogUtil.d(StringDecoder.decode(""), StringDecoder.decode(""));

                EventBusHelper.getInstance().post(new CompressEvent(12));
                break;
            default:
                break;
        }
        // Returns true for every item, including unknown ones, so the selection is always treated
        // as handled here.
        return true;
    }

    public final void showStopDialog()
    {
        // The confirm path ends the run and the cancel path only reports, so compression keeps
        // running while the dialog is open.
        CommonDialog.Builder builder = new CommonDialog.Builder(this);

        builder.setTitle(StringDecoder.decode(""));
        builder.setConfirmText(StringDecoder.decode(""));
        builder.setCancelText(StringDecoder.decode(""));
        builder.setContent(Html.fromHtml(StringDecoder.decode("")));

        // 确认停止压缩
        builder.setConfirmListener(new CommonDialog.OnConfirmListener()
        {
            @Override
            public void onClick(View view)
            {
                StatsUtil.onEvent(StringDecoder.decode(""));
                // Empty on purpose: once every file has succeeded, confirming leaves the success
                // screen in place.
                if(VideoCompressAct.this.allCompressed)
                {

                }
                else
                {
                    // Set before the task is cancelled, so any callback that arrives during
                    // cancellation is ignored by the stopped checks.
                    stopped = true;

                    if (compressTask != null)
                    {
                        // Cancelled with false; the listener is then detached and the reference
                        // dropped, so no later callback reaches this activity.
                        compressTask.cancel(false);

                        compressTask.setListener(null);

                        compressTask = null;
                    }
                    // Type 0 shows the stopped text instead of the failure text.
                    showFailed(0);
                }
            }
        });

        // 取消停止压缩
        builder.setCancelListener(new CommonDialog.OnCancelListener()
        {
            @Override
            public void onClick(View view)
            {
                StatsUtil.onEvent(StringDecoder.decode(""));
            }
        });

        builder.build().show();
    }

    public final void showSelectLayout()
    {
        // Guarded because onCreate calls this before onCreateOptionsMenu has found the items.
        if(menuCreated)//菜单已创建
        {
            aboutMenuItem.setVisible(true);
            sortMenuItem.setVisible(true);
        }

        mainBg.setVisibility(View.VISIBLE);
        compressingBg.setVisibility(View.GONE);

        // Stops the compressing spin, which showCompressing may have started.
        compressingAnimView.clearAnimation();

        videoSelectLayout.setVisibility(View.VISIBLE);

        videoPressLayout.setVisibility(View.GONE);

        pressTopLayout.setVisibility(View.GONE);

        pressResultLayout.setVisibility(View.GONE);
    }

    public final void showCompressing()
    {
        // The about and sort items are hidden while compressing; showSelectLayout makes them
        // visible again.
        aboutMenuItem.setVisible(false);
        sortMenuItem.setVisible(false);

        mainBg.setVisibility(View.GONE);
        compressingBg.setVisibility(View.VISIBLE);

        videoSelectLayout.setVisibility(View.GONE);

        videoPressLayout.setVisibility(View.VISIBLE);

        pressTopLayout.setVisibility(View.VISIBLE);

        pressResultLayout.setVisibility(View.GONE);

        // Clearing first makes each run's spin start again from the beginning.
        compressingAnimView.clearAnimation();

        compressingAnimView.startAnimation(rotateAnimation);

        // The stop-text listener and handleBack compare against this label to know that a run is
        // in progress.
        stopPressText.setText(StringDecoder.decode(""));
    }

    // 根据已完成的文件数和当前文件的进度计算总进度
    public final void updateProgress(float progress)
    {
        // Overall percent is (finished files × 100 + current file percent) / totalCount. With 4
        // files, currentIndex 1 and progress 50, that gives 150 / 4 = 37.5, and the bar and text
        // show 37.
        donutProgress.setProgress((currentIndex*100 + progress) / totalCount);
        pressProgressBar.setProgress((int) ((currentIndex*100 + progress) / totalCount));
        progressText.setText(StringDecoder.decode("") + (int) ((currentIndex*100 + progress) / totalCount) + StringDecoder.decode(""));
        // Because of the int cast, this fires for any overall value from 99 up to just below 100,
        // and it can fire on several progress callbacks.
        if((int) ((currentIndex*100 + progress) / totalCount)==99)
        {
            NewMainFragment.videoCompressState=VideoCompressFrag.videoCompressState;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before the views are looked up; then the intent is read and the
        // bus registered, and the four init steps follow in the order their fields depend on.
        setContentView(R.layout.activity_video_compress);

        tabIndex = getIntent().getIntExtra(KEY_TAB_INDEX, 0);

        // The check keeps the activity from registering a second time if it is already a
        // subscriber.
        if (!EventBusHelper.getInstance().isRegistered(this))
        {
            EventBusHelper.getInstance().register(this);
        }

        initViews();

        initListeners();

        initAnimation();

        initData();

        showSelectLayout();
    }

    @Override
    public void onDestroy()
    {
        if (EventBusHelper.getInstance().isRegistered(this))
        {
            EventBusHelper.getInstance().unregister(this);
        }

        // The selection is static and shared, so it is cleared here so that a later instance
        // starts empty.
        if (VideoCompressFrag.selectedVideos != null && VideoCompressFrag.selectedVideos.size() > 0)
        {
            VideoCompressFrag.selectedVideos.clear();
        }

        // Cancels a run that is still going and detaches its listener, so no callback touches the
        // views of the destroyed activity.
        if (compressTask != null)
        {
            compressTask.cancel(false);
            compressTask.setListener(null);
            compressTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // The system back key and the toolbar navigation both go through the same panel-based
        // handling.
        handleBack();
    }

}
