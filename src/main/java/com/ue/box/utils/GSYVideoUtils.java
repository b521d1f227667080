/*
 * Plays a list of video URIs one after another in a platform VideoView laid over the main
 * activity's content, optionally looping back to the first. One shared instance holds the view,
 * the list and the current index. play builds the overlay on the UI thread and calls playCurrent;
 * the prepared listener starts playback, and completion or error calls playNext, which advances
 * the index, wraps when looping, or stops. stop and removeView tear the overlay down so a later
 * play starts fresh.
 */
package com.ue.box.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.ue.celap.DroidGapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 在主页面上方的指定位置播放一组视频（平台 VideoView），依次播放，可循环
 */
public class GSYVideoUtils {
    private static GSYVideoUtils instance;
    private FrameLayout container;
    private VideoView videoView;
    private ProgressBar loadingView;
    /**
     * Copy of the caller's list taken in play, so later changes to the caller's list do not affect
     * playback.
     */
    private List<String> paths = new ArrayList<>();
    /**
     * Position in paths of the current video; after a non-looping list ends it equals
     * paths.size().
     */
    private int index = 0;
    private boolean loop;

    public static synchronized GSYVideoUtils getInstance() {
        if (instance == null) {
            instance = new GSYVideoUtils();
        }
        return instance;
    }

    public void play(List<String> paths, boolean loop, final int width, final int height, final int marginLeft,
                     final int marginTop, final boolean loadingShow, final boolean progressShow) {
        final Activity activity = DroidGapActivity.getInstance();
        if (activity == null || paths == null || paths.isEmpty()) {
            return;
        }
        // State is set before the UI runnable runs, so playCurrent there starts at the first path.
        this.paths = new ArrayList<>(paths);
        this.loop = loop;
        this.index = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes any overlay from an earlier play call so two players never stack.
                removeView();
                // android.R.id.content is the activity's content root; the overlay is added on top
                // of the existing page.
                ViewGroup content = activity.findViewById(android.R.id.content);
                container = new FrameLayout(activity);
                // Non-positive sizes mean defaults: width 0 fills the parent and height 0 wraps
                // content; e.g. width 640 and height 0 give a box 640 pixels wide and as tall as
                // its content needs.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                        height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = marginLeft;
                lp.topMargin = marginTop;
                videoView = new VideoView(activity);
                container.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                if (loadingShow) {
                    loadingView = new ProgressBar(activity);
                    container.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                }
                if (progressShow) {
                    MediaController controller = new MediaController(activity);
                    controller.setAnchorView(videoView);
                    videoView.setMediaController(controller);
                }
                // playCurrent only sets the URI; playback begins here once the source is prepared,
                // after hiding the spinner.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        videoView.start();
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playNext();
                    }
                });
                // Returning true marks the error as handled, and the failed video is skipped
                // rather than ending the list.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        playNext();
                        return true;
                    }
                });
                content.addView(container, lp);
                playCurrent();
            }
        });
    }

    public String getCurrentPath() {
        // Returns null once a non-looping list has finished, because index then equals the list
        // size.
        return index < paths.size() ? paths.get(index) : null;
    }

    public boolean isPlaying() {
        // True while the overlay exists, which includes the time spent preparing as well as
        // playing.
        return videoView != null;
    }

    private void playCurrent() {
        // Guards against calls after removeView has cleared the view, and against an index past
        // the end.
        if (videoView == null || index >= paths.size()) {
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        videoView.setVideoURI(Uri.parse(paths.get(index)));
    }

    /**
     * Example with three paths: from index 2 the index becomes 3; with loop it wraps to 0 and the
     * first video plays again, without loop stop() removes the overlay.
     */
    private void playNext() {
        index++;
        if (index >= paths.size()) {
            if (!loop) {
                stop();
                return;
            }
            index = 0;
        }
        playCurrent();
    }

    public void stop() {
        final Activity activity = DroidGapActivity.getInstance();
        // Without an activity there is no UI thread to post to, so the view is cleared directly.
        if (activity == null) {
            removeView();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeView();
            }
        });
    }

    private void removeView() {
        if (videoView != null) {
            videoView.stopPlayback();
            // Nulling the view makes isPlaying false and turns later playCurrent calls into
            // no-ops.
            videoView = null;
        }
        // Detaches the container from whatever parent it was added to.
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        container = null;
        loadingView = null;
    }
}
