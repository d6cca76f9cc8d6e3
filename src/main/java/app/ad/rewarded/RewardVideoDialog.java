/*
 * Shows one rewarded-video ad in a full-screen, non-cancelable dialog and holds the state its
 * listeners share. showRewardVideo checks the static rewardReady flag and finds an .mp4 in the
 * primary or secondary directory, depending on which marker file exists. It then hands that file
 * to showVideoDialog, which inflates the layout, builds URL lists from adData, picks the video to
 * play and attaches this package's listener classes to the views. Views and playback values are
 * static, so CountdownTask, the listeners and pauseVideo/resumeVideo all share one set, and a
 * second ad replaces the first's.
 */
package app.ad.rewarded;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;
import com.baidu.game.unisdk.R;
import com.baidu.game.unisdk.UniSDK;
import com.gameanalytics.sdk.GameAnalytics;

import app.ads.RewardCallbackAdapter;
import app.model.AdConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RewardVideoDialog {
    public Activity activity;

    /**
     * Index into videoUrls of the next file that CloseClickListener downloads; it advances with
     * wrap-around on each close.
     */
    public int urlIndex = 0;
    /**
     * Rebuilt by each showVideoDialog. clickUrls gets one entry per adData record, while each
     * record adds to videoUrls or, when its videoUrl is empty, to imageUrls.
     */
    public List<String> videoUrls;
    public List<String> imageUrls;
    public List<String> clickUrls;

    public static ImageView thumbnail;
    /**
     * Rotated by showVideoDialog. A value of 1 plays the path that showRewardVideo found, and any
     * other value plays a file from the download or asset directory. The click listeners use the
     * same test to pick the file for the last frame.
     */
    public int primaryIndex = 0;
    public AlertDialog dialog;

    public static TextView timeText;
    public static ImageView closeButton;
    public String primaryVideoDir;
    /**
     * Milliseconds captured by pauseVideo. resumeVideo acts only when this is above 0, and
     * stopVideo sets it to 0.
     */
    public static int savedPosition;
    /**
     * True between pauseVideo and resumeVideo; while it is set, CountdownTask stops rescheduling
     * itself.
     */
    public static boolean paused;

    public static View dialogView;

    public String secondaryVideoDir;

    public static VideoView videoView;

    public static String currentVideoPath;
    public int clickIndex = 0;

    public AdConfig adData;

    public int imageIndex = 0;

    public Handler handler = new Handler();

    public static int videoDuration;

    public int cacheIndex = 0;
    public String cacheVideoDir;
    public int assetIndex = 0;
    public String fallbackUrl;
    /**
     * Marker files whose existence decides, in showRewardVideo, which of the two video directories
     * is scanned.
     */
    public String primaryMarkerPath;
    public String secondaryMarkerPath;
    public List<String> assetVideoList;
    public static String assetVideoPath;
    public static List<String> cachedVideoPaths;
    public boolean rewardCompleted;
    public static List<String> localVideoPaths;
    /**
     * Declared as RewardListener, but every use casts it to RewardCallbackAdapter, so any other
     * implementation throws ClassCastException.
     */
    public RewardListener listener;
    /**
     * When non-empty, showVideoDialog picks from cacheVideoDir; when empty or null, it picks from
     * assetVideoDir.
     */
    public String primaryVideoUrl;
    public List<String> cacheVideoList;
    public String imagePath;
    public String assetVideoDir;
    public static String downloadedVideoPath;
    public String downloadTargetPath;
    public boolean isShowing;
    /**
     * A value of 1 makes the click listeners show the last frame and makes resumeVideo stop
     * playback instead of resuming. CloseClickListener sets it back to 0.
     */
    public static int endState;
    /**
     * Seconds shown in the time label. VideoPreparedListener sets it from the video's duration,
     * and CountdownTask lowers it by one each second.
     */
    public static int countdown;
    /**
     * Only a value of 1 lets showRewardVideo proceed and lets checkRewardCompleted return true.
     * CloseClickListener recomputes it 7 s after each close.
     */
    public static int rewardReady;
    public static int reservedState;
    public static int pendingReward;
    public RelativeLayout rootLayout;

    public static boolean setShowing(RewardVideoDialog dialog, boolean value) {
        dialog.isShowing = value;
        return value;
    }

    /**
     * Logs a show attempt, then either reports error 1205 when rewardReady is not 1 or, on the
     * main thread, looks for a local video and shows it.
     */
    public void showRewardVideo() {
        activity.getSharedPreferences("complete", Context.MODE_PRIVATE)
                .getInt("complete_ok", 0);
        GameAnalytics.addDesignEventWithEventId("BDUniRewardedVideoShow");
        if (rewardReady == 1) {
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(primaryVideoDir)) {
                        cachedVideoPaths = new ArrayList<String>();
                        localVideoPaths = new ArrayList<String>();
                        // The primary marker wins: the secondary directory is scanned only when
                        // the primary marker file is absent.
                        if (new File(primaryMarkerPath).exists()) {
                            File cacheDir = new File(primaryVideoDir);
                            if (cacheDir.isDirectory()) {
                                File[] files = cacheDir.listFiles();
                                for (File file : files) {
                                    String filePath = file.getAbsolutePath();
                                    if (filePath.endsWith(".mp4")) {
                                        cachedVideoPaths.add(filePath);
                                    }
                                }
                            }

                            if (cachedVideoPaths.size() > 0) {
                                // Only the first .mp4 returned by listFiles is shown, and
                                // listFiles guarantees no order, so which file plays is not fixed.
                                currentVideoPath = cachedVideoPaths.get(0);
                                showVideoDialog(RewardVideoDialog.this, currentVideoPath);
                            }

                        } else if (new File(secondaryMarkerPath).exists()) {
                            File cacheDir = new File(secondaryVideoDir);
                            if (cacheDir.isDirectory()) {
                                File[] files = cacheDir.listFiles();
                                for (File file : files) {
                                    String filePath = file.getAbsolutePath();
                                    if (filePath.endsWith(".mp4")) {
                                        localVideoPaths.add(filePath);
                                    }
                                }
                            }

                            if (localVideoPaths.size() > 0) {
                                String videoPath = localVideoPaths.get(0);
                                showVideoDialog(RewardVideoDialog.this, videoPath);

                            }
                        }

                        if (cachedVideoPaths.size() == 0 && localVideoPaths.size() == 0) {

                        }
                    } else if (TextUtils.isEmpty(secondaryVideoDir)) {
                        if (listener != null) {
                            ((RewardCallbackAdapter) listener).onError(1204);
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                ((RewardCallbackAdapter) listener).onError(1205);
            }
        }
    }

    /**
     * Static and given the dialog explicitly so the Runnable in showRewardVideo can call it. Every
     * call inflates a new layout and overwrites the static view references.
     */
    public static void showVideoDialog(final RewardVideoDialog dialog, String videoPath) {
        dialogView = LayoutInflater.from(dialog.activity).inflate(R.layout.activity_rewardvideo, null);
        videoView = dialogView.findViewById(R.id.video_views);
        thumbnail = dialogView.findViewById(R.id.videoImg);
        timeText = dialogView.findViewById(R.id.txt_time);
        closeButton = dialogView.findViewById(R.id.txt_close);
        dialog.rootLayout = dialogView.findViewById(R.id.rl);

        dialog.videoUrls = new ArrayList<>();
        dialog.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dialog.imageUrls = new ArrayList<>();
        dialog.clickUrls = new ArrayList<>();

        // When records mix videos and images, clickUrls stays indexed like the records, but
        // videoUrls and imageUrls are each shorter.
        for (int i = 0; i < dialog.adData.records.size(); i++) {
            dialog.clickUrls.add(dialog.adData.records.get(i).clickUrl);
            if (!dialog.adData.records.get(i).videoUrl.isEmpty()) {
                dialog.videoUrls.add(dialog.adData.records.get(i).videoUrl);
            } else {
                dialog.imageUrls.add(dialog.adData.records.get(i).getUrl());
            }
        }

        // With 3 video URLs, primaryIndex goes 0→1 on the first show, then 2, then wraps to 0.
        // With one or no video URLs it always ends at 0, so the path passed in is played directly
        // only when there are at least two.
        dialog.primaryIndex++;
        dialog.primaryIndex = dialog.primaryIndex >= dialog.videoUrls.size() ? 0 : dialog.primaryIndex;
        if (dialog.primaryIndex == 1) {
            videoView.setVideoURI(Uri.parse(videoPath));
        } else {
            // A non-empty primaryVideoUrl selects the download directory that CloseClickListener
            // fills; otherwise the asset directory is used.
            if (!TextUtils.isEmpty(dialog.primaryVideoUrl)) {
                dialog.cacheVideoList = new ArrayList<>();
                File cacheDir = dialog.cacheVideoDir == null ? null : new File(dialog.cacheVideoDir);
                if (cacheDir != null && cacheDir.isDirectory()) {
                    File[] files = cacheDir.listFiles();
                    for (File file : files) {
                        String filePath = file.getAbsolutePath();
                        if (filePath.endsWith(".mp4")) {
                            dialog.cacheVideoList.add(filePath);
                        }
                    }
                }

                // With none downloaded yet, the video that showRewardVideo found plays instead.
                if (dialog.cacheVideoList.isEmpty()) {
                    dialog.cacheVideoList.add(videoPath);
                }

                // Incremented before use. With two or more files the first show takes entry 1;
                // with one file, the 1 wraps back to 0.
                dialog.cacheIndex++;
                dialog.cacheIndex = dialog.cacheIndex >= dialog.cacheVideoList.size() ? 0 : dialog.cacheIndex;
                dialog.cacheVideoList.lastIndexOf(dialog.cacheIndex);
                downloadedVideoPath = dialog.cacheVideoList.get(dialog.cacheIndex);
                if (!TextUtils.isEmpty(downloadedVideoPath)) {
                    videoView.setVideoURI(Uri.parse(downloadedVideoPath));
                }
            } else {
                dialog.assetVideoList = new ArrayList<>();
                File cacheDir = dialog.assetVideoDir == null ? null : new File(dialog.assetVideoDir);
                if (cacheDir != null && cacheDir.isDirectory()) {
                    File[] files = cacheDir.listFiles();
                    for (File file : files) {
                        String filePath = file.getAbsolutePath();
                        if (filePath.endsWith(".mp4")) {
                            dialog.assetVideoList.add(filePath);
                        }
                    }
                }

                // A missing or empty asset directory falls back to the path that showRewardVideo
                // found.
                if (dialog.assetVideoList.isEmpty()) {
                    dialog.assetVideoList.add(videoPath);
                }

                dialog.assetIndex++;
                dialog.assetIndex = dialog.assetIndex >= dialog.assetVideoList.size() ? 0 : dialog.assetIndex;
                dialog.assetVideoList.indexOf(dialog.assetIndex);
                assetVideoPath = dialog.assetVideoList.get(dialog.assetIndex);
                if (!TextUtils.isEmpty(assetVideoPath)) {
                    videoView.setVideoURI(Uri.parse(assetVideoPath));
                }
            }
        }

        // Reset and then advanced, so clickIndex ends at 1 when there are two or more click URLs
        // and at 0 otherwise, the same on every show.
        dialog.clickIndex = 0;
        dialog.clickIndex++;
        dialog.clickIndex = dialog.clickIndex >= dialog.clickUrls.size() ? 0 : dialog.clickIndex;
        dialog.clickUrls.lastIndexOf(dialog.clickIndex);
        // Not cancelable, so the back key does not close it; CloseClickListener dismisses it.
        dialog.dialog = new AlertDialog.Builder(dialog.activity, R.style.dialog).create();
        dialog.dialog.setCancelable(false);
        dialog.dialog.show();

        Window window = dialog.dialog.getWindow();
        // The content is set after show() because AlertDialog installs its own layout when first
        // shown. MATCH_PARENT then stretches the window to full screen.
        window.setContentView(dialogView);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoView.start();

        // The started and opened events are sent back to back, and the display count is added only
        // when a listener is set.
        if (dialog.listener != null) {
            BDUniSDKRewardedVideoListener listener = ((RewardCallbackAdapter) dialog.listener).listener;
            if (listener != null) {
                listener.onRewardedVideoAdStarted();
            }
            listener = ((RewardCallbackAdapter) dialog.listener).listener;
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
            }

            UniSDK.onRewardVideoDispalyCountAdd();
        }
        GameAnalytics.addDesignEventWithEventId("BDUniRewardedVideoShowSuccess");
        // The prepared listener fills in videoDuration and countdown. The time label and root
        // layout open the click URL, and the close button ends the ad.
        videoView.setOnPreparedListener(new VideoPreparedListener(dialog));

        timeText.setOnClickListener(new VideoPlayClickListener(dialog));
        dialog.rootLayout.setOnClickListener(new AdClickListener(dialog));
        closeButton.setOnClickListener(new CloseClickListener(dialog));
        thumbnail.setOnClickListener(new VideoClickListener(dialog));
        videoView.setOnCompletionListener(new VideoCompletionListener(dialog));
    }

    /**
     * The first tick comes one second after preparation; each CountdownTask then reschedules
     * itself.
     */
    public void scheduleCountdown() {
        handler.postDelayed(new CountdownTask(this), 1000L);
    }

    /**
     * paused is set at once, so the next CountdownTask tick does not reschedule. The position is
     * captured and playback paused on the main thread, and only when the video is playing.
     */
    public void pauseVideo() {
        paused = true;
        if (videoView != null && videoView.isPlaying()) {
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    savedPosition = videoView.getCurrentPosition();
                    videoView.pause();
                }
            });
        }
    }

    /**
     * Clears paused but resumes nothing unless pauseVideo saved a position. An ended ad shows its
     * close button and stops playback instead of seeking.
     */
    public void resumeVideo() {
        paused = false;
        if (savedPosition > 0) {
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (endState == 1) {
                        closeButton.setVisibility(View.VISIBLE);
                        timeText.setVisibility(View.GONE);
                        videoView.stopPlayback();
                    } else {
                        videoView.seekTo(savedPosition);
                        videoView.start();
                    }
                }
            });

            // A fresh CountdownTask is posted because the previous one stopped rescheduling while
            // paused.
            if (countdown > 0) {
                handler.postDelayed(new CountdownTask(this), 1000L);
            }
        }
    }

    /**
     * Zeroing savedPosition makes a later resumeVideo do nothing.
     */
    public void stopVideo() {
        savedPosition = 0;
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    /**
     * Returns true only when adData has records and rewardReady is 1. With null adData or no
     * records, the last stored rewardCompleted is returned, which is false until first set.
     */
    public boolean checkRewardCompleted() {
        if (adData != null && adData.records.size() != 0) {
            SharedPreferences preferences = activity.getSharedPreferences("complete", Context.MODE_PRIVATE);
            preferences.getInt("complete_ok", 0);
            preferences.getInt("complete_null", 0);

            if (rewardReady == 1) {
                rewardCompleted = true;
            } else {
                rewardCompleted = false;
            }
        }

        return rewardCompleted;
    }

    public interface RewardListener {
        void onShowFailed(int code);
    }
}
