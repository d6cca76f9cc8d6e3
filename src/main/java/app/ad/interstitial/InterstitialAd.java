/*
 * load() blocks until a thread pool has fetched every missing creative, then reports ready or a
 * failure code through the wrapped SDK listener. show() consumes the loaded flag, so each finished
 * load allows one show, and passes the first matching file to showImage(). showImage() rotates to
 * the next image, chooses the click-through index, shows a non-cancelable dialog and attaches the
 * click and close listeners that read this object's fields. load() does nothing until adData holds
 * placements, and it uses activity, imageDir and videoDir.
 */
package app.ad.interstitial;

import app.ads.ListenerWrapper;
import app.ads.NetworkUtils;
import app.model.AdConfig;
import app.util.PathUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.game.unisdk.BDUniSDKInterstitialListener;
import com.baidu.game.unisdk.R;
import com.baidu.game.unisdk.UniSDK;
import com.gameanalytics.sdk.GameAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds one interstitial's state. load() fetches creatives into imageDir/videoDir, show() picks
 * image files from disk, and showImage() displays one in a full-screen dialog. Fields are public
 * and set by callers.
 */
public class InterstitialAd {

    // region 字段
    public static boolean fileReady;

    /**
     * Set by load() once the download pool ends and cleared by show(); show() without it reports
     * failure 1201.
     */
    public boolean loaded = false;

    /**
     * Rotation position into imagePaths or fallbackImagePaths; it persists across shows, so each
     * showImage() moves one image further.
     */
    public int imageIndex = 0;

    public View contentView;

    public String imageDir;
    public String videoDir;

    /**
     * Null until set; show() and isReady() treat a null path as no file of that kind.
     */
    public String imageFile;
    public String videoFile;

    /**
     * Rebuilt on each show(). Only one list is filled per show, and showImage() rotates through
     * whichever is non-empty, checking imagePaths first.
     */
    public List<String> imagePaths;
    public List<String> fallbackImagePaths;

    public AlertDialog dialog;

    /**
     * Must be a ListenerWrapper whenever non-null, since every callback site casts it; the wrapped
     * SDK listener can still be null and is checked each time.
     */
    public InterstitialCallback listener;
    public AdConfig adData;

    public Activity activity;

    public ImageView imageView;
    public ImageView closeButton;

    /**
     * Click-through links in placement order, rebuilt by load(), so index i matches
     * adData.placements[i].
     */
    public List<String> urls;
    public int urlIndex;

    public String videoUrl;
    public String imageUrl;
    // endregion

    // region 加载
    public void load() {
        // The load event is recorded even when adData is null or empty; in that case nothing else
        // happens, loaded is unchanged and no callback fires.
        GameAnalytics.addDesignEventWithEventId("BDUniInterstitialLoad");

        if (adData != null && adData.placements.size() != 0) {
            // 检查网络
            if (NetworkUtils.isNetworkAvailable(activity)) {
                // 开启线程池下载广告素材
                ExecutorService exec = Executors.newFixedThreadPool(adData.placements.size());
                // The pool above has one thread per placement, so every missing file can download
                // at once; files already on disk are not queued.
                urls = new ArrayList<String>();
                for (int i = 0; i < adData.placements.size(); i++) {
                    urls.add(adData.placements.get(i).linkUrl);
                    // imageUrl, videoUrl, imageFile and videoFile keep only the last placement's
                    // values after the loop. show() and isReady() test those values.
                    imageUrl = adData.placements.get(i).imageUrl;
                    videoUrl = adData.placements.get(i).videoUrl;
                    if (!TextUtils.isEmpty(imageUrl)) {
                        // 获得文件名称
                        String imageUrlName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
                        // The file name is the text after the URL's last '/', so a URL ending in
                        // /a/b.png is cached as imageDir/b.png; two URLs with the same last
                        // segment share one file.
                        imageFile = PathUtils.join(new StringBuilder().append(imageDir), File.separator, imageUrlName);

                        // An existing file counts as cached and is not fetched again.
                        if (!new File(imageFile).exists()) {
                            Thread thread = NetworkUtils.createDownloadThread(imageUrl, imageFile, null);
                            // The Thread is used as a Runnable: the pool calls its run() on a pool
                            // thread, and the Thread itself is never started.
                            exec.execute(thread);
                        }
                    } else {
                        // A placement without an image URL is treated as video and cached under
                        // videoDir in the same way.
                        String videoUrlName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length());
                        videoFile = PathUtils.join(new StringBuilder().append(videoDir), File.separator, videoUrlName);

                        if (!new File(videoFile).exists()) {
                            Thread thread = NetworkUtils.createDownloadThread(videoUrl, videoFile, null);
                            exec.execute(thread);
                        }
                    }
                }

                // shutdown() lets queued downloads finish; the loop then blocks the calling
                // thread, polling every 300 ms until all have ended. An interrupt is printed and
                // the wait continues.
                exec.shutdown();
                while (true) {
                    if (exec.isTerminated()) {
                        break;
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                Log.i("Down", "Over");

                // Set once the pool ends, whatever each download's outcome. show() checks the
                // files themselves.
                loaded = true;

                // Ready means the last placement's image or video file now exists, per isReady();
                // otherwise the listener gets 1101.
                if (listener != null && isReady()) {
                    BDUniSDKInterstitialListener l = ((ListenerWrapper) listener).listener;
                    if (l != null) {
                        l.onInterstitialAdReady();
                    }
                } else if (listener != null) {
                    BDUniSDKInterstitialListener l = ((ListenerWrapper) listener).listener;
                    if (l != null) {
                        l.onInterstitialAdLoadFailed(1101);
                    }
                }
            } else {
                // Without a network nothing is queued and loaded keeps its old value; the listener
                // gets 1102 and the user sees a toast.
                if (listener != null) {
                    BDUniSDKInterstitialListener l = ((ListenerWrapper) listener).listener;
                    if (l != null) {
                        l.onInterstitialAdLoadFailed(1102);
                    }
                }

                Toast.makeText(activity, "网络无法连接，请重试", Toast.LENGTH_SHORT).show();
            }

        }
    }
    // endregion

    // region 显示图片
    /**
     * 显示插屏广告。
     */
    public void show() {
        // Without an activity, show() returns before recording any event or touching loaded.
        if (activity == null) {
            return;
        }

        GameAnalytics.addDesignEventWithEventId("BDUniInterstitialShow");

        if (loaded) {
            loaded = false;

            // Returns with nothing shown when both dirs are empty; loaded is already cleared, so a
            // new load() is needed.
            if (TextUtils.isEmpty(imageDir) && TextUtils.isEmpty(videoDir)) {
                return;
            }

            File imageDirFile = new File(imageDir);
            File videoDirFile = new File(videoDir);

            // Whether images or videoDir stills are used depends only on the last image file
            // written by load(); with no image placement, the videoDir stills.
            File fileImage = imageFile == null ? null : new File(imageFile);
            imagePaths = new ArrayList<String>();
            fallbackImagePaths = new ArrayList<String>();

            if (fileImage != null && fileImage.exists()) {
                if (imageDirFile.isDirectory()) {
                    File[] files = imageDirFile.listFiles();

                    for (final File file : files) {
                        String path = file.getAbsolutePath();
                        // Only names ending in lower-case .jpg, .jpeg or .png are taken.
                        // listFiles() gives no defined order, so which file shows first depends on
                        // the file system.
                        if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")) {
                            imagePaths.add(path);
                        }
                    }
                }

                // When no image file matches, nothing is shown and no callback fires.
                if (imagePaths.size() > 0) {
                    showImage(imagePaths.get(0));
                }
            } else {
                fileImage = videoFile == null ? null : new File(videoFile);
                if (fileImage != null && fileImage.exists()) {
                    // Only image files are gathered from videoDir; video files there are not
                    // played by this class.
                    if (videoDirFile.exists()) {
                        if (videoDirFile.isDirectory()) {
                            File[] files = videoDirFile.listFiles();

                            for (final File file : files) {
                                String path = file.getAbsolutePath();
                                if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")) {
                                    fallbackImagePaths.add(path);
                                }
                            }
                        }
                    }

                    if (fallbackImagePaths.size() > 0) {
                        showImage(fallbackImagePaths.get(0));
                    }
                }
            }

            if (imagePaths.size() == 0 && fallbackImagePaths.size() == 0) {
                return;
            }
        } else {
            // Reached when no load() has finished since the last show(); the listener gets 1201.
            Toast.makeText(activity, "load失败，请重试", Toast.LENGTH_SHORT).show();

            if (listener != null) {
                BDUniSDKInterstitialListener l = ((ListenerWrapper) listener).listener;
                if (l != null) {
                    l.onInterstitialAdShowFailed(1201);
                }
            }
        }
    }

    /**
     * Stores its result in the static fileReady, which all instances share. True when the last
     * image path exists or, failing that, the last video path.
     */
    public boolean isReady() {
        if (imageFile != null && new File(imageFile).exists()) {
            fileReady = true;
        } else if (videoFile != null && new File(videoFile).exists()){
            fileReady = true;
        } else {
            fileReady = false;
        }
        return fileReady;
    }

    /**
     * 显示插屏广告对话框。
     *
     * @param imagePath 图片的文件路径
     */
    public final void showImage(String imagePath) {
        // Each call inflates a new view and creates a new dialog; the fields then point at the
        // newest ones, which the click and close listeners use.
        contentView = LayoutInflater.from(activity).inflate(R.layout.activity_intersitital, null);

        imageView = contentView.findViewById(R.id.bdinterstital_image_Show);
        closeButton = contentView.findViewById(R.id.Btn_Close_Show);

        // This bitmap is replaced below whenever a list is non-empty: imageIndex steps, wraps, and
        // the image at that index is shown. With imageIndex 0 and three paths it becomes 1; with
        // one path it wraps back to 0.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        imageView.setImageBitmap(bitmap);


        // 图片循环展示
        if (imagePaths.size() > 0) {
            imageIndex++;
            if (imageIndex > 0) {
                imageIndex = imageIndex >= imagePaths.size() ? 0 : imageIndex;
                imagePaths.lastIndexOf(imageIndex);

                String nextShowFile = imagePaths.get(imageIndex);
                Bitmap nextBitmap = BitmapFactory.decodeFile(nextShowFile);
                imageView.setImageBitmap(nextBitmap);
            }
        } else if (fallbackImagePaths.size() > 0) {
            imageIndex++;
            if (imageIndex > 0) {
                imageIndex = imageIndex >= fallbackImagePaths.size() ? 0 : imageIndex;
                fallbackImagePaths.lastIndexOf(imageIndex);

                String nextShowFile = fallbackImagePaths.get(imageIndex);
                Bitmap nextBitmap = BitmapFactory.decodeFile(nextShowFile);
                imageView.setImageBitmap(nextBitmap);
            }
        }

        // urlIndex restarts at 0 and steps once, to 1 when there are two or more urls. An image
        // from imageDir then takes the index of the placement it was downloaded for.
        urlIndex = 0;
        urlIndex++;
        urlIndex = urlIndex >= urls.size() ? 0 : urlIndex;
        urls.lastIndexOf(urlIndex);
        // Runs only for imageDir images. When several placements share the shown file's name, the
        // last one wins; with no match urlIndex keeps its stepped value.
        for (int i = 0; imagePaths.size() > 0 && i < adData.placements.size(); i++) {
            String url = adData.placements.get(i).imageUrl;
            if (!TextUtils.isEmpty(url)
                    && imagePaths.get(imageIndex).endsWith(File.separator + url.substring(url.lastIndexOf("/") + 1))) {
                urlIndex = i;
            }
        }

        // The dialog is shown first; the callbacks and analytics below fire before its content is
        // attached.
        dialog = new AlertDialog.Builder(activity, R.style.dialog).create();
        dialog.show();

        if (listener!=null) {
            BDUniSDKInterstitialListener l = ((ListenerWrapper) listener).listener;
            if (l != null) {
                l.onInterstitialAdOpened();
            }
        }

        // The UniSDK strategy and display count are updated only when a listener is set; the
        // analytics event below is recorded either way.
        if (listener!=null) {
            BDUniSDKInterstitialListener l = ((ListenerWrapper) listener).listener;
            if (l != null) {
                l.onInterstitialAdShowSucceeded();
            }
            UniSDK.isAdStrategyShow();
            UniSDK.onInterstitialDispalyCountAdd();
        }

        GameAnalytics.addDesignEventWithEventId("BDUniInterstitialShowSuccess");

        Window window = dialog.getWindow();
        // Not cancelable, so back presses and outside touches do not close it; the close button's
        // listener dismisses it.
        dialog.setCancelable(false);

        // The content view and full-screen size are set on the window after show(), replacing the
        // dialog's default layout.
        window.setContentView(contentView);

        // 全屏无间隙展示广告。
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // 点击图片打开广告链接
        imageView.setOnClickListener(new ImageClickListener(this));
        // 点击关闭按钮，广告关闭。
        closeButton.setOnClickListener(new CloseClickListener(this));
    }
    // endregion

    public interface InterstitialCallback {
    }

}
