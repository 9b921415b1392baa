/*
 * Shows a single image or video entry inside an ImageViewer activity. newInstance packs the
 * arguments, onCreate reads them back into fields, and onResume picks a loading path from
 * fetchType and then fileType: "file" entries are decoded on an RxJava io thread, "tfcard"
 * thumbnails come through Volley, "rsync" entries get a blank 16x9 placeholder, and every other
 * source goes through Glide. Each path wires the play button to a VideoPlay, whose callbacks add
 * its view to contentLayout and remove it again. Save, share and cancel are listeners that
 * reflashActivity hands to the activity. Sharing may first upload through OSSDataObject, then
 * shorten the link with ShortUrlTask and cache both URLs in the application's share map.
 */
package com.welvitor.homecare.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.peltelin.LogSwitch;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.AESKey;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.talletia.smartlock.sdk.StringUtil;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.data.OSSDataObject;
import com.welvitor.homecare.download.VideoDownloadManager;
import com.welvitor.homecare.entity.PlayMethod;
import com.welvitor.homecare.entity.sechost.ShareUrl;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.CoverityUtil;
import com.welvitor.homecare.utils.FileUtils;
import com.welvitor.homecare.utils.ImageUtils;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.NativeImageLoader;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.view.VideoPlay;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.SocketPermission;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.emc.EMCImageEncrypt;
import lib.zte.homecare.entity.emc.EMCVideoEncrypt;
import lib.zte.homecare.volley.MyVolley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libijk.IJKUtils;
import org.videolan.libijk.VideoDownloadBean;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment implements PhotoViewAttacher.PhotoViewAttacherInterface {
    public static final String EXTRA_IMAGE_DATA = "extra_image_data";
    public static final String EXTRA_VEDIO_DATA = "extra_vedio_data";

    public String imageUrl;
    public String videoUrl;
    public String oid;
    /**
     * Used in place of oid wherever oid is empty, which is the case whenever no camera argument
     * was given. It picks the upload id and the image directory.
     */
    public String downloadOid = "";
    public int fileType;
    public ImageView imageView;
    public ImageView videoView;
    public ProgressBar progressBar;
    /**
     * Set only by the "tfcard" Volley response. The last branch of saveBitmap hands it to
     * SavaBitmapTask.
     */
    public SoftReference<Bitmap> cachedBitmap;
    /**
     * Chooses the onResume branch: "file", "tfcard", "rsync", or anything else (including null),
     * which goes to the Glide path.
     */
    public String fetchType;
    public PhotoViewAttacher photoViewAttacher;
    public View rootView;
    public TipDialog tipDialog;
    /**
     * Filled by the "file" loaders and by ThumbnailCreator. In the "file" branch a non-null value
     * skips reloading on later resumes, and saveMyBitmap refuses to run while it is null.
     */
    public Bitmap bitmap;
    public String imagePath;
    public OSSDataObject uploader;
    public String shortUrl = "";
    public String originUrl = "";
    public Camera camera;

    public EMCVideoEncrypt emcVideoEncrypt;
    public EMCImageEncrypt emcImageEncrypt;

    public int fps;

    public VideoPlay videoPlayer;
    public FrameLayout contentLayout;
    public View videoPlayView;

    /**
     * The attacher exists only on paths that created one. After the drawable changes, update() is
     * called so zoom and pan match the new image.
     */
    private void updateAttacher() {
        if (photoViewAttacher != null) {
            photoViewAttacher.update();
        }
    }

    /**
     * Only does anything after shareClickListener has created an uploader. For fileType 1 it also
     * resets the activity's upload progress with (0, true), the same call the fail callback makes.
     */
    private void cancelUpload() {
        if (uploader != null) {
            uploader.cancel();
            if (fileType == 1) {
                ((ImageViewer)getActivity()).refreshUploadState(0,true);
            }
        }
    }

    /**
     * Holds the tasks started by downloadEncryptedVideo so that onDestroy can detach their
     * listeners.
     */
    public List<DownloadTask> downloadTasks = new ArrayList<>();

    /**
     * Does nothing unless the video is marked encrypted. The session key is derived from the
     * camera and the video's media key; its hex form becomes the OkDownload tag, so the same key
     * always finds the same task and the same file name.
     */
    private void downloadEncryptedVideo(String url) {
        if (emcVideoEncrypt != null && emcVideoEncrypt.getVideo_encryptmethod() != 0) {
            final byte[] key = CameraUtils.getBytesSessionKey(camera, emcVideoEncrypt.getVideo_mediakey());
            // With no key there is nothing to decrypt with, so the user gets the data error toast
            // and no download is created.
            if (key == null) {
                Toast.makeText(AppApplication.getInstance(), R.string.wo_data_error, Toast.LENGTH_SHORT).show();
                return;
            }

            final String tag = StringUtil.bytes2HexString(key);
            // A task registered earlier is reused only while it is finished and its file is still
            // on disk. That replays the cached copy without downloading again.
            if (OkDownload.getInstance().hasTask(tag)) {
                DownloadTask task = OkDownload.getInstance().getTask(tag);
                if (task.progress.status == Progress.FINISH && FileUtils.isFileExists(task.progress.filePath)) {
                    playVideo(task.progress.filePath);
                    return;
                } else {
                    // The task is unfinished or its file is gone, so the stale task and its record
                    // are removed before a fresh one is created under the same tag.
                    task.remove(true);
                }
            }

            GetRequest<File> request = OkGo.get(url);
            // One dialog is reused across calls. An existing one only has its tip text reset.
            if (tipDialog == null) {
                tipDialog = new TipDialog(getActivity(), "");
            } else {
                tipDialog.changeTipWhenShowing("");
            }

            // The file goes under a folder named after the camera oid, so camera must be non-null
            // here. The AESKey travels with the task as extra1, and save() registers the task
            // before start() runs it.
            DownloadTask task = OkDownload.request(tag, request)
                    .fileName(camera.getOid() + File.separator + tag)
                    .extra1(new AESKey(key))
                    .register(new DownloadListener(tag) {
                        @Override
                        public void onStart(Progress progress) {
                            tipDialog.show();
                        }

                        @Override
                        public void onProgress(Progress progress) {

                        }

                        @Override
                        public void onError(Progress progress) {
                            tipDialog.dismiss();
                            Toast.makeText(AppApplication.getInstance(), R.string.wo_data_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish(File file, Progress progress) {
                            tipDialog.dismiss();
                            // Plays the file once the download completes, the same way a cached
                            // finished task is played earlier in this method.
                            playVideo(file.getAbsolutePath());
                        }

                        @Override
                        public void onRemove(Progress progress) {
                            tipDialog.dismiss();
                        }
                    }).save();

            task.start();
            downloadTasks.add(task);
        }
    }

    /**
     * Builds the JSON that VideoPlay.play takes: the URL plus isHideControl false so the controls
     * show. A JSONException is only logged, and play still runs with whatever keys were put.
     */
    private void playVideo(String path) {
        JSONObject json = new JSONObject();
        try {
            json.put("URL", path);
            json.put("isHideControl", false);
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        videoPlayer.play(json);
    }

    /**
     * Offered to the activity only when fileType is 1 (see reflashActivity). It stops an upload in
     * progress.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelUpload();
        }
    };

    /**
     * Short form for plain images. No video URL, camera or fps is stored, so onCreate reads null,
     * null and 0, and oid becomes "".
     */
    public static ImageDetailFragment newInstance(String imageUrl, String fetchType, String minSendUrl, int fileType) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE_DATA, imageUrl);
        args.putString("fetchType", fetchType);
        args.putString("minSend", minSendUrl);
        args.putInt("fileType", fileType);
        f.setArguments(args);

        return f;
    }

    /**
     * Camera goes into the bundle with putSerializable, so the same object type comes back in
     * onCreate. fps is later handed to a video download in saveBitmap.
     */
    public static ImageDetailFragment newInstance(String imageUrl, String videoUrl, String fetchType, String minSendUrl, int fileType, Camera camera, int fps) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE_DATA, imageUrl);
        args.putString("fetchType", fetchType);
        args.putString("minSend", minSendUrl);
        args.putInt("fileType", fileType);
        args.putString(EXTRA_VEDIO_DATA, videoUrl);
        args.putSerializable("camera", camera);
        args.putInt("fps", fps);
        f.setArguments(args);
        return f;
    }

    public ImageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Missing arguments fall back to null for strings and the camera, and to 0 for fileType
        // and fps.
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setMenuVisibility(true);
        imageUrl = getArguments() != null ? getArguments().getString(EXTRA_IMAGE_DATA) : null;
        fetchType = getArguments() != null ? getArguments().getString("fetchType") : null;
        fileType = getArguments() != null ? getArguments().getInt("fileType") : 0;
        videoUrl = getArguments() != null ? getArguments().getString(EXTRA_VEDIO_DATA) : null;
        camera = (Camera)(getArguments() != null ? getArguments().getSerializable("camera") : null);
        fps = getArguments() != null ? getArguments().getInt("fps") : 0;
        oid = camera != null ? camera.getOid() : "";

        // The options menu is rebuilt so that setHasOptionsMenu takes effect for this page.
        getActivity().supportInvalidateOptionsMenu();

        getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);

        // Created here, before onCreateView, because onCreateView asks it for its view. The
        // callbacks use contentLayout, which is only set once the view exists: play() adds the
        // player view, and complete() or error() take it out again.
        videoPlayer = new VideoPlay(getActivity(), new VideoPlay.VideoPlayState() {
            @Override
            public void complete() {
                contentLayout.removeView(videoPlayView);
            }

            @Override
            public void error(String text) {
                contentLayout.removeView(videoPlayView);
            }

            @Override
            public void play() {
                contentLayout.addView(videoPlayView);
                videoPlayView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.imageView);
        videoView = (ImageView) rootView.findViewById(R.id.vedioView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.content_layout);
        // Depends on videoPlayer from onCreate. The view is not added to the layout until playback
        // starts.
        videoPlayView = videoPlayer.getVideoPlayView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity becomes the image's click listener only when it implements
        // View.OnClickListener and the Utils.hasHoneycomb check passes. Otherwise taps on the
        // image do nothing here.
        if ( View.OnClickListener.class.isInstance(getActivity()) && Utils.hasHoneycomb()) {
            imageView.setOnClickListener((View.OnClickListener) getActivity());
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume. The "file" paths are guarded by bitmap == null so they load once,
        // while the other paths start a new load each time.
        super.onResume();

        if ("file".equals(fetchType)) {
            if (fileType == 0) {
                if (bitmap == null) {
                // The first observeOn moves the decode in map onto an io thread. The second one
                // brings the result back to the main thread, where views may be touched.
                Flowable.just(imageUrl).observeOn(Schedulers.io()).map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(@NonNull String s) throws Exception {
                        return Utils.getLoacalBitmap(imageUrl, false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(@NonNull Bitmap result) throws Exception {
                        try {
                            progressBar.setVisibility(View.GONE);
                            // A null decode shows the figure_big placeholder, yet the zoom
                            // attacher is still attached and bitmap is set to null, so the next
                            // resume tries the decode again.
                            if (result != null) {
                                imageView.setImageBitmap(result);
                            }
                            else {
                                imageView.setImageResource(R.drawable.figure_big);
                            }

                            bitmap = result;
                            photoViewAttacher = new PhotoViewAttacher(imageView);
                            // The long press opens the save dialog. The interface lets taps on the
                            // photo reach onPhotoViewClick.
                            photoViewAttacher.setOnLongClickListener(longClickListener);
                            photoViewAttacher.setPhotoViewAttacherInterface(ImageDetailFragment.this);
                        }
                        catch (Exception e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // A failure in the io step ends here instead. The placeholder shows, but
                        // no attacher is made.
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.figure_big);
                    }
                });
            }
            }
            else {
                // The thumbnail is looked for in this order: the memory cache by imageUrl, then
                // the file at videoStream, then the first frame of the video at imageUrl.
                if (bitmap == null) {
                // A thumbnail that cannot be made shows the error image; the play button still shows.
                final Consumer<Bitmap> showThumbnail = new Consumer<Bitmap>() {
                    @Override
                    public void accept(@NonNull Bitmap result) throws Exception {
                        try {
                            if (result != null)
                                imageView.setImageBitmap(result);
                            else
                                imageView.setImageResource(R.drawable.figure_big_error);

                            // A null result is stored as well, so the null check in onResume lets
                            // the next resume try again.
                            bitmap = result;
                            //只对第一次加载的图片进行缓存
                            NativeImageLoader.getInstance().addBitmapToMemoryCache(imageUrl, result);
                            videoView.setVisibility(View.VISIBLE);
                            videoView.setOnClickListener (new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // In this branch imageUrl is a local video path. A tap plays
                                    // it as a file URI built from that path.
                                    Uri videoUri = Uri.fromFile(new File(imageUrl));
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("URL", videoUri.toString());
                                        json.put("isHideControl", false);
                                    }
                                    catch (JSONException e) {
                                        if (LogSwitch.isLogOn) {
                                            e.printStackTrace();
                                        }
                                    }
                                    videoPlayer.play(json);
                                }
                            });
                            imageView.setOnLongClickListener(longClickListener);
                            videoView.setOnLongClickListener(longClickListener);
                            // FIT_CENTER shows the whole thumbnail inside the view, keeping its
                            // aspect ratio.
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            updateAttacher();
                            progressBar.setVisibility(View.GONE);
                        }
                        catch (Exception e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                Flowable.just(imageUrl).observeOn(Schedulers.io()).map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(@NonNull String s) throws Exception {
                    Bitmap result = null;

                    result = NativeImageLoader.getInstance().getBitmapFromMemCache(imageUrl);
                    if (result == null) {

                        // A still image saved at videoStream is preferred over pulling a frame out
                        // of the video, and it is returned without cropping or rounding.
                        if (!TextUtils.isEmpty(videoStream) && new File(videoStream).exists()) {
                            result = BitmapFactory.decodeFile(videoStream);
                            if (result != null)
                                return result;
                        }

                        // 用视频首帧生成一张 800x450 的缩略图，取不到帧时为空白图
                        try
                        {
                            result = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
                            Bitmap frame = ImageUtils.createVideoThumbnail(imageUrl);
                            if (frame != null) {
                                // createScaledBitmap stretches the frame to exactly 800x450,
                                // whatever its own aspect ratio. Without a frame the blank base
                                // bitmap continues through cropping.
                                result = Bitmap.createScaledBitmap(frame, 800, 450, true);
                            }
                            result = IJKUtils.cropBorders(result, 800, 450);
                            result = ImageUtils.getRoundCornerBitmap(result, 0.0f);
                        }
                        catch (OutOfMemoryError e) {
                            result = null;
                        }
                    }

                    return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(showThumbnail, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Errors take the same path as a null bitmap, so the error image and the
                        // play button still appear.
                        showThumbnail.accept(null);
                    }
                });
            }
        }
        }
        else if ("tfcard".equals(fetchType)) {
            // Each "tfcard" load shows the spinner; both Volley callbacks hide it again.
            progressBar.setVisibility(View.VISIBLE);
            // The play button gets its listener now but stays hidden until a thumbnail response
            // arrives or the no-URL branch below runs. It plays videoUrl directly.
            if (fileType == 3 && videoUrl != null) {
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("URL", videoUrl);
                            json.put("isHideControl", false);
                        }
                        catch (JSONException e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                        videoPlayer.play(json);
                    }
                });
            }
            else if (fileType == 2) {
                photoViewAttacher = new PhotoViewAttacher(imageView);
                photoViewAttacher.setPhotoViewAttacherInterface(this);
            }

            if (imageUrl != null) {
                // Volley's ImageLoader can call onResponse twice: once at once, with a null bitmap
                // when nothing is cached, and again when the image arrives. So the placeholder may
                // show first and then be replaced.
                MyVolley.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.figure_big_error);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        progressBar.setVisibility(View.GONE);
                        if (fileType == 3 && videoUrl != null) {
                            videoView.setVisibility(View.VISIBLE);
                        }

                        if (response.getBitmap() != null) {
                            imageView.setImageBitmap(response.getBitmap());
                            // A soft reference keeps the bitmap for saving without pinning it in
                            // memory; the runtime may clear it when memory runs low.
                            cachedBitmap = new SoftReference<>(response.getBitmap());
                            updateAttacher();
                        }
                        else {
                            imageView.setImageResource(R.drawable.figure_big);
                        }
                    }
                });
            }
            else {
                // With no thumbnail URL the placeholder shows at once. The play button still shows
                // for a fileType 3 video.
                progressBar.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.figure_big);
                if (fileType == 3 && videoUrl != null) {
                    videoView.setVisibility(View.VISIBLE);
                }
            }

        }
        else if ("rsync".equals(fetchType)) {
            progressBar.setVisibility(View.VISIBLE);
            // The listener is set here, but the button's visibility is set at the end of this
            // branch for every fileType.
            if (fileType == 6 && videoUrl != null) {
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The choice is made at tap time: LAN playback when Utils.isCameraInLan
                        // says the camera is on the local network, HTTP relay otherwise. camera
                        // must be non-null, since its state and gateway MAC are read.
                        boolean isLAN = Utils.isCameraInLan(oid, camera.getCameraState().getGwmac());
                        int playMethod = isLAN ? PlayMethod.LAN : PlayMethod.HTTP_RELAY;
                        JSONObject json = new JSONObject();
                        try {
                            json.put("URL", videoUrl);
                            json.put("oid", oid);
                            json.put("PlayMethod", playMethod);
                            json.put("camera", camera);
                            json.put("isHideControl", false);
                        }
                        catch (JSONException e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                        videoPlayer.play(json);
                    }
                });
            }
            else if (fileType == 2) {
                photoViewAttacher = new PhotoViewAttacher(imageView);
                photoViewAttacher.setPhotoViewAttacherInterface(this);
            }

            // This local variable hides the field of the same name, so the field keeps its value.
            // The 16x9 bitmap only gives the image view a 16:9 frame to fill.
            Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            int[] a = new int[144];
            // Fills all 144 entries (9 rows of 16) with one ARGB colour value. setPixels then
            // writes them with a stride of 16, one row at a time.
            for (int i =0; i<9;i++) {
                for (int j=0;j<16;j++) {
                    a[i*16+j] = 0xff000000;
                }
            }
            bitmap.setPixels(a, 0, 16, 0, 0, 16, 9);
            imageView.setImageBitmap(bitmap);
            videoView.setVisibility(View.VISIBLE);
        }
        else {
            // Only fileType 5 gets zoom support on this path. Types 4, 8 and 9 get a play handler,
            // and any other value gets neither.
            if (fileType == 5) {
                photoViewAttacher = new PhotoViewAttacher(imageView);
                photoViewAttacher.setPhotoViewAttacherInterface(this);
            }
            else if (fileType == 4) {
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(videoUrl);
                    }
                });
            }
            else if (fileType == 8) {
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The encryption info is read at tap time, so a setEmcVideoEncrypt call
                        // made after onResume still counts.
                        if (emcVideoEncrypt == null || emcVideoEncrypt.getVideo_encryptmethod() == 0) {  // 非加密情况
                            playVideo(videoUrl);
                        }
                        else {
                            // 视频加密情况下，先下载加密视频
                            downloadEncryptedVideo(videoUrl);
                        }
                    }
                });
            }
            else if (fileType == 9) {
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 视频加密情况下，设置播放的key
                        if (emcVideoEncrypt != null && emcVideoEncrypt.getVideo_encryptmethod() != 0) {
                            String hexSk = CameraUtils.getHexSessionKey(camera, emcVideoEncrypt.getVideo_mediakey());
                            videoPlayer.setEntryKey(emcVideoEncrypt.getVideo_encryptmethod(), hexSk);
                        }
                        JSONObject json = new JSONObject();
                        try {
                            json.put("URL", videoUrl);
                            json.put("isHideControl", false);
                        }
                        catch (JSONException e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                        videoPlayer.play(json);
                    }
                });
            }

            // An empty or null URL skips Glide and shows the placeholder. Only fileTypes 4 and 8
            // reveal the play button on this path.
            if (TextUtils.isEmpty(imageUrl)) {
                imageView.setImageResource(R.drawable.figure_big);
                if (fileType == 4 || fileType == 8) {
                    videoView.setVisibility(View.VISIBLE);
                }
            }
            else {
                progressBar.setVisibility(View.VISIBLE);
                // dontTransform leaves the image free of Glide's transformations, and home_figure
                // is the error drawable. Both listener methods return false, so Glide still puts
                // the loaded or error drawable into imageView itself.
                Glide.with(getContext()).load(imageUrl).error(R.drawable.home_figure).dontTransform().listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (fileType == 4 || fileType == 8) {
                            videoView.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (fileType == 4 || fileType == 8) {
                            videoView.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                        // Refreshes zoom bounds only if fileType 5 created an attacher above.
                        updateAttacher();
                        return false;
                    }
                }).into(imageView);
            }
        }
    }

    @Override
    public void onStop() {
        // Leaving the screen pauses playback and cancels any share upload in progress, through
        // cancel().
        super.onStop();
        cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (imageView != null) {
                // Clearing the drawable drops the view's reference to the bitmap once the fragment
                // is destroyed.
                imageView.setImageDrawable(null);
            }
        }
        catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

        // Each listener was registered under its task's tag, so unRegister(tag) detaches that one.
        // The try sits inside the loop, so one failure does not skip the rest.
        for (DownloadTask task: downloadTasks) {
            try {
                task.unRegister(task.progress.tag);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPhotoViewClick() {
        // Only an ImageViewer host is told. Any other activity ignores photo taps.
        if (getActivity() instanceof ImageViewer) {
            ImageViewer activity = (ImageViewer) getActivity();
            activity.showClickBackground();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are matched by their visible titles against the save and share strings, not by id.
        // Every item counts as handled, because true is returned.
        if (item.getTitle().equals(getString(R.string.save))) {
            saveBitmap();
        } else if (item.getTitle().equals(getString(R.string.share))) {
            umengShare();
        }
        return true;
    }

    /**
     * Set on the share progress dialog; cancelling the dialog stops the upload.
     */
    public final TipDialog.CancelListener cancelListener = new TipDialog.CancelListener() {
        @Override
        public void cancel() {
            cancelUpload();
        }
    };

    public final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Opens a bottom dialog from the dialog_imageview_long_click layout. Its save and
            // cancel buttons both close the dialog, and save runs saveBitmap first.
            final AlignBottomDialog dialog = new AlignBottomDialog(getActivity(), R.layout.dialog_imageview_long_click);
            dialog.getContentView().findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveBitmap();
                    dialog.dismiss();
                }
            });
            dialog.getContentView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

    public final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveBitmap();
        }
    };

    public final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only fileTypes 1 and 4 need an upload before sharing. Other types go straight to
            // umengShare.
            if (fileType == 1 || fileType == 4) {   // 图片和视频需要先上传
                ShareUrl shareUrl = AppApplication.getInstance().getUploadShareUrl().get(fileType == 1 ? imageUrl : videoUrl);
                // A ShareUrl cached under the same key with both URLs set is reused as it is.
                // Anything else, including a half-filled entry, starts a new upload.
                if (shareUrl == null || TextUtils.isEmpty(shareUrl.getOriginUrl()) || TextUtils.isEmpty(shareUrl.getShortUrl())) { // 没有上传或者上传失败，则执行上传操作
                    uploader = new OSSDataObject(getActivity(), new OSSDataObject.UploadStateListener() {
                        @Override
                        public void progress(int progress) {
                            // For fileType 1, progress is shown only in the second upload, once
                            // videoUrl holds the picture's uploaded URL. At that point the dialog
                            // gives way to the activity's progress bar.
                            if (fileType == 1) {
                                if (!TextUtils.isEmpty(videoUrl)) {
                                    if (tipDialog != null) {
                                        tipDialog.dismiss();
                                    }

                                    ((ImageViewer)getActivity()).refreshUploadState(progress, false);
                                }
                            }
                            else if (fileType == 4) {
                                if (tipDialog != null) {
                                    tipDialog.dismiss();
                                }
                            }
                        }
                        @Override
                        public void fail(String url) {
                            if (tipDialog != null) {
                                tipDialog.dismiss();
                            }
                            if (fileType == 1) {
                                ((ImageViewer)getActivity()).refreshUploadState(0,true);
                            }
                            Toast.makeText(AppApplication.getInstance(), getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void success(String url) {
                            // fileType 1 uploads twice. Say the JPEG upload returns P: videoUrl
                            // becomes P and the file at imageUrl is uploaded as "mp4". When that
                            // returns V, the next step builds vshareurl?addr=V&pic=P, both
                            // URL-encoded.
                            if (fileType == 1) {
                                if (TextUtils.isEmpty(videoUrl)) {
                                    videoUrl = url;
                                    uploader.uploadFile(TextUtils.isEmpty(oid) ? downloadOid : oid, "mp4", imageUrl);
                                    return;
                                }
                                else {
                                    ((ImageViewer)getActivity()).refreshUploadState(0,true);
                                }
                            }

                            try {
                                // For fileType 4 the pic parameter is imageUrl instead. An
                                // encoding failure or a missing server info ends in the share_fail
                                // toast.
                                originUrl = AppApplication.getServerInfo().getVshareurl() + "?addr=" + URLEncoder.encode(url, "UTF-8") + "&pic="
                                        + URLEncoder.encode(fileType == 1 ? videoUrl : imageUrl, "UTF-8");
                                // Shortening runs on an AsyncTask. Its onPostExecute dismisses the
                                // dialog, caches the pair and then shares.
                                new ShortUrlTask().execute(originUrl);
                            } catch (Exception e) {
                                if (tipDialog != null) {
                                    tipDialog.dismiss();
                                }
                                Toast.makeText(AppApplication.getInstance(), getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    if (fileType == 1) {
                        tipDialog = new TipDialog(getActivity(), "");
                        tipDialog.setCancelListener(cancelListener);
                        tipDialog.show();

                        if (TextUtils.isEmpty(videoUrl)) {
                            // saveMyBitmap writes the shown bitmap to imagePath and blocks until
                            // done. Without a bitmap the share fails at once.
                            if (saveMyBitmap()) {
                                uploader.uploadFile(TextUtils.isEmpty(oid) ? downloadOid : oid, "jpeg", imagePath);
                            }
                            else {
                                tipDialog.dismiss();
                                Toast.makeText(AppApplication.getInstance(), getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            uploader.uploadFile(TextUtils.isEmpty(oid) ? downloadOid : oid, "mp4", imageUrl);
                        }
                    }
                    else {
                        tipDialog = new TipDialog(getActivity(), "");
                        tipDialog.setCancelListener(cancelListener);
                        tipDialog.show();
                        // fileType 4 has no local file, so the uploader fetches videoUrl itself
                        // and uploads it with the "m3u8" type.
                        uploader.downloadAndUpload(videoUrl, oid, "m3u8");
                    }
                }
                else {
                    // A cached pair skips both the upload and the shortening.
                    originUrl = shareUrl.getOriginUrl();
                    shortUrl = shareUrl.getShortUrl();
                    umengShare();
                }
            }
            else {
                umengShare();
            }
        }
    };

    /**
     * Hands the activity three listeners, where null hides an action. Share is null on the US
     * version and for fileTypes 3 and 6; save is null for 0, 1 and 3; cancel is set only for 1.
     * For example fileType 4 gets share and save but no cancel.
     */
    public void reflashActivity(ImageViewer conActivity) {
        if (null != conActivity) {
            conActivity.opreateBarClickListener(Utils.isUSVersion() || fileType == 3 || fileType == 6 ? null : shareClickListener,
                    fileType == 0 || fileType == 1 || fileType == 3 ? null : saveClickListener,fileType != 1 ? null : cancelClickListener);
        }
    }

    /**
     * copy srcFile to destFile; if destFile already exists and rewrite is false, nothing is copied and true is returned
     */
    public boolean copyfile(File srcFile, File destFile, Boolean rewrite) {
        if (!srcFile.exists()) return false;  //源文件不存在
        if (!srcFile.isFile()) return false;  //不是文件
        if (!srcFile.canRead()) return false; // 文件不能读取
        // The destination folder must already exist; this method creates no folders.
        if (!destFile.getParentFile().exists()) return false;

        if (destFile.exists()) {
            if (rewrite){
                CoverityUtil.checkPermission(new FilePermission(destFile.getName(), "delete"));
                destFile.delete();
            }
            else {
                return true;
            }
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);

            int len = 0;
            byte[] buffer = new byte[1024];
            CoverityUtil.checkPermission(new SocketPermission(Arrays.toString(buffer), "connect"));
            // Copies in 1 KB chunks until read returns no more bytes. Any exception returns false,
            // and the finally block closes both streams either way.
            while((len = fis.read(buffer)) > 0) {
                fos.write(buffer,0,len);
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;

    }

    public boolean saveImgToGallery(String input) {
        try {
            // The copy goes under the "camera" image folder, in DCIM/Camera, keeping the source's
            // file name. For example a.jpg ends up as that folder plus a.jpg.
            String dirPath = AppApplication.fileIO.getImageFileDirectory("camera") + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
            File dirDirectory = new File(dirPath);
            if(!dirDirectory.exists()){
                dirDirectory.mkdirs();
            }
            File srcFile = new File(input);
            dirPath += srcFile.getName();
            File destFile = new File(dirPath);
            // rewrite is false, so a file of the same name already there counts as saved and
            // nothing is copied.
            if (copyfile(srcFile, destFile, false)) {
                Toast.makeText(AppApplication.getInstance(), getString(R.string.phome_save_succ),Toast.LENGTH_SHORT).show();
                // The media scanner broadcast makes the gallery pick up the new file.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(destFile);
                intent.setData(uri);
                getActivity().sendBroadcast(intent);
            }
            else {
                Toast.makeText(AppApplication.getInstance(), getString(R.string.phome_save_error),Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        // Returns true on every path; failures show only as a toast or a log line.
        return true;
    }

    /**
     * true means a bitmap existed and its write thread has finished. The PNG is written on that
     * thread, to imagePath.
     */
    public boolean saveMyBitmap() {
        if (bitmap == null) return false;
        // imagePath is set before the thread starts, because both the writer thread and the later
        // upload call read it. Its name is the current time in milliseconds.
        imagePath  = AppApplication.fileIO.getImageFileDirectory(TextUtils.isEmpty(oid)? downloadOid : oid) + "/" + System.currentTimeMillis() + ".jpg";
        Thread writer = new Thread(new Runnable() {

            @Override
            public void run() {
                File f = new File(imagePath);
                FileOutputStream fOut = null;
                try {
                    CoverityUtil.checkPermission(new FilePermission(f.getName(), "delete"));
                    f.createNewFile();

                    fOut = new FileOutputStream(f);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                } finally {
                    if (fOut != null) {
                        try {
                            fOut.close();
                        } catch (IOException e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        writer.start();
        try {
            // join blocks the calling thread until the file is written, so the upload that follows
            // sees the finished file.
            writer.join();
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    public void saveBitmap() {
        // Branch order matters: any "file" entry is copied to the gallery whatever its fileType,
        // then fileType 4 from other sources, then "rsync" fileType 6. Everything else falls back
        // to cachedBitmap.
        if ("file".equals(fetchType)){
            saveImgToGallery(imageUrl);
        }
        else if (fileType == 4) {
            // A download is keyed by videoStream. One already known to the manager shows the same
            // added tip and is not queued again.
            if (VideoDownloadManager.getInstance().isExist(this.videoStream)) {
                Toast.makeText(AppApplication.getInstance(), getString(R.string.video_download_add_tip), Toast.LENGTH_SHORT).show();
            }
            else if (VideoDownloadManager.getInstance().getDownloadingNum() >= 5) {    // 最大只能同时下载5个
                Toast.makeText(AppApplication.getInstance(), getString(R.string.video_download_num_limit), Toast.LENGTH_SHORT).show();
            }
            else {
                VideoDownloadBean download = new VideoDownloadBean();
                download.setId((int) System.currentTimeMillis());
                download.setDownloadUrl(videoUrl);
                download.setDuration(videoDuration);
                download.setStartTime(videoStartTime);
                download.setPicUrl(imageUrl);
                download.setOid(oid);
                download.setStream(videoStream);
                // Video and cover each get their own file named by the current time in
                // milliseconds. The cover comes from imageUrl through picUrl, under the oid's
                // image folder.
                download.setDownloadFilePath(AppApplication.fileIO.getVideoDownloadFileDirectory(oid) + File.separator + System.currentTimeMillis() + ".mp4");
                download.setPicFilePath(AppApplication.fileIO.getImageFileDirectory(oid) + File.separator + System.currentTimeMillis() + ".jpg");
                download.setUserName(AppApplication.UserName);
                download.setFps(fps);
                VideoDownloadManager.getInstance().download(download);
                Toast.makeText(AppApplication.getInstance(), getString(R.string.video_download_add_tip), Toast.LENGTH_SHORT).show();
            }
        }
        else if ("rsync".equals(fetchType)) {
            if (fileType == 6) {

                // 已经存在不再下载
                if (VideoDownloadManager.getInstance().isExist(this.videoStream)) {
                    Toast.makeText(AppApplication.getInstance(), getString(R.string.video_download_add_tip), Toast.LENGTH_SHORT).show();
                }
                else if (VideoDownloadManager.getInstance().getDownloadingNum() >= 5) {    // 最大只能同时下载5个
                    Toast.makeText(AppApplication.getInstance(), getString(R.string.video_download_num_limit), Toast.LENGTH_SHORT).show();
                }
                else {
                    VideoDownloadBean download = new VideoDownloadBean();
                    download.setId((int) System.currentTimeMillis());
                    download.setDownloadUrl(videoUrl);
                    download.setDuration(videoDuration);
                    download.setStartTime(videoStartTime);
                    download.setOid(oid);
                    download.setStream(videoStream);
                    download.setDownloadFilePath(AppApplication.fileIO.getVideoDownloadFileDirectory(oid) + File.separator + System.currentTimeMillis() + ".mp4");
                    // Unlike fileType 4, no cover URL is passed; imageUrl itself is used as the
                    // cover file path.
                    download.setPicFilePath(imageUrl);
                    download.setUserName(AppApplication.UserName);
                    // camera must be non-null. A storage setting type of "0" gives download type
                    // 1, and any other value gives 2.
                    download.setType("0".equals(camera.getStorageSetting().getType()) ? 1 : 2);
                    VideoDownloadManager.getInstance().download(download);
                    Toast.makeText(AppApplication.getInstance(), getString(R.string.video_download_add_tip), Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if(cachedBitmap != null){
            // The PNG goes into the alarm image folder, which is created if missing, under the
            // current time in milliseconds.
            File dirFile = new File(AppApplication.fileIO.getAlarmImageDirectory());
            if(!dirFile.exists()){
                dirFile.mkdirs();
            }
            new ImageUtils.SavaBitmapTask(getActivity(), cachedBitmap, dirFile.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png").execute();

        }
    }

    public void umengShare() {
    }

    public class ShortUrlTask extends AsyncTask<String, Void, String> {

        /**
         * Reads the stream to end of file into memory and closes it. The caller's finally closes
         * it a second time, which is harmless.
         */
        private byte[] readStream(InputStream inputStream) throws Exception {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;

            CoverityUtil.checkPermission(new SocketPermission(Arrays.toString(buffer), "connect"));
            while ((len = inputStream.read(buffer)) != -1) {
                bout.write(buffer, 0, len);
            }

            bout.close();
            inputStream.close();
            return bout.toByteArray();
        }

        @Override
        public String doInBackground(String... params) {
            String url = params[0];
            InputStream is = null;
            try {
                // The service address comes from the app's requestUrl config under that key; the
                // original link is URL-encoded and appended to it.
                String path = AppApplication.requestUrl.optString("api.t.sina.com.cn/short_url") + URLEncoder.encode(params[0], "UTF-8");
                HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod("GET");
                int code = conn.getResponseCode();
                // Only an HTTP 200 reply is parsed. The "url_short" field of the first array
                // element replaces the link.
                if (code == 200) {
                    is = conn.getInputStream();
                    byte[] data = readStream(is);
                    String content = new String(data);
                    JSONArray jsonArray = new JSONArray(content);
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    url = jsonObject.getString("url_short");
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
            // On any failure or non-200 reply the original link is returned unchanged.
            // onPostExecute then caches and shares it as if it were the short one.
            return url;
        }

        @Override
        public void onPostExecute(String url) {
            if (tipDialog != null) {
                tipDialog.dismiss();
            }
            // url is empty only when the link passed in was empty, because failures return the
            // original.
            if (!TextUtils.isEmpty(url)) {
                shortUrl = url;
                ShareUrl shareUrl = new ShareUrl();
                shareUrl.setOriginUrl(originUrl);
                shareUrl.setShortUrl(shortUrl);
                // The key matches the lookup in shareClickListener: imageUrl for fileType 1,
                // videoUrl for the others.
                AppApplication.getInstance().getUploadShareUrl().put(fileType == 1 ? imageUrl : videoUrl, shareUrl);
                umengShare();
            } else {
                Toast.makeText(AppApplication.getInstance(), getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * These three fields are set by the host, not passed as arguments, so they are not in the
     * bundle. videoStream feeds the thumbnail lookup in onResume, and all three go into the
     * download records in saveBitmap.
     */
    public void setVideoStartTime(String videoStartTime) {
        this.videoStartTime = videoStartTime;
    }

    public void setVideoDurationTime(double videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoStream(String videoStream) {
        this.videoStream = videoStream;
    }

    public double videoDuration;
    public String videoStartTime;
    public String videoStream;

    /**
     * Makes the 800x450 thumbnail of the video at imageUrl in the background, caches it under
     * imageUrl and shows it in the given view.
     */
    public class ThumbnailCreator extends AsyncTask<String, String, Bitmap> {
        public final ImageView targetView;

        public ThumbnailCreator(ImageView mNaturalImageView) {
            targetView = mNaturalImageView;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap result = null;

            // 用视频首帧生成一张 800x450 的缩略图并缓存，取不到帧时为空白图
            try
            {
                // The blank bitmap is the fallback when no frame can be read. A frame found is
                // stretched to exactly 800x450.
                result = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
                Bitmap frame = ImageUtils.createVideoThumbnail(imageUrl);
                if (frame != null) {
                    result = Bitmap.createScaledBitmap(frame, 800, 450, true);
                }
                result = IJKUtils.cropBorders(result, 800, 450);
                result = ImageUtils.getRoundCornerBitmap(result, 0.0f);
                NativeImageLoader.getInstance().addBitmapToMemoryCache(imageUrl, result);
            }
            catch (OutOfMemoryError e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                // An out-of-memory failure is logged and gives null, which onPostExecute leaves
                // alone.
                NewLog.debug("tltest", "OutOfMemoryError10:"+e);
                result = null;
            }

            return result;
        }

        @Override
        public void onPostExecute(Bitmap bp) {
            // Neither the field nor the view changes on a null result. Otherwise the result
            // becomes the bitmap that save and share use.
            if (targetView != null && bp != null) {
                bitmap = bp;
                targetView.setImageBitmap(bitmap);
            }
        }
    }

    public EMCImageEncrypt getEmcImageEncrypt() {
        return emcImageEncrypt;
    }

    /**
     * Stored for reading elsewhere; no code shown here reads it.
     */
    public void setEmcImageEncrypt(EMCImageEncrypt emcImageEncrypt) {
        this.emcImageEncrypt = emcImageEncrypt;
    }

    public EMCVideoEncrypt getEmcVideoEncrypt() {
        return emcVideoEncrypt;
    }

    /**
     * Read at tap time by the fileType 8 and 9 play handlers, and by downloadEncryptedVideo. It
     * can therefore be set any time before the tap.
     */
    public void setEmcVideoEncrypt(EMCVideoEncrypt emcVideoEncrypt) {
        this.emcVideoEncrypt = emcVideoEncrypt;
    }

    /**
     * Called from onStop and open to the host. It pauses the player and stops any share upload.
     */
    public void cancel() {
        videoPlayer.onPause();
        cancelUpload();
    }

    public boolean isPlaying() {
        return videoPlayer.isPlaying();
    }

    public String getDownloadOid() {
        return downloadOid;
    }

    /**
     * Fallback id for uploads and image folders when no camera gave an oid.
     */
    public void setDownloadOid(String downloadOid) {
        this.downloadOid = downloadOid;
    }
}
