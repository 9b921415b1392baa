/*
 * Builds a camera's album preview. getView inflates the layout, collects the camera's recorded
 * video and snapshot files from local storage, and shows up to two of them as rounded thumbnails,
 * or an empty layout when none match. getRecordFiles picks the files, isRecordFile filters them by
 * name prefix, and buildImageList turns a chosen file into the one-entry list that the image
 * viewer receives. A tap on a thumbnail opens ImageViewer for that file, and a tap on the album
 * area posts the camera on the event bus and opens Historicalimage. The files field is filled by
 * getView and read later by the thumbnail click handlers.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.peltelin.LogSwitch;
import com.talletia.smartlock.GlideRoundTransform;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.EventReporter.CameraHomeEventReporter;
import com.welvitor.homecare.utils.eventbus.CurrentCameraMessage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraState;

public class AlbumView {

    public final Context context;
    /**
     * Camera id read once in the constructor; it selects the storage directories and is passed to
     * the time formatting.
     */
    public final String oid;
    public final Camera camera;
    private final boolean isSharedCamera;
    public View rootView;
    public LinearLayout emptyLayout;
    public LinearLayout contentLayout;
    public ImageView cautionImgOne;
    public ImageView cautionImgTwo;
    public LinearLayout album;
    public RelativeLayout phoneBottomBackOne;
    public RelativeLayout phoneBottomBackTwo;

    /**
     * Result of getRecordFiles, null until getView runs; the thumbnail handlers read index 0 and 1
     * from it at tap time.
     */
    public ArrayList<File> files;

    /**
     * camera must not be null, since its id is read immediately.
     */
    public AlbumView(Context context, Camera camera, boolean isSharedCamera) {
        this.context = context;
        this.oid = camera.getOid();
        this.camera = camera;
        this.isSharedCamera = isSharedCamera;
    }

    /**
     * When one of the two directories has no record files, the whole other list is returned, which
     * may hold more than two entries or none. Otherwise at most two files are chosen from both
     * lists by lastModified.
     */
    private ArrayList<File> getRecordFiles() {

        //获取视频文件
        String videoDir = AppApplication.fileIO.getVideoFileDirectory(oid);
        File[] videFiles = new File(videoDir).listFiles();
        ArrayList<File> videList = new ArrayList<>(Arrays.asList(videFiles));
        // Both lists are sorted by name in descending order, ignoring case, so a list head is the
        // name that sorts last, not necessarily the newest file.
        Collections.sort(videList, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return rhs.getName().compareToIgnoreCase(lhs.getName());
            }
        });

        //获取图片文件
        String imageDir = AppApplication.fileIO.getImageFileDirectory(oid);
        File[] imageFiles = new File(imageDir).listFiles();
        ArrayList<File> imageList = new ArrayList<>(Arrays.asList(imageFiles));
        Collections.sort(imageList, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return rhs.getName().compareToIgnoreCase(lhs.getName());
            }
        });

        //过滤文件
        Iterator<File> iterator = imageList.iterator();
        Iterator<File> iterator2 = videList.iterator();

        // Drops any file whose name lacks one of the record prefixes before the two lists are
        // compared.
        while (iterator2.hasNext()) {
            File file = iterator2.next();
            if (!isRecordFile(file)) {
                iterator2.remove();
            }
        }
        while (iterator.hasNext()) {
            File file = iterator.next();
            if (!isRecordFile(file)) {
                iterator.remove();
            }
        }

        ArrayList<File> fileList = new ArrayList<>();

        if (imageList.isEmpty()) {
            return videList;
        }

        if (videList.isEmpty()) {
            return imageList;
        }

        iterator = imageList.iterator();
        iterator2 = videList.iterator();

        // Each pass takes the current video and walks the images from the head. Images newer than
        // the video are taken first, and the first image that is not newer makes the video the
        // next pick. Example: image at 300, video at 200, image at 100 gives [image 300, video
        // 200].
        while (iterator2.hasNext()) {
            File video = iterator2.next();
            if (!isRecordFile(video)) {
                iterator2.remove();
                continue;
            }

            // Stops once two files are picked; after the first outer pass the list normally holds
            // two, so later passes only advance the video iterator.
            while (iterator.hasNext() && fileList.size() != 2) {
                File image = iterator.next();
                if (!isRecordFile(image)) {
                    iterator.remove();
                    continue;
                }
                if (image.lastModified() <= video.lastModified()) {
                    fileList.add(video);
                    // Removing the taken video keeps the fill-in step below from picking it a
                    // second time.
                    iterator2.remove();
                    break;
                }
                fileList.add(image);
                iterator.remove();
            }

            // The newer of the two list heads fills the remaining slot. A tie favours the video.
            if (fileList.size() < 2) {
                // The fill-in adds without removing from its source list. Example: one image newer
                // than the only video uses up the images without taking the video, so the fill-in
                // adds that video, giving [image, video].
                if (!imageList.isEmpty() && (videList.isEmpty()
                        || imageList.get(0).lastModified() > videList.get(0).lastModified())) {
                    fileList.add(imageList.get(0));
                } else {
                    if (!videList.isEmpty()) {
                        fileList.add(videList.get(0));
                    }
                }
            }

        }

        return fileList;
    }

    /**
     * True for names starting with any of the four record or snapshot prefixes that buildImageList
     * also recognises; the match is case-sensitive.
     */
    public boolean isRecordFile(File file) {
        String fileName = file.getName();
        if (fileName.startsWith("vlc-record-") || fileName.startsWith("homecare-record-") || fileName.startsWith("vlcsnap-") || fileName.startsWith("homecare-snap-")) {
            return true;
        }
        return false;
    }

    /**
     * Must run before a thumbnail is tapped, since it is what fills files; each call inflates a
     * new view and reads the directories again.
     */
    public View getView() {
        rootView = View.inflate(context, R.layout.view_album, null);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        cautionImgOne = (ImageView) rootView.findViewById(R.id.caution_img_one);
        cautionImgTwo = (ImageView) rootView.findViewById(R.id.caution_img_two);
        album = (LinearLayout) rootView.findViewById(R.id.album);
        phoneBottomBackOne = (RelativeLayout) rootView.findViewById(R.id.phone_bottom_back_one);
        phoneBottomBackTwo = (RelativeLayout) rootView.findViewById(R.id.phone_bottom_back_two);
        // Both bottom overlays start hidden and are shown below only for entries whose restype is
        // 1.
        phoneBottomBackOne.setVisibility(View.GONE);
        phoneBottomBackTwo.setVisibility(View.GONE);

        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistoricalImage();
            }
        });

        cautionImgOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each thumbnail opens the viewer in file mode with a list built for just that one
                // file.
                ArrayList<PhoneImageListData> sources = buildImageList(files.get(0));
                Intent intent = new Intent(context, ImageViewer.class);
                intent.putExtra("type", "file");
                // buildImageList returns at most one entry, so the viewer opens at the first one.
                intent.putExtra("index", 0);
                intent.putExtra("sources", sources);
                context.startActivity(intent);
            }
        });

        cautionImgTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second thumbnail has no file when fewer than two were found, so the tap is
                // ignored.
                if (files.size() < 2) {
                    return;
                }
                ArrayList<PhoneImageListData> sources = buildImageList(files.get(1));
                Intent intent = new Intent(context, ImageViewer.class);
                intent.putExtra("type", "file");
                intent.putExtra("index", 0);
                intent.putExtra("sources", sources);
                context.startActivity(intent);
            }
        });

        files = getRecordFiles();
        if (files != null && !files.isEmpty()) {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // Thumbnails load straight from the file path, with a placeholder while loading and 10
            // passed to GlideRoundTransform.
            Glide.with(context).load(files.get(0).getAbsolutePath()).
                    placeholder(R.drawable.figure_big).transform(new GlideRoundTransform(context, 10)).into(cautionImgOne);
            if (files.size() >= 2) {
                Glide.with(context).load(files.get(1).getAbsolutePath()).
                        placeholder(R.drawable.figure_big).transform(new GlideRoundTransform(context, 10)).into(cautionImgTwo);
            }

            if(files.isEmpty()){
                phoneBottomBackOne.setVisibility(View.GONE);
                phoneBottomBackTwo.setVisibility(View.GONE);
            }else{
                if(files.size()>=1){
                    // buildImageList gives restype 1 for record-prefixed names and 0 for
                    // snapshots; an empty list, from a name that does not split into five parts,
                    // hides the overlay.
                    ArrayList<PhoneImageListData> listDatas = buildImageList(files.get(0));
                    if(!listDatas.isEmpty() && listDatas.get(0).getRestype()==1){
                        phoneBottomBackOne.setVisibility(View.VISIBLE);
                    }else {
                        phoneBottomBackOne.setVisibility(View.GONE);
                    }
                }

                if(files.size() >=2){
                    ArrayList<PhoneImageListData> listDatas = buildImageList(files.get(1));
                    if(!listDatas.isEmpty() && listDatas.get(0).getRestype()==1){
                        phoneBottomBackTwo.setVisibility(View.VISIBLE);
                    }else {
                        phoneBottomBackTwo.setVisibility(View.GONE);
                    }
                }

            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Stores the camera in the shared AppApplication.ChosedCamera field and posts it as a sticky
     * CurrentCameraMessage, so a subscriber that registers later still receives it, then opens
     * Historicalimage.
     */
    private void openHistoricalImage() {
        CameraHomeEventReporter.setEVENT_CHAlbum(camera.getOid());
        AppApplication.ChosedCamera = camera;

        CameraState state = camera.getCameraState();
        EventBus.getDefault().postSticky(new CurrentCameraMessage(camera));
        Intent intent = new Intent(context, Historicalimage.class);
        intent.putExtra("cid", camera.getOid());
        // Without a camera state the extras fall back to tfcard -1, online false and a null ip;
        // online is true only for status 1.
        intent.putExtra("tfcard",    state == null ? -1 : state.getSdstatus());
        intent.putExtra("online",    state != null && state.getStatus() == 1);
        intent.putExtra("ip",        state == null ? null : state.getLocalip());
        intent.putExtra("camera", camera);
        intent.putExtra("isSharedCamera",isSharedCamera);
        context.startActivity(intent);
    }


    /**
     * Parses the timestamp from a record file name and returns a list of zero or one
     * PhoneImageListData.
     */
    private ArrayList<PhoneImageListData> buildImageList(File cuFile) {
        // Splits on '-' or '.', so after the prefix a name must read year, month, day, time and
        // extension to give the five parts required below.
        final Pattern sp = Pattern.compile("-|\\."); //分割字符串
        String filePath = cuFile.getAbsolutePath();
        int indexRoot = filePath.lastIndexOf("/");

        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        final Map<String, Integer> sectionMap = new HashMap<String, Integer>();   //相同时间下的起始节点

        ArrayList<PhoneImageListData> cuList = new ArrayList<PhoneImageListData>();


        // A path with no '/' yields an empty list.
        if(indexRoot != -1){
            String filename = filePath.substring(indexRoot + 1, filePath.length());

            // i is the length of the prefix to skip (11, 16, 8 and 14 match the four prefixes);
            // restype is 1 for records, 0 for snapshots, and stays -1 for any other name, which is
            // then split whole.
            int i = 0;
            int restypeConfig = -1;
            if(filename.startsWith("vlc-record-")){
                i = 11;
                restypeConfig = 1;
            } else if (filename.startsWith("homecare-record-")) {
                i = 16;
                restypeConfig = 1;
            } else if (filename.startsWith("vlcsnap-")) {
                i = 8;
                restypeConfig = 0;
            } else if (filename.startsWith("homecare-snap-")) {
                i = 14;
                restypeConfig = 0;
            }

            String[] array = sp.split(filename.substring(i));

           PhoneImageListData dataTamp = null;
            if(array.length == 5){
                String currentDate = array[0] + "-" + array[1] + "-" + array[2];
                // The time part must be at least eight characters: hour at 0-1, minutes at 3-4,
                // seconds at 6-7, with the characters at 2 and 5 skipped. Example: a rest of
                // 2021-03-04-10x20x30.mp4 becomes 2021-03-04 10:20:30.
                String currentTime = array[3].substring(0, 2) + ":" + array[3].substring(3, 5) + ":" + array[3].substring(6, 8);
                String currentData = currentDate + " " + currentTime;
                long time = 0;
                try {
                    // SimpleDateFormat parses in the device's default time zone; on a parse error
                    // time stays 0 and the entry is still built.
                    time = format.parse(currentData).getTime();
                } catch (ParseException e) {
                    if (LogSwitch.isLogOn){
                        e.printStackTrace();
                    }
                }
                map.put(CameraUtils.getAssignTimezoneDate(oid, time, "yyyyMdd"), true);
                String ymd = CameraUtils.getAssignTimezoneDate(oid, time, "yyyy-MM-dd");

                // All date and time strings come from CameraUtils.getAssignTimezoneDate, given the
                // camera id and the parsed epoch time.
                PhoneImageListData data = new PhoneImageListData(filePath,
                        ymd,
                        CameraUtils.getAssignTimezoneDate(oid, time, "yyyy-MM-dd HH:mm:ss"),
                        CameraUtils.getAssignTimezoneDate(oid, time, "HH:mm"),
                        restypeConfig);
                // sectionMap is created empty on every call, so the single entry built here always
                // gets section 1.
                if(!sectionMap.containsKey(ymd)){
                    data.setSection(1);
                    sectionMap.put(ymd, 1);
                }else {
                    data.setSection(sectionMap.get(ymd));
                }

                data.setCamera(camera);

                dataTamp = data;
            }

            if (dataTamp != null) {
                cuList.add(dataTamp);
            }

        }

        return cuList;
    }
}
