package com.talletia.smartrouter.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.activity.PhoneBackupChoseUsbActivity;
import com.talletia.smartrouter.entity.PhoneBackupInRouter;
import com.talletia.smartrouter.entity.SyncedFileInfo;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.DeviceUtils;
import com.welvitor.homecare.utils.Log.NewLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import lib.zte.homecare.utils.CommandConstants;
import lib.zte.homecare.utils.Utils;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.util.ZUtil;

/**
 * Implements ResponseListener so that the keep-alive reply sent by keepAlive arrives in onSuccess,
 * which starts the worker for nowOp; one shared instance is handed out by getInstance.
 */
public class PhoneBackupToRouterByRsyncManager implements ResponseListener
{
    /**
     * Operation codes for syncFolderByOp and BrowseThread: BrowseThread pulls the index when given
     * BROWSE_TO_GET_LIST and otherwise pulls one month's thumbnails; BROWSE_FILES makes
     * syncFolderByOp run a list-only transfer.
     */
    public static final int BROWSE_FILES = 2;//手机下载的缩略图从路由器到手机
    public static final int BROWSE_TO_GET_DATA = 1;//从路由器同步索引文件到手机
    public static final int BROWSE_TO_GET_LIST = 0;//从路由器浏览私有云文件

    /**
     * These negative values are passed as the percentage argument of uploaddingFile, so the
     * listener can tell outcomes apart from progress values 0 to 100.
     */
    public static final int SPACE_NOT_ENOUGH = -4;//剩余空间不够
    public static final int FAIL_SYNC = -3;//同步失败
    public static final int CANCEL_SYNC = -2;//主动取消同步
    public static final int NONE_TO_SYNC = -1;//没有需要备份的资源

    /**
     * The DEL values 4 to 6 and DOWNLOAD values 7 to 9 are stored in nowOp and as a summary row's
     * task type; they don't overlap OP_SYNC_TO_ROUTER (0) or OP_BROWSE_FROM_ROUTER (2), so
     * onSuccess and parseLog can dispatch on nowOp alone.
     */
    public static final int UPLOAD_FILES = 1;//从手机到路由器
    public static final int DOWNLOAD_FILES_BY_LIST = 7;//根据所选文件列表下载
    public static final int DOWNLOAD_FILES_BY_PHONE = 8;//根据所选手机下载
    public static final int DOWNLOAD_FILES_BY_MONTH = 9;//根据所选手机下的对应月份下载
    public static final int DEL_FILES_BY_LIST = 4;//根据所选文件列表删除
    public static final int DEL_FILES_BY_PHONE = 5;//根据所选手机删除
    public static final int DEL_FILES_BY_MONTH = 6;//根据所选手机中的所选月份删除

    /**
     * States returned by getCurrentOp, which picks one according to the worker thread that is
     * alive; isAllowOp compares a requested operation against them.
     */
    public static final int OP_BROWSE_FROM_ROUTER = 2;
    public static final int OP_DEL_TO_ROUTER = 3;
    public static final int OP_DOWNLOAD_FROM_ROUTER = 1;
    public static final int OP_IDEL = -1;
    public static final int OP_SYNC_TO_ROUTER = 0;

    public static final int FLAG_NONE = 0;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;

    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;

    /**
     * Split parameters for startThumbnailThreads: fewer than MIN_THREAD_COUNT items go to a single
     * thread, up to 49 items go out in chunks of MIN_THREAD_COUNT, and larger sets are cut into
     * THREAD_BATCH_LIMIT equal chunks plus one remainder thread.
     */
    public static final int THREAD_BATCH_LIMIT = 10;//生成缩略图线程上限
    public static final int MIN_THREAD_COUNT = 5;//生成缩略图线程数

    /**
     * Static, so the most recent constructor or getInstance call decides which listener gets
     * callbacks; most callers check it for null before use.
     */
    public static PhoneBackupListener backupListener;
    public static volatile PhoneBackupToRouterByRsyncManager instance;
    /**
     * Router host put into every remote rsync path as user@host::usb...; set in initData and
     * refreshed by each later getInstance call.
     */
    public static String routerAddress;
    public static final Object instanceLock = new Object();

    /**
     * Set by stopRsyncManager or setbSyncCanceled. The rsync readers, the thumbnail threads and
     * the upload steps poll it, and UploadThread resets it to false when it finishes so that the
     * next upload can run.
     */
    public boolean syncCanceled;//是否取消同步
    public final Context appContext;//global context instance
    /**
     * Created in initData, so it is bound to the looper of the thread that built the instance; it
     * runs keepAliveTask and the download toasts.
     */
    public Handler handler;
    /**
     * Used as the rsync user name before '@' in every remote path; the same value names the binary
     * file that initData copies to rsyncPath.
     */
    public final String rsyncBinaryName = CylaRo.getInstence().getRsync();
    public String rsyncPath;
    public String passwordFilePath;//密码文件路径
    public String rootFolderName;//手机备份的根文件夹名称
    public String uniqueId;//手机的唯一标识
    public String macAddress;//MAC地址作为手机标识
    /**
     * Set by initData to maker___mac and replaced by resolveBackupFolderName, which reuses an
     * existing folder with this phone's MAC or gives a numbered name when phones of the same maker
     * are already stored.
     */
    public String folderName;//[手机制造商___Mac地址]，作为备份手机唯一文件夹
    public String backupRootPath;//备份的根目录
    public String localFolderPath;//本地文件夹路径
    /**
     * Despite the "remote" name this is a local directory (backupRootPath + "remote") that holds
     * the pulled data.txt and per phone/month thumbnail folders used for browsing.
     */
    public String remoteIndexDir;//本地索引信息文件夹
    public String remoteFolderPath;//远端文件夹路径
    /**
     * Router-side root, equal to rootPathPrefix after initData; syncIndexFileToRouter pulls
     * data.txt from here and uploadDataFile pushes it back here.
     */
    public String rootPath;//备份到usb的根目录
    public String rootPathPrefix;
    public final String usbModule = "usb";
    public String remoteThumbPath;//远端缩略图文件夹路径
    /**
     * True while parseLog treats the following lines as progress of currentFileName; a recognised
     * file-name line sets it, and a 100% reading or a "deleting" line clears it.
     */
    public boolean trackingProgress;//是否打印log中的进度信息（适用于相册和文件夹备份）
    public String currentFileName = "";//当前正在备份的文件名称
    public String currentDirNotUsed;

    public ArrayList<BackupDataInfo> localImages = new ArrayList<BackupDataInfo>();//从本地相册获取到的所有图片
    public ArrayList<BackupDataInfo> localVideos = new ArrayList<BackupDataInfo>();//从本地相册获取到的所有视频

    /**
     * Month ("yyyy-MM") mapped to its sync unit, rebuilt by addSyncDirectory. Each unit's include
     * map pairs a source directory with the path of a file list that syncFilesByOp passes to rsync
     * as --files-from.
     */
    public final HashMap<String, PhoneBackupSyncUnit> syncUnits = new HashMap<String, PhoneBackupSyncUnit>();//索引工具类
    /**
     * Names queued for upload by addSyncDirectory; a log line equal to one of them makes parseLog
     * start tracking that file's progress.
     */
    public final HashMap<String, String> syncedFileNames = new HashMap<String, String>();//需要同步的文件
    /**
     * Filled from the index by loadPhoneListFromDataFile; the delete paths use it to find the
     * thumbnail name that belongs to each selected file name.
     */
    public final HashMap<String, String> thumbNameByFile = new HashMap<String, String>();//私有云文件名-私有云本地缩略图文件名
    /**
     * Filled by generateImageThumbnails and generateVideoThumbnails; createIndexData writes its
     * values as the thumbnail column of data.txt.
     */
    public final HashMap<String, String> thumbFileNames = new HashMap<String, String>();//本地文件名-本地缩略图文件名

    /**
     * Rebuilt from data.txt by loadPhoneListFromDataFile: one entry per phone folder, each holding
     * its files grouped by month in routerFileMapToBrowse.
     */
    public final ArrayList<PhoneBackupInRouter> phoneList = new ArrayList<PhoneBackupInRouter>();//同步过的备份文件的所有手机

    public ArrayList<String> allowedDirectories = new ArrayList<String>();//允许备份的系统白名单目录
    public final HashMap<String, String> cachedEntries = new HashMap<String, String>();
    /**
     * Maps a file name to its month as read from the router index by resolveBackupFolderName;
     * isAlreadySynced looks names up here, so matching uses the bare file name only.
     */
    public final HashMap<String, String> fileFolders = new HashMap<String, String>();//搜集同步过的文件名
    public String rsyncLogName = "rsync_log";
    public String lastRsyncOutput = "";
    public final String thumbnailDirName = ".thumbnail";

    /**
     * Entries are phone folder names (delete by phone) or "phone/month" strings (delete by month);
     * the same layout holds for downloadFolderList.
     */
    public ArrayList<String> delFolderList = new ArrayList<String>();//要删除的文件夹列表,支持月份
    public ArrayList<String> downloadFolderList = new ArrayList<String>();//要下载的文件夹列表，支持月份
    /**
     * Keyed by "phone/month"; setDelFileMap replaces the whole map with one entry, so one folder
     * is handled per delete.
     */
    public final HashMap<String, ArrayList<String>> delFileMap = new HashMap<String, ArrayList<String>>();//要删除的文件列表<文件夹名，文件列表>
    public final HashMap<String, ArrayList<String>> downloadFileMap = new HashMap<String, ArrayList<String>>();//要下载的文件列表<文件夹名，文件列表>
    /**
     * Names added by insertDownloadInfoToDB so that parseLog can spot them in download output
     * through getKnownFileName.
     */
    public final HashMap<String, String> knownFileNames = new HashMap<>();//所有已备份过的文件

    /**
     * Sum in MB of the files picked by addSyncDirectory; parseLog divides syncedSize by it, and
     * UploadThread compares it against the space limit.
     */
    public Float totalSyncSize = 0.0f; //(MB)需要同步的总数据大小：图片和视频
    public Float placeholderSize = 0.0f;//暂未使用
    /**
     * Running total in MB built by parseLog from per-file increases; reset at the start of an
     * upload and for each download task.
     */
    public Float syncedSize = 0.0f;//(MB)已同步的大小
    /**
     * The MB reading already counted for the current file, so each progress line adds only the
     * increase: readings of 1.0, 2.5 and 4.0 add 1.0, 1.5 and 1.5, and syncedSize rises by 4.0 in
     * total.
     */
    public Float oldFileSyncedSize = 0.0f;//单个文件上次传到私有云的大小
    /**
     * Shared by both runners: starting a new rsync destroys the previous process first, so only
     * one transfer runs at a time.
     */
    public Process rsyncProcess;//同步进程

    /**
     * Filled by startThumbnailThreads and polled by allThumbThreadsFinished; UploadThread clears
     * both lists before each upload, because startThumbnailThreads starts every thread in the
     * list.
     */
    public final ArrayList<Thread> imageThreads = new ArrayList<Thread>();//创建缩略图线程
    public final ArrayList<Thread> videoThreads = new ArrayList<Thread>();

    public DownloadThread downloadThread;
    public DeleteThread delThread;
    public BrowseThread browseThread;
    public UploadThread uploadThread;

    /**
     * Loaded in initData and extended by insertDownloadInfoToDB each time a new row is inserted,
     * keyed by row id.
     */
    public final HashMap<Long, PhoneBackupDownloadFileInfo> downloadInfoById = new HashMap<Long, PhoneBackupDownloadFileInfo>();//保存下载的任务到数据库
    public final ArrayList<PhoneBackupDownloadFileInfo> downloadInfoList = new ArrayList<PhoneBackupDownloadFileInfo>();//保存下载的任务到数据库
    public PhoneBackupDownLoadDBHelper downloadDbHelper;//数据库操作工具
    /**
     * Last id handed out by nextDownloadId and guarded by that method's lock.
     */
    private long lastDownloadId;

    /**
     * Phone folder whose month thumbnails BrowseThread pulls when it isn't listing the index.
     */
    public String selectedPhone = "";//当前所选的手机
    public boolean supportImg = true;
    public boolean supportVideo = true;
    /**
     * Holds one OP_, DEL_ or DOWNLOAD_ value; set by the public entry points before keepAlive,
     * then read by onSuccess to pick the thread and by parseLog to pick the kind of progress
     * report.
     */
    public int nowOp = OP_IDEL;

    public final String thumbSeparator = "@@@";
    public final String phoneNameSeparator = "___";
    /**
     * The first character of these prefixes ('i' or 'v') is what loadPhoneListFromDataFile reads
     * from a thumbnail name to tell images from videos.
     */
    public final String imageThumbPrefix = "i@@@";
    public final String videoThumbPrefix = "v@@@";

    /**
     * 保持与私有云的连接
     */
    public final Runnable keepAliveTask = new Runnable()
    {

        @Override
        public void run()
        {
            // Reposts itself every 5 seconds, so it keeps running until
            // removeCallbacks(keepAliveTask); UploadThread and downloadFilesByOp post it for the
            // length of their transfers. When there is no current device the ping is skipped but
            // the repost still happens.
            CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
            if (device != null)
            {
                device.keepLive();
            }
            handler.postDelayed(this, 1000 * 5);
        }
    };

    public PhoneBackupToRouterByRsyncManager(Context context, PhoneBackupListener listener)
    {
        // The listener is stored in the static field before initData runs, so later instances of
        // the class share it.
        this.appContext = context;
        backupListener = listener;
        initData();//初始化数据
    }

    public PhoneBackupToRouterByRsyncManager(Context context)
    {
        // Uses the application context and never reads the context argument; getInstance creates
        // its instance through this constructor.
        this.appContext = AppApplication.getAppContext();
        initData();//初始化数据
    }

    private void updatePaths()
    {
        //各种文件路径
        localFolderPath = backupRootPath + folderName;
        // Only these three paths depend on folderName, so resolveBackupFolderName calls this
        // method after it changes the name; rootPath and remoteIndexDir stay as initData set them.
        remoteFolderPath = rootPathPrefix + folderName + "/";

        remoteThumbPath = rootPathPrefix + ".thumb/" + folderName + "/";

    }

    private void copyAssetFile(String filename, String assetPath)
    {
        Utils.copyFromAssets(appContext, filename, assetPath);
    }

    private void chmodFile(String path, String mode) throws IOException
    {
        // Starts chmod as its own process and returns without waiting for it to finish; an
        // IOException means the command could not be started.
        Runtime.getRuntime().exec(new String[]{"chmod", mode, path});
    }

    /**
     * 创建路径下的所有文件夹
     */
    public static void createDirectory(String path)
    {
        // Creates every prefix that ends at a '/', one level at a time with mkdir. "/a/b/c/"
        // creates "/a/", "/a/b/" and "/a/b/c/", while "/a/b/c" stops at "/a/b/", so callers that
        // want the last level to exist pass a path that ends in '/'.
        int i = path.indexOf("/");

        while (i != -1)
        {
            File f = new File(path.substring(0, i + 1));

            if (!f.exists())
            {
                f.mkdir();
            }

            i = path.indexOf("/", i + 1);
        }
    }

    /**
     * 递归删除文件或文件夹
     */
    public static void deleteFileOrDirectory(String fileName)
    {
        // The path goes through CommandConstants and only a non-null lookup result is deleted.
        // File.delete removes only empty directories, so a directory's children are deleted
        // recursively before the directory itself; a missing path returns without action.
        NewLog.debug("laty", "del " + fileName);
        CommandConstants.putkey(fileName, fileName);
        fileName = CommandConstants.getMap().get(fileName);
        if (fileName != null)
        {
            File file = new File(fileName);

            if (!file.exists())
            {
                return;
            }

            if (file.isFile())
            {
                file.delete();
            }
            else if (file.isDirectory())
            {
                File[] files = file.listFiles();

                if (files != null && files.length != 0)
                {
                    for (int i = 0; i < files.length; ++i)
                    {
                        deleteFileOrDirectory(files[i].getPath());
                    }
                    file.delete();
                }
                else
                {
                    file.delete();
                }
            }
        }

    }

    /**
     * @param filePath
     * @param maxWidth
     * @param maxHeight
     * @return 获取视频的缩略图
     */
    public static Bitmap getVideoThumb(String filePath, int maxWidth, int maxHeight)
    {
        Bitmap bitmap = null;

        // Takes a MINI_KIND frame and scales it to maxWidth×maxHeight; OPTIONS_RECYCLE_INPUT
        // recycles the intermediate frame. When no frame can be read, the app's loading drawable
        // is decoded instead.
        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);

        bitmap = ThumbnailUtils.extractThumbnail(bitmap, maxWidth, maxHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        if (bitmap == null)
        {
            bitmap = BitmapFactory.decodeResource(AppApplication.getAppContext().getResources(), R.drawable.camera_picture_loading);
        }

        return bitmap;
    }

    /**
     * @param context
     * @param filePath
     * @param maxWidth
     * @param maxHeight
     * @return 获取图片的缩略图
     */
    public static Bitmap getImgThumb(Context context, String filePath, int maxWidth, int maxHeight)
    {

        Bitmap bitmap = null;

        // Any exception, or a null result from the CommandConstants lookup, leaves the result
        // null; saveBitmap turns a null bitmap into a black image.
        try
        {
            MyImageCompress comp = new MyImageCompress();
            MyImageCompress.CompressOptions options = new MyImageCompress.CompressOptions();
            CommandConstants.putkey(filePath, filePath);
            filePath = CommandConstants.getMap().get(filePath);
            if (filePath != null)
            {
                options.uri = Uri.fromFile(new File(filePath));
                options.maxWidth = maxWidth;
                options.maxHeight = maxHeight;
                bitmap = comp.compressFromUri(context, options);
            }
        }
        catch (Exception e)
        {

        }

        return bitmap;

    }

    /**
     * 生成缩略图
     *
     * @param allImages 所有图片和视频列表
     * @param mode      1只生成图片缩略图；其他值只生成视频缩略图
     */
    private void startThumbnailThreads(ArrayList<BackupDataInfo> allImages, ArrayList<Integer> imagesNeedCreateThumbnails, int mode)
    {
        // Splits the pending index list into chunks, one thread per chunk. For 3 items: one thread
        // of 3. For 23: 23/10=2 < 5, so 23/5=4 threads of 5 plus one thread of 23%5=3. For 57:
        // 57/10=5, so 10 threads of 5 plus one thread of 7. For 120: 10 threads of 12 and no
        // remainder thread.
        int numberPerThread = 0;
        int lastThreadImages = 0;
        int batch = 0;
        int threadCount = 0;

        // An empty list also takes this branch and still makes one thread, which has no work and
        // ends at once.
        if (imagesNeedCreateThumbnails.size() < MIN_THREAD_COUNT)
        {
            numberPerThread = imagesNeedCreateThumbnails.size();
            batch = 1;
            lastThreadImages = 0;
        }
        else if (imagesNeedCreateThumbnails.size() / THREAD_BATCH_LIMIT < MIN_THREAD_COUNT)
        {
            numberPerThread = MIN_THREAD_COUNT;
            batch = imagesNeedCreateThumbnails.size() / MIN_THREAD_COUNT;
            lastThreadImages = imagesNeedCreateThumbnails.size() % MIN_THREAD_COUNT;
        }
        else
        {
            numberPerThread = imagesNeedCreateThumbnails.size() / THREAD_BATCH_LIMIT;
            batch = THREAD_BATCH_LIMIT;
            lastThreadImages = imagesNeedCreateThumbnails.size() % THREAD_BATCH_LIMIT;
        }
        // Chunk i covers positions i*numberPerThread up to (i+1)*numberPerThread−1, so the chunks
        // don't overlap and each file is handled by one thread.
        for (int i = 0; i < batch; i++)
        {
            ArrayList<Integer> subList = new ArrayList<Integer>();

            for (int k = 0; k < numberPerThread; k++)
            {
                subList.add(imagesNeedCreateThumbnails.get(i * numberPerThread + k));
            }
            if (1 == mode)
            {
                CreateImageThumbnailRunnable create = new CreateImageThumbnailRunnable(allImages, subList, threadCount++);
                Thread thread = new Thread(create);
                imageThreads.add(thread);
            }
            else
            {
                CreateVideoThumbnailRunnable create = new CreateVideoThumbnailRunnable(allImages, subList, threadCount++);
                Thread thread = new Thread(create);
                videoThreads.add(thread);
            }
        }

        // Leftover positions start at batch*numberPerThread: for 57 items that is positions 50 to
        // 56.
        if (lastThreadImages > 0)
        {
            ArrayList<Integer> subList = new ArrayList<Integer>();

            for (int i = 0; i < lastThreadImages; i++)
            {
                subList.add(imagesNeedCreateThumbnails.get(batch * numberPerThread + i));
            }

            if (1 == mode)
            {
                CreateImageThumbnailRunnable create = new CreateImageThumbnailRunnable(allImages, subList, threadCount++);
                Thread thread = new Thread(create);
                imageThreads.add(thread);
            }
            else
            {
                CreateVideoThumbnailRunnable create = new CreateVideoThumbnailRunnable(allImages, subList, threadCount++);
                Thread thread = new Thread(create);
                videoThreads.add(thread);
            }
        }

        // Starts every thread in the list for this mode, which is why the lists must be cleared
        // before each upload.
        if (mode == 1)
        {
            for (int i = 0; i < imageThreads.size(); i++)
            {
                imageThreads.get(i).start();
            }
        }
        else
        {
            for (int i = 0; i < videoThreads.size(); i++)
            {
                videoThreads.get(i).start();
            }
        }

    }

    /**
     * Writes thumbnails for its own list of positions in backupDataList; several run at once on
     * disjoint positions, so each writes distinct files.
     */
    public class CreateImageThumbnailRunnable implements Runnable
    {
        public final ArrayList<BackupDataInfo> backupDataList;
        public final ArrayList<Integer> indexList;

        public int threadIndex;

        public CreateImageThumbnailRunnable(ArrayList<BackupDataInfo> list, ArrayList<Integer> indexList, int threadIndex)
        {
            this.backupDataList = list;
            this.indexList = indexList;
            this.threadIndex = threadIndex;
        }

        @Override
        public void run()
        {
            NewLog.debug("laty", threadIndex + "图片线程开始");
            for (int i = 0; i < indexList.size(); i++)
            {
                // Cancellation is checked once per file, so a thread stops before the next file,
                // not in the middle of one.
                if (syncCanceled)
                {
                    NewLog.debug("laty", threadIndex + "图片线程被取消");
                    return;
                }

                int j = indexList.get(i);

                String dir = "/" + backupDataList.get(j).date + "/";

                // Bounds the image thumbnail to 288×512; a null result becomes a black image in
                // saveBitmap.
                Bitmap srcImage = getImgThumb(appContext, backupDataList.get(j).path, 288, 512);

                // The thumbnail goes to localFolderPath/<month>/.thumbnail/ under the name chosen
                // in generateImageThumbnails, which syncRootFolder later pushes to the router.
                saveBitmap(localFolderPath + dir + thumbnailDirName + "/", backupDataList.get(j).thumb_file_name, srcImage);

                NewLog.debug("laty", threadIndex + "图片线程生成缩略图:" + localFolderPath + dir + thumbnailDirName + "/" + backupDataList.get(j).fileName);

            }

            NewLog.debug("laty", threadIndex + "图片线程结束");
        }
    }

    /**
     * Video counterpart of CreateImageThumbnailRunnable, with the same split of positions and the
     * same cancellation check.
     */
    public class CreateVideoThumbnailRunnable implements Runnable
    {
        public final ArrayList<BackupDataInfo> backupDataList;
        public final ArrayList<Integer> indexList;

        public int threadIndex;

        public CreateVideoThumbnailRunnable(ArrayList<BackupDataInfo> list, ArrayList<Integer> indexList, int threadIndex)
        {
            this.backupDataList = list;
            this.indexList = indexList;
            this.threadIndex = threadIndex;
        }

        @Override
        public void run()
        {
            NewLog.debug("laty", threadIndex + "视频线程开始");
            for (int i = 0; i < indexList.size(); i++)
            {
                if (syncCanceled)
                {
                    NewLog.debug("laty", threadIndex + "视频线程被取消");
                    return;
                }

                int j = indexList.get(i);

                String dir = "/" + backupDataList.get(j).date + "/";

                // Scales a MINI_KIND frame to 320×180; when the frame can't be read the result is
                // null and saveBitmap writes a black image.
                Bitmap srcImage = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(backupDataList.get(j).path, MediaStore.Video.Thumbnails.MINI_KIND), 320, 180, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                saveBitmap(localFolderPath + dir + thumbnailDirName + "/", backupDataList.get(j).thumb_file_name, srcImage);

                NewLog.debug("laty", threadIndex + "视频线程生成缩略图: " + localFolderPath + dir + thumbnailDirName + "//" + backupDataList.get(j).fileName);

            }
            NewLog.debug("laty", threadIndex + "视频线程结束");
        }
    }

    /**
     * 保存缩略图到指定文件夹，图片为空时保存黑色占位图
     */
    public void saveBitmap(String dirPath, String fileName, Bitmap bitmap)
    {
        // A null bitmap becomes a 16×9 black image, so every queued file still gets a thumbnail
        // file that the index and browsing can point to.
        if (bitmap == null)
        {
            NewLog.debug("laty", "saveBitmap src is null     filename: " + fileName);
            bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.parseColor("#000000"));
        }

        // dirPath ends in '/', so createDirectory also creates the .thumbnail folder itself.
        createDirectory(dirPath);

        File file = new File(dirPath, fileName);
        // A previous file with the same name is removed first and replaced by the new image.
        if (file.exists())
        {
            file.delete();
        }

        FileOutputStream out = null;

        try
        {
            out = new FileOutputStream(file);
            // Always written as PNG, whatever extension the file name has; Android ignores the
            // quality argument for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
        }
        catch (IOException e)
        {
            if (LogSwitch.isLogOn) { e.printStackTrace(); }
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    if (LogSwitch.isLogOn) { e.printStackTrace(); }
                }
            }
        }
    }

    /**
     * 查询相册中的所有图片资源
     */
    private ArrayList<BackupDataInfo> queryImages()
    {

        // Each image row is joined with its system thumbnail by comparing the image id against
        // every collected thumbnail entry, so the work grows with images × thumbnails.
        ArrayList<HashMap<String, String>> thumbnail = new ArrayList<HashMap<String, String>>();
        ArrayList<BackupDataInfo> pictures = new ArrayList<BackupDataInfo>();
        ContentResolver mContentResolver = appContext.getContentResolver();

        //缩略图列
        String[] mThumbColumns = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.DATA};

        //获得缩略图
        Cursor thumbCursor = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, mThumbColumns, null, null, null);
        // Collects (IMAGE_ID, thumbnail path) pairs first, because the image rows are matched
        // against them below.
        if (thumbCursor != null)
        {
            if (thumbCursor.moveToFirst())
            {
                do
                {
                    HashMap<String, String> mImage = new HashMap<String, String>();
                    String Id = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                    String thum_dir = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                    mImage.put(MediaStore.Images.Thumbnails.IMAGE_ID, Id);
                    mImage.put("thumnnail", thum_dir);
                    thumbnail.add(mImage);
                }
                while (thumbCursor.moveToNext());
            }

            thumbCursor.close();

        }

        //查询所有图片资源
        Cursor mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (mCursor == null)
        {
            NewLog.debug("laty", "mCursor == null");
            return new ArrayList<BackupDataInfo>();
        }
        // Iterates by row count instead of by moveToNext results; the per-row try keeps one bad
        // row from ending the loop.
        final int count = mCursor.getCount();
        mCursor.moveToFirst();
        //循环遍历
        for (int i = 0; i < count; i++)
        {
            BackupDataInfo info = new BackupDataInfo();
            try
            {
                //获取图片的名称
                String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                //获取图片路径
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String id = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
                //获取图片所在文件夹名称
                String folder_name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String size = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                String date = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));

                // Rows without DATE_TAKEN are filed under the fixed month string; others get
                // "yyyy-MM" from formatMonth, which becomes the month folder and sync-unit key.
                if (date == null || date.isEmpty())
                {
                    date = "1984-04";
                }
                else
                {
                    date = formatMonth(date);
                }

                info.path = path;
                info.thumnnail = "";//缩略图
                info.parent_dir = folder_name;
                info.fileName = name;
                info.date = date;

                // Stored in MB with two decimals; a missing or non-numeric size becomes 0.
                info.size = toMegabytes(size);

                // Leaves thumnnail empty when no system thumbnail exists, which later makes
                // generateImageThumbnails queue the file for a generated one.
                for (int m = 0; m < thumbnail.size(); m++)
                {
                    HashMap<String, String> mData = thumbnail.get(m);
                    if (mData != null)
                    {
                        String iD = mData.get(MediaStore.Images.Thumbnails.IMAGE_ID);
                        if (iD != null && iD.equals(id))
                        {
                            info.thumnnail = thumbnail.get(m).get("thumnnail");
                            break;
                        }
                    }
                }

                // Files named ".tcms.jpg" and files outside the whitelisted directories are
                // dropped here.
                if (!".tcms.jpg".equals(name) && isAllowedDirectory(path))
                {
                    pictures.add(info);
                }

            }
            catch (Exception e)
            {
                NewLog.debug("laty", "Exception@@@@@@@@@@@@@@@@@@@@@@" + e);
            }
            //移动到下一条
            mCursor.moveToNext();
        }

        //关闭游标
        mCursor.close();
        return pictures;
    }

    /**
     * 查询相册中所有的视频资源
     */
    private ArrayList<BackupDataInfo> queryVideos()
    {
        // Same as queryImages but over the video tables; there is no file-name exclusion, only the
        // directory whitelist.
        ArrayList<HashMap<String, String>> thumbnail = new ArrayList<HashMap<String, String>>();
        ArrayList<BackupDataInfo> pictures = new ArrayList<BackupDataInfo>();
        ContentResolver mContentResolver = appContext.getContentResolver();

        String[] mThumbColumns = {MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA};

        Cursor thumbCursor = mContentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, mThumbColumns, null, null, null);

        if (thumbCursor != null)
        {
            thumbCursor.moveToFirst();
            if (thumbCursor.moveToFirst())
            {
                do
                {
                    HashMap<String, String> mImage = new HashMap<String, String>();
                    String Id = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID));
                    String thum_dir = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    mImage.put(MediaStore.Video.Thumbnails.VIDEO_ID, Id);
                    mImage.put("thumnnail", thum_dir);
                    thumbnail.add(mImage);
                }
                while (thumbCursor.moveToNext());
            }
            thumbCursor.close();
        }

        Cursor mCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (mCursor == null)
        {
            return new ArrayList<BackupDataInfo>();
        }
        final int count = mCursor.getCount();
        mCursor.moveToFirst();
        //循环遍历
        for (int i = 0; i < count; i++)
        {
            BackupDataInfo info = new BackupDataInfo();
            try
            {
                //获取视频的名称
                String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                //获取视频路径
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String id = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media._ID));
                //获取视频所在文件夹名称
                String folder_name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

                String size = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.SIZE));

                String date = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));

                // The same fixed month string as for images, so undated images and videos share
                // one month folder.
                if (date == null || date.isEmpty())
                {
                    date = "1984-04";// null引起crash,先放个无用数值顶替
                }
                else
                {
                    date = formatMonth(date);
                }

                info.path = path;
                info.thumnnail = "";//缩略图
                info.parent_dir = folder_name;
                info.fileName = name;
                info.date = date;

                info.size = toMegabytes(size);

                for (int m = 0; m < thumbnail.size(); m++)
                {
                    HashMap<String, String> mData = thumbnail.get(m);
                    if (mData != null)
                    {
                        String iD = mData.get(MediaStore.Video.Thumbnails.VIDEO_ID);
                        if (iD != null && iD.equals(id))
                        {
                            info.thumnnail = thumbnail.get(m).get("thumnnail");
                            break;
                        }
                    }
                }

                if (isAllowedDirectory(path))
                {
                    pictures.add(info);
                }

            }
            catch (Exception e)
            {
                if (LogSwitch.isLogOn)
                {
                    e.printStackTrace();
                }
            }
            //移动到下一条
            mCursor.moveToNext();
        }

        //关闭游标
        mCursor.close();
        return pictures;
    }

    private boolean allThumbThreadsFinished()
    {
        // True only when no thread in either list is still running; empty lists count as finished.
        for (int i = 0; i < imageThreads.size(); i++)
        {
            Thread imageThread = imageThreads.get(i);
            if (imageThread.isAlive())
            {
                return false;
            }
        }

        for (int i = 0; i < videoThreads.size(); i++)
        {
            Thread videoThread = videoThreads.get(i);
            if (videoThread.isAlive())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断文件的缩略图是否已存在
     */
    private boolean thumbnailExists(String fileName, String dir, int fileType)
    {
        String path;

        // Rebuilds the name that the generate methods use: type 0 (video) gives "v@@@" + base name
        // + ".jpg", so "clip.mp4" is "v@@@clip.jpg" and "clip" is "v@@@clip.jpg"; any other type
        // gives "i@@@" + the full name.
        if (fileType == 0)
        {
            int lastPointIndex = fileName.lastIndexOf('.');
            if (lastPointIndex == -1)
            {
                lastPointIndex = fileName.length();
            }

            String jpgFileName = fileName.substring(0, lastPointIndex) + ".jpg";

            path = dir + "/" + videoThumbPrefix + jpgFileName;
        }
        else
        {
            path = dir + "/" + imageThumbPrefix + fileName;
        }

        CommandConstants.putkey(path, path);

        path = CommandConstants.getMap().get(path);

        // Reports false when the CommandConstants lookup yields null, so the file is treated as
        // lacking a thumbnail.
        if (path != null)
        {
            File thumbFile = new File(path);
            return thumbFile.exists();
        }
        return false;
    }

    /**
     * 私有云同步服务
     */
    private int runRsyncCommand(ArrayList<String> cmd, boolean needParse)
    {

        InputStreamReader stdoutStreamReader = null;
        // 构造RSYNC命令
        StringBuilder sb = new StringBuilder();

        // The joined command is only logged; the process gets the list itself, so arguments
        // containing spaces are passed whole.
        for (int i = 0; i < cmd.size(); i++)
        {
            sb.append(" ");
            sb.append(cmd.get(i));
        }
        NewLog.debug("laty", sb.toString());

        ProcessBuilder pb = new ProcessBuilder(cmd);
        // HOME points at the app's files directory and stderr is merged into stdout, so error
        // lines reach the same reader and parseLog.
        pb.environment().put("HOME", "/data/data/com.welvitor.homecare/files");
        pb.redirectErrorStream(true);

        try
        {
            // Destroys any earlier rsync still held in the shared field before starting the new
            // one, so only one transfer runs.
            if (rsyncProcess != null)
            {
                rsyncProcess.destroy();
            }

            rsyncProcess = pb.start();

        }
        catch (IOException e2)
        {
            NewLog.debug("tltest", e2.toString());
            rsyncProcess = null;
            // -1 means rsync could not be started; the callers that check results treat it as a
            // failure, because only 0 and 23 pass.
            return -1;
        }

        if (rsyncProcess == null)
        {
            return 0;
        }

        try
        {
            stdoutStreamReader = new InputStreamReader(rsyncProcess.getInputStream());

            char[] buffer = new char[1024];
            int len = 0;

            // Cleared before reading so that neither the text nor the progress state of an earlier
            // run leaks into this one.
            lastRsyncOutput = "";
            trackingProgress = false;
            StringBuilder outputBuilder = new StringBuilder();

            // Reads in chunks of up to 1024 characters; one chunk may hold several lines or part
            // of a line, and parseLog keeps its state across calls.
            while ((len = stdoutStreamReader.read(buffer)) > 0)
            {
                if (syncCanceled)
                { // 外部强制结束RSYNC时以不正常的状态结束
                    // Cancellation kills the process; the callers check syncCanceled before
                    // looking at the exit code.
                    NewLog.debug("tltest", "runRsyncByCmd　read　canceled");
                    rsyncProcess.destroy();
                    break;
                }

                String rsyncLogOutput = new String(buffer, 0, len);
                outputBuilder.append(rsyncLogOutput);
                NewLog.debug("laty", rsyncLogOutput);
                if (needParse)
                {
                    parseLog(rsyncLogOutput);
                }
            }
            lastRsyncOutput = outputBuilder.toString();
        }
        catch (IOException e)
        {
            if (LogSwitch.isLogOn) { e.printStackTrace(); }
        }
        finally
        {
            try
            {
                if (stdoutStreamReader != null)
                    stdoutStreamReader.close();
            }
            catch (IOException e)
            {
                if (LogSwitch.isLogOn) { e.printStackTrace(); }
            }
        }

        int exitState = 0;

        try
        {
            // Blocks until rsync exits; an interrupt while waiting leaves exitState at 0.
            exitState = rsyncProcess.waitFor();
        }
        catch (InterruptedException e)
        {
            if (LogSwitch.isLogOn) { e.printStackTrace(); }
        }

        NewLog.debug("laty", "Fail. Error code returned: " + exitState);
        return exitState;

    }

    /**
     * 下载专用的rsync命令，读取输出时检查当前下载任务是否已被取消
     */
    private int runDownloadRsyncCommand(ArrayList<String> cmd, boolean needParse)
    {

        // Same flow as runRsyncCommand, except that each output chunk also looks up the current
        // download task in the database to see whether it was cancelled.
        InputStreamReader stdoutStreamReader = null;
        // 构造RSYNC命令
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < cmd.size(); i++)
        {
            sb.append(" ");
            sb.append(cmd.get(i));
        }
        NewLog.debug("laty", sb.toString());

        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.environment().put("HOME", "/data/data/com.welvitor.homecare/files");
        pb.redirectErrorStream(true);

        try
        {
            if (rsyncProcess != null)
            {
                rsyncProcess.destroy();
            }

            rsyncProcess = pb.start();

        }
        catch (IOException e2)
        {
            NewLog.debug("tltest", e2.toString());
            rsyncProcess = null;
            return -1;
        }

        if (rsyncProcess == null)
        {
            return 0;
        }

        try
        {
            stdoutStreamReader = new InputStreamReader(rsyncProcess.getInputStream());

            char[] buffer = new char[1024];
            int len = 0;

            lastRsyncOutput = "";
            trackingProgress = false;
            StringBuilder outputBuilder = new StringBuilder();
            while ((len = stdoutStreamReader.read(buffer)) > 0)
            {
                // Queries the database once per chunk; with no current task the chunk is dropped
                // unparsed, but reading goes on so rsync can keep writing.
                PhoneBackupDownloadFileInfo info = getNowDownloadingTask();
                if (info == null)
                {
                    continue;
                }
                NewLog.debug("tltest", "nowDownloadTask.getDownload_status(): " + info.getDownload_status());
                // Status 5 is what cancelDownloadTask stores for the task in progress, so a cancel
                // takes effect at the next output chunk.
                if (syncCanceled || info.getDownload_status() == 5)
                { // 外部强制结束RSYNC时以不正常的状态结束
                    rsyncProcess.destroy();
                    break;
                }

                String rsyncLogOutput = new String(buffer, 0, len);
                outputBuilder.append(rsyncLogOutput);
                NewLog.debug("laty", rsyncLogOutput);
                if (needParse)
                {
                    parseLog(rsyncLogOutput);
                }
            }
            lastRsyncOutput = outputBuilder.toString();
        }
        catch (IOException e)
        {
            if (LogSwitch.isLogOn) { e.printStackTrace(); }
        }
        finally
        {
            if (stdoutStreamReader != null)
            {
                try
                {
                    stdoutStreamReader.close();
                }
                catch (IOException e)
                {
                    if (LogSwitch.isLogOn) { e.printStackTrace(); }
                }
            }
        }

        int exitState = 0;

        try
        {
            exitState = rsyncProcess.waitFor();
        }
        catch (InterruptedException e)
        {
            if (LogSwitch.isLogOn) { e.printStackTrace(); }
        }

        NewLog.debug("laty", "Fail. Error code returned: " + exitState);
        return exitState;

    }

    /**
     * 解析私有云同步日志
     */
    public void parseLog(String rsyncLogOutput)
    {
        // Keeps syncedSize, currentFileName and trackingProgress up to date across calls, because
        // a file's name line and its progress lines can arrive in different chunks.
        String[] tmpArray = rsyncLogOutput.split("\n");//一行行分割log

        for (int i = 0; i < tmpArray.length; i++)
        {
            tmpArray[i] = tmpArray[i].trim();

            if (trackingProgress)
            {//同步中
                // For a progress line such as "1048576 50% 1.00MB/s 0:00:01" the token holding '%'
                // is "50%" (the last one wins when several do); walking back from it, "50%" gives
                // 0 and "1048576" gives 1.0 MB, which becomes the reading. A line without '%'
                // skips the walk.
                String[] tmpArray2 = tmpArray[i].split(" ");
                int j = -1;
                String percentNum = "0%";
                for (int m = 0; m < tmpArray2.length; m++)
                {
                    tmpArray2[m] = tmpArray2[m].trim();
                    if (tmpArray2[m].contains("%"))
                    {
                        //获取同步文件的百分比
                        percentNum = tmpArray2[m];
                        j = m;
                    }
                }
                for (int q = j; q >= 0; q--)
                {
                    //获取已传输的大小
                    Float Num = toMegabytes(tmpArray2[q]);
                    if (Num > 0)
                    {
                        // Adds only the increase over this file's previous reading, so repeated
                        // progress lines for one file are not summed twice.
                        syncedSize += (Num - oldFileSyncedSize);//syncSize每次比上次多的大小
                        NewLog.debug("laty", "value: " + Num + "  oldFileSyncedSize: " + oldFileSyncedSize + "  syncedSize: " + syncedSize);

                        oldFileSyncedSize = Num;
                        break;
                    }
                }
                // A 100% line ends tracking, so later lines aren't read as progress until another
                // file name appears.
                if (percentNum.contains("100%"))
                {
                    trackingProgress = false;
                    NewLog.debug("laty", "uploaded! ");
                }

                if (nowOp == OP_SYNC_TO_ROUTER)
                {
                    // Upload percentage is all bytes moved so far over the planned total: 30 MB of
                    // 60 MB gives 50. It is capped at 97, and the 100 report comes from
                    // syncRootFolder once everything is pushed.
                    int percentage = (int) ((syncedSize / totalSyncSize) * 100);

                    //同步完所有文件后，解析最后一条日志，递归文件夹估计会超出100%,需要处理该百分比
                    if (percentage >= 97)
                    {
                        percentage = 97;
                    }

                    if (backupListener != null)
                    {
                        if (currentFileName == null || "null".equals(currentFileName))
                        {
                            currentFileName = "";
                        }
                        backupListener.uploaddingFile(currentFileName, percentage, false, null);
                    }
                    NewLog.debug("laty", "uploading " + percentNum + "syncedSize " + syncedSize + "MB");
                }
                else if (nowOp == DOWNLOAD_FILES_BY_LIST || nowOp == DOWNLOAD_FILES_BY_PHONE || nowOp == DOWNLOAD_FILES_BY_MONTH)
                {
                    // For downloads the listener gets rsync's per-file percentage plus the task's
                    // MB so far over the task size; 12 MB of a 48 MB task gives subPercentage 25.
                    // The running MB is also stored in the task row.
                    int percentage = Integer.valueOf(percentNum.replace("%", ""));
                    PhoneBackupDownloadFileInfo nowDownloadTask = getNowDownloadingTask();
                    int subPercentage = 0;
                    if (nowDownloadTask != null)
                    {
                        subPercentage = (int) ((syncedSize / nowDownloadTask.getSize()) * 100);
                    }
                    NewLog.debug("laty", "downloading  syncedSize " + syncedSize + "MB");

                    if (nowDownloadTask != null)
                    {
                        updateDownloadingTask(getNowDownloadingTask(), syncedSize, 0);
                    }

                    if (backupListener != null)
                    {
                        backupListener.downloadFile(currentFileName, subPercentage, percentage);
                    }

                }

            }

            // Classifies the line after any progress handling: a name queued for upload starts
            // tracking a new file and resets the per-file reading to 0.
            if (syncedFileNames.get(tmpArray[i].trim()) != null)
            {//开始一个新文件的上传
                trackingProgress = true;
                currentFileName = tmpArray[i].trim();
                oldFileSyncedSize = 0.0f;
            }
            else if (tmpArray[i].trim().contains("\\#") && !tmpArray[i].trim().contains("rsync:"))
            {
                // A trimmed line containing a backslash followed by '#' and no "rsync:" also
                // starts a new progress run, keeping the current name.
                trackingProgress = true;
                oldFileSyncedSize = 0.0f;
            }
            else if (tmpArray[i].contains("deleting"))
            {
                // "deleting" lines name the removed entry as their last word; they stop tracking
                // unless they also contain "chgrp".
                if (!tmpArray[i].contains("chgrp"))
                {
                    String nameSplit[] = tmpArray[i].split(" ");
                    currentFileName = nameSplit[nameSplit.length - 1];
                    NewLog.debug("laty", "deleted " + " " + currentFileName);
                    trackingProgress = false;
                }
            }
            else if (nowOp != OP_SYNC_TO_ROUTER && null != (currentFileName = getKnownFileName(tmpArray[i].trim())))
            {
                // Reached only when nowOp isn't an upload; the condition itself assigns
                // currentFileName, so a line with an unknown name leaves currentFileName null
                // until the next match.
                trackingProgress = true;
                oldFileSyncedSize = 0.0f;
            }

        }
    }

    /**
     * 日志行为已备份过的文件时返回文件名，否则返回null
     */
    public String getKnownFileName(String line)
    {
        // Progress and status lines contain spaces and are rejected; a bare path line such as
        // "Phone___m/month/IMG_1.jpg" is reduced to "IMG_1.jpg" and looked up among the names
        // queued for download.
        if (line.contains(" "))
        {
            return null;
        }

        String[] parts = line.split("/");
        String name = parts[parts.length - 1];

        if (knownFileNames.get(name) != null)
        {
            return name;
        }

        return null;
    }

    /**
     * 添加检索允许同步的目录列表
     */
    public void addAllowDirectory(ArrayList<String> list)
    {
        // Keeps the caller's list object itself, so later changes the caller makes to that list
        // change the whitelist; an empty list lets no file through isAllowedDirectory.
        allowedDirectories = list;
    }

    /**
     * 检索允许备份的指定目录集合
     */
    public boolean isAllowedDirectory(String filePath)
    {

        // Matches the file's exact parent directory: "/storage/emulated/0/DCIM/Camera/a.jpg"
        // passes only if "/storage/emulated/0/DCIM/Camera" is listed, and files in subfolders of a
        // listed folder do not.
        filePath = getDirPath(filePath);

        for (int i = 0; i < allowedDirectories.size(); i++)
        {
            if (filePath.equals(allowedDirectories.get(i)))
            {
                return true;
            }

        }

        return false;
    }

    /**
     * 同步索引文件
     */
    private void syncIndexFileToRouter()
    {
        ArrayList<String> cmd = new ArrayList<String>();

        String filePath = remoteIndexDir + "/data.txt";
        // The stale local data.txt is deleted first, so when the pull fails the readers find no
        // file and return early instead of reading old entries.
        deleteFileOrDirectory(filePath);

        // 从路由器下载索引文件
        cmd.add(rsyncPath);
        cmd.add("-av");

        cmd.add("--password-file=" + passwordFilePath);

        // The include and exclude filters limit the pull to the two index files in the router's
        // backup root, which are written into remoteIndexDir.
        cmd.add("--include=data.txt");
        cmd.add("--include=thumb.txt");

        cmd.add("--exclude=*");

        cmd.add("--delete");//强制删除本地缓存文件，以路由器私有云为准

        cmd.add(rsyncBinaryName + "@" + routerAddress + "::" + usbModule + rootPath);
        cmd.add(remoteIndexDir);

        cmd.add("--port=873");
        // The exit code is ignored; callers only learn the outcome by whether data.txt now exists.
        runRsyncCommand(cmd, false);
    }

    /**
     * 通过手机相册系统获取所有的文件夹 传递进来的string是文件夹全路径(包含盘符)
     */
    public ArrayList<BackupDirectoryInfo> getAllDirectoryFromSystem(boolean getImages, boolean getVideos)
    {

        // Builds one entry per parent directory from the media store: the first file seen sets the
        // folder name, type and preview, and later files raise num. Files are de-duplicated by
        // bare name across images and videos, so a video named like an image counted earlier is
        // not counted again. Result order follows the HashMap.
        ArrayList<BackupDirectoryInfo> dirList = new ArrayList<>();
        HashMap<String, BackupDirectoryInfo> dir = new HashMap<>();
        HashMap<String, String> fileName = new HashMap<>();
        BackupDirectoryInfo dirInfo;
        ContentResolver mContentResolver = appContext.getContentResolver();

        if (getImages)
        {
            Cursor mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (mCursor != null)
            {
                int count = mCursor.getCount();

                mCursor.moveToFirst();
                for (int i = 0; i < count; i++)
                {
                    try
                    {
                        //获取图片所在文件夹名称
                        String folder_name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        //获取图片路径
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

                        String parentPath = getParentDir(path);

                        String str = getFileName(path);

                        dirInfo = dir.get(parentPath);

                        // Only the first file with a given name is counted, even when another file
                        // of that name lives in a different folder.
                        if (!fileName.containsKey(str))
                        {
                            fileName.put(str, "");
                            if (dirInfo == null)
                            {
                                dirInfo = new BackupDirectoryInfo();
                                dirInfo.name = folder_name;
                                dirInfo.num = 1;
                                dirInfo.thumbType = "img";
                                dirInfo.firstThumb = path;
                                dirInfo.folderPath = parentPath;
                            }
                            else
                            {
                                dirInfo.num++;
                            }

                            dir.put(parentPath, dirInfo);
                        }

                    }
                    catch (Exception e)
                    {
                        NewLog.debug("laty", "Exception@@@@@@@@@@@@@@@@@@@@@@" + e);
                    }
                    finally
                    {
                        //移动到下一条
                        mCursor.moveToNext();
                    }

                }
                mCursor.close();

            }

        }

        if (getVideos)
        {

            Cursor mCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (mCursor != null)
            {
                final int count = mCursor.getCount();

                mCursor.moveToFirst();
                for (int i = 0; i < count; i++)
                {

                    try
                    {

                        String folder_name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

                        String parentPath = getParentDir(path);

                        String str = getFileName(path);
                        if (!fileName.containsKey(str))
                        {
                            fileName.put(str, "");
                            dirInfo = dir.get(parentPath);

                            if (dirInfo == null)
                            {
                                dirInfo = new BackupDirectoryInfo();
                                dirInfo.name = folder_name;
                                dirInfo.num = 1;
                                dirInfo.thumbType = "video";
                                dirInfo.firstThumb = path;
                                dirInfo.folderPath = parentPath;
                            }
                            else
                            {
                                dirInfo.num++;
                            }

                            dir.put(parentPath, dirInfo);
                        }

                    }
                    catch (Exception e)
                    {
                        if (LogSwitch.isLogOn) { e.printStackTrace(); }
                    }
                    finally
                    {
                        mCursor.moveToNext();
                    }

                }
                mCursor.close();

            }

        }

        // The HashMap's iteration order is unspecified, so callers get the folders in no fixed
        // order.
        Set set = dir.entrySet();
        for (Object aSet : set)
        {
            Map.Entry mapEntry = (Map.Entry) aSet;
            BackupDirectoryInfo info = (BackupDirectoryInfo) mapEntry.getValue();
            dirList.add(info);
        }

        return dirList;
    }

    /**
     * 上传索引文件
     */
    private void uploadDataFile()
    {
        ArrayList<String> cmd = new ArrayList<String>();

        // After a cancel the index is not pushed, so the router keeps its previous data.txt.
        if (syncCanceled)
        {
            return;
        }

        //---- rsync data.txt to router ----//
        cmd.clear();
        cmd.add(rsyncPath);
        cmd.add("-av");

        cmd.add("--progress");

        cmd.add("--password-file=" + passwordFilePath);

        // Pushes the local data.txt, which createIndexData has just extended, to the router's
        // backup root.
        cmd.add(remoteIndexDir + "/data.txt");
        cmd.add(rsyncBinaryName + "@" + routerAddress + "::" + usbModule + rootPath);

        runRsyncCommand(cmd, false);
    }

    /**
     * 上传文件到路由器
     */
    private void syncFilesByOp(int op)
    {
        // Uploads the files picked by addSyncDirectory, one rsync per source directory per month.
        // Before each transfer createIndexData appends that list's entries to the local data.txt,
        // and after a passing transfer uploadDataFile pushes the index. A cancel or an exit code
        // other than 0 and 23 reports CANCEL_SYNC or FAIL_SYNC and returns without the final
        // steps.
        ArrayList<String> cmd = new ArrayList<String>();

        Iterator<Map.Entry<String, PhoneBackupSyncUnit>> it2 = syncUnits.entrySet().iterator();

        if (op == 0)
        {
            // Resets the running total so that parseLog's percentage counts only this upload.
            syncedSize = 0.0f;
            //开始同步操作，按月分工具类循环同步
            while (it2.hasNext())
            {

                Map.Entry<String, PhoneBackupSyncUnit> entry = it2.next();
                PhoneBackupSyncUnit info = entry.getValue();

                NewLog.debug("laty", "syncByDateEntry Key = " + entry.getKey() + ", Value = " + entry.getValue());
                Iterator<Map.Entry<String, String>> it = info.getIncludeMap().entrySet().iterator();

                //同步一个月的文件，按文件夹同步
                while (it.hasNext() && !syncCanceled)
                {//存在需要同步的文件数据

                    Map.Entry<String, String> entry2 = it.next();

                    NewLog.debug("laty", "syncByDirectoryEntry Key = " + entry2.getKey() + ", Value = " + entry2.getValue());
                    cmd.clear();
                    cmd.add(rsyncPath);
                    cmd.add("-av");

                    // The list file names files relative to the source directory key; they land in
                    // remoteFolderPath/<month>/ on the router.
                    cmd.add("--files-from=" + entry2.getValue());
                    cmd.add("--progress");

                    cmd.add("--password-file=" + passwordFilePath);

                    if (op == 0)
                    {
                        cmd.add(entry2.getKey());
                        cmd.add(rsyncBinaryName + "@" + routerAddress + "::" + usbModule + remoteFolderPath + info.getDate() + "/");
                    }

                    cmd.add("--port=873");
                    createIndexData(entry2.getValue(), info.getDate());
                    int result = runRsyncCommand(cmd, true);

                    if (syncCanceled)
                    {
                        if (backupListener != null)
                        {
                            backupListener.uploaddingFile(currentFileName, CANCEL_SYNC, false, null);
                        }
                        return;
                    }

                    // Exit code 23 (rsync's partial-transfer code) is accepted along with 0; any
                    // other code ends the upload.
                    if (result != 0 && result != 23 && !syncCanceled)
                    { // 错误码
                        if (backupListener != null)
                        {
                            backupListener.uploaddingFile(currentFileName, FAIL_SYNC, false, null);
                        }
                        return;
                    }
                    uploadDataFile();

                }
            }

            // After all months pass: the local "file/" temp folder is removed, the thumbnail
            // threads are awaited, then syncRootFolder pushes the thumbnail tree and reports 100.
            if (!syncUnits.isEmpty())
            {
                //同步完之后删除所有的本地临时文件
                deleteFileOrDirectory(AppApplication.fileIO.getBackupRootPath() + "file/");

                waitForThumbnails();//等待缩略图创建完成

                syncRootFolder(0);//同步根目录用于查询
            }
            else
            {
                if (backupListener != null)
                {
                    // With nothing new to upload the listener gets NONE_TO_SYNC and no thumbnails
                    // are pushed.
                    backupListener.uploaddingFile(currentFileName, NONE_TO_SYNC, false, null);
                }
            }
        }

    }

    /**
     * 上传本手机的文件夹到路由器
     */
    private void syncRootFolder(int op)
    {
        ArrayList<String> cmd = new ArrayList<String>();

        // Local rootPath shadows the field: here it is this phone's folder on the router.
        String rootPath = rootPathPrefix + folderName + "/";

        if (syncCanceled)
        {
            if (backupListener != null)
            {
                backupListener.uploaddingFile(currentFileName, CANCEL_SYNC, false, null);
            }
            return;
        }

        {
            cmd.clear();
            cmd.add(rsyncPath);

            cmd.add("-av");

            cmd.add("--password-file=" + passwordFilePath);

            if (op == 0)
            {
                // Pushes backupRootPath/<folderName>/, which holds the <month>/.thumbnail folders
                // that saveBitmap filled, to the phone's folder on the router.
                cmd.add(AppApplication.fileIO.getBackupRootPath() + folderName + "/");
                cmd.add(rsyncBinaryName + "@" + routerAddress + "::" + usbModule + rootPath);
            }

            cmd.add("--port=873");

            runRsyncCommand(cmd, false);
        }
        if (syncCanceled)
        {
            if (backupListener != null)
            {
                backupListener.uploaddingFile(currentFileName, CANCEL_SYNC, false, null);
            }
        }
        else
        {
            // 100 is reported whatever rsync returned; only a cancel changes the outcome.
            if (0 == op)
            {
                if (backupListener != null)
                {
                    backupListener.uploaddingFile(currentFileName, 100, false, null);
                }
            }

        }
    }

    /**
     * 按月同步缩略图文件夹
     */
    private void syncFolderByOp(int op, String phone, String month)
    {
        ArrayList<String> cmd = new ArrayList<String>();
        // Only the op-0 branch uses this month path; the browse branches build their own paths.
        String rootPath = remoteFolderPath + month + "/";

        if (syncCanceled)
        {
            if (backupListener != null)
            {
                backupListener.uploaddingFile(currentFileName, CANCEL_SYNC, false, null);
            }

            return;
        }

        {
            cmd.clear();
            cmd.add(rsyncPath);
            cmd.add("-av");

            cmd.add("--password-file=" + passwordFilePath);

            if (op == 0)
            {
                cmd.add(AppApplication.fileIO.getBackupRootPath() + phone + "/" + month + "/");
                cmd.add(rsyncBinaryName + "@" + routerAddress + "::" + usbModule + rootPath + ".thumbnail/");
            }
            else if (BROWSE_FILES == op)
            {
                // Lists the router root into localFolderPath without copying files.
                cmd.add("--list-only");

                cmd.add(rsyncBinaryName + "@" + routerAddress + "::" + usbModule + this.rootPath);

                cmd.add(localFolderPath);
            }
            else
            {//BROWSE_TO_GET_DATA

                // ensureDirectory creates one level per call, so the phone, month and .thumbnail
                // folders are made in turn.
                ensureDirectory(remoteIndexDir + "/" + phone + "/");
                ensureDirectory(remoteIndexDir + "/" + phone + "/" + month + "/");
                ensureDirectory(remoteIndexDir + "/" + phone + "/" + month + "/.thumbnail/");

                // --delete makes the local month thumbnail folder mirror the router's, dropping
                // thumbnails of files deleted there.
                cmd.add("--delete");
                cmd.add(rsyncBinaryName + "@" + routerAddress + "::" + usbModule + rootPathPrefix + phone + "/" + month + "/.thumbnail/");
                cmd.add(remoteIndexDir + "/" + phone + "/" + month + "/.thumbnail/");
            }

            cmd.add("--port=873");

            runRsyncCommand(cmd, false);
        }

        if (syncCanceled)
        {
            if (backupListener != null)
            {
                backupListener.uploaddingFile(currentFileName, CANCEL_SYNC, false, null);
            }

        }
        else
        {
            if (0 == op)
            {
                if (backupListener != null)
                {
                    backupListener.uploaddingFile(currentFileName, 100, false, null);
                }
            }

        }
    }

    /**
     * 格式化上传路径
     */
    private String formatMonth(String timeMills)
    {
        // Turns a millisecond timestamp string into "yyyy-MM" in the device's default time zone; a
        // non-numeric value throws NumberFormatException, which the query loops catch and then
        // skip the row.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        long timeInMills = Long.valueOf(timeMills);
        Date date = new Date(timeInMills);

        return format.format(date);
    }

    /**
     * 删除本地缩略图
     */
    private void deleteLocalThumbnails(int op)
    {
        NewLog.debug("laty", "开始删除本地缩略图");

        // By month or by phone the whole local folder (remoteIndexDir/<phone> or
        // remoteIndexDir/<phone>/<month>) goes; by list only each selected file's thumbnail, found
        // through thumbNameByFile.
        if (op == DEL_FILES_BY_MONTH || op == DEL_FILES_BY_PHONE)
        {
            ArrayList<String> folderList = getDelFolderList();

            for (int j = 0; j < folderList.size(); j++)
            {
                //按照文件夹全删，所以删除整个文件夹
                deleteFileOrDirectory(remoteIndexDir + "/" + folderList.get(j));

            }
        }
        else if (op == DEL_FILES_BY_LIST)
        {
            HashMap<String, ArrayList<String>> fileMap = delFileMap;

            Iterator<Map.Entry<String, ArrayList<String>>> it = fileMap.entrySet().iterator();

            while (it.hasNext())
            {
                Map.Entry<String, ArrayList<String>> entry = it.next();
                String fileFolder = "/" + entry.getKey() + "/";

                ArrayList<String> fileList = entry.getValue();

                for (int i = 0; i < fileList.size(); i++)
                {
                    // thumbNameByFile must still hold the entries from before the delete;
                    // DeleteThread calls this before loadPhoneListFromDataFile clears it.
                    deleteFileOrDirectory(remoteIndexDir + fileFolder + thumbnailDirName + "/" + thumbNameByFile.get(fileList.get(i)));
                }

            }
        }

        NewLog.debug("laty", "结束删除本地缩略图");
    }

    /**
     * 同步到本地的私有云索引或文件
     */
    public static void writeDataToFile(String content, String localfilePath, String fileName, boolean append)
    {
        // Creates missing parent folders, then appends or overwrites depending on append; content
        // is written with the platform default charset, which is UTF-8 on Android.
        String filePath = localfilePath + "/" + fileName;
        FileOutputStream out = null;

        try
        {
            File file = new File(filePath);
            if (!file.exists())
            {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            if (append)
            {
                out = new FileOutputStream(file, true);
            }
            else
            {
                out = new FileOutputStream(file);
            }

            out.write(content.getBytes());
            out.flush();
        }
        catch (Exception e)
        {
            NewLog.debug("PhoneBackupSyncUnit", "Error on write File:" + e);
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    if (LogSwitch.isLogOn) { e.printStackTrace(); }
                }
            }
        }
    }

    /**
     * 追加内容到文件末尾
     */
    public void writeTxtToFile(String content, String filePath)
    {
        RandomAccessFile raFile = null;

        try
        {
            File file = new File(filePath);
            if (!file.exists())
            {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            // "rwd" mode writes content through to storage on each write; seeking to the end makes
            // the write an append. The close in finally also covers an exception before the close
            // in the try.
            raFile = new RandomAccessFile(file, "rwd");
            raFile.seek(file.length());
            raFile.write(content.getBytes());
            raFile.close();
        }
        catch (Exception e)
        {
            NewLog.debug("TestFile", "Error on write File:" + e);
        }
        finally
        {
            if (raFile != null)
            {
                try
                {
                    raFile.close();
                }
                catch (IOException e)
                {
                    if (LogSwitch.isLogOn) { e.printStackTrace(); }
                }
            }
        }
    }

    /**
     * 根据待同步的文件列表生成索引数据，追加到data.txt
     */
    public void createIndexData(String fileListPath, String month)
    {
        // Writes one index line per name in the list file, for example
        // "Maker___m/month/IMG_1.jpg^^^i@@@IMG_1.jpg^^^1.43", where the size in MB comes from the
        // month's sync unit and the thumbnail name from thumbFileNames. The lines are appended to
        // the local data.txt.
        StringBuilder content = new StringBuilder();

        try
        {
            File listFile = new File(fileListPath);

            // A missing list file returns without writing anything.
            if (!listFile.exists())
            {
                return;
            }

            InputStream in = null;

            try
            {
                in = new FileInputStream(listFile);
                InputStreamReader reader = new InputStreamReader(in);
                BufferedReader bufferReader = new BufferedReader(reader);

                String line;

                while ((line = bufferReader.readLine()) != null)
                {
                    String fileName = line.trim();
                    float size = 0.0f;
                    PhoneBackupFileInfo fileInfo = null;

                    try
                    {
                        PhoneBackupSyncUnit syncUnit = syncUnits.get(month);
                        if (syncUnit != null)
                        {
                            fileInfo = syncUnit.fileInfoMap.get(fileName);
                        }
                    }
                    catch (Exception e)
                    {
                        if (LogSwitch.isLogOn) { e.printStackTrace(); }
                    }

                    // A name not found in the sync unit is written with size 0.0.
                    if (fileInfo != null)
                    {
                        size = fileInfo.getSize();
                    }

                    //手机文件夹/月份/文件名^^^缩略图名^^^文件大小
                    content.append(folderName);
                    content.append("/");
                    content.append(month);
                    content.append("/");
                    content.append(fileName);
                    content.append("^^^");
                    content.append(thumbFileNames.get(fileName));
                    content.append("^^^");
                    content.append(size);
                    content.append("\n");
                }
            }
            catch (FileNotFoundException e)
            {
                NewLog.debug("TestFile", "The File doesn't not exist.");
            }
            catch (IOException e)
            {
                NewLog.debug("TestFile", e.getMessage());
            }
            finally
            {
                if (in != null)
                {
                    in.close();
                }
            }
        }
        catch (Exception e)
        {
            NewLog.debug("PhoneBackupSyncUnit", "Error on write File:" + e);
        }

        // Runs even after a read error, so lines collected before the error are still appended.
        writeDataToFile(content.toString(), remoteIndexDir, "data.txt", true);
    }

    /**
     * 删除整个下载数据库
     */
    public void delDB()
    {
        if (downloadDbHelper != null)
        {
            // initData calls this before loading rows, so download rows aren't carried over into a
            // new instance.
            downloadDbHelper.deleteDBByName("phone_backup_database");//删除下载数据表
        }
    }

    /**
     * 删除手机中的文件
     */
    public void delPhoneFiles(String filePath)
    {
        File file = new File(filePath);
        if (file.exists())
        {
            file.delete();
        }
    }

    /**
     * Callers fill delFileMap or delFolderList first; the DeleteThread is only created in
     * onSuccess once the keep-alive succeeds.
     */
    public void delByList()
    {
        nowOp = DEL_FILES_BY_LIST;
        keepAlive();
    }

    public void delByMonth()
    {
        nowOp = DEL_FILES_BY_MONTH;
        keepAlive();
    }

    public void delByPhone()
    {
        nowOp = DEL_FILES_BY_PHONE;
        keepAlive();
    }

    /**
     * Rows are written before the keep-alive, so a download thread already running picks them up
     * through getPendingDownloadInfo even when onSuccess starts no new one.
     */
    public void downloadByList()
    {
        nowOp = DOWNLOAD_FILES_BY_LIST;
        insertDownloadInfoToDB(DOWNLOAD_FILES_BY_LIST);
        keepAlive();
    }

    public void downloadByMonth()
    {
        nowOp = DOWNLOAD_FILES_BY_MONTH;
        insertDownloadInfoToDB(DOWNLOAD_FILES_BY_MONTH);
        keepAlive();
    }

    public void downloadByPhone()
    {
        nowOp = DOWNLOAD_FILES_BY_PHONE;
        insertDownloadInfoToDB(DOWNLOAD_FILES_BY_PHONE);
        keepAlive();
    }

    /**
     * The thread is only built here; onSuccess starts it after the keep-alive reply, and when the
     * request fails onError does nothing, so it never runs.
     */
    public void getDataToBrowse(int op, String browsePath)
    {
        nowOp = OP_BROWSE_FROM_ROUTER;
        browseThread = new BrowseThread(op, browsePath);
        keepAlive();
    }

    /**
     * limit is compared by UploadThread with the planned total converted from MB by dividing by
     * 1024.
     */
    public void upload(float limit)
    {
        nowOp = OP_SYNC_TO_ROUTER;
        uploadThread = new UploadThread(limit);
        keepAlive();
    }

    private synchronized long nextDownloadId()
    {
        // Ids are strictly increasing even within one millisecond: three calls at time T give T,
        // T+1 and T+2, and a following call at T+1 gives T+3.
        long id = Math.max(System.currentTimeMillis(), lastDownloadId + 1);
        lastDownloadId = id;
        return id;
    }

    /**
     * 按月添加下载信息到数据库
     */
    public void insertDownloadInfoToDB(int op)
    {
        // Turns the current selection into database rows: one row per file (task type 0) and one
        // summary row (type 3, task type op) whose size is the sum of its files' sizes, all
        // sharing one group value taken from the clock. Summary rows drive getPendingDownloadInfo
        // and getDownloadTaskList, and deleteDownloadGroup removes a summary together with its
        // files through that group.
        ArrayList<String> folderList = getDownloadFolderList();

        // Here downloadFolderList holds phone folder names; each one that matches a phone in
        // phoneList gets rows for all of its files across every month.
        if (op == DOWNLOAD_FILES_BY_PHONE)
        {
            for (int j = 0; j < phoneList.size(); j++)
            {

                for (int k = 0; k < folderList.size(); k++)
                {
                    long time = System.currentTimeMillis();
                    if (folderList.get(k).equals(phoneList.get(j).folderName))
                    {
                        Iterator<Map.Entry<String, ArrayList<SyncedFileInfo>>> it = phoneList.get(j).routerFileMapToBrowse.entrySet().iterator();
                        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); //记录当前时间
                        float folderSize = 0;

                        while (it.hasNext())
                        {

                            Map.Entry<String, ArrayList<SyncedFileInfo>> Monthentry = it.next();

                            ArrayList<SyncedFileInfo> MFileInfos = Monthentry.getValue();
                            for (int m = 0; m < MFileInfos.size(); m++)
                            {
                                PhoneBackupDownloadFileInfo backupFileInfo = new PhoneBackupDownloadFileInfo();
                                backupFileInfo.setId(nextDownloadId());
                                backupFileInfo.setPath(MFileInfos.get(m).filePath);
                                backupFileInfo.setName(MFileInfos.get(m).fileName);
                                backupFileInfo.setThumbnail(MFileInfos.get(m).thumbPath);
                                backupFileInfo.setSize(Float.valueOf(MFileInfos.get(m).size));
                                backupFileInfo.setType(MFileInfos.get(m).type);
                                backupFileInfo.setDownload_size(0);
                                backupFileInfo.setDownload_status(0);
                                backupFileInfo.setDate(MFileInfos.get(m).date);
                                backupFileInfo.setGroup(time);
                                backupFileInfo.setOid("");
                                backupFileInfo.setTaskType(0);
                                backupFileInfo.setFileList("");
                                backupFileInfo.setStart_time(date);
                                folderSize += Float.valueOf(MFileInfos.get(m).size);

                                // Recording the name lets parseLog recognise the file's line in
                                // the rsync output and report progress for it.
                                knownFileNames.put(MFileInfos.get(m).fileName, "");//记录到同步的文件中

                                if (downloadInfoById.get(backupFileInfo.getId()) == null)
                                {
                                    downloadDbHelper.insert(backupFileInfo);
                                    downloadInfoById.put(backupFileInfo.getId(), backupFileInfo);
                                }
                                else
                                {
                                    downloadDbHelper.update(backupFileInfo);
                                }

                            }

                        }

                        PhoneBackupDownloadFileInfo backupFileInfo = new PhoneBackupDownloadFileInfo();
                        backupFileInfo.setId(nextDownloadId());
                        backupFileInfo.setPath(folderList.get(k));
                        backupFileInfo.setName(folderList.get(k));
                        backupFileInfo.setThumbnail("");
                        backupFileInfo.setSize(folderSize);
                        backupFileInfo.setType(3);
                        backupFileInfo.setDownload_size(0);
                        backupFileInfo.setDownload_status(0);
                        backupFileInfo.setDate("");
                        backupFileInfo.setGroup(time);
                        backupFileInfo.setOid("");
                        backupFileInfo.setTaskType(op);
                        backupFileInfo.setFileList("");
                        backupFileInfo.setStart_time(date);

                        if (downloadInfoById.get(backupFileInfo.getId()) == null)
                        {
                            downloadDbHelper.insert(backupFileInfo);
                            downloadInfoById.put(backupFileInfo.getId(), backupFileInfo);
                        }
                        else
                        {
                            downloadDbHelper.update(backupFileInfo);
                        }
                        // Only the summary row goes into downloadInfoList, and it is added under
                        // this instance's lock.
                        synchronized (this)
                        {
                            downloadInfoList.add(backupFileInfo);
                        }
                    }

                }

            }
        }
        else if (op == DOWNLOAD_FILES_BY_MONTH)
        {
            // Entries are "phone/month". Once a phone in phoneList matched, the outer loop stops
            // after finishing that phone, so only the first matching phone in phoneList gets rows.
            boolean findLastPhone = false;
            for (int j = 0; j < phoneList.size() && !findLastPhone; j++)
            {

                for (int k = 0; k < folderList.size(); k++)
                {
                    long time = System.currentTimeMillis();
                    String str[] = folderList.get(k).split("/");
                    String phone = str[0];
                    String month = str[1];
                    if (phone.equals(phoneList.get(j).folderName))
                    {
                        ArrayList<SyncedFileInfo> fileInfos = phoneList.get(j).routerFileMapToBrowse.get(month);
                        // A month that isn't in the phone's map adds no rows at all, not even a
                        // summary.
                        if (fileInfos != null)
                        {//该手机里有此月的资料
                            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); //记录当前时间
                            float monthSize = 0;

                            for (int m = 0; m < fileInfos.size(); m++)
                            {
                                PhoneBackupDownloadFileInfo backupFileInfo = new PhoneBackupDownloadFileInfo();
                                backupFileInfo.setId(nextDownloadId());
                                backupFileInfo.setPath(fileInfos.get(m).filePath);
                                backupFileInfo.setName(fileInfos.get(m).fileName);
                                backupFileInfo.setThumbnail(fileInfos.get(m).thumbPath);
                                backupFileInfo.setSize(Float.valueOf(fileInfos.get(m).size));
                                backupFileInfo.setType(fileInfos.get(m).type);
                                backupFileInfo.setDownload_size(0);
                                backupFileInfo.setDownload_status(0);
                                backupFileInfo.setDate(fileInfos.get(m).date);
                                backupFileInfo.setGroup(time);
                                backupFileInfo.setOid("");
                                backupFileInfo.setTaskType(0);
                                backupFileInfo.setFileList("");
                                backupFileInfo.setStart_time(date);
                                monthSize += Float.valueOf(fileInfos.get(m).size);

                                knownFileNames.put(fileInfos.get(m).fileName, "");//记录到同步过的文件中

                                if (downloadInfoById.get(backupFileInfo.getId()) == null)
                                {
                                    downloadDbHelper.insert(backupFileInfo);
                                    downloadInfoById.put(backupFileInfo.getId(), backupFileInfo);
                                }
                                else
                                {
                                    downloadDbHelper.update(backupFileInfo);
                                }

                            }

                            PhoneBackupDownloadFileInfo backupFileInfo = new PhoneBackupDownloadFileInfo();
                            backupFileInfo.setId(nextDownloadId());
                            backupFileInfo.setPath(folderList.get(k));
                            backupFileInfo.setName(folderList.get(k));
                            backupFileInfo.setThumbnail("");
                            backupFileInfo.setSize(monthSize);
                            backupFileInfo.setType(3);
                            backupFileInfo.setDownload_size(0);
                            backupFileInfo.setDownload_status(0);
                            backupFileInfo.setDate("");
                            backupFileInfo.setGroup(time);
                            backupFileInfo.setOid("");
                            backupFileInfo.setTaskType(op);
                            backupFileInfo.setFileList("");
                            backupFileInfo.setStart_time(date);

                            if (downloadInfoById.get(backupFileInfo.getId()) == null)
                            {
                                downloadDbHelper.insert(backupFileInfo);
                                downloadInfoById.put(backupFileInfo.getId(), backupFileInfo);
                            }
                            else
                            {
                                downloadDbHelper.update(backupFileInfo);
                            }
                            synchronized (this)
                            {
                                downloadInfoList.add(backupFileInfo);
                            }
                        }
                        findLastPhone = true;
                    }
                }

            }
        }
        else if (op == DOWNLOAD_FILES_BY_LIST)
        {

            // Keys are "phone/month" and values the chosen names; each name is matched against
            // that month's index entries, and names not found are skipped.
            Iterator<Map.Entry<String, ArrayList<String>>> it = downloadFileMap.entrySet().iterator();

            while (it.hasNext())
            {
                Map.Entry<String, ArrayList<String>> entry = it.next();

                String folderInfo[] = entry.getKey().split("/");//手机名/日期

                ArrayList<String> fileNameList = entry.getValue();//文件名字.JPG

                long time = System.currentTimeMillis();

                String phone = folderInfo[0];
                String month = folderInfo[1];
                float folderSize = 0;
                for (int j = 0; j < phoneList.size(); j++)
                {

                    if (phoneList.get(j).folderName.equals(phone))
                    {
                        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        StringBuilder fileList = new StringBuilder();

                        ArrayList<SyncedFileInfo> fileInfos = phoneList.get(j).routerFileMapToBrowse.get(month);
                        if (fileInfos != null)
                        {
                            for (int m = 0; m < fileNameList.size(); m++)
                            {
                                for (int n = 0; n < fileInfos.size(); n++)
                                {
                                    if (fileNameList.get(m).equals(fileInfos.get(n).fileName))
                                    {
                                        PhoneBackupDownloadFileInfo backupFileInfo = new PhoneBackupDownloadFileInfo();
                                        backupFileInfo.setId(nextDownloadId());
                                        backupFileInfo.setPath(fileInfos.get(n).filePath);
                                        backupFileInfo.setName(fileInfos.get(n).fileName);
                                        backupFileInfo.setThumbnail(fileInfos.get(n).thumbPath);
                                        backupFileInfo.setSize(Float.valueOf(fileInfos.get(n).size));
                                        backupFileInfo.setType(fileInfos.get(n).type);
                                        backupFileInfo.setDownload_size(0);
                                        backupFileInfo.setDownload_status(0);
                                        backupFileInfo.setDate(fileInfos.get(n).date);
                                        backupFileInfo.setGroup(time);
                                        backupFileInfo.setOid("");
                                        backupFileInfo.setTaskType(0);
                                        backupFileInfo.setFileList("");
                                        backupFileInfo.setStart_time(date);
                                        folderSize += Float.valueOf(fileInfos.get(n).size);

                                        knownFileNames.put(fileInfos.get(n).fileName, "");//记录到已同步过的文件

                                        // Builds "a.jpg,b.jpg," for the summary row; the trailing
                                        // comma is harmless because String.split drops trailing
                                        // empty strings.
                                        fileList.append(fileInfos.get(n).fileName);
                                        fileList.append(",");

                                        if (downloadInfoById.get(backupFileInfo.getId()) == null)
                                        {
                                            downloadDbHelper.insert(backupFileInfo);
                                            downloadInfoById.put(backupFileInfo.getId(), backupFileInfo);
                                        }
                                        else
                                        {
                                            downloadDbHelper.update(backupFileInfo);
                                            backupFileInfo.setStart_time(date);
                                        }
                                    }

                                }
                            }

                            PhoneBackupDownloadFileInfo backupFileInfo = new PhoneBackupDownloadFileInfo();
                            backupFileInfo.setId(nextDownloadId());
                            backupFileInfo.setPath(entry.getKey());
                            backupFileInfo.setName(entry.getKey());
                            backupFileInfo.setThumbnail("");
                            backupFileInfo.setSize(folderSize);
                            backupFileInfo.setType(3);
                            backupFileInfo.setDownload_size(0);
                            backupFileInfo.setDownload_status(0);
                            backupFileInfo.setDate("");
                            backupFileInfo.setGroup(time);
                            backupFileInfo.setOid("");
                            backupFileInfo.setTaskType(op);
                            backupFileInfo.setFileList(fileList.toString());

                            if (downloadInfoById.get(backupFileInfo.getId()) == null)
                            {
                                downloadDbHelper.insert(backupFileInfo);
                                downloadInfoById.put(backupFileInfo.getId(), backupFileInfo);
                            }
                            else
                            {
                                downloadDbHelper.update(backupFileInfo);
                            }
                            synchronized (this)
                            {
                                downloadInfoList.add(backupFileInfo);
                            }

                        }

                    }

                }

            }
        }
    }

    /**
     * 取消选择下载的任务
     */
    public void cancelDownloadTask(ArrayList<PhoneBackupDownloadTask> cancelTaskList)
    {
        // Returns without changes when getNowDownloadingTask finds no current task. The current
        // task is only marked with status 5, so that runDownloadRsyncCommand stops rsync and
        // downloadFilesByOp removes its group; other selected summary rows have their whole group
        // deleted at once.
        ArrayList<PhoneBackupDownloadFileInfo> phoneBackupDownListFileInfos = downloadDbHelper.query();//待下载的所有列表
        PhoneBackupDownloadFileInfo nowDownloadTask = getNowDownloadingTask();//当前正在下载的任务，只能停止一个
        if (nowDownloadTask == null)
        {
            return;
        }
        for (int i = 0; i < cancelTaskList.size(); i++)
        {
            PhoneBackupDownloadFileInfo curDelTask = cancelTaskList.get(i).getTask();
            for (PhoneBackupDownloadFileInfo downFileInfo : phoneBackupDownListFileInfos)
            {
                if (curDelTask.getId() == downFileInfo.getId())
                {
                    if (nowDownloadTask.getId() == downFileInfo.getId())
                    {//取消当前正在下载的任务
                        downFileInfo.setDownload_status(5);
                        downloadDbHelper.update(downFileInfo);
                        continue;
                    }
                    else if (downFileInfo.getTaskType() != 0)
                    {//直接删除按月及按手机分类的下载任务，不包括单个文件
                        deleteDownloadGroup(downFileInfo);
                    }
                }
            }
        }
    }

    /**
     * 重置下载中的任务
     */
    public boolean resetPhoneBackUpDownLoadTask(PhoneBackupDownloadFileInfo info)
    {

        ArrayList<PhoneBackupDownloadFileInfo> downFileInfos = downloadDbHelper.query();//待下载的所有列表

        for (int i = 0; i < downFileInfos.size(); i++)
        {
            // Every row of the group returns to status 0, so getPendingDownloadInfo offers the
            // summary again and getNowDownloadingTask no longer counts it as current.
            if (info.getGroup() == downFileInfos.get(i).getGroup())
            {
                downFileInfos.get(i).setDownload_status(0);
                downFileInfos.get(i).setOld_download_status(0);
                downloadDbHelper.update(downFileInfos.get(i));
            }
        }
        // A new thread is started only when none is running; a running thread reaches the reset
        // task through its next getPendingDownloadInfo. The method always returns true.
        if (downloadThread == null || !downloadThread.isAlive())
        {
            downloadThread = new DownloadThread(nowOp);
            downloadThread.start();//重启下载任务线程
        }

        return true;
    }

    /**
     * 获取所有下载任务及其包含的文件
     */
    public ArrayList<PhoneBackupDownloadTask> getDownloadTaskList()
    {
        // Pairs each summary row with the file rows of its group, leaving out files marked with
        // status 5; each summary scans all rows, so the work grows with the square of the row
        // count.
        ArrayList<PhoneBackupDownloadTask> taskList = new ArrayList<>();
        ArrayList<PhoneBackupDownloadFileInfo> downFileInfos = downloadDbHelper.query();

        for (int i = 0; i < downFileInfos.size(); i++)
        {
            if (downFileInfos.get(i).getTaskType() != 0)
            {
                PhoneBackupDownloadTask task = new PhoneBackupDownloadTask();
                ArrayList<PhoneBackupDownloadFileInfo> fileList = new ArrayList<>();

                for (int j = 0; j < downFileInfos.size(); j++)
                {
                    if (downFileInfos.get(j).getGroup() == downFileInfos.get(i).getGroup()
                            && downFileInfos.get(j).getTaskType() == 0
                            && downFileInfos.get(j).getDownload_status() != 5)
                    {
                        fileList.add(downFileInfos.get(j));
                    }
                }

                task.setTask(downFileInfos.get(i));
                task.setFileList(fileList);
                taskList.add(task);
            }
        }

        return taskList;
    }

    public String getDownloadThumbPath()
    {
        return backupRootPath + "remote/";
    }

    /**
     * 获取文件父目录
     */
    public String getParentPath(String filename)
    {
        // With no '/' in the name, substring(0, -1) throws StringIndexOutOfBoundsException;
        // getParentDir and getParentDirOrSelf handle that case.
        int i = filename.lastIndexOf('/');
        return filename.substring(0, i);
    }

    /**
     * 获取文件名称
     */
    public String getFileName(String fileName)
    {
        try
        {
            // "a/b/c.jpg" gives "c.jpg"; a name without '/' is returned as it is.
            int index = fileName.lastIndexOf("/");
            if (index != -1)
            {
                return fileName.substring(index + 1);
            }
        }
        catch (Exception e)
        {
            if (LogSwitch.isLogOn) { e.printStackTrace(); }
        }

        return fileName;
    }

    /**
     * 获取文件父文件夹
     */
    public String getParentDir(String fileName)
    {
        String ret = "";

        try
        {
            // "a/b/c.jpg" gives "a/b"; without '/' the result is an empty string.
            int index = fileName.lastIndexOf("/");
            if (index != -1)
            {
                return fileName.substring(0, index);
            }
        }
        catch (Exception e)
        {
            if (LogSwitch.isLogOn) { e.printStackTrace(); }
        }

        return ret;
    }

    /**
     * 获取文件父文件夹，路径中没有"/"时返回自身
     */
    public String getParentDirOrSelf(String fileName)
    {
        // Like getParentDir, but a path without '/' comes back unchanged, so addSyncDirectory
        // never gets an empty source directory.
        int index = fileName.lastIndexOf("/");

        if (index != -1)
        {
            return fileName.substring(0, index);
        }

        return fileName;
    }

    /**
     * 获取文件父文件夹
     */
    public String getDirPath(String fileName)
    {
        // A path ending in '/' is already a folder and is returned as it is; "a/b/c.jpg" gives
        // "a/b", and "c.jpg" gives an empty string.
        if (!fileName.endsWith("/"))
        {
            int index = fileName.lastIndexOf("/");
            if (index != -1)
            {
                fileName = fileName.substring(0, index);
            }
            else
            {
                fileName = "";
            }
        }

        return fileName;
    }

    /**
     * 文件大小转化为MB
     */
    public Float toMegabytes(String size)
    {
        // Bytes to MB with two decimals: "1500000" → 1.4305… → round(143.05)=143 → 1.43, and
        // "5242880" → 5.0. Text that isn't a number, such as "50%" or "1.00MB/s", gives 0, which
        // parseLog uses to skip tokens. Only NumberFormatException is caught, so a null string
        // throws.
        float ret = 0;

        try
        {
            ret = Float.valueOf(size) / 1024 / 1024;
        }
        catch (NumberFormatException e)
        {

        }
        ret = (float) (Math.round(ret * 100)) / 100;

        return ret;
    }

    public void sleepMillis(int millis)
    {
        // An interrupt ends the sleep early and is only logged.
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            if (LogSwitch.isLogOn) { e.printStackTrace(); }
        }
    }

    /**
     * 等待缩略图创建完成
     *
     * @return 取消同步时返回-1
     */
    public int waitForThumbnails()
    {
        NewLog.debug("laty", "waitind create thumb");

        // Polls every 2 seconds; a cancel ends the wait without stopping threads that are still
        // running, which check the flag themselves before each file.
        while (!allThumbThreadsFinished() && !syncCanceled)
        {
            sleepMillis(2000);
        }

        NewLog.debug("laty", "结束生成缩略图");

        if (syncCanceled)
        {
            return -1;
        }

        return 0;
    }

    /**
     * @return 是否正在同步文件
     */
    public boolean isUploadindg()
    {

        // Reads the static instance rather than this object.
        return instance.uploadThread != null && instance.uploadThread.isAlive();

    }

    /**
     * @return 当前同步任务
     */
    public int getCurrentOp()
    {
        // Checked in this order, so when several workers are alive the upload wins, then delete,
        // then download, then browse.
        if (uploadThread != null && uploadThread.isAlive())
        {
            return OP_SYNC_TO_ROUTER;
        }
        else if (delThread != null && delThread.isAlive())
        {
            return OP_DEL_TO_ROUTER;
        }
        else if (downloadThread != null && downloadThread.isAlive())
        {
            return OP_DOWNLOAD_FROM_ROUTER;
        }
        else if (browseThread != null && browseThread.isAlive())
        {
            return OP_BROWSE_FROM_ROUTER;
        }
        return OP_IDEL;
    }

    /**
     * 查询是否允许进行该操作
     */
    public boolean isAllowOp(int newOp)
    {
        // Idle or browsing allows anything; during a download only another download is allowed,
        // since its rows are simply queued. Every other case shows a toast naming the busy
        // operation and returns false.
        int op = getCurrentOp();

        if (op == OP_IDEL || op == OP_BROWSE_FROM_ROUTER)
        {
            return true;
        }
        else if (op == OP_SYNC_TO_ROUTER)
        {
            Toast.makeText(AppApplication.getInstance(), R.string.router_backup_now_upload, Toast.LENGTH_SHORT).show();
        }
        else if (op == OP_DOWNLOAD_FROM_ROUTER)
        {

            if (newOp == OP_DOWNLOAD_FROM_ROUTER)
            {
                return true;
            }

            Toast.makeText(AppApplication.getInstance(), R.string.router_backup_now_download, Toast.LENGTH_SHORT).show();
        }
        else if (op == OP_DEL_TO_ROUTER)
        {
            Toast.makeText(AppApplication.getInstance(), R.string.router_backup_now_del, Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    public boolean isSupportImg()
    {
        return supportImg;
    }

    public boolean isSupportVideo()
    {
        return supportVideo;
    }

    public void setSupportImg(boolean support)
    {
        supportImg = support;
    }

    public void setSupportVideo(boolean support)
    {
        supportVideo = support;
    }

    public void setbSyncCanceled(boolean canceled)
    {
        syncCanceled = canceled;
    }

    /**
     * 向路由器发送保活请求，成功后开始当前操作
     */
    public void keepAlive()
    {
        // Every operation starts here: the ZResponse passes the reply for "/api/keeplive" back to
        // onSuccess with this object as listener.
        String oid = CPEManage.getInstance().getCurrentCPEDeivce().getOid();
        HttpAdapterManger.getRouterRequest().keepRouterLive(AppApplication.devHostPresenter.getDevHost(oid), new ZResponse("/api/keeplive", this));
    }

    /**
     * 退出私有云同步
     */
    public void stopRsyncManager()
    {

        // Uploads are stopped by the flag, which the rsync reader and the upload steps poll;
        // downloads are stopped by cancelling every task through the database. A running delete or
        // browse is left to finish.
        int op = getCurrentOp();

        if (op == OP_SYNC_TO_ROUTER)
        {//取消上传文件
            syncCanceled = true;
        }
        //取消全部文件下载
        else if (op == OP_DOWNLOAD_FROM_ROUTER)
        {
            ArrayList<PhoneBackupDownloadTask> cancelDownloadFileList = getDownloadTaskList();
            cancelDownloadTask(cancelDownloadFileList);
        }
    }

    /**
     * @return 获取所有要删除的文件夹
     */
    public ArrayList<String> getDelFolderList()
    {
        return delFolderList;
    }

    /**
     * @return 获取所有要下载的文件夹
     */
    public ArrayList<String> getDownloadFolderList()
    {
        return downloadFolderList;
    }

    public void setDelFileMap(String folder, ArrayList<String> fileList)
    {
        // Clearing first means only the latest folder's selection is kept.
        delFileMap.clear();
        delFileMap.put(folder, fileList);
    }

    public void setDelFolderList(ArrayList<String> list)
    {
        delFolderList = list;
    }

    public void setDownloadFileMap(String folder, ArrayList<String> fileList)
    {
        downloadFileMap.clear();
        downloadFileMap.put(folder, fileList);
    }

    public void setDownloadFolderList(ArrayList<String> list)
    {
        downloadFolderList = list;
    }

    public class BrowseThread extends Thread
    {
        /**
         * Either pulls the index and rebuilds phoneList, or pulls the thumbnails of one month of
         * selectedPhone given by browsePath; in both cases the listener's browse() is called
         * afterwards, even when rsync failed.
         */
        public final int browseOp;
        public final String browsePath;

        public BrowseThread(int op, String browsePath)
        {
            this.browseOp = op;
            this.browsePath = browsePath;
        }

        @Override
        public void run()
        {
            super.run();

            if (browseOp == BROWSE_TO_GET_LIST)
            {
                syncIndexFileToRouter();//同步索引文件到手机

                loadPhoneListFromDataFile();
            }
            else
            {
                syncFolderByOp(BROWSE_TO_GET_DATA, selectedPhone, browsePath);
            }

            if (backupListener != null)
            {
                backupListener.browse();//浏览同步过的数据列表
            }

        }
    }

    /**
     * 下载备份的文件夹到本地
     */
    public class DownloadThread extends Thread
    {
        /**
         * Runs downloadFilesByOp, which keeps taking pending summary rows from the database until
         * none is left.
         */
        public final int downloadOp;

        public DownloadThread(int op)
        {
            this.downloadOp = op;
        }

        @Override
        public void run()
        {
            super.run();
            downloadFilesByOp(downloadOp);//私有云文件同步方法
        }
    }

    public class DeleteThread extends Thread
    {
        /**
         * Order matters: the router delete also rewrites and pushes data.txt; local thumbnails are
         * removed while thumbNameByFile still holds the old names; then the index is pulled again
         * and phoneList rebuilt before the listener is told.
         */
        public final int deleteOp;

        public DeleteThread(int op)
        {
            this.deleteOp = op;
        }

        @Override
        public void run()
        {
            super.run();
            deleteRouterFilesByOp(deleteOp);//私有云删除文件方法

            deleteLocalThumbnails(deleteOp);//删除完后，删除本地文件夹中的无效缩略图

            syncIndexFileToRouter();

            loadPhoneListFromDataFile();//更新手机列表

            if (backupListener != null)
            {
                backupListener.deletedFile("", deleteOp);
            }

        }
    }

    /**
     * 同步的线程
     */
    public class UploadThread extends Thread
    {
        /**
         * Order matters: the index is pulled first so resolveBackupFolderName can pick this
         * phone's folder and fill fileFolders, which addSyncDirectory needs to skip files already
         * on the router. Thumbnail generation runs in the background while files upload, and
         * syncFilesByOp waits for it at the end.
         */
        public final float uploadLimit;

        public UploadThread(float limit)
        {
            this.uploadLimit = limit;
        }

        @Override
        public void run()
        {
            super.run();//开始同步，获取同步的索引文件到本地

            syncIndexFileToRouter();

            resolveBackupFolderName();//数据处理
            uploadAndCleanFolder();
            thumbFileNames.clear();

            imageThreads.clear();//每次同步，图片生成新的缩略图
            videoThreads.clear();//每次同步，视频生成新的缩略图

            if (supportImg)
            {
                generateImageThumbnails();
            }
            if (supportVideo)
            {
                generateVideoThumbnails();
            }

            addSyncDirectory();

            // The planned total in MB is divided by 1024 and rounded to two decimals before the
            // comparison: 3072 MB gives 3.0.
            float remainSpace = PhoneBackupChoseUsbActivity.getFloatByTwoDecimal(totalSyncSize / 1024.0f);

            if (remainSpace > uploadLimit)
            {
                backupListener.uploaddingFile(null, 0, true, String.format(appContext.getResources().getString(R.string.router_backup_usb_partition_free_not_enough), remainSpace, uploadLimit));
                return;
            }

            // Removing before posting keeps exactly one keep-alive loop running during the
            // transfer.
            handler.removeCallbacks(keepAliveTask);
            handler.post(keepAliveTask);

            syncFilesByOp(0);

            handler.removeCallbacks(keepAliveTask);

            // Reset so that a cancel of this upload doesn't stop the next one.
            syncCanceled = false;

        }
    }

    /**
     * 创建根文件夹并同步到路由器，之后删除本地的临时文件夹
     */
    private void uploadAndCleanFolder()
    {
        // Creates empty local folders rootFolderName/folderName and pushes them to the module
        // root, so the router has this phone's folder before any month is uploaded; then the local
        // copies are removed.
        ArrayList<String> cmd = new ArrayList<String>();
        String folderPath = AppApplication.fileIO.getBackupRootPath() + rootFolderName;
        String filePath = folderPath + "/" + folderName;

        // ensureDirectory makes one level per call, so the parent is made before the child.
        ensureDirectory(folderPath);
        ensureDirectory(filePath);

        cmd.clear();
        cmd.add(rsyncPath);
        cmd.add("-av");
        cmd.add("--progress");

        cmd.add("--password-file=" + passwordFilePath);
        cmd.add(folderPath);
        cmd.add(rsyncBinaryName + "@" + routerAddress + "::" + usbModule + "/");
        cmd.add("--port=873");
        runRsyncCommand(cmd, false);

        deleteFileOrDirectory(filePath);//删除文件临时文件夹

        deleteFileOrDirectory(folderPath);//删除手机备份文件的总目录
    }

    /**
     * 删除路由器上文件的方法，包括文件夹列表,按手机,按手机下的文件夹,按文件列表
     */
    private void deleteRouterFilesByOp(int op)
    {
        // Deletes on the router by syncing an empty local tmp folder: --delete-before on a remote
        // folder removes its contents. A second pass removes the emptied folders themselves from
        // their parent. Afterwards the matching lines are removed from the local data.txt and the
        // index is pushed.
        String folderPath = AppApplication.fileIO.getBackupRootPath() + "tmp/";

        ArrayList<String> cmd = new ArrayList<>();

        ArrayList<String> fileNameList = new ArrayList<>();

        File tmpFolder = new File(folderPath);

        if (!tmpFolder.exists())
        {
            tmpFolder.mkdir();
        }

        if (op == DEL_FILES_BY_MONTH || op == DEL_FILES_BY_PHONE)
        {//按文件夹删除(月删除,按手机全删除)
            ArrayList<String> folderList = getDelFolderList();

            for (int j = 0; j < folderList.size(); j++)
            {

                String path = rsyncBinaryName + "@" + routerAddress + "::" + usbModule + rootPathPrefix + folderList.get(j);
                cmd.clear();
                cmd.add(rsyncPath);
                cmd.add("-av");
                cmd.add("--progress");

                cmd.add("--password-file=" + passwordFilePath);

                // The source is the empty tmp folder, so every file in the target folder counts as
                // extraneous and is removed.
                cmd.add("--delete-before");

                cmd.add(folderPath);

                cmd.add(path);

                cmd.add("--port=873");
                runRsyncCommand(cmd, false);
                fileNameList.add(folderList.get(j));

            }

            //删除空的文件夹本身
            cmd.clear();
            cmd.add(rsyncPath);
            cmd.add("-av");
            cmd.add("--progress");

            cmd.add("--password-file=" + passwordFilePath);

            cmd.add("--delete-before");

            cmd.add(folderPath);

            // By phone the parent is the backup root and each phone folder name is included; by
            // month the parent is the phone folder of the first entry, and "P/M1","P/M2" give
            // --include=M1 and --include=M2.
            if (DEL_FILES_BY_PHONE == op)
            {
                cmd.add(rsyncBinaryName + "@" + routerAddress + "::" + usbModule + rootPathPrefix);

                for (int j = 0; j < folderList.size(); j++)
                {
                    cmd.add("--include=" + folderList.get(j));
                }
            }
            else
            {
                int index = folderList.get(0).indexOf("/");
                String phoneFolder = folderList.get(0).substring(0, index);
                cmd.add(rsyncBinaryName + "@" + routerAddress + "::" + usbModule + rootPathPrefix + phoneFolder + "/");

                for (int j = 0; j < folderList.size(); j++)
                {
                    int monthIndex = folderList.get(j).indexOf("/");
                    cmd.add("--include=" + folderList.get(j).substring(monthIndex + 1));
                }
            }

            // --exclude=* keeps the second pass from touching any folder that wasn't selected.
            cmd.add("--exclude=*");

            cmd.add("--port=873");
            runRsyncCommand(cmd, false);

        }
        else if (op == DEL_FILES_BY_LIST)
        {
            Iterator<Map.Entry<String, ArrayList<String>>> it = delFileMap.entrySet().iterator();

            while (it.hasNext())
            {

                Map.Entry<String, ArrayList<String>> entry = it.next();
                String fileDir = entry.getKey() + "/";
                ArrayList<String> fileList = entry.getValue();

                cmd.clear();
                cmd.add(rsyncPath);
                cmd.add("-av");
                cmd.add("--progress");
                cmd.add("--password-file=" + passwordFilePath);
                // --delete with the file includes and --exclude=* removes only the chosen files
                // from the remote month folder.
                cmd.add("--delete");

                for (int i = 0; i < fileList.size(); i++)
                {
                    cmd.add("--include=" + fileList.get(i));
                    // Collected as "phone/month/name" so removeFromDataFile can drop exactly these
                    // index lines.
                    fileNameList.add(fileDir + fileList.get(i));
                }

                cmd.add("--exclude=*");

                cmd.add(folderPath);

                cmd.add(rsyncBinaryName + "@" + routerAddress + "::" + usbModule + rootPathPrefix + fileDir);

                cmd.add("--port=873");
                runRsyncCommand(cmd, false);

                //删除所选文件的缩略图
                cmd.clear();
                cmd.add(rsyncPath);
                cmd.add("-av");
                cmd.add("--progress");

                cmd.add("--password-file=" + passwordFilePath);

                cmd.add("--delete");

                // Thumbnails live in the month's .thumbnail folder under names recorded in
                // thumbNameByFile; files with no recorded name add no include.
                for (int i = 0; i < fileList.size(); i++)
                {
                    String thumbPath = thumbNameByFile.get(fileList.get(i));
                    CommandConstants.putkey(thumbPath, thumbPath);
                    thumbPath = CommandConstants.getMap().get(thumbPath);
                    if (thumbPath != null)
                    {
                        cmd.add("--include=" + thumbPath);
                    }
                }

                cmd.add("--exclude=*");

                cmd.add(folderPath);

                cmd.add(rsyncBinaryName + "@" + routerAddress + "::" + usbModule + rootPathPrefix + fileDir + thumbnailDirName + "/");

                cmd.add("--port=873");
                runRsyncCommand(cmd, false);

            }
        }

        // The tmp folder is still empty, so delete removes it.
        tmpFolder.delete();

        removeFromDataFile(fileNameList);
        uploadDataFile();
    }

    /**
     * 删除data.txt中的对应路径
     *
     * @param deletedFilePath 索引中的路径
     */
    private void removeFromDataFile(ArrayList<String> deletedFilePath)
    {
        ArrayList<String> dataFileList = new ArrayList<String>();
        File dataFile = new File(remoteIndexDir + "/data.txt");
        StringBuilder content = new StringBuilder();
        // With nothing deleted the index is left untouched.
        if (deletedFilePath == null || deletedFilePath.isEmpty())
        {
            return;
        }

        if (dataFile.exists() == false)
        {
            return;
        }

        InputStream in = null;
        BufferedReader br;

        try
        {
            in = new FileInputStream(dataFile);
            InputStreamReader reader = new InputStreamReader(in);
            br = new BufferedReader(reader);

            String line;
            while ((line = br.readLine()) != null)
            {
                dataFileList.add(line);
            }
        }
        catch (IOException e)
        {
            if (LogSwitch.isLogOn) { e.printStackTrace(); }
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    if (LogSwitch.isLogOn) { e.printStackTrace(); }
                }
            }
        }

        // Any line containing a deleted path is dropped: "P/M1" removes every line of that month,
        // and "P/M1/a.jpg" removes that file's line.
        for (int i = 0; i < deletedFilePath.size(); i++)
        {
            Iterator<String> iterator = dataFileList.iterator();
            while (iterator.hasNext())
            {
                String path = iterator.next();

                if (path.contains(deletedFilePath.get(i)))
                {
                    iterator.remove();
                }
            }
        }

        for (int i = 0; i < dataFileList.size(); i++)
        {
            content.append(dataFileList.get(i)).append("\n");
        }

        // Overwrites data.txt with the remaining lines; uploadDataFile then pushes it.
        writeDataToFile(content.toString(), remoteIndexDir, "data.txt", false);

    }

    /**
     * 从路由器上下载文件的方法，包括按手机,按手机下的文件夹,按文件列表
     */
    private void downloadFilesByOp(int op)
    {
        // Downloads go under .../DCIM/RouterBackup/, made one level at a time because
        // ensureDirectory creates a single level per call.
        String dir = AppApplication.fileIO.getImageFileDirectory("smartRouter") + "/DCIM/";

        ensureDirectory(dir);

        dir = dir + "RouterBackup/";

        ensureDirectory(dir);
        ArrayList<String> cmd = new ArrayList<>();

        //从数据库取出下载信息
        PhoneBackupDownloadFileInfo nowDownloadTask = getPendingDownloadInfo();

        handler.removeCallbacks(keepAliveTask);
        handler.post(keepAliveTask);

        // Handles one summary row per pass and then asks the database for the next pending one, so
        // tasks queued while it runs are also downloaded.
        while (nowDownloadTask != null)
        {
            String downloadDir = "";
            syncedSize = 0.0f;
            if (nowDownloadTask.getDownload_status() == 5)
            {//当前状态为取消，删除本资源组的所有任务
                deleteDownloadGroup(nowDownloadTask);
                continue;
            }
            // Status 1 in both fields marks the row as current for getNowDownloadingTask, which
            // the progress reports and the cancel check use.
            nowDownloadTask.setDownload_status(1);//下载中状态
            nowDownloadTask.setOld_download_status(1);
            downloadDbHelper.update(nowDownloadTask);//重设备份表当前下载任务的状态为下载中状态
            // For list tasks the row's path is "phone/month" and its file list names the files;
            // they go to RouterBackup/<phone>/<month>/, and the group is removed whatever rsync
            // returned.
            if (nowDownloadTask.getTaskType() == DOWNLOAD_FILES_BY_LIST)
            {//按文件列表同步
                String fileList = nowDownloadTask.getFileList();
                String filePath = nowDownloadTask.getPath();

                CommandConstants.putkey(fileList, fileList);
                CommandConstants.putkey(filePath, filePath);

                fileList = CommandConstants.getMap().get(fileList);
                filePath = CommandConstants.getMap().get(filePath);
                if (fileList != null && filePath != null)
                {
                    String[] fileNames = fileList.split(",");
                    String[] phonePath = filePath.split("/");
                    String phoneName = phonePath[0];
                    String month = phonePath[1];
                    //在目标路径下创建文件夹，以手机名字+mac地址命名
                    String phoneDir = dir + phoneName + "/";
                    ensureDirectory(phoneDir);

                    downloadDir = phoneDir + month + "/";//创建子月份文件夹
                    ensureDirectory(downloadDir);

                    cmd.clear();
                    cmd.add(rsyncPath);
                    cmd.add("-av");

                    cmd.add("--progress");

                    cmd.add("--password-file=" + passwordFilePath);

                    cmd.add("--delete");

                    for (int i = 0; i < fileNames.length; i++)
                    {
                        cmd.add("--include=" + fileNames[i]);
                    }

                    cmd.add("--exclude=*");

                    cmd.add(rsyncBinaryName + "@" + routerAddress + "::" + usbModule + rootPathPrefix + phoneName + "/" + month + "/");
                    cmd.add(downloadDir);

                    cmd.add("--port=873");

                    runDownloadRsyncCommand(cmd, true);
                    deleteDownloadGroup(nowDownloadTask);
                }
            }
            else
            {
                String path = nowDownloadTask.getPath();
                CommandConstants.putkey(path, path);
                path = CommandConstants.getMap().get(path);

                if (path != null)
                {
                    // By month the path is "phone/month", copied without a trailing slash, so
                    // rsync creates the month folder inside RouterBackup/<phone>/. By phone the
                    // path is the phone folder, which lands in RouterBackup/ itself.
                    if (nowDownloadTask.getTaskType() == DOWNLOAD_FILES_BY_MONTH)
                    {
                        String phoneName = path.split("/")[0];
                        //在目标路径下创建文件夹，以手机名字+mac地址命名
                        downloadDir = dir + phoneName + "/";
                        ensureDirectory(downloadDir);
                    }
                    else
                    {
                        downloadDir = dir;
                    }

                    String downloadPath = rsyncBinaryName + "@" + routerAddress + "::" + usbModule + rootPathPrefix + path;
                    cmd.clear();
                    cmd.add(rsyncPath);
                    cmd.add("-av");
                    cmd.add("--progress");
                    cmd.add("--password-file=" + passwordFilePath);
                    cmd.add(downloadPath);
                    cmd.add(downloadDir);

                    cmd.add("--port=873");

                    // Router thumbnail folders are not copied to the phone.
                    cmd.add("--exclude=" + thumbnailDirName);
                    int result = runDownloadRsyncCommand(cmd, true);
                    boolean canceled = false;
                    // Reads the cancel mark from the database, since cancelDownloadTask may have
                    // set status 5 while rsync ran.
                    for (PhoneBackupDownloadFileInfo row : downloadDbHelper.query())
                    {
                        if (row.getId() == nowDownloadTask.getId() && row.getDownload_status() == 5)
                        {
                            canceled = true;
                        }
                    }

                    // 0 and 23, as for uploads, plus 9 end the task, as does a cancel. Anything else marks it failed
                    // (2), which getNowDownloadingTask still counts as current.
                    if (canceled || result == 0 || result == 23 || result == 9)
                    {
                        deleteDownloadGroup(nowDownloadTask);
                    }
                    else
                    {
                        nowDownloadTask.setDownload_status(2);//下载失败
                        nowDownloadTask.setOld_download_status(2);//下载失败
                        downloadDbHelper.update(nowDownloadTask);
                    }
                }
            }
            // Fetched before the toast, so the loop condition sees the next task.
            nowDownloadTask = getPendingDownloadInfo();

            CommandConstants.putkey(downloadDir, downloadDir);
            downloadDir = CommandConstants.getMap().get(downloadDir);
            // Built from the folder of the task just handled; its value is captured in a final
            // string for the posted runnable.
            final String tip = appContext.getResources().getString(R.string.router_backup_downlaod_path_tip) + downloadDir;
            // shown on the main thread (handler's looper): this is DownloadThread
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(AppApplication.getInstance(), tip, Toast.LENGTH_SHORT).show();
                }
            });
        }

        handler.removeCallbacks(keepAliveTask);

    }

    /**
     * 获取下一个等待下载的任务
     */
    private PhoneBackupDownloadFileInfo getPendingDownloadInfo()
    {
        // Returns the first summary row, in query order, whose status is 0; failed rows (2) and
        // the current row (1) are skipped.
        ArrayList<PhoneBackupDownloadFileInfo> downFileInfos = downloadDbHelper.query();//待下载的所有列表
        for (int i = 0; i < downFileInfos.size(); i++)
        {
            if (downFileInfos.get(i).getTaskType() != 0 && downFileInfos.get(i).getDownload_status() == 0)
            {
                return downFileInfos.get(i);
            }
        }
        return null;
    }

    /**
     * 从数据库删除指定的下载任务
     */
    private void deleteDownloadGroup(PhoneBackupDownloadFileInfo nowDownloadTask)
    {
        // Removes every row sharing the task's group, so a summary and all of its file rows go
        // together.
        ArrayList<PhoneBackupDownloadFileInfo> allFileInfos = downloadDbHelper.query();
        ArrayList<PhoneBackupDownloadFileInfo> delDocFileInfos = new ArrayList<>();
        for (int i = 0; i < allFileInfos.size(); i++)
        {
            if (allFileInfos.get(i).getGroup() == nowDownloadTask.getGroup())
            {
                delDocFileInfos.add(allFileInfos.get(i));
            }
        }
        downloadDbHelper.deleteList(delDocFileInfos);
    }

    /**
     * 获取当前正在下载的任务
     */
    public PhoneBackupDownloadFileInfo getNowDownloadingTask()
    {
        // The first summary row whose old status is 1 (running) or 2 (failed) counts as current,
        // so a failed task stays current until its group is reset or removed.
        ArrayList<PhoneBackupDownloadFileInfo> downFileInfos = downloadDbHelper.query();//待下载的所有列表
        for (int i = 0; i < downFileInfos.size(); i++)
        {
            if (downFileInfos.get(i).getTaskType() != 0 && (downFileInfos.get(i).getOld_download_status() == 1 || downFileInfos.get(i).getOld_download_status() == 2))
            {
                NewLog.debug("tltest", "getNowDownlaodingTask id :" + downFileInfos.get(i).getId());
                return downFileInfos.get(i);
            }
        }
        return null;
    }

    /**
     * 更新当前下载任务的已下载大小
     */
    public void updateDownloadingTask(PhoneBackupDownloadFileInfo info, float downloadSize, float unused)
    {
        if (info != null)
        {
            // Stores the MB received so far in the row, so progress survives in the database.
            info.setDownload_size(downloadSize);
            downloadDbHelper.update(info);
        }
    }

    /**
     * 加载同步过的手机列表
     */
    private void loadPhoneListFromDataFile()
    {
        // Rebuilds phoneList and thumbNameByFile from the local data.txt. Each line
        // "Phone___mac/month/name^^^thumb^^^size" (size optional) becomes a SyncedFileInfo with
        // its router path and local thumbnail path, grouped by phone folder and month. A missing
        // file leaves the cleared collections empty.
        fileFolders.clear();
        phoneList.clear();
        thumbNameByFile.clear();

        try
        {
            //获取索引文件本地地址
            File datatFile = new File(remoteIndexDir + "/data.txt");

            if (datatFile.exists() == false)
            {
                return;
            }

            InputStream in = null;
            InputStreamReader reader;
            BufferedReader bufferReader;

            try
            {
                //创建一个输入数据流
                in = new FileInputStream(datatFile);
                reader = new InputStreamReader(in);
                bufferReader = new BufferedReader(reader);

                String fullPath;//每个文件的所有信息

                while ((fullPath = bufferReader.readLine()) != null)
                {

                    SyncedFileInfo fileInfo;

                    String filePathTemp[];
                    String fileInfoText;

                    String fileTime;
                    String fileName;//文件名称
                    String thumbName;
                    String fileSize = "0";

                    // A line without "^^^" makes substring throw; the outer catch then ends the
                    // parse, keeping the entries read so far.
                    int start = fullPath.indexOf("^^^");
                    filePathTemp = fullPath.substring(0, start).split("/");
                    fileInfoText = fullPath.substring(start + 3);
                    //路径之后为 缩略图名^^^文件大小

                    String phoneFolderName = filePathTemp[0];//手机名称___mac地址
                    fileTime = filePathTemp[1];
                    fileName = filePathTemp[2];//文件名称

                    int sizeStart = fileInfoText.indexOf("^^^");
                    if (sizeStart == -1)
                    {//只有缩略图名
                        thumbName = fileInfoText.trim();
                    }
                    else
                    {
                        thumbName = fileInfoText.substring(0, sizeStart).trim();
                        fileSize = fileInfoText.substring(sizeStart + 3).trim();
                    }

                    thumbNameByFile.put(fileName, thumbName);

                    // The folder name splits at the first "___" into name and MAC, and '-' in the
                    // MAC is turned back into ':'.
                    int separatorIndex = phoneFolderName.indexOf("___");
                    String phoneName = phoneFolderName.substring(0, separatorIndex);
                    String phoneMac = phoneFolderName.substring(separatorIndex + 3).replaceAll("-", ":");
                    PhoneBackupInRouter phone = null;
                    boolean newPhone = true;
                    int phoneIndex = 0;
                    for (int j = 0; j < phoneList.size(); j++)
                    {//判断手机是否为新的手机
                        if (phoneList.get(j).folderName.equals(phoneFolderName))
                        {
                            phone = phoneList.get(j);
                            phoneIndex = j;
                            newPhone = false;
                            break;
                        }
                    }

                    fileInfo = new SyncedFileInfo();
                    fileInfo.date = fileTime;
                    fileInfo.fileName = fileName;
                    fileInfo.filePath = rootPathPrefix + phoneFolderName + "/" + fileTime + "/" + fileInfo.fileName;
                    fileInfo.thumbName = thumbName;
                    fileInfo.thumbPath = remoteIndexDir + "/" + phoneFolderName + "/" + fileTime + "/" + thumbnailDirName + "/" + fileInfo.thumbName;
                    fileInfo.size = fileSize;

                    // The thumbnail prefix decides the type: "v@@@…" is a video (1) and anything
                    // else an image (0).
                    String type = thumbName.trim().substring(0, 1);

                    if ("v".equals(type))
                    {//视频
                        fileInfo.type = 1;
                    }
                    else
                    {
                        fileInfo.type = 0;
                    }

                    if (newPhone)
                    {//添加新的手机资料
                        phone = new PhoneBackupInRouter();

                        phone.phoneMac = phoneMac.replace("-", ":");
                        phone.phomeName = phoneName;
                        phone.folderName = phoneFolderName;
                        ArrayList<SyncedFileInfo> sub = new ArrayList<SyncedFileInfo>();

                        sub.add(fileInfo);
                        phone.routerFileMapToBrowse.put(fileTime, sub);

                        phoneList.add(phone);
                    }
                    else
                    {
                        // Existing phone: the file joins its month's list, creating the list for
                        // the first file of that month.
                        ArrayList<SyncedFileInfo> subFile = phoneList.get(phoneIndex).routerFileMapToBrowse.get(fileTime);
                        if (subFile == null)
                        {//该手机当前月份下的第一个文件
                            subFile = new ArrayList<SyncedFileInfo>();
                            subFile.add(fileInfo);
                            phoneList.get(phoneIndex).routerFileMapToBrowse.put(fileTime, subFile);
                        }
                        else
                        {
                            subFile.add(fileInfo);
                        }
                    }

                }
            }
            catch (FileNotFoundException e)
            {
                NewLog.debug("TestFile", "The File doesn't not exist.");
            }
            catch (IOException e)
            {
                NewLog.debug("TestFile", e.getMessage());
            }
            finally
            {
                if (in != null)
                {

                    in.close();
                }
            }

        }
        catch (Exception e)
        {
            NewLog.debug("PhoneBackupSyncUnit", "Error on write File:" + e);
        }
    }

    /**
     * 获取同步过的所有的文件名称，并确定本手机在路由器中的文件夹名
     */
    private void resolveBackupFolderName()
    {

        // Reads the router index to fill fileFolders and to choose this phone's folder name. A
        // line whose MAC part equals this phone's MAC reuses that folder. Otherwise each distinct
        // folder whose maker part contains this maker is counted, and the name becomes
        // maker(count+1)___mac, or maker___mac when none exist. Without data.txt the name and
        // paths stay as initData set them.
        HashMap<String, String> phones = new HashMap<String, String>();
        int sameNum = 0;
        boolean foundByMac = false;
        String phoneModel = Build.MANUFACTURER.replaceAll(" ", "_");

        fileFolders.clear();

        try
        {

            File datatFile = new File(remoteIndexDir + "/data.txt");

            if (datatFile.exists() == false)
            {
                return;
            }

            InputStream in = null;
            InputStreamReader reader = null;
            BufferedReader bufferReader = null;

            try
            {

                //创建一个输入数据流
                in = new FileInputStream(datatFile);
                reader = new InputStreamReader(in);
                bufferReader = new BufferedReader(reader);

                String fullPath = "";

                while ((fullPath = bufferReader.readLine()) != null)
                {

                    String tmp[] = fullPath.substring(0, fullPath.indexOf("^^^")).split("/");

                    // The last two path parts are month and file name; fileFolders keeps the
                    // latest month for a name seen more than once.
                    String fileTime = tmp[tmp.length - 2];//文件时间
                    String fileName = tmp[tmp.length - 1];//文件名称

                    fileFolders.put(fileName, fileTime);

                    String phone = tmp[0];

                    // The limit of -1 keeps a trailing empty MAC as "". A folder without "___"
                    // makes the [1] access throw, and the outer catch then skips the rest,
                    // including updatePaths.
                    String mac = phone.split("___", -1)[1];
                    String manufacturer = phone.split("___")[0];

                    if (mac.equals(macAddress))
                    {
                        CommandConstants.putkey(phone, phone);
                        String folderNameTMP = CommandConstants.getMap().get(phone);
                        if (folderNameTMP != null)
                        {
                            folderName = folderNameTMP;
                            foundByMac = true;
                        }

                    }
                    else if (!phones.containsKey(phone))
                    {
                        if (manufacturer.contains(phoneModel))
                        {

                            if (!mac.equals(macAddress))
                            {
                                sameNum++;
                            }

                        }
                    }
                    phones.put(phone, "");
                }

                //已存在带编号的同型号手机时顺延编号
                for (String phone : phones.keySet())
                {
                    // Moves the number past an existing numbered folder: with "M___a" and
                    // "M(2)___b" the count is 2 and "M(3)" is free, giving "M(3)___mac"; with
                    // "M___a" and "M(3)___c" the count is 2, "M(3)" is taken and the name becomes
                    // "M(4)___mac". The keys are checked once, in HashMap order.
                    int nextNum = sameNum + 1;
                    if (phone.contains(phoneModel + "(" + nextNum + ")") && !phone.contains(macAddress))
                    {
                        sameNum = nextNum;
                    }
                }

                //根据同型号手机的数量确定本手机的文件夹名
                if (foundByMac)
                {
                    NewLog.debug("laty", "existing folder " + folderName);
                }
                else if (sameNum > 0)
                {
                    folderName = phoneModel + "(" + (sameNum + 1) + ")___" + macAddress;
                }
                else
                {
                    folderName = phoneModel + "___" + macAddress;
                }

                updatePaths();
            }
            catch (FileNotFoundException e)
            {
                NewLog.debug("TestFile", "The File doesn't not exist.");
            }
            catch (IOException e)
            {
                NewLog.debug("TestFile", e.getMessage());
            }
            finally
            {
                if (in != null)
                {
                    in.close();
                }
                if (reader != null)
                {
                    reader.close();
                }
                if (bufferReader != null)
                {
                    bufferReader.close();
                }
            }

        }
        catch (Exception e)
        {
            NewLog.debug("PhoneBackupSyncUnit", "Error on write File:" + e);
        }
    }

    /**
     * 检查所有的图片资源
     */
    public void generateImageThumbnails()
    {

        // For each whitelisted image without a thumbnail in its local month folder, the system
        // thumbnail is copied under the "i@@@" name, and otherwise the image is queued for
        // generation. Every whitelisted image gets its thumbnail name recorded in thumbFileNames
        // for the index. A cancel returns before any thread starts.
        localImages = queryImages();

        ArrayList<Integer> imagesNeedCreateThumbnails = new ArrayList<Integer>();
        NewLog.debug("laty", "开始生成缩略图");
        for (int i = 0; i < localImages.size(); i++)
        {

            if (syncCanceled)
            {
                return;
            }
            if (isAllowedDirectory(localImages.get(i).path))
            {
                String dir = "/" + localImages.get(i).date + "/";
                if (!thumbnailExists(localImages.get(i).fileName, localFolderPath + dir + thumbnailDirName + "/", 1))
                {
                    if (localImages.get(i).thumnnail == null || localImages.get(i).thumnnail.isEmpty())
                    {
                        imagesNeedCreateThumbnails.add(i);
                    }
                    else
                    {
                        // Copying fails when the system thumbnail is missing or unreadable, and
                        // the image is then queued instead.
                        if (!copyFile(localImages.get(i).thumnnail, localFolderPath + dir + thumbnailDirName + "/", imageThumbPrefix + localImages.get(i).fileName))
                        {//拷贝缩略图到当前同步文件夹
                            imagesNeedCreateThumbnails.add(i);
                        }
                    }

                }
                localImages.get(i).thumnnail = localFolderPath + thumbnailDirName + "/" + (imageThumbPrefix + localImages.get(i).fileName);

                localImages.get(i).thumb_file_name = (imageThumbPrefix + localImages.get(i).fileName);

                // Recorded even when the thumbnail already existed, because createIndexData needs
                // a name for every file uploaded.
                thumbFileNames.put(localImages.get(i).fileName, localImages.get(i).thumb_file_name);
            }

        }
        NewLog.debug("laty", "图片需生成缩略图： " + imagesNeedCreateThumbnails.size());
        startThumbnailThreads(localImages, imagesNeedCreateThumbnails, 1);
    }

    public boolean copyFile(String file, String localFolderPath, String fileName)
    {
        // Copies a file into localFolderPath + fileName, so the folder must end in '/'. Returns
        // true only when the source exists and was fully copied; a missing source, a null lookup
        // result or an error returns false, and the callers then queue the thumbnail for
        // generation.
        InputStream inStream = null;
        FileOutputStream fs = null;
        try
        {
            CommandConstants.putkey(file, file);
            CommandConstants.putkey(localFolderPath, localFolderPath);
            CommandConstants.putkey(fileName, fileName);
            file = CommandConstants.getMap().get(file);
            localFolderPath = CommandConstants.getMap().get(localFolderPath);
            fileName = CommandConstants.getMap().get(fileName);

            if (file == null || localFolderPath == null || fileName == null)
            {
                return false;
            }

            File oldFile = new File(file);

            createDirectory(localFolderPath);        //如果文件夹不存在 则建立新文件夹

            if (oldFile.exists())
            {
                //文件存在时
                inStream = new FileInputStream(file);        //读入原文件
                fs = new FileOutputStream(localFolderPath + fileName);
                byte[] buffer = new byte[1444];
                int length;
                int byteSum = 0;
                while ((length = inStream.read(buffer)) != -1)
                {
                    byteSum += length;        //字节数 文件大小
                    if (LogSwitch.isLogOn) { System.out.println(byteSum); }
                    fs.write(buffer, 0, length);
                }
                inStream.close();
                NewLog.debug("laty", "复制完成" + localFolderPath + fileName);
                return true;
            }
        }
        catch (Exception e)
        {
            if (LogSwitch.isLogOn) { System.out.println("复制单个文件操作出错"); }
            if (LogSwitch.isLogOn) { e.printStackTrace(); }
        }
        finally
        {
            if (inStream != null)
                try
                {
                    inStream.close();
                }
                catch (IOException e)
                {
                    if (LogSwitch.isLogOn) { e.printStackTrace(); }
                }
            if (fs != null)
                try
                {
                    fs.close();
                }
                catch (IOException e)
                {
                    if (LogSwitch.isLogOn) { e.printStackTrace(); }
                }
        }
        return false;
    }

    /**
     * 检查所有的视频资源
     */
    public void generateVideoThumbnails()
    {
        //存放缩略图名称的数组
        localVideos = queryVideos();
        // Same flow as generateImageThumbnails, but the names are "v@@@" + base name + ".jpg", so
        // "clip.mp4" gets "v@@@clip.jpg".
        ArrayList<Integer> videosNeedCreateThumbnails = new ArrayList<Integer>();

        NewLog.debug("laty", "开始生成视频缩略图");

        for (int i = 0; i < localVideos.size(); i++)
        {

            if (syncCanceled)
            {
                return;
            }

            int dotIndex = localVideos.get(i).fileName.lastIndexOf('.');
            if (dotIndex == -1)
            {
                dotIndex = localVideos.get(i).fileName.length();
            }

            String jpgFileName = localVideos.get(i).fileName.substring(0, dotIndex) + ".jpg";
            if (isAllowedDirectory(localVideos.get(i).path))
            {
                String dir = "/" + localVideos.get(i).date + "/";
                if (!thumbnailExists(localVideos.get(i).fileName, localFolderPath + dir + thumbnailDirName + "/", 0))
                {
                    if (localVideos.get(i).thumnnail == null || localVideos.get(i).thumnnail.isEmpty())
                    {
                        videosNeedCreateThumbnails.add(i);
                    }
                    else
                    {
                        if (!copyFile(localVideos.get(i).thumnnail, localFolderPath + dir + thumbnailDirName + "/", videoThumbPrefix + jpgFileName))
                        {//拷贝缩略图到当前同步文件夹
                            videosNeedCreateThumbnails.add(i);
                        }
                    }
                }
                localVideos.get(i).thumnnail = localFolderPath + thumbnailDirName + "/" + (videoThumbPrefix + jpgFileName);
                localVideos.get(i).thumb_file_name = (videoThumbPrefix + jpgFileName);
                thumbFileNames.put(localVideos.get(i).fileName, localVideos.get(i).thumb_file_name);

            }

        }
        NewLog.debug("laty", "视频需生成缩略图： " + videosNeedCreateThumbnails.size());

        startThumbnailThreads(localVideos, videosNeedCreateThumbnails, 0);
    }

    /**
     * 添加需要备份的文件到备份集合
     */
    public void addSyncDirectory()
    {
        // Rebuilds syncUnits, syncedFileNames and totalSyncSize from the queried images and
        // videos, skipping names already in the router index. Files are grouped into one unit per
        // month and by source directory within the month; saveListToFile then writes each unit's
        // lists, which syncFilesByOp passes to rsync.
        NewLog.debug("laty", "start addSyncDirectory");

        syncUnits.clear();
        syncedFileNames.clear();
        totalSyncSize = 0.0f;

        for (int i = 0; i < localImages.size(); i++)
        {

            String parentDir = getParentDirOrSelf(localImages.get(i).path);
            String fileName = localImages.get(i).fileName;
            String date = localImages.get(i).date;

            // A new file that shares its name with any file already backed up is skipped, because
            // fileFolders is keyed by bare name.
            if (!isAlreadySynced(fileName))
            {

                PhoneBackupFileInfo imageFileInfo = new PhoneBackupFileInfo();

                imageFileInfo.setDate(date);
                imageFileInfo.setName(fileName);
                imageFileInfo.setPath(parentDir);
                imageFileInfo.setSize(localImages.get(i).size);
                imageFileInfo.setType(1);

                PhoneBackupSyncUnit syncUnit = syncUnits.get(date);

                if (syncUnit == null)
                {
                    syncUnit = new PhoneBackupSyncUnit(appContext, date);
                    syncUnit.addFile(parentDir, imageFileInfo);
                }
                else
                {
                    syncUnit.addFile(parentDir, imageFileInfo);
                }

                totalSyncSize += localImages.get(i).size;
                syncUnits.put(date, syncUnit);
                syncedFileNames.put(fileName, "");
                NewLog.debug("laty", "need sync " + fileName);
            }

        }

        for (int i = 0; i < localVideos.size(); i++)
        {

            String parentDir = getParentDirOrSelf(localVideos.get(i).path);
            String fileName = localVideos.get(i).fileName;
            String date = localVideos.get(i).date;

            if (!isAlreadySynced(fileName))
            {

                PhoneBackupFileInfo videoFileInfo = new PhoneBackupFileInfo();

                videoFileInfo.setDate(date);
                videoFileInfo.setName(fileName);
                videoFileInfo.setPath(parentDir);
                videoFileInfo.setSize(localVideos.get(i).size);
                videoFileInfo.setType(0);

                PhoneBackupSyncUnit syncUnit = syncUnits.get(date);

                if (syncUnit == null)
                {
                    syncUnit = new PhoneBackupSyncUnit(appContext, date);
                    syncUnit.addFile(parentDir, videoFileInfo);
                }
                else
                {
                    syncUnit.addFile(parentDir, videoFileInfo);
                }

                totalSyncSize += localVideos.get(i).size;
                syncUnits.put(date, syncUnit);
                syncedFileNames.put(fileName, "");
                NewLog.debug("laty", "need sync " + fileName);
            }

        }

        Iterator<Map.Entry<String, PhoneBackupSyncUnit>> it1 = syncUnits.entrySet().iterator();

        while (it1.hasNext())
        {
            PhoneBackupSyncUnit syncUnit = it1.next().getValue();
            // The lists are written only now, after every file has been added.
            syncUnit.saveListToFile();//保存，创建工具类时没有保存
        }

        NewLog.debug("laty", "need sync allUploadSize: " + totalSyncSize);
        NewLog.debug("laty", "end addSyncDirectory");
    }

    /**
     * @param fileName 判断是否已同步过
     */
    public boolean isAlreadySynced(String fileName)
    {

        // True when the name appears anywhere in the router index, whatever its month or folder.
        if (fileFolders.get(fileName) == null)
        {
            return false;
        }

        return true;

    }

    public interface PhoneBackupListener
    {
        /**
         * percentage carries 0 to 97 as progress, 100 when done, or CANCEL_SYNC, FAIL_SYNC or
         * NONE_TO_SYNC; error with errorMsg is used when the planned upload exceeds the space
         * limit.
         */
        void uploaddingFile(String upLoadFileName, int percentage, boolean error, String errorMsg);

        void deletedFile(String deletedFileName, int op);

        /**
         * subPercentage is the task's MB so far over its size; percentage is rsync's figure for
         * the current file.
         */
        void downloadFile(String downloadFileName, int subPercentage, int percentage);

        void browse();
    }

    public static PhoneBackupToRouterByRsyncManager getInstance(Context context, PhoneBackupListener listener)
    {
        // Double-checked locking; volatile on instance makes the fully built object visible to
        // other threads. The first call uses the one-argument constructor and then stores its
        // listener argument. Later calls set backupListener and refresh routerAddress.
        if (instance == null)
        {

            synchronized (instanceLock)
            {

                if (instance == null)
                {
                    instance = new PhoneBackupToRouterByRsyncManager(context);
                    backupListener = listener;
                }

            }
        }
        else
        {
            // An existing instance keeps its paths and state; only the listener and the router
            // host are updated.
            backupListener = listener;
            routerAddress = CPEManage.getInstance().getCurrentCPEDeivce().getCPEAddress();
        }

        return instance;
    }

    public static PhoneBackupToRouterByRsyncManager getInstance()
    {
        return instance;
    }

    /**
     * 初始化数据
     */
    public void initData()
    {
        // Picks the asset folder by SDK level, copies the rsync binary and the password file into
        // the app's private "FILES" folder and makes the binary executable with mode 700.
        String folder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "pie" : "fixed";
        rsyncPath = appContext.getDir("FILES", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + CylaRo.getInstence().getRsync();

        copyAssetFile(folder + File.separator + CylaRo.getInstence().getRsync(), rsyncPath);

        passwordFilePath = appContext.getDir("FILES", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "passwd";
        copyAssetFile("passwd", passwordFilePath);
        try
        {
            chmodFile(rsyncPath, "700");
        }
        catch (IOException e)
        {
            NewLog.debug("tltest", e.toString());

        }

        rootFolderName = appContext.getResources().getString(R.string.router_backup_root_folder_name);

        uniqueId = DeviceUtils.getUniqueId();
        macAddress = ZUtil.getMyMacAddr(appContext);
        // ':' is replaced by '-' so the MAC can be used inside folder names;
        // resolveBackupFolderName compares against this form.
        macAddress = macAddress.replaceAll(":", "-");
        folderName = Build.MANUFACTURER.replaceAll(" ", "_") + "___" + macAddress;

        backupRootPath = AppApplication.fileIO.getBackupRootPath();

        localFolderPath = backupRootPath + folderName;

        remoteIndexDir = backupRootPath + "remote";

        // Router paths are rooted at "/<root folder>/", with this phone's folder and its .thumb
        // folder below it.
        rootPathPrefix = "/" + rootFolderName + "/";
        remoteFolderPath = rootPathPrefix + folderName + "/";
        rootPath = rootPathPrefix;
        remoteThumbPath = rootPathPrefix + ".thumb/" + folderName + "/";
        routerAddress = CPEManage.getInstance().getCurrentCPEDeivce().getCPEAddress();

        // Built on the calling thread, so initData must run on a thread with a Looper, which the
        // handler then posts to.
        handler = new Handler();

        ensureDirectory(localFolderPath);

        ensureDirectory(remoteIndexDir);

        //获取数据库资源
        downloadDbHelper = new PhoneBackupDownLoadDBHelper(AppApplication.getInstance());
        // Deleting before the query means downloadInfoById starts from whatever the helper returns
        // after the delete.
        delDB();//删除数据库

        ArrayList<PhoneBackupDownloadFileInfo> downFileInfos = downloadDbHelper.query();
        for (int i = 0; i < downFileInfos.size(); i++)
        {
            downloadInfoById.put(downFileInfos.get(i).id, downFileInfos.get(i));
        }

    }

    private void ensureDirectory(String dirPath)
    {
        // Creates only the last level with mkdir, so callers create parent folders first; a null
        // lookup result creates nothing.
        CommandConstants.putkey(dirPath, dirPath);

        String path = CommandConstants.getMap().get(dirPath);
        if (path != null)
        {
            File f = new File(path);
            if (!f.exists())
            {
                f.mkdir();
            }
        }
    }

    public void updateBlbum(String path)
    {
    }

    //---------------------------------------------HttpServerRequestCallback-------------------------------------------------------------

    @Override
    public void onSuccess(String url, Object data)
    {
        // Starts the worker for nowOp once the router answers. Upload and browse threads were
        // built beforehand by upload and getDataToBrowse; delete threads are built here; a
        // download thread is built only when none is running, since a running one picks up new
        // rows itself.
        switch (url)
        {
            case "/api/keeplive":
                if (nowOp == OP_SYNC_TO_ROUTER)
                {
                    uploadThread.start();
                }
                else if (nowOp == OP_BROWSE_FROM_ROUTER)
                {
                    browseThread.start();
                }
                else if (nowOp == DEL_FILES_BY_LIST || nowOp == DEL_FILES_BY_PHONE || nowOp == DEL_FILES_BY_MONTH)
                {
                    delThread = new DeleteThread(nowOp);
                    delThread.start();
                }
                else if (nowOp == DOWNLOAD_FILES_BY_LIST || nowOp == DOWNLOAD_FILES_BY_PHONE || nowOp == DOWNLOAD_FILES_BY_MONTH)
                {

                    if (downloadThread == null || !downloadThread.isAlive())
                    {
                        downloadThread = new DownloadThread(nowOp);
                        downloadThread.start();
                    }

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onError(String url, int errorCode)
    {
        // A failed keep-alive is ignored, so the requested operation never starts and no callback
        // tells the listener.
        switch (url)
        {

            case "/api/keeplive":
                break;

            default:
                break;
        }

    }
}
