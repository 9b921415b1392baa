/*
 * Exposes a React Native native module that asks a server for newer JavaScript bundle packages and
 * installs them in the app's private files directory. update() runs only on Wi-Fi and parses the
 * package list with Gson. It prefers a patch exactly one version ahead, but only when a bundle
 * file already exists, and otherwise takes a full package with a higher version. Each download
 * runs on its own thread, is checked against the server's MD5 and unzipped into the bundle
 * directory; a patch is then merged into the bundle text with diff_match_patch. An urgent package
 * posts to a main-looper Handler, which reloads React from the bundle file.
 */
package react.bridge.hotupdate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.facebook.react.JSCConfig;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.cxxbridge.JSCJavaScriptExecutor;
import com.facebook.react.cxxbridge.JavaScriptExecutor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.common.base.AbstractTask;
import com.welvitor.homecare.utils.Connectivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;

import lib.zte.homecare.ZTEHomecareSDK;

import react.bridge.hotupdate.entity.Package;
import react.bridge.hotupdate.entity.Response;

public class RCTHotUpdateModule extends ReactContextBaseJavaModule {

    private static final String API_GET_LATEST_PKG = "/api/beehive/latest-package";

    private static final String API_GET_ALL_PKG = "/api/beehive/dev/runtime-packages";

    /**
     * Joined to the server's resource base and followed by /{org}/Android/114 in update() to build
     * the package-list query.
     */
    private static final String API_GET_RUNTIME_PKG = "/api/beehive/runtime-packages";

    /**
     * Bound to the main looper, so the reload runs on the UI thread whichever download thread
     * sends the message; the message's what value is ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            doUpgradeImmediately();
        }
    };

    public static final String DIR_BUNDLE = "/android-bundle";   // /data/data/<包名>/files/android-bundle
	public static final String FILE_BUNDLE = "index.android.bundle";
	public static final String FILE_PATCHES = "patches.pat";
	
	/**
	 * Both paths are fixed once in the constructor; bundle is the file that merge rewrites and
	 * that doUpgradeImmediately loads.
	 */
	private final String dir;
	private final String bundle;

	public RCTHotUpdateModule(ReactApplicationContext reactContext) {
        super(reactContext);
		// For example, a files directory F gives dir F/android-bundle and bundle
		// F/android-bundle/index.android.bundle.
		this.dir = reactContext.getFilesDir().getAbsolutePath() + DIR_BUNDLE;
		this.bundle = dir + "/" + FILE_BUNDLE;
        File f = new File(dir);
        if (!f.exists()) {
            // mkdir creates only the last path segment, and its result is not checked.
            f.mkdir();
        }
		Logger.info("app bundle: " + bundle);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "HotUpdate";
    }

    @ReactMethod
    public void update(ReadableMap option) {
        // Any exception in the body, from reading option or from the network, is only logged, so
        // the JavaScript caller gets neither a result nor an error.
        try {
            if (!Connectivity.isConnectedWifi(AppApplication.getAppContext())) {
                Logger.info("Not connected to wifi, ignore hot update");
                return;
            }

            Logger.info("hotupdate start");

            String org = option.getString("org");
            Logger.info("request organization:" + org);

            int rnVersion = option.getInt("rnVersion");
            Logger.info("request rnVersion:" + rnVersion);

            // 根据 org 和 rnVersion 查询到对应的 RN 版本升级信息
            String apiUrl = ZTEHomecareSDK.getServerInfo().getAppres() + API_GET_RUNTIME_PKG + "/" + org + "/Android/114";
            // null comes back on any fetch or parse failure, and then nothing happens; the status
            // check ignores case.
            Response hotUpdatePackages = fetchHotUpdatePackages(apiUrl);
            if(hotUpdatePackages != null && "ok".equalsIgnoreCase(hotUpdatePackages.getStatus())){
                // 检查当前客户端 RN 版本和升级版本
                List<react.bridge.hotupdate.entity.Package> pkgs = hotUpdatePackages.getResult().getPackages();
                // 提取符合条件的 RN 增量升级包
                Package patchPackage = extractPatchPackage(rnVersion, pkgs);
                // A patch is tried first; a full package is looked for only when no patch matches.
                if(patchPackage != null) {
                    applyPatchUpdate(patchPackage);
                }else{// 无可用的增量包，提取符合条件的 RN 全量升级包
                    Package fullPackage = extractFullPackage(rnVersion, pkgs);
                    if(fullPackage != null) {
                        applyFullUpdate(fullPackage);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Reads the whole body into memory, decodes it with the platform default charset and maps it
     * to Response. Only a connect timeout of 120 s is set. Any exception leaves the result null.
     */
    private Response fetchHotUpdatePackages(String url){
        Logger.info("fetch hotupdage packages: " + url);
        Response response = null;
        InputStream in = null;
        HttpURLConnection conn;
        try {
            URL oracle = new URL(url);
            conn = (HttpURLConnection) oracle.openConnection();
            conn.setConnectTimeout(120 * 1000);
            conn.setRequestMethod("GET");
            in = conn.getInputStream();

            //将响应数据转换成字符
            int len = 0;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                while ((len = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }

                String result = new String(bos.toByteArray());

                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                response = gson.fromJson(result, Response.class);

                // Pretty printing affects only this log line, which re-serialises the parsed
                // object, so it shows only the fields Response maps.
                Logger.info("fetch \"" + url + "\" response:\n" + gson.toJson(response));

            } catch (Exception e) {
                Logger.error(e);
            }

        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return response;
    }

    @Nullable
    private Package extractPatchPackage(int rnVersion, List<Package> pkgs) {
        // A patch needs an earlier downloaded bundle, because merge rewrites that file in place.
        boolean isBundleExist = new File(bundle).exists();
        if(isBundleExist){
            // The first match in server order wins. For example, with rnVersion 3 only a patch of
            // version exactly 4 qualifies; a patch of version 5 is skipped.
            for(int i=0; i< pkgs.size(); i++){
                Package pkg = pkgs.get(i);
                // 如果存在符合条件的增量包
                if(pkg.isPatch() && pkg.getRnVersion() == (rnVersion+1)){
                    return pkg;
                }
            }
        }
        return null;
    }

    @Nullable
    private Package extractFullPackage(int rnVersion, List<Package> pkgs) {
        // Returns the first non-patch newer than rnVersion, not the highest. For example, with
        // rnVersion 4 and full packages 5 then 7 in that order, it returns 5.
        for(int i=0; i< pkgs.size(); i++){
            Package pkg = pkgs.get(i);
            // 如果存在符合条件的全量包
            if(!pkg.isPatch() && pkg.getRnVersion()> rnVersion){
                return pkg;
            }
        }
        return null;
    }

    private void applyPatchUpdate(final Package patchPackage) {
        // A package without ext throws here; the exception is caught and logged in update().
        incrementalUpdate(patchPackage.getUri(), patchPackage.getMd5(), patchPackage.getExt().isUrgent());
    }

    private void applyFullUpdate(final Package fullPackage) {
        fullUpdate(fullPackage.getUri(), fullPackage.getMd5(), fullPackage.getExt().isUrgent());
    }

    /**
     * 增量更新
     *
     * @param urlStr 差异包下载地址
     * @param urgent 是否立即更新
     */
    private void incrementalUpdate(final String urlStr, final String md5, final boolean urgent) {
        Logger.info("incrementalUpdate start");
        // An empty url ends the update before any thread is started.
        if (StringUtil.isEmpty(urlStr)) {
            Logger.error("invalid patch package url!");
            Logger.info("incrementalUpdate end");
            return;
        }

        // The download, check and merge run on a new Thread wrapping an AbstractTask whose taskRun
        // holds the steps.
        new Thread(new AbstractTask() {
            @Override
            public void taskRun(Object o) throws Exception {
                // The archive is unzipped into dir, and merge then reads FILE_PATCHES from that
                // same directory.
                String patchPath = dir + "/patches.zip";
                download(urlStr, patchPath);
                //下载文件的md5校验
                File destFile = new File(patchPath);
                if (destFile.exists()) {
                    // fileMd5 yields 32 lowercase hex digits, and equals() is case-sensitive
                    // against the server's value.
                    if (fileMd5(patchPath).equals(md5)) {
                        ZipUtil.unzip(patchPath, dir, false);
                        merge(bundle, dir + "/" + FILE_PATCHES);
                    }
                }
                // The archive is removed whether or not the check passed; files already extracted
                // stay in dir.
                destFile.delete();
                if (urgent) {
                    handler.sendEmptyMessage(0);
                }
                Logger.info("incrementalUpdate end");
            }

            @Override
            public void taskFin(Object o) throws Exception {

            }
        }).start();
    }

    /**
     * bundle全量更新
     *
     * @param urlStr 全量包下载地址
     * @param urgent 是否立即更新
     */
    private void fullUpdate(final String urlStr, final String md5, final boolean urgent) {
        Logger.info("fullUpdate start");
        if (StringUtil.isEmpty(urlStr)) {
            Logger.error("invalid full package url!");
            Logger.info("fullUpdate end");
            return;
        }

        new Thread(new AbstractTask() {
            @Override
            public void taskRun(Object o) throws Exception {
                // Extracted into dir, the directory that holds the bundle file a later reload
                // reads.
                String destPath = dir + "/full_update.zip";
                download(urlStr, destPath);
                //下载文件的md5校验
                File destFile = new File(destPath);
                if (destFile.exists()) {
                    if (fileMd5(destPath).equals(md5)) {
                        ZipUtil.unzip(destPath, dir, false);
                    }
                }
                destFile.delete();
                if (urgent) {
                    handler.sendEmptyMessage(0);
                }
                Logger.info("fullUpdate end");
            }

            @Override
            public void taskFin(Object o) throws Exception {

            }
        }).start();
    }

    /**
     * Streams the response straight into saveFile in 1 KB chunks. Redirects are followed, caches
     * are off, and a fixed browser-style user-agent is sent. Errors are only logged, so a partly
     * written file can remain, which is why callers check existence and MD5 afterwards.
     */
    private void download(String urlStr, String saveFile) {
        InputStream in = null;
        FileOutputStream out = null;
        Logger.info("download fetch url: " + urlStr);
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31");
            conn.setRequestProperty("accept", "*/*");

            conn.connect();
            in = conn.getInputStream();

            File file = new File(saveFile);
            out = new FileOutputStream(file);

            int b;
            byte[] buff = new byte[1024];
            while ((b = in.read(buff)) != -1) {
                out.write(buff, 0, b);
            }

            conn.disconnect();
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.info("download end");
    }

    /**
     * Merge bundle
     *
     * @param bundlePath
     * @param patchesPath
     */
    private void merge(String bundlePath, String patchesPath) {
        Logger.info("merge start");
        String bundleContent = getContent(bundlePath);
        String patchesContent = getContent(patchesPath);
        diff_match_patch dmp = new diff_match_patch();
        LinkedList<diff_match_patch.Patch> patches
                = (LinkedList<diff_match_patch.Patch>) dmp.patch_fromText(patchesContent);
        Object[] o = dmp.patch_apply(patches, bundleContent);
        for (boolean applied : (boolean[]) o[1]) {
            if (!applied) {
                Logger.error("patch apply failed");
                Logger.info("merge end");
                return;
            }
        }
        FileWriter fw = null;
        try {
            // FileWriter truncates the bundle and writes it in the platform default charset.
            fw = new FileWriter(bundlePath);
            fw.write(o[0].toString());
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.info("merge end");
    }

    /**
     * Hashes the file in 1 KB chunks and returns null if it cannot be opened or read.
     */
    private String fileMd5(String filename) {
        //缓冲区大小
        final int BUFFER_SIZE = 1024;
        String md5 = null;
        FileInputStream in = null;
        try {
            File file = new File(filename);
            in = new FileInputStream(file);
            //指定摘要算法
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            byte[] buff = new byte[BUFFER_SIZE];
            int len;
            //读取文件，更新摘要
            while ((len = in.read(buff, 0, buff.length)) != -1) {
                messagedigest.update(buff, 0, len);
            }
            // Signum 1 keeps a digest with its high bit set from turning negative.
            BigInteger bigInt = new BigInteger(1, messagedigest.digest());
            // %032x pads with leading zeros. For example, a digest starting with byte 0x0a gives
            // "0a…", not "a…", so it still matches a 32-digit server value.
            md5 = String.format("%032x", bigInt);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. Any failure returns the
     * empty string instead of throwing.
     */
    private String getContent(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            return new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

	/**
	 * Rebuilds the React context from the downloaded bundle by calling ReactInstanceManager's
	 * non-public recreateReactContextInBackground through reflection; setAccessible is what
	 * permits the call. The executor is a JSC factory with an empty config, and the bundle path is
	 * passed as both loader arguments. The application context must implement ReactApplication,
	 * and every failure is only printed.
	 */
	private void doUpgradeImmediately() {
		Logger.info("ReactNative will upgrade immediately from \"" + bundle + "\"");
		try {
            ReactApplication myApp = (ReactApplication) AppApplication.getAppContext();
            ReactInstanceManager instanceManager = myApp.getReactNativeHost().getReactInstanceManager();
            Method method = instanceManager.getClass().getDeclaredMethod("recreateReactContextInBackground", JavaScriptExecutor.Factory.class, JSBundleLoader.class);
            method.setAccessible(true);
            JavaScriptExecutor.Factory jscFactory = new JSCJavaScriptExecutor.Factory(JSCConfig.EMPTY.getConfigMap());
            JSBundleLoader jsBundleLoader = JSBundleLoader.createFileLoader(bundle, bundle);
            method.invoke(instanceManager, jscFactory, jsBundleLoader);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
