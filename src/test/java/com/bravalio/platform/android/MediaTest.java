/*
 * Runs the chat image, head icon, video upload and video playback flows from their public calls
 * through the request-code handling in Xinyd.xinydOnActivityResult, with Robolectric standing in
 * for the camera, gallery and MediaStore. setUp starts a PlatformServer and initializes Xinyd for
 * game 93 on a plain activity with external storage mounted; each test then reads the started
 * intent with pick, delivers a result, and works the pop-up window or activity that follows.
 * Listener callbacks are appended to the shared calls list, which the assertions read by position,
 * and video uploads finish on another thread, so that test polls the list.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.android.video.VideoActivity;
import com.bravalio.platform.android.video.VideoUtils;
import com.bravalio.platform.android.video.widget.VideoBackButton;
import com.bravalio.platform.android.video.widget.VideoCenterPlayButton;
import com.bravalio.platform.android.video.widget.VideoPlayButton;
import com.bravalio.platform.android.video.widget.VideoTotalTime;
import com.bravalio.platform.android.video.widget.VideoPlayTime;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import platformstub.PlatformServer;

/** Media jobs: chat image, head icon, video upload and playback, from the public call through the activity result. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private PlatformServer server;
    private Activity activity;
    /**
     * Synchronized because the video upload reports from a background thread while the test thread
     * reads the list.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        // Started before Xinyd.init and with the same secret string passed to it.
        server = PlatformServer.start("secret");
        testsupport.AndroidState.reset(server.baseUrl());
        // The host activity: started intents, permissions, windows and file directories are all
        // read from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Game ID 93 reappears in the upload form, the thumbnail name and the video URL checked
        // below.
        Xinyd.init(activity, 93, "en_EN", 29, "key", "secret", true, "anonymous_only", "com.eldero.moemoegirls", "com.eldero.moemoegirls");
        // Mounted storage is set for every test; the head icon test still expects onNoSDCard until
        // permissions are granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chatImageSendsAScaledCopyOrTheOriginalWithinTheLimit() throws Exception {
        XinydInterface.onSelectChatImageListener listener = new XinydInterface.onSelectChatImageListener() {
            public void onSuccess(int width, int height, String path) {
                calls.add(width + "x" + height + " " + path);
            }

            public void onFailed() {
                calls.add("failed");
            }
        };
        // Starts a content picker for request code 1006, which pick checks next.
        Xinyd.getImageFromCameraToPhotoWall(listener);
        Intent pick = pick(1006);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 1020x765 image; with the original box left unchecked it is sent scaled down.
        Xinyd.xinydOnActivityResult(1006, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("a.png", 1020, 765, 0))));
        // The image opens in a window added over the activity, and the send button is found by its
        // localized text.
        click(find(window(), Button.class, XinydUtils.getMessage("send_image")));
        // Sending closes the window.
        assertTrue(windows().isEmpty());
        // Each success entry is "WxH path", so index 0 is the size and index 1 the saved file.
        String[] sent = calls.get(0).split(" ");
        // The scaled copy keeps the aspect ratio: 1020/3 = 340 and 765/3 = 255.
        assertEquals("340x255", sent[0]);
        assertEquals(340, BitmapFactory.decodeFile(sent[1]).getWidth());

        // The album call must use the same 1006 result path.
        LocalPictureHelper.getImageFromAlbum(listener);
        Xinyd.xinydOnActivityResult(1006, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("b.png", 200, 100, 0))));
        // Checking the box sends the original, so 200x100 passes through unchanged.
        find(window(), CheckBox.class, null).setChecked(true);
        click(find(window(), Button.class, XinydUtils.getMessage("send_image")));
        assertTrue(calls.get(1).startsWith("200x100 "));

        // an original over 1.8 MiB is refused with the message; back closes without a file
        LocalPictureHelper.getImageFromAlbum(listener);
        // 2 << 20 = 2,097,152 bytes of padding, over the 1.8 MiB limit of 1,887,437 bytes.
        Xinyd.xinydOnActivityResult(1006, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("c.png", 200, 100, 2 << 20))));
        find(window(), CheckBox.class, null).setChecked(true);
        click(find(window(), Button.class, XinydUtils.getMessage("send_image")));
        // The toast is posted, so the looper must run before it can be read.
        ShadowLooper.idleMainLooper();
        assertEquals(XinydUtils.getMessage("upload_msg"), ShadowToast.getTextOfLatestToast());
        // The refused image leaves its window open.
        assertEquals(1, windows().size());
        click(find(window(), com.bravalio.platform.android.uploadImgToGM.widget.GameImageBackButton.class, null));
        assertTrue(windows().isEmpty());
        // The refused send and the back press add no callback, so only the first two images are
        // reported.
        assertEquals(2, calls.size());
        // One file in Pictures for each image that was sent.
        assertEquals(2, activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);
    }

    @Test
    public void headIconIsCroppedToEachSizeFromCameraOrGallery() throws Exception {
        XinydInterface.onGetHeadIconListener listener = new XinydInterface.onGetHeadIconListener() {
            public void onComplete(String path) {
                calls.add("complete " + path);
            }

            public void onFailed() {
                calls.add("failed");
            }

            public void onNoSDCard() {
                calls.add("noSDCard");
            }
        };
        // Asks for 64 and 128 pixel icons before any permission is granted.
        LocalPictureHelper.takePhotoToClip(new int[]{64, 128}, listener);
        // Without the storage and camera permissions the listener gets onNoSDCard.
        assertEquals("noSDCard", calls.get(0));

        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        LocalPictureHelper.takePhotoToClip(new int[]{64, 128}, listener);
        // The camera intent uses request code 1004.
        Intent camera = pick(1004);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes the photo to the file behind the FileProvider Uri it was given
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.eldero.moemoegirls.fileprovider/external/temp/temp.png", output.toString());
        File photo = png("temp.png", 300, 200, 0);
        // The file behind the content Uri is written both to external storage under temp and as
        // the Uri's stream, so the photo is found either by path or through the ContentResolver.
        new File(Environment.getExternalStorageDirectory(), "temp").mkdirs();
        Files.copy(photo.toPath(), new File(Environment.getExternalStorageDirectory(), "temp/temp.png").toPath());
        Shadows.shadowOf(activity.getContentResolver()).registerInputStream(output, new FileInputStream(photo));
        // The camera returns no data Intent; the photo is read from the output Uri instead.
        Xinyd.xinydOnActivityResult(1004, Activity.RESULT_OK, null);
        click(find(window(), Button.class, XinydUtils.getMessage("cut_save")));
        // Completion reports an empty path; the icons are read from Pictures below.
        assertEquals("complete ", calls.get(1));
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Each requested size becomes a square icon named cached_icon_ plus the size: 300x200 in,
        // 64x64 and 128x128 out.
        for (int size : new int[]{64, 128}) {
            Bitmap icon = BitmapFactory.decodeFile(new File(pictures, "cached_icon_" + size + ".png").getPath());
            assertEquals(size, icon.getWidth());
            assertEquals(size, icon.getHeight());
        }
        assertTrue(windows().isEmpty());

        // a gallery pick opens the same window; cancel closes it with no call back, as the code does
        LocalPictureHelper.pickupGalleryToClip(new int[]{64}, listener);
        assertEquals(Intent.ACTION_PICK, pick(1005).getAction());
        Xinyd.xinydOnActivityResult(1005, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("g.png", 90, 120, 0))));
        click(find(window(), Button.class, XinydUtils.getMessage("cut_cancel")));
        assertTrue(windows().isEmpty());
        // Still two entries: the cancel added nothing.
        assertEquals(2, calls.size());
    }

    @Test
    public void videoUpToSixteenSecondsIsUploadedAndLongerOnesAreRefused() throws Exception {
        XinydInterface.onUploadVideoListener listener = new XinydInterface.onUploadVideoListener() {
            public void onSuccess(int thumbWidth, int thumbHeight, String thumbPath, String videoUrl) {
                calls.add(thumbWidth + "x" + thumbHeight + " " + thumbPath + " " + videoUrl);
            }

            public void onFailed(int errorCode) {
                calls.add("failed " + errorCode);
            }
        };
        // Asks for storage permission; the denial below is delivered with request code 1017.
        VideoUtils.uploadVideo(listener);
        Xinyd.xinydOnRequestPermissionsResult(1017, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied permission fails the upload with code 997.
        assertEquals("failed 997", calls.get(0));

        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A small file of readable bytes, so the uploaded content can be compared after download.
        final File clip = new File(activity.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), "not really a movie".getBytes());
        // the MediaStore rows of two videos: 7 lasts 12 s, 8 lasts 20 s
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor row = new MatrixCursor(new String[]{"_id", "duration", "_size", "_data"});
                // The last path segment is the video ID the test put in the result Uri.
                long id = Long.parseLong(uri.getLastPathSegment());
                // Video 7 lasts 12000 ms and every other ID 20000 ms; both point to the same clip
                // file.
                row.addRow(new Object[]{id, id == 7 ? 12000 : 20000, clip.length(), clip.getPath()});
                return row;
            }

            public String getType(Uri uri) {
                return "video/mp4";
            }

            public Uri insert(Uri uri, ContentValues v) {
                return null;
            }

            public int delete(Uri uri, String s, String[] a) {
                return 0;
            }

            public int update(Uri uri, ContentValues v, String s, String[] a) {
                return 0;
            }
        });
        // Every thumbnail comes out 96x72, which the success entry must report.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 72, Bitmap.Config.ARGB_8888));

        VideoUtils.uploadVideo(listener);
        assertEquals(Intent.ACTION_PICK, pick(1016).getAction());
        // Video 7, at 12 s, is within the limit and is uploaded.
        Xinyd.xinydOnActivityResult(1016, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7")));
        // Video 8, at 20 s, is over the limit and refused.
        Xinyd.xinydOnActivityResult(1016, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "8")));
        // Runs the posted toast so the limit message can be read.
        ShadowLooper.idleMainLooper();
        assertEquals(XinydUtils.getMessage("upload_video_limit"), ShadowToast.getTextOfLatestToast());
        // Waits up to 100 rounds of 50 ms for three entries: the earlier 997, the refusal and the
        // upload result.
        for (int i = 0; i < 100 && calls.size() < 3; i++) {
            Thread.sleep(50);
        }
        assertTrue(calls.contains("failed 999"));
        // The upload runs on another thread, so its success may come before or after the refusal;
        // the index depends on where failed 999 landed.
        String[] done = calls.get(calls.get(1).equals("failed 999") ? 2 : 1).split(" ");
        assertEquals("96x72", done[0]);
        // The thumbnail file name starts with video_one_image_ and game ID 93.
        assertTrue(new File(done[1]).getName().startsWith("video_one_image_93_"));
        assertTrue(new File(done[1]).exists());

        // The upload form the server received, with its fields given as strings.
        JSONObject form = server.received("apis/sdk/upload_gm_video").get(0);
        assertEquals("sdk", form.getString("type"));
        assertEquals("93", form.getString("game_id"));
        assertEquals(String.valueOf(Constant.deviceID), form.getString("device_id"));
        assertEquals("video_file", form.getString("file_field"));
        assertEquals("video/mp4", form.getString("file_type"));
        // The returned URL is the server base, gm_video/93/ and the file name that was sent.
        assertEquals(server.baseUrl() + "gm_video/93/" + form.getString("filename"), done[2]);
        // Fetching that URL must return the exact bytes of the clip.
        try (java.io.InputStream in = new URL(done[2]).openStream()) {
            assertEquals("not really a movie", new String(XinydUtils.readStream(in)));
        }
    }

    @Test
    public void videoPlaysTheUrlOrTheCachedCopyWithItsControls() throws Exception {
        String url = server.baseUrl() + "gm_video/93/clip.mp4";
        // No local copy exists yet, so the started activity gets the URL itself.
        VideoUtils.playVideo(url);
        assertEquals(url, Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // A local file at the path given by XinydFileUtils.getLocalFile for the video folder, with
        // the same name as the URL's last segment.
        File cached = XinydFileUtils.getLocalFile(null, "video", "clip.mp4");
        Files.write(cached.toPath(), new byte[]{1});
        // Now the cached file exists, so the activity gets its absolute path instead of the URL.
        VideoUtils.playVideo(url);
        Intent play = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(cached.getAbsolutePath(), play.getStringExtra("url"));

        // Built from the intent playVideo sent, so the activity sees the same url extra.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        VideoView videoView = find(video.getWindow().getDecorView(), VideoView.class, null);
        // A 12600 ms video: the total time shows 00:13, rounded up from 12.6 s.
        ShadowVideoView view = prepare(videoView, 12600);
        assertEquals(cached.getAbsolutePath(), view.getVideoPath());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        assertEquals("00:13", find(video.getWindow().getDecorView(), VideoTotalTime.class, null).getText().toString());
        click(find(video.getWindow().getDecorView(), VideoPlayButton.class, null));
        assertEquals(ShadowVideoView.PAUSE, view.getCurrentVideoState());
        VideoCenterPlayButton center = find(video.getWindow().getDecorView(), VideoCenterPlayButton.class, null);
        assertEquals(View.VISIBLE, center.getVisibility());
        click(center);
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        SeekBar seek = find(video.getWindow().getDecorView(), SeekBar.class, null);
        // Progress is in seconds: 5 becomes a position of 5000 ms and a play time of 00:05.
        seek.setProgress(5);
        // Seeking happens only when the drag ends, so the listener's stop callback is called by
        // hand.
        Shadows.shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(5000, videoView.getCurrentPosition());
        assertEquals("00:05", find(video.getWindow().getDecorView(), VideoPlayTime.class, null).getText().toString());
        // Completion is followed by the back button, which finishes the activity.
        view.getOnCompletionListener().onCompletion(null);
        click(find(video.getWindow().getDecorView(), VideoBackButton.class, null));
        assertTrue(video.isFinishing());
        videoView.pause();

        // other games have no controls, and playback must not fail for them
        Constant.gameID = 115;
        // With game 115 and an http URL, the video is set as a URI, not a file path.
        VideoActivity plain = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("url", url)).setup().get();
        VideoView plainVideo = find(plain.getWindow().getDecorView(), VideoView.class, null);
        ShadowVideoView plainView = prepare(plainVideo, 9400);
        assertEquals(url, plainView.getVideoURIString());
        assertEquals(ShadowVideoView.START, plainView.getCurrentVideoState());
        plainView.getOnCompletionListener().onCompletion(null);
        // For this game, completion leaves the activity open.
        assertFalse(plain.isFinishing());
        plainVideo.pause();
    }

    /** Plays the media player: the video is ready, then the polling thread reports once. */
    private static ShadowVideoView prepare(VideoView videoView, int duration) throws Exception {
        ShadowVideoView view = Shadows.shadowOf(videoView);
        // The duration must be set before onPrepared, which reads it for the total time.
        view.setDuration(duration);
        view.getOnPreparedListener().onPrepared(null);
        // Real time for the polling thread to make one report.
        Thread.sleep(100);
        // Runs what that thread posted to the main looper.
        ShadowLooper.idleMainLooper();
        return view;
    }

    private Intent pick(int requestCode) {
        // The next intent started for a result, checked against the expected request code.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** A PNG of the given size, followed by padding bytes so the file is larger. */
    private File png(String name, int width, int height, int padding) throws Exception {
        // Stored in the cache directory, which the video test also uses for its clip.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            // Zero bytes after the image make the file larger without changing its size in pixels.
            out.write(new byte[padding]);
        }
        return file;
    }

    /** The windows added over the activity's own. */
    private List<View> windows() {
        // The window manager's list of added views, with the activity's own window first.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // Dropping the first view leaves only the pop-ups; an empty list means none is open.
        return views.subList(1, views.size());
    }

    private View window() {
        List<View> views = windows();
        // The newest pop-up, the one the last call opened.
        return views.get(views.size() - 1);
    }

    private static void click(View view) {
        assertNotNull(view);
        view.performClick();
        // Runs the click's posted work before the caller checks windows or callbacks.
        ShadowLooper.idleMainLooper();
    }

    /** The first view of the type (and text, if given) in the tree. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Unlike shown in the help test, this does not trim the text or skip hidden views; giving
        // a text assumes the type is a TextView.
        if (type.isInstance(root) && (text == null || text.equals(((android.widget.TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // Depth first in child order, so the first match in layout order is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
