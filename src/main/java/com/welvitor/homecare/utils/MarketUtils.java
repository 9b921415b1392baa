/*
 * Decides when to ask the user for a store rating and which store to send them to. The rating flag
 * and the time it was enabled are stored through MyPreferenceManager: setEnableScore turns the
 * flag on and records the time, setDisEnableScore turns it off, and canShowScore requires the flag
 * and more than five days since that time. showScreDialog then picks the first installed store
 * from a ranked list and gives its package to ScoreDialog; launchAppDetail opens an app's details
 * page in the store.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.score.ScoreDialog;

import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.utils.Utils;

public class MarketUtils {

    public static boolean canShowScore() {
        boolean scoreState = MyPreferenceManager.getInstance().getScoreState();
        if (!scoreState) {
            return false;
        }
        long last = MyPreferenceManager.getInstance().getScoreTime();
        long curr = System.currentTimeMillis();

        // Elapsed milliseconds as fractional days; for example 5.5 days passes, while exactly 5.0
        // does not, since the check is strictly greater.
        double day = (curr - last) * 1.000 / (24 * 60 * 60 * 1000);
        if (day > 5) {
            return true;
        }
        return false;
    }

    public static ArrayList<String> filterInstalledPkgs(Context context, ArrayList<String> args) {
        ArrayList<String> list = new ArrayList<String>();
        if (context == null || args == null || args.isEmpty()) {
            return list;
        }

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> listPackage = pm.getInstalledPackages(0);
        int len = listPackage.size();
        int num = args.size();
        // The outer loop follows args, so the result keeps the caller's priority order; each arg
        // is added at most once thanks to the break, but a duplicate in args shows up again.
        for (int i = 0; i < num; i++) {
            for (int j = 0; j < len; j++) {
                String pkg = args.get(i);
                // Starts empty so that a package whose info cannot be read never matches.
                String name = "";
                try {
                    name = listPackage.get(j).applicationInfo.packageName;
                } catch (Exception ex) {
                    if (LogSwitch.isLogOn) {
                        ex.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(name) && name.equals(pkg)) {
                    list.add(name);
                    break;
                }
            }
        }
        return list;
    }

    public static boolean launchAppDetail(Context context, String packagename, String appPkg) {
        try {
            if (TextUtils.isEmpty(packagename)) {
                return false;
            }
            // The market scheme with id opens the details page for that package in whichever store
            // handles it.
            Uri uri = Uri.parse("market://details?id=" + packagename);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(appPkg)) {
                // Limits the intent to one store app; with an empty appPkg, any store that handles
                // the URI may open it.
                intent.setPackage(appPkg);
            }

            // 增加状态标记
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.startActivity(context, intent);
            return true;
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    public static ArrayList<String> queryInstalledMarketPkgs(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        if (context == null) {
            return list;
        }

        Intent it = new Intent();
        it.setAction(Intent.ACTION_MAIN);
        // Matches launchable activities that declare the app market category, which is how
        // installed stores are found.
        it.addCategory(Intent.CATEGORY_APP_MARKET);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(it, 0);
        if (apps == null || apps.isEmpty()) {
            return list;
        }
        int len = apps.size();
        for (int j = 0; j < len; j++) {
            String pkg = "";
            try {
                pkg = apps.get(j).activityInfo.packageName;
            } catch (Exception ex) {
                if (LogSwitch.isLogOn) {
                    ex.printStackTrace();
                }
            }
            // Entries whose package name could not be read stay empty and are skipped.
            if (!TextUtils.isEmpty(pkg)) {
                list.add(pkg);
            }
        }
        return list;
    }

    public static void setDisEnableScore() {
        MyPreferenceManager.getInstance().setScoreState(false);
    }

    public static void setEnableScore() {
        MyPreferenceManager.getInstance().setScoreState(true);
        // Recording the time restarts the five-day wait that canShowScore checks.
        MyPreferenceManager.getInstance().setScoretime(System.currentTimeMillis());
    }

    public static boolean showScreDialog(Context context) {

        if (!canShowScore()) {
            return false;
        }

        // pkgs优先级按照list的顺序排列
        ArrayList<String> pkgs = new ArrayList<String>();
        pkgs.add("com.tencent.android.qqdownloader"); // 应用宝
        pkgs.add("com.baidu.appsearch"); // 百度手机助手
        pkgs.add("com.xiaomi.market");// 小米
        pkgs.add("com.wandoujia.phoenix2");// 豌豆荚
        pkgs.add("com.huawei.appmarket");// 华为
        pkgs.add("com.qihoo.appstore");// 360
        pkgs.add("zte.com.market");// 中兴

        // Only the first installed store, by list order, is passed to the dialog; if none is
        // installed, no dialog is shown and false is returned.
        ArrayList<String> list = filterInstalledPkgs(context, pkgs);
        if (!list.isEmpty()) {
            ScoreDialog.showDialog(context, list.get(0));
            return true;
        }
        return false;
    }

}
