/*
 * Wraps the smart-lock cloud calls in static methods that find each request URL in a cached
 * LockOverallLinks document. getLockLinks loads that document from the home-host sensor endpoint,
 * and so do getLockAlarmEvent, getLockBrief and getLockStateEvent on demand. The document is kept
 * in the shared lockLinks map, keyed by lock id. Every other method reads that map, takes one href
 * from get_links(), and sends a GET, POST, PUT or DELETE through CloudRpcBuilder, with a query map
 * when withQueryAPI is used. Results arrive asynchronously on ResponseResult, and failures pass
 * through handleError.
 */
package com.talletia.smartlock.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.DevData.LockOCF.LockAlarmEvent;
import lib.zte.homecare.entity.DevData.LockOCF.LockFamilyPerson;
import lib.zte.homecare.entity.DevData.LockOCF.LockKeyInfo;
import lib.zte.homecare.entity.DevData.LockOCF.LockKidnapAlarm;
import lib.zte.homecare.entity.DevData.LockOCF.LockMainOCFData;
import lib.zte.homecare.entity.DevData.LockOCF.LockOverallLinks;
import lib.zte.homecare.entity.DevData.LockOCF.LockPersonAndCode;
import lib.zte.homecare.entity.DevData.LockOCF.LockSafeGoHomeAndPerson;
import lib.zte.homecare.entity.DevData.LockOCF.LockStateEvent;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.entity.RscuploadToken;
import lib.zte.homecare.entity.cloud.CloudAnswerArrayAsync;
import lib.zte.homecare.entity.cloud.CloudAnswerAsync;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.net.cloud.CloudRpcBuilder;
import lib.zte.homecare.net.cloud.CloudRpcCallback;
import lib.zte.homecare.net.cloud.CloudRpcCallbackArray;

/**
 * Every method is static and shares state only through lockLinks; results are delivered through
 * callbacks rather than return values.
 */
public class LockRequestLinks {

    /**
     * Maps a lock id to the links document last fetched for it. getLockLinks and the three
     * self-fetching getters add or replace entries, and no method in this class removes one, so
     * delLockDelete leaves the entry in place. It is a plain HashMap with no synchronization, and
     * a key can map to null if a fetched body parsed to null.
     */
    public static final HashMap<String, LockOverallLinks> lockLinks = new HashMap<>();

    /**
     * Every onFail callback in this class ends here; it only forwards to notifyFailure, so
     * user-facing error feedback is changed there.
     */
    public static void handleError(CloudError error, ResponseResult callback) {
        notifyFailure(error, callback);
    }

    /**
     * Shows the server message as a toast and then reports the error to the caller. Both steps
     * happen only when a callback is given, so a caller passing null gets neither the toast nor
     * any notice. The error is read for its message, so this path expects a real CloudError,
     * unlike the fail(null) calls made when links are missing.
     */
    public static void notifyFailure(CloudError error, ResponseResult callback) {
        if (callback != null) {
            ToastUtil.makeText(error.getMsg());
            callback.fail(error);
        }
    }

    /**
     * Looks the host up through the application-wide presenter. It answers true only when the host
     * is known and its ODM value equals the string "62"; an unknown host id yields false rather
     * than an exception.
     */
    public static boolean isNewApi(String hostId) {
        ZDevHost devHost = AppApplication.devHostPresenter.getDevHost(hostId);
        return devHost != null && "62".equals(devHost.getOdm());
    }


    /************************************************************
     * 锁动态链接
     ************************************************************/


    public static void delLockDelete(String lockId, ResponseResult callback) {
        // Deletes the lock through its own delete link. Like every link-based method without a
        // fetch fallback, it needs getLockLinks to have succeeded for this lock id first;
        // otherwise the else branch calls fail(null) synchronously, before any network call.
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            // The homeHostAPI variant takes only the URL, with no query map. Success reports the
            // literal string "OK" rather than the response body.
            CloudRpcBuilder.create().homeHostAPI.operateDelete(lockOverallLinks.get_links().getDelete().getHref())
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success("OK");
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            // A missing link entry is reported with a null error, and handleError is bypassed, so
            // no toast appears and fail implementations must not assume a CloudError.
            callback.fail(null);
        }
    }

    /**
     * Removes one fingerprint kidnap-alarm item, which is identified by the "itemId" query key on
     * the delFingerprintKidnapCfg link.
     */
    public static void delLockFingerprintKidnapCfg(String lockId, String itemid, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            Map<String, String> parmas = new HashMap<>();
            parmas.put("itemId", itemid);
            // This withQueryAPI overload takes the href plus the parameter map; homeHostAPI is
            // used elsewhere when no parameters are sent.
            CloudRpcBuilder.create().withQueryAPI.operateDelete(lockOverallLinks.get_links().getDelFingerprintKidnapCfg().getHref(), parmas)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success("OK");
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Removes one password kidnap-alarm item. The argument is named itemid but travels under the
     * "uid" query key, while the fingerprint variant uses "itemId".
     */
    public static void delLockPasswordKidnapCfg(String lockId, String itemid, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            Map<String, String> parmas = new HashMap<>();
            parmas.put("uid", itemid);
            CloudRpcBuilder.create().withQueryAPI.operateDelete(lockOverallLinks.get_links().getDelPasswordKidnapCfg().getHref(), parmas)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success("OK");
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Deletes one family member of the lock; personId is sent under the "personId" query key on
     * the delLockPerson link.
     */
    public static void delLockPerson(String lockId, String personId, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            Map<String, String> parmas = new HashMap<>();
            parmas.put("personId", personId);
            CloudRpcBuilder.create().withQueryAPI.operateDelete(lockOverallLinks.get_links().getDelLockPerson().getHref(), parmas)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success("OK");
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Deletes a safe-go-home item using two query keys: itemid goes as "uid" and personId as
     * "shortId". For example, itemid "7" and personId "3" produce uid=7 and shortId=3 in the
     * parameter map.
     */
    public static void delLockSafeGoHomeCfg(String lockId, String itemid, String personId, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            Map<String, String> parmas = new HashMap<>();
            parmas.put("uid", itemid);
            parmas.put("shortId", personId);
            CloudRpcBuilder.create().withQueryAPI.operateDelete(lockOverallLinks.get_links().getDelSafegohomeCfg().getHref(), parmas)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success("OK");
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Fetches alarm events, loading the lock's links first when none are cached. On a cache miss
     * it GETs the sensor document, stores it, and calls itself once with the same arguments. That
     * second call takes the cached branch because the key now exists. If the fetch fails,
     * handleError runs and no retry happens.
     */
    public static void getLockAlarmEvent(String lockId, String number, String ctime, ResponseResult callback) {
        if (lockLinks.containsKey(lockId)) {
            Map<String, String> parmas = new HashMap<>();
            parmas.put("number", number);
            // Short name of the device's default zone in the default locale, for example
            // "GMT+08:00". The daylight name is sent while summer time is in effect, and the text
            // can change with the device locale.
            parmas.put("timeZone", TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(new Date()), TimeZone.SHORT));
            // ctime is put even when null or empty, whereas getLockStateEvent drops empty values.
            parmas.put("ctime", ctime);
            LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
            // This branch is reached only when the key exists with a null value, which happens if
            // a fetched links body parsed to null. It ends the retry with fail(null) instead of
            // fetching again.
            if (lockOverallLinks != null) {
                // The array RPC is used because the body is a JSON list. The TypeToken keeps the
                // element type, so Gson builds LockAlarmEvent objects instead of generic maps.
                CloudRpcBuilder.create().withQueryAPI.operateGetArray(lockOverallLinks.get_links().getGetLockAlarmEvent().getHref(), parmas)
                        .onAsync(new CloudRpcCallbackArray() {
                            @Override
                            public void onSucc(CloudAnswerArrayAsync cloudAnswerAsync) {
                                Gson gson = new Gson();
                                TypeToken<ArrayList<LockAlarmEvent>> typeToken = new TypeToken<ArrayList<LockAlarmEvent>>() {
                                };
                                ArrayList<LockAlarmEvent> list = gson.fromJson(cloudAnswerAsync.getContent(), typeToken.getType());
                                if (callback != null) {
                                    callback.success(list);
                                }
                            }

                            @Override
                            public void onFail(CloudError cloudError) {
                                handleError(cloudError, callback);
                            }
                        });
            } else {
                callback.fail(null);
            }
        } else {
            // The sensor URL is the SDK's home-host base URL plus the lock id; getLockLinks and
            // the other two self-fetching getters build the same URL.
            CloudRpcBuilder.create().homeHostAPI.operateGet(ZTEHomecareSDK.getServerInfo().getHomehostURL() + "/api/homehost/v1/sensor/" + lockId)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            LockOverallLinks links = new Gson().fromJson(cloudAnswerAsync.getContent(), LockOverallLinks.class);
                            // Storing the entry before the recursive call is what ends the
                            // recursion: without the put, the retry would miss the cache and fetch
                            // again without end.
                            lockLinks.put(lockId, links);
                            getLockAlarmEvent(lockId, number, ctime, callback);
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        }
    }

    /**
     * Fetches a briefing for one event number, using the same fetch-then-retry pattern as
     * getLockAlarmEvent. The result is a single LockMainOCFData object rather than a list.
     */
    public static void getLockBrief(String lockId, String event, ResponseResult callback) {
        if (lockLinks.containsKey(lockId)) {
            Map<String, String> parmas = new HashMap<>();
            parmas.put("eventNumber", event);
            LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
            if (lockOverallLinks != null) {
                // eventNumber is the only query key here; no time zone is sent, unlike the two
                // event-list getters.
                CloudRpcBuilder.create().withQueryAPI.operateGet(lockOverallLinks.get_links().getGetLockBriefing().getHref(), parmas)
                        .onAsync(new CloudRpcCallback() {
                            @Override
                            public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                                LockMainOCFData ocfData = new Gson().fromJson(cloudAnswerAsync.getContent(), LockMainOCFData.class);
                                if (callback != null) {
                                    callback.success(ocfData);
                                }
                            }

                            @Override
                            public void onFail(CloudError cloudError) {
                                handleError(cloudError, callback);
                            }
                        });
            } else {
                callback.fail(null);
            }
        } else {
            CloudRpcBuilder.create().homeHostAPI.operateGet(ZTEHomecareSDK.getServerInfo().getHomehostURL() + "/api/homehost/v1/sensor/" + lockId)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            LockOverallLinks links = new Gson().fromJson(cloudAnswerAsync.getContent(), LockOverallLinks.class);
                            lockLinks.put(lockId, links);
                            // The retry now finds the cached entry and issues the briefing request
                            // with the original event number.
                            getLockBrief(lockId, event, callback);
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        }
    }

    /**
     * Lists the lock's keys. Unlike the alarm, briefing and state getters, it does not fetch
     * missing links, so it reports fail(null) until getLockLinks has succeeded for this id.
     */
    public static void getLockCode(String lockId, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operateGetArray(lockOverallLinks.get_links().getGetLockCode().getHref())
                    .onAsync(new CloudRpcCallbackArray() {
                        @Override
                        public void onSucc(CloudAnswerArrayAsync cloudAnswerAsync) {
                            // The anonymous TypeToken subclass keeps ArrayList<LockKeyInfo>
                            // available at runtime, which Gson needs to build typed elements.
                            ArrayList<LockKeyInfo> list = new Gson().fromJson(cloudAnswerAsync.getContent(), new TypeToken<ArrayList<LockKeyInfo>>() {
                            }.getType());
                            if (callback != null) {
                                callback.success(list);
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Requests the fingerprint kidnap configuration list through the array RPC. The callback is
     * invoked only on failure or when links are missing.
     */
    public static void getLockFingerprintKidnapCfg(String lockId, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operateGetArray(lockOverallLinks.get_links().getGetFingerprintKidnapCfg().getHref())
                    .onAsync(new CloudRpcCallbackArray() {
                        @Override
                        public void onSucc(CloudAnswerArrayAsync cloudAnswerAsync) {
                            // the response is not passed on
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Reads the kidnap alarm setting with the single-object RPC and hands a parsed LockKidnapAlarm
     * to success.
     */
    public static void getLockKidnapAlarmCfg(String lockId, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operateGet(lockOverallLinks.get_links().getGetKidnapAlarmCfg().getHref())
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            LockKidnapAlarm kidnapAlarm = new Gson().fromJson(cloudAnswerAsync.getContent(), LockKidnapAlarm.class);
                            if (callback != null) {
                                callback.success(kidnapAlarm);
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Always fetches the links document from the network, even when one is cached, and replaces
     * the cached entry. This is the call that primes lockLinks for all the methods that have no
     * fetch of their own. If parsing yields null, that null is both cached and passed to success.
     */
    public static void getLockLinks(String lockId, ResponseResult callback) {
        CloudRpcBuilder.create().homeHostAPI.operateGet(ZTEHomecareSDK.getServerInfo().getHomehostURL() + "/api/homehost/v1/sensor/" + lockId)
                .onAsync(new CloudRpcCallback() {
                    @Override
                    public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                        LockOverallLinks links = new Gson().fromJson(cloudAnswerAsync.getContent(), LockOverallLinks.class);
                        lockLinks.put(lockId, links);
                        if (callback != null) {
                            callback.success(links);
                        }
                    }

                    @Override
                    public void onFail(CloudError cloudError) {
                        handleError(cloudError, callback);
                    }
                });
    }

    /**
     * Works like getLockFingerprintKidnapCfg, but on the password configuration link, with the
     * same callback behaviour.
     */
    public static void getLockPasswordKidnapCfg(String lockId, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operateGetArray(lockOverallLinks.get_links().getGetPasswordKidnapCfg().getHref())
                    .onAsync(new CloudRpcCallbackArray() {
                        @Override
                        public void onSucc(CloudAnswerArrayAsync cloudAnswerAsync) {
                            // the response is not passed on
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Lists the lock's family members, parsing the array body into LockFamilyPerson objects. Like
     * the other non-fetching getters, it depends on links already being cached.
     */
    public static void getLockPerson(String lockId, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operateGetArray(lockOverallLinks.get_links().getGetLockPerson().getHref())
                    .onAsync(new CloudRpcCallbackArray() {
                        @Override
                        public void onSucc(CloudAnswerArrayAsync cloudAnswerAsync) {
                            ArrayList<LockFamilyPerson> list = new Gson().fromJson(cloudAnswerAsync.getContent(), new TypeToken<ArrayList<LockFamilyPerson>>() {
                            }.getType());
                            if (callback != null) {
                                callback.success(list);
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Reads members together with their codes in one request; the body is a single object parsed
     * as LockPersonAndCode.
     */
    public static void getLockPersonAndCode(String lockId, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operateGet(lockOverallLinks.get_links().getGetLockPersonAndCode().getHref())
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            LockPersonAndCode personAndCode = new Gson().fromJson(cloudAnswerAsync.getContent(), LockPersonAndCode.class);
                            if (callback != null) {
                                callback.success(personAndCode);
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Requests an upload token for the resource named by key, sent under the "key" query key;
     * success receives the parsed RscuploadToken.
     */
    public static void getLockRscUploadToken(String lockId, String key, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            Map<String, String> parmas = new HashMap<>();
            parmas.put("key", key);
            CloudRpcBuilder.create().withQueryAPI.operateGet(lockOverallLinks.get_links().getGetRscuploadToken().getHref(), parmas)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            RscuploadToken rscuploadToken = new Gson().fromJson(cloudAnswerAsync.getContent(), RscuploadToken.class);
                            if (callback != null) {
                                callback.success(rscuploadToken);
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Requests the safe-go-home configuration list. As with the two kidnap configuration getters,
     * the callback is invoked only on failure or when links are missing.
     */
    public static void getLockSafeGoHomeCfg(String lockId, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operateGetArray(lockOverallLinks.get_links().getGetSafegohomeCfg().getHref())
                    .onAsync(new CloudRpcCallbackArray() {
                        @Override
                        public void onSucc(CloudAnswerArrayAsync cloudAnswerAsync) {
                            // the response is not passed on
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Reads the safe-go-home settings combined with member data as one LockSafeGoHomeAndPerson
     * object.
     */
    public static void getLockSafeGohomeCfgAndPerson(String lockId, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operateGet(lockOverallLinks.get_links().getGetSafeGoHomeCfgAndPerson().getHref())
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            LockSafeGoHomeAndPerson person = new Gson().fromJson(cloudAnswerAsync.getContent(), LockSafeGoHomeAndPerson.class);
                            if (callback != null) {
                                callback.success(person);
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Fetches state events with optional filters, using the same cache-miss fetch and single retry
     * as getLockAlarmEvent. number and timeZone are always sent. ctime, nickName and day are sent
     * only when non-empty (TextUtils.isEmpty treats null and "" alike), and timeType only when it
     * is zero or more. For example, ctime "", nickName "a", day null and timeType -1 give a map
     * holding only number, timeZone and nickName.
     */
    public static void getLockStateEvent(String lockId, String number, String ctime, String nickName, String day, int timeType, ResponseResult callback) {
        if (lockLinks.containsKey(lockId)) {
            Map<String, String> parmas = new HashMap<>();
            parmas.put("number", number);
            // This is the same zone display name as in getLockAlarmEvent. It is computed per call,
            // so a retry after a link fetch rebuilds it.
            parmas.put("timeZone", TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(new Date()), TimeZone.SHORT));

            if (!TextUtils.isEmpty(ctime)) {
                parmas.put("ctime", ctime);
            }
            if (!TextUtils.isEmpty(nickName)) {
                parmas.put("nickName", nickName);
            }
            if (!TextUtils.isEmpty(day)) {
                parmas.put("day", day);
            }
            // A negative timeType leaves this filter out; a timeType of 0 is sent as "0".
            if (timeType >= 0) {
                parmas.put("timeType", String.valueOf(timeType));
            }
            LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
            if (lockOverallLinks != null) {
                CloudRpcBuilder.create().withQueryAPI.operateGetArray(lockOverallLinks.get_links().getGetLockStateEvent().getHref(), parmas)
                        .onAsync(new CloudRpcCallbackArray() {
                            @Override
                            public void onSucc(CloudAnswerArrayAsync cloudAnswerAsync) {
                                ArrayList<LockStateEvent> lockStateEventList = new Gson().fromJson(cloudAnswerAsync.getContent(), new TypeToken<ArrayList<LockStateEvent>>() {
                                }.getType());
                                if (callback != null) {
                                    callback.success(lockStateEventList);
                                }
                            }

                            @Override
                            public void onFail(CloudError cloudError) {
                                handleError(cloudError, callback);
                            }
                        });
            } else {
                callback.fail(null);
            }
        } else {
            CloudRpcBuilder.create().homeHostAPI.operateGet(ZTEHomecareSDK.getServerInfo().getHomehostURL() + "/api/homehost/v1/sensor/" + lockId)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            LockOverallLinks links = new Gson().fromJson(cloudAnswerAsync.getContent(), LockOverallLinks.class);
                            lockLinks.put(lockId, links);
                            // All original arguments, including the filters, are passed on
                            // unchanged, so the retry builds the same parameter map.
                            getLockStateEvent(lockId, number, ctime, nickName, day, timeType, callback);
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        }
    }

    /**
     * Updates one fingerprint kidnap item: itemId goes in the query and jObj is the request body.
     * Success reports "OK", not the server reply.
     */
    public static void putLockFingerprintKidnapCfg(String lockId, String itemId, @NonNull JsonObject jObj, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            Map<String, String> parmas = new HashMap<>();
            parmas.put("itemId", itemId);
            // This put overload takes the href, the query map and the body, in that order.
            CloudRpcBuilder.create().withQueryAPI.operatePut(lockOverallLinks.get_links().getUpdateFingerprintKidnapCfg().getHref(), parmas, jObj)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success("OK");
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Updates the password kidnap settings with a PUT that carries only a body; unlike the
     * fingerprint update, no item id is sent.
     */
    public static void putLockPasswordKidnapCfg(String lockId, @NonNull JsonObject jObj, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operatePut(lockOverallLinks.get_links().getUpdatePasswordKidnapCfg().getHref(), jObj)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success("OK");
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Updates the family member selected by the "personId" query key, with jObj carrying the new
     * data.
     */
    public static void putLockPerson(String lockId, String personId, @NonNull JsonObject jObj, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            Map<String, String> parmas = new HashMap<>();
            parmas.put("personId", personId);
            CloudRpcBuilder.create().withQueryAPI.operatePut(lockOverallLinks.get_links().getUpdateLockPerson().getHref(), parmas, jObj)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success("OK");
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Updates a safe-go-home item. Here the itemid argument travels as "shortId", the key that
     * delLockSafeGoHomeCfg uses for its personId argument.
     */
    public static void putLockSafeGoHomeCfg(String lockId, String itemid, @NonNull JsonObject jObj, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            Map<String, String> parmas = new HashMap<>();
            parmas.put("shortId", itemid);
            CloudRpcBuilder.create().withQueryAPI.operatePut(lockOverallLinks.get_links().getUpdateSafegohomeCfg().getHref(), parmas, jObj)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success("OK");
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Posts the caller-built body to the setCodeBinding link and reports "OK" on success.
     */
    public static void setLockCodeBinding(String lockId, @NonNull JsonObject jObj, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operatePost(lockOverallLinks.get_links().getSetCodeBinding().getHref(), jObj)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success("OK");
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Adds a fingerprint kidnap item by POST to the add link. It pairs with
     * putLockFingerprintKidnapCfg and delLockFingerprintKidnapCfg, which address an existing item
     * by itemId.
     */
    public static void setLockFingerprintKidnapCfg(String lockId, @NonNull JsonObject jObj, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operatePost(lockOverallLinks.get_links().getAddFingerprintKidnapCfg().getHref(), jObj)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success("OK");
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Switches the fingerprint kidnap feature through its enable link; the on/off value is
     * whatever jObj carries.
     */
    public static void setLockFingerprintKidnapEnable(String lockId, @NonNull JsonObject jObj, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operatePost(lockOverallLinks.get_links().getSetFingerprintKidnapEnable().getHref(), jObj)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success("OK");
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Sets the lock mode. Unlike most setters, it passes the raw response content to success
     * instead of "OK", so callers can read what the server returned.
     */
    public static void setLockMode(String lockId, @NonNull JsonObject jObj, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operatePost(lockOverallLinks.get_links().getSetLockMode().getHref(), jObj)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success(cloudAnswerAsync.getContent());
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Posts the password kidnap settings to the getUpdatePasswordKidnapCfg link, the same link
     * that putLockPasswordKidnapCfg uses for its PUT; the two differ only in HTTP method.
     */
    public static void setLockPasswordKidnapCfg(String lockId, @NonNull JsonObject jObj, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operatePost(lockOverallLinks.get_links().getUpdatePasswordKidnapCfg().getHref(), jObj)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success("OK");
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Turns the password kidnap feature on or off through its enable link, with the flag carried
     * in jObj.
     */
    public static void setLockPasswordKidnapEnable(String lockId, @NonNull JsonObject jObj, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operatePost(lockOverallLinks.get_links().getSetPasswordKidnapEnable().getHref(), jObj)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success("OK");
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Adds a family member. The reply is parsed as a LockFamilyPerson, so the caller receives that
     * object rather than "OK".
     */
    public static void setLockPerson(String lockId, @NonNull JsonObject jObj, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operatePost(lockOverallLinks.get_links().getAddLockPerson().getHref(), jObj)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            LockFamilyPerson result = new Gson().fromJson(cloudAnswerAsync.getContent(), LockFamilyPerson.class);
                            if (callback != null) {
                                callback.success(result);
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Sets push enablement and, like setLockMode, passes the raw response content to success.
     */
    public static void setLockPushEnable(String lockId, @NonNull JsonObject jObj, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operatePost(lockOverallLinks.get_links().getSetPushEnable().getHref(), jObj)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success(cloudAnswerAsync.getContent());
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /**
     * Posts to the readflag link and passes the raw content to success. This is the only method
     * whose missing-links branch checks the callback for null before calling fail.
     */
    public static void setLockReadFlag(String lockId, @NonNull JsonObject jObj, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operatePost(lockOverallLinks.get_links().getSetReadflag().getHref(), jObj)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success(cloudAnswerAsync.getContent());
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            if (callback != null) {
                callback.fail(null);
            }
        }
    }

    /**
     * Adds a safe-go-home item by POST; body is sent as given and success reports "OK".
     */
    public static void setLockSafeGoHomeCfg(String lockId, @NonNull JsonObject body, ResponseResult callback) {
        LockOverallLinks lockOverallLinks = lockLinks.get(lockId);
        if (lockOverallLinks != null) {
            CloudRpcBuilder.create().homeHostAPI.operatePost(lockOverallLinks.get_links().getAddSafegohomeCfg().getHref(), body)
                    .onAsync(new CloudRpcCallback() {
                        @Override
                        public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
                            if (callback != null) {
                                callback.success("OK");
                            }
                        }

                        @Override
                        public void onFail(CloudError cloudError) {
                            handleError(cloudError, callback);
                        }
                    });
        } else {
            callback.fail(null);
        }
    }

    /************************************************************
     * ⧊ 接口结果处理 ⧊
     ************************************************************/

    public interface ResponseResult {

        /**
         * Receives the result typed as Object. It is the string "OK" for most writes, the raw
         * response content for setLockMode, setLockPushEnable and setLockReadFlag, and a parsed
         * entity or ArrayList for reads, so implementations must cast according to the method they
         * called.
         */
        void success(Object t);

        /**
         * Called either with the server's CloudError, after a toast, or with null and no toast
         * when no links are cached for the lock; implementations should handle both.
         */
        void fail(CloudError cloudError);
    }
}
