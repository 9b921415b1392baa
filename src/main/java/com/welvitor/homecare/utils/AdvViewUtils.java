/*
 * Fetches the combined notice and advertising JSON with AQuery and spreads it into
 * SharedPreferences, shared lists on AppApplication and cached image files. The requestAdvInfo
 * callback passes one response to four save methods in a fixed order. Each save method catches its
 * own exceptions, so one malformed section does not stop the others. init must run first: it sets
 * the cache folders used by downloadFile and the start-ad check, and copies the saved start-ad
 * preferences into public static fields, two of which advStatistics reads. The remaining helpers
 * decode cached images at reduced size, fetch files on a background thread and shift server
 * timestamps by the local offset.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.common.NoticeType;
import com.welvitor.homecare.dialogManager.DialogDateValid;
import com.welvitor.homecare.entity.OfficialNoticeEntry;
import com.welvitor.homecare.utils.eventbus.AppDiscoveryAdvMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceList;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import lib.zte.homecare.entity.DiscoveryEntity;
import lib.zte.homecare.volley.HomecareRequest.AdvRequest;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvViewUtils {

    /**
     * Selects the target folder in downloadFile: TYPE_IMAGE uses imgPath and TYPE_APK uses
     * apkPath, and any other value makes downloadFile return without doing anything.
     */
    public static final int TYPE_IMAGE = 0; // 文件类型，图片
    public static final int TYPE_APK = 1; // 文件类型，apk

    // getAdvParams
    public static String dateTime;
    /**
     * These fields mirror the getAdvParams preferences and are filled only by init.
     * saveStartAdParams writes the preferences but not these fields, so new values reach them on
     * the next init call.
     */
    public static String textColor;
    public static boolean isShow = false;
    public static int showTime;
    public static String advUrl;
    public static boolean isClick = false;
    public static String clickUrl;
    public static String clickUrlTitle;

    /**
     * All three paths stay null until init runs. imgPath and apkPath end with a separator, so a
     * file name can be appended directly.
     */
    public static String filePath; // 缓存文件夹
    public static String imgPath; // 缓存img文件夹
    public static String apkPath; // 缓存apk文件夹

    /**
     * 统计广告状态
     *
     * @param bClicked 是否点击广告
     */
    public static void advStatistics(boolean bClicked) {
        // Both values are loaded by init, which must run before this method.
        if (clickUrlTitle.isEmpty() || clickUrl.isEmpty()) return;

        AdvRequest request = new AdvRequest();
        // times is 0 for a click report and 1 otherwise. For example, advStatistics(false) sends
        // times 1 with bClicked false.
        int times = bClicked ? 0 : 1;

        request.sendAdvState(clickUrlTitle, clickUrl, times, bClicked, null, new ZResponse("/api/ad-stat/v1/report", null));
    }

    /**
     * 加载广告数据
     */
    public static void requestAdvInfo(final Context context, final ResponseListener listener) {

        // The listener receives the fixed key /api/v1/marketall, whatever URL AQuery actually
        // requested.
        AQuery aq = new AQuery(context);

        aq.ajax(AppApplication.getServerInfo().getNotice_all(), JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        try {
                            if (null != json) {
                                // A non-null body is treated as fresh data. The flags are set
                                // first, then each section is saved, and deleteInvalideData runs
                                // only after every save step has made its DialogDateValid calls.
                                DialogDateValid.changeNewDataFlagToFalse();
                                AppApplication.isAdvDataGet = true;

                                // 启动页广告
                                saveStartAdParams(context, json);

                                // 发现页的广告列表
                                saveDiscoveryAd(context, json);
                                // 发现页的广场列表
                                saveDiscoveryItems(json);

                                // 运营公告

                                saveOperationNotice(json);
                                DialogDateValid.deleteInvalideData();

                                // Because each save method swallows its own exceptions, a
                                // malformed section alone still leads to onSuccess with the whole
                                // JSON.
                                if (null != listener)
                                    listener.onSuccess("/api/v1/marketall", json);

                            } else {
                                // A null body means the request failed or its content could not be
                                // read as a JSON object, so the listener receives the AjaxStatus
                                // code instead.
                                if (null != listener)
                                    listener.onError("/api/v1/marketall", status.getCode());
                            }
                        } catch (Exception e) {
                            // Anything else thrown here, including from the listener itself, is
                            // swallowed and only printed when logging is on.
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    public static void requestAdvInfo(final Context context) {

        // A null listener skips both callbacks, so this form only refreshes the caches and shared
        // lists.
        requestAdvInfo(context, null);
    }

    public static void init(final Context context) {
        // Must run before saveStartAdParams, downloadFile and advStatistics, because it sets the
        // cache folders and the static copies they use.
        filePath = AppApplication.fileIO.getLibraryFileDirectory();
        // Both folders sit under the library directory in a subfolder named after the package,
        // e.g. <lib>/<package>/img/. They are not created here; downloadFile creates them on
        // demand.
        imgPath = filePath + File.separator + AppApplication.getInstance().getPackageName() + File.separator + "img" + File.separator;
        apkPath = filePath + File.separator + AppApplication.getInstance().getPackageName() + File.separator + "apk" + File.separator;
        SharedPreferences getParam = context.getSharedPreferences("getAdvParams", Context.MODE_PRIVATE);
        dateTime = getParam.getString("datetime", "");
        textColor = getParam.getString("textcolor", "");
        isShow = getParam.getBoolean("isShow", false);
        // showtime defaults to 3 when nothing was saved, while the other keys fall back to an
        // empty string or false.
        showTime = getParam.getInt("showtime", 3);
        advUrl = getParam.getString("advUrl-android", "");
        isClick = getParam.getBoolean("isClick", false);
        clickUrl = getParam.getString("clickUrl", "");
        clickUrlTitle = getParam.getString("clickUrlTitle", "");

    }

    /**
     * 保存运营公告信息
     */
    public static void saveOperationNotice(JSONObject json) {
        // getSystemNotice reads this same operation_notice file back from its data key.
        SharedPreferences saveData = AppApplication.getInstance().getSharedPreferences("operation_notice", Context.MODE_PRIVATE);
        try {
            // A missing result throws here and the catch clears the cache, and a missing
            // operation_notice array takes the else branch with the same effect.
            JSONArray data = json.optJSONObject("result").optJSONArray("operation_notice");
            if (data != null) {
                SharedPreferences.Editor editor = saveData.edit();
                // The raw array text is committed before Gson parsing. A parse failure still
                // reaches the catch and clears it, so an array that failed to parse is not left in
                // the cache.
                editor.putString("data", data.toString());
                editor.commit();
                Gson gson = new Gson();
                Type type = new TypeToken<List<OfficialNoticeEntry>>() {
                }.getType();
                List<OfficialNoticeEntry> noticeList = gson.fromJson(data.toString(), type);
                // The boolean result is not used here; getSystemNotice later computes each
                // notice's show state from the cached text.
                for (OfficialNoticeEntry notice : noticeList) {
                    DialogDateValid.isValid(notice.getStartDate(), notice.getEndDate(), notice.getFreqType(),
                            notice.toString(),true);
                }
            } else {
                // 清空缓存
                saveData.edit().clear().commit();
            }

        } catch (Exception e) {
            saveData.edit().clear().commit();
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取运营公告
     */
    public static void getSystemNotice() {
        // The shared list is cleared before anything is read, so an empty cache or a parse error
        // leaves systemNotice empty or holding only the notices added before the error.
        AppApplication.systemNotice.clear();
        SharedPreferences locationInfoPreferences = AppApplication.getInstance().getSharedPreferences("operation_notice",
                Context.MODE_PRIVATE);
        String jsonData = locationInfoPreferences.getString("data", "");
        // An empty string means saveOperationNotice found no array or cleared the cache.
        if (jsonData.length() != 0) {

            try {

                Gson gson = new Gson();
                Type type = new TypeToken<List<OfficialNoticeEntry>>() {
                }.getType();
                List<OfficialNoticeEntry> list = gson.fromJson(jsonData, type);

                for (OfficialNoticeEntry info : list) {
                    // ClientCenter notices get one show flag per content URL, keyed by the URL's
                    // hashCode as a string; a URL with hash 12345 is stored under "12345". Other
                    // types get a single flag through setShow.
                    if (NoticeType.ClientCenter == info.getType()) {
                        for (String url : info.getContents()) {
                            info.getClientMsgIsShow().put(url.hashCode() + "",
                                    DialogDateValid.isValid(info.getStartDate(), info.getEndDate(), info.getFreqType(), info.toString(),false,url.hashCode() + ""));
                        }
                    } else {
                        info.setShow(DialogDateValid.isValid(info.getStartDate(), info.getEndDate(), info.getFreqType(), info.toString()));
                    }
                    // newMessage is true while DialogDateValid reports the notice as not yet
                    // shown, independent of the show flags set above.
                    info.setNewMessage(!DialogDateValid.hasShown(info.getStartDate(), info.getEndDate(), info.getFreqType(), info.toString()));
                    AppApplication.systemNotice.add(info);
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存启动广告数据
     */
    public static void saveStartAdParams(final Context context, JSONObject json) {
        // Compares the incoming start ad with the one saved last time to decide whether the old
        // image is deleted and the new one fetched.
        SharedPreferences getParam = context.getSharedPreferences("getAdvParams", Context.MODE_PRIVATE);
        try {
            // getJSONObject(0) throws on an empty array, and a missing result or start_ad causes a
            // NullPointerException. Both land in the catch, which clears every saved start-ad
            // parameter.
            JSONObject data = json.optJSONObject("result").optJSONArray("start_ad").getJSONObject(0);
            if (data != null) {

                String afterUrl = data.optString("advUrl-android");
                String beforeUrl = getParam.getString("advUrl-android", "");
                String newDatetime = data.optString("datetime");
                String prevDatetime = getParam.getString("datetime", "");

                // The old image is removed only when there was a previous datetime, it changed,
                // and an old URL exists. The file name is the URL's last segment with its leading
                // slash, so .../pic/a.png gives /a.png appended to imgPath.
                if (!TextUtils.isEmpty(prevDatetime) && !prevDatetime.equals(newDatetime) && !TextUtils.isEmpty(beforeUrl)) {
                    File file = new File(imgPath + beforeUrl.substring(beforeUrl.lastIndexOf("/")));
                    if (file.exists()) {
                        file.delete();
                    }
                }

                // 时间有变化或缓存图片无效时重新下载
                if (!TextUtils.isEmpty(newDatetime) && !newDatetime.equals(prevDatetime) || !TextUtils.isEmpty(afterUrl) && !isImageFile(imgPath + afterUrl.substring(afterUrl.lastIndexOf("/")))) {
                    // 下载图片
                    downloadFile(afterUrl, AdvViewUtils.TYPE_IMAGE);
                }
                // 保存广告参数
                SharedPreferences.Editor editor = getParam.edit();
                // Values are stored as optString, optBoolean and optInt return them, so a missing
                // showtime is saved as 0, not init's default of 3.
                editor.putString("datetime", newDatetime);
                editor.putString("textcolor", data.optString("textcolor"));
                editor.putBoolean("isShow", data.optBoolean("isShow"));
                editor.putInt("showtime", data.optInt("showtime"));
                editor.putString("advUrl-android", afterUrl);
                editor.putBoolean("isClick", data.optBoolean("isClick"));
                editor.putString("clickUrl", data.optString("clickUrl"));
                editor.putString("clickUrlTitle", data.optString("clickUrlTitle"));
                editor.commit();
            } else {
                // 清空缓存
                getParam.edit().clear().commit();
            }

        } catch (Exception e) {
            getParam.edit().clear().commit();
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存发现页的广告列表
     */
    public static void saveDiscoveryAd(Context context, JSONObject json) {
        // AdvIsRead holds the unRead badge flag. HotEvents holds the previous dis_banner array
        // under the key jason, which is used to tell new banners from known ones.
        SharedPreferences sp = context.getSharedPreferences("AdvIsRead", Context.MODE_PRIVATE);
        SharedPreferences spHotEvents = context.getSharedPreferences("HotEvents",
                Context.MODE_PRIVATE);
        // 广告状态标记。true为未读。false为已读
        boolean isUnRead = false;
        try {
            JSONArray data = json.optJSONObject("result").optJSONArray("dis_banner");

            // The previous flag is read before the list is rebuilt, so an unread state can be kept
            // across refreshes.
            boolean lastUnReadState = sp.getBoolean("unRead", false);
            // The list is cleared up front. If a banner lacks a required key, getString throws,
            // and the catch only logs. The list then keeps just the banners added before that
            // point, and neither preference is updated.
            AppApplication.advInfoList.clear();


            if (data != null) {
                JSONArray jasons;
                String jason = spHotEvents.getString("jason", "");
                if (jason.isEmpty()) {
                    jasons = null;
                } else {
                    jasons = new JSONArray(jason);
                }
                // With a saved array, a banner counts as new only if no saved entry has both the
                // same advUrlAndroid and the same datetime.
                if (jasons != null && jasons.length() > 0) {
                    isUnRead = false;
                    for (int i = 0; i < data.length(); i++) {

                        AdvInfo advInfo;
                        String advUrlAndroidDisBanner = data.getJSONObject(i).getString("advUrlAndroid");
                        String datetimeDisBanner = data.getJSONObject(i).getString("datetime");
                        boolean bCache = false;

                        long time = System.currentTimeMillis();
                        // currentDate and the converted start and end dates share one fixed-width
                        // pattern, so plain string comparison orders them by time. A date that
                        // fails to convert becomes an empty string, and an empty endDate makes
                        // compareTo positive, which drops the banner.
                        SimpleDateFormat iosDateFormat = new SimpleDateFormat("yyyy-MM-dd"
                                + "'T'" + "HH:mm:ss.SSS" + "'Z'");
                        String currentDate = iosDateFormat.format(time);
                        String startDate = convertToLocalTime(data.getJSONObject(i).getString("startDate"));
                        String endDate = convertToLocalTime(data.getJSONObject(i).getString("endDate"));
                        if (currentDate.compareTo(startDate) >= 0 && currentDate.compareTo(endDate) <= 0) { // 判断日期是否在开始
                            // 结束之间

                            for (int j = 0; j < jasons.length(); j++) {
                                String advUrlAndroidHotEvents = jasons.getJSONObject(j).getString("advUrlAndroid");
                                String datetimeHotEvents = jasons.getJSONObject(j).getString("datetime");

                                if (advUrlAndroidDisBanner.equals(advUrlAndroidHotEvents)
                                        && datetimeDisBanner.equals(datetimeHotEvents)) {
                                    bCache = true;
                                    break;
                                }

                            }

                            advInfo = new AdvInfo();
                            advInfo.textcolor = data.getJSONObject(i).getString("textcolor");
                            advInfo.title = data.getJSONObject(i).getString("title");
                            advInfo.advUrlAndroid = data.getJSONObject(i).getString("advUrlAndroid");
                            advInfo.clickUrl = data.getJSONObject(i).getString("clickUrl");
                            advInfo.clickUrlTitle = data.getJSONObject(i).getString("clickUrlTitle");
                            advInfo.startDate = startDate;
                            advInfo.endDate = endDate;
                            advInfo.bCache = bCache;
                            // Only banners that DialogDateValid accepts are listed and recorded
                            // with saveShowInfo. An unmatched banner still marks the page unread
                            // even when it is not listed.
                            if (DialogDateValid.isValid(data.getJSONObject(i).getString("startDate"),
                                    data.getJSONObject(i).getString("endDate"),
                                    data.getJSONObject(i).getInt("freqType"),
                                    data.getJSONObject(i).toString(),true)) {
                                AppApplication.advInfoList.add(advInfo);
                                DialogDateValid.saveShowInfo(data.getJSONObject(i).getString("startDate"),
                                        data.getJSONObject(i).getString("endDate"),
                                        data.getJSONObject(i).getInt("freqType"),
                                        data.getJSONObject(i).toString());
                            }



                            if (!bCache)
                                isUnRead = true;

                        }

                    }
                } else {
                    // With no saved array, every banner inside its date window is treated as new,
                    // so each one sets isUnRead and gets bCache false.
                    for (int i = 0; i < data.length(); i++) {
                        AdvInfo info;
                        long time = System.currentTimeMillis();
                        SimpleDateFormat iosDateFormat = new SimpleDateFormat("yyyy-MM-dd"
                                + "'T'" + "HH:mm:ss.SSS" + "'Z'");
                        String currentDate = iosDateFormat.format(time);
                        String startDate = convertToLocalTime(data.getJSONObject(i).getString("startDate"));
                        String endDate = convertToLocalTime(data.getJSONObject(i).getString("endDate"));
                        if (currentDate.compareTo(startDate) >= 0 && currentDate.compareTo(endDate) <= 0) { // 判断日期是否在开始
                            // 结束之间
                            info = new AdvInfo();
                            info.textcolor = data.getJSONObject(i).getString("textcolor");
                            info.title = data.getJSONObject(i).getString("title");
                            info.advUrlAndroid = data.getJSONObject(i).getString("advUrlAndroid");
                            info.clickUrl = data.getJSONObject(i).getString("clickUrl");
                            info.clickUrlTitle = data.getJSONObject(i).getString("clickUrlTitle");
                            info.startDate = startDate;
                            info.endDate = endDate;
                            info.bCache = false;

                            if (DialogDateValid.isValid(data.getJSONObject(i).getString("startDate"),
                                    data.getJSONObject(i).getString("endDate"),
                                    data.getJSONObject(i).getInt("freqType"),
                                    data.getJSONObject(i).toString(),true)) {
                                AppApplication.advInfoList.add(info);
                                DialogDateValid.saveShowInfo(data.getJSONObject(i).getString("startDate"),
                                        data.getJSONObject(i).getString("endDate"),
                                        data.getJSONObject(i).getInt("freqType"),
                                        data.getJSONObject(i).toString());
                            }



                            isUnRead = true;
                        }

                    }
                }

                // The whole new array replaces the saved one, so the next call compares against
                // this response.
                SharedPreferences.Editor editor = spHotEvents.edit();
                editor.putString("jason", data.toString());
                editor.commit();

                SharedPreferences.Editor edit = sp.edit();
                // A previous unread state is kept while at least one banner is listed; otherwise
                // the flag follows this run. Example: the last flag is true and all banners are
                // already known; with one listed banner the flag stays true, and with none it
                // becomes false.
                if (lastUnReadState && !AppApplication.advInfoList.isEmpty()) {
                    edit.putBoolean("unRead", true);
                } else {
                    edit.putBoolean("unRead", isUnRead);
                }

                // The message is posted before edit.commit(), so at posting time the stored unRead
                // flag still holds its previous value.
                EventBus.getDefault().post(new AppDiscoveryAdvMessage());
                edit.commit();
            } else {
                // 清空缓存
                sp.edit().clear().commit();
                // A missing dis_banner clears both the badge flag and the saved array, so the next
                // response treats every banner as new.
                spHotEvents.edit().clear().commit();
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 保存发现页的广场列表
     */
    public static void saveDiscoveryItems(JSONObject json) {
        try {
            // A missing result throws here before either list is cleared, so both shared lists
            // keep their previous contents.
            JSONArray operate = json.optJSONObject("result").optJSONArray("operate");
            JSONArray loginBanner = json.optJSONObject("result").optJSONArray("login_banner");
            Gson gson = new Gson();
            Type type = new TypeToken<List<DiscoveryEntity>>() {
            }.getType();

            AppApplication.discoveryInfos.clear();
            if (operate != null) {
                // operate entries fill discoveryInfos and login_banner entries fill
                // discoveryInfosAd. In both, only entities that DialogDateValid accepts are kept
                // and recorded with saveShowInfo.
                List<DiscoveryEntity> dates = gson.fromJson(operate.toString(), type);
                if (dates != null && !dates.isEmpty()) {

                    for (DiscoveryEntity entity : dates) {
                        if (DialogDateValid.isValid(entity.getStartDate(), entity.getEndDate(),
                                entity.getFreqType(), entity.toString(),true)) {
                            AppApplication.discoveryInfos.add(entity);
                            DialogDateValid.saveShowInfo(entity.getStartDate(), entity.getEndDate(), entity.getFreqType(), entity.toString());
                        }
                    }
                }
            }

            AppApplication.discoveryInfosAd.clear();
            if (loginBanner != null) {
                List<DiscoveryEntity> dates = gson.fromJson(loginBanner.toString(), type);
                if (dates != null && !dates.isEmpty()) {

                    for (DiscoveryEntity entity : dates) {
                        if (DialogDateValid.isValid(entity.getStartDate(), entity.getEndDate(),
                                entity.getFreqType(), entity.toString(),true)) {
                            AppApplication.discoveryInfosAd.add(entity);
                            DialogDateValid.saveShowInfo(entity.getStartDate(), entity.getEndDate(), entity.getFreqType(), entity.toString());
                        }
                    }
                }

            }

            // Only discoveryInfos is persisted, under discoveryItems and values; discoveryInfosAd
            // is kept in memory only.
            new OpSharedPreferenceByListOBJ<DiscoveryEntity>(AppApplication.getAppContext(), "discoveryItems").setDataList("values",
                    AppApplication.discoveryInfos);
            // RefreshDeviceList is posted only when at least one login banner was kept.
            if (AppApplication.discoveryInfosAd != null && !AppApplication.discoveryInfosAd.isEmpty()) {
                // 重新加载
                EventBus.getDefault().post(new RefreshDeviceList());
            }

        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 计算缩放比
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        // Returns 1, meaning full size, when either requested side is 0 or the image already fits
        // both sides. Example: 4000x3000 requested as 1000x800 gives ratios 4 and round(3.75)=4,
        // so 4. An image 3000 wide and 1000 high, requested as 1000x800, gives 3 and
        // round(1.25)=1, so the smaller ratio 1 is used.
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (reqWidth != 0 && reqHeight != 0 && (height > reqHeight || width > reqWidth)) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * 加载缓存图片
     */
    public static Bitmap decodeBitmapForFile(String filePath, int reqWidth, int reqHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels. The
        // parameter filePath hides the static field of the same name.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
        // that null is passed straight to the caller.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        return bitmap;
    }

    /**
     * 下载文件
     *
     * @param downloadUrl 下载地址
     * @param type        0：下载的为img，1：下载的为apk
     */
    public static void downloadFile(final String downloadUrl, final int type) {
        // Needs init to have set imgPath and apkPath before it is called.
        if (TextUtils.isEmpty(downloadUrl))
            return;

        String downloadPath;
        if (TYPE_APK == type) {
            downloadPath = apkPath;
        } else if (TYPE_IMAGE == type) {
            downloadPath = imgPath;
        } else {
            return;
        }

        File fileDirectory = new File(downloadPath);

        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }

        // The target is replaced by an empty file synchronously, before the thread starts. Until
        // the thread finishes, or if it fails, the file can be empty, which isImageFile reports as
        // not an image, so saveStartAdParams fetches it again.
        File file = new File(downloadPath + downloadUrl.substring(downloadUrl.lastIndexOf("/")));
        if (file.exists()) {
            file.delete();
        }
        try {
            // If the file cannot be created, nothing is downloaded and no thread starts.
            file.createNewFile();
        } catch (IOException e1) {
            if (LogSwitch.isLogOn) {
                e1.printStackTrace();
            }

            return;
        }
        final File finalFile = file;
        // The transfer runs off the calling thread with no callback, so completion or failure
        // shows only in the file itself.
        new Thread(new Runnable() {

            @Override
            public void run() {
                InputStream is = null;
                OutputStream os = null;
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    is = conn.getInputStream();
                    os = new FileOutputStream(finalFile);
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[1024];

                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);

                    }
                    os.flush();
                } catch (MalformedURLException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }

                } catch (FileNotFoundException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }

                } finally {
                    // Each stream is closed in its own try, so a failing close on one does not
                    // skip the other.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }

                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

            }
        }).start();
    }

    /**
     * 判断下载下来的文件是否是图片
     *
     * @param path 文件路径
     * @return 若无法解析到文件宽，则非image
     */
    public static boolean isImageFile(String path) {
        // Only the header is decoded, so checking even a large file is cheap. A positive outWidth
        // means the header parsed as an image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0;
    }

    /**
     * Entries of AppApplication.advInfoList as built by saveDiscoveryAd. startDate and endDate
     * hold the shifted strings from convertToLocalTime, and bCache is true when the banner matched
     * an entry from the previous response.
     */
    public static class AdvInfo {
        public String textcolor; // 字体颜色
        public String title; // 标题
        public String advUrlAndroid; // 图片地址
        public String clickUrl; // 点击跳转到地址
        public String startDate; // 开始时间
        public String endDate; // 结束时间
        public String clickUrlTitle; // 广告标题
        public boolean bCache; // 是否已经缓存

    }

    /**
     * Parses the timestamp with a literal 'Z', so it is read in the default zone. It then adds the
     * zone's raw offset, ignoring daylight saving, and formats the result with the same pattern.
     * Example: a raw offset of +8 hours turns a time of 01:00:00.000 into 09:00:00.000 and moves
     * the date forward when the sum passes midnight. Unparseable input yields an empty string.
     */
    public static String convertToLocalTime(String iso) {
        SimpleDateFormat iosDateFormat = new SimpleDateFormat("yyyy-MM-dd" + "'T'" + "HH:mm:ss.SSS" + "'Z'");
        String viewDate;
        try {
            Date date = iosDateFormat.parse(iso);
            long iosTime = date.getTime();
            long afterAddOffsetTime = iosTime + TimeZone.getDefault().getRawOffset();
            viewDate = iosDateFormat.format(new Date(afterAddOffsetTime));
        } catch (ParseException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            viewDate = "";
        }
        return viewDate;
    }

}
