/*
 * Builds the app's React context before each test from the ReactNativeHost and calls native
 * modules through CatalystInstance.callNativeMethod by module and method name, as JS would.
 * Promise outcomes land in the resolved and rejected lists through one shared PromiseImpl. The
 * dialog and time-picker tests first resume a host activity. The HotUpdate tests serve a package
 * list and a zip from a JDK HttpServer on loopback and report an active Wi-Fi network. The last
 * two tests mount React screens and check the JS app name and initial props they run.
 */
package react.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JSApplicationCausedNativeException;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.Callback;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lib.zte.homecare.ZTEHomecareSDK;

import lib.zte.homecare.entity.homehost.Host;

import react.ui.automation.RCTAutomationActivity;
import react.ui.homehost.RCTHostMainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's React host registers the six bridge modules, each answering a call as JS makes it. */
@RunWith(RobolectricTestRunner.class)
public class ReactModulesTest {

    private ReactContext context;
    private CatalystInstance js;
    /**
     * Each entry is the first argument of a resolve or reject callback, in call order. A test
     * reads the second call's value as resolved.get(1).
     */
    private final List<Object> resolved = new ArrayList<>();
    private final List<Object> rejected = new ArrayList<>();
    /**
     * JUnit creates a new test instance for every test method, so both lists and this promise
     * start empty in each test.
     */
    private final PromiseImpl promise = new PromiseImpl(new Callback() {
        @Override public void invoke(Object... args) { resolved.add(args[0]); }
    }, new Callback() {
        @Override public void invoke(Object... args) { rejected.add(args[0]); }
    });

    @Before
    public void createReactContext() {
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        // The assertSame below runs straight after this call, so the test expects the context to
        // exist by then.
        manager.createReactContextInBackground();
        context = AppApplication.getInstance().getReactContext();
        // AppApplication's own reference must be the same object as the manager's current context,
        // because the modules are looked up through it.
        assertSame(manager.getCurrentReactContext(), context);
        js = context.getCatalystInstance();
    }

    /**
     * A plain activity is created and handed to onHostResume, so modules that need a current
     * activity find one.
     */
    private Activity resumedActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(activity);
        return activity;
    }

    @Test
    public void sixModulesAreRegistered() {
        // The name is also the assertion message, so a failure names the missing module.
        for (String name : new String[]{"Nativework", "Localwork", "Network", "DialogView", "TimePickerView", "HotUpdate"}) {
            assertNotNull(name, js.getNativeModule(name));
        }
    }

    @Test
    public void nativeworkTellsTheLanguageAndLocalworkTheServerInfo() {
        js.callNativeMethod("Nativework", "getLocalLanguage", promise);
        // The language is compared with the JVM default locale, so the test holds under any locale
        // it runs in.
        assertEquals(Locale.getDefault().getLanguage(), ((ReadableMap) resolved.get(0)).getString("lang"));
        js.callNativeMethod("Localwork", "getServerInfo", promise);
        // Only the leading '{' is checked, which shows the server info is sent as a JSON object
        // string. It is index 1 because it is the second value resolved in this test.
        assertTrue(((String) resolved.get(1)).startsWith("{"));
    }

    @Test
    public void dialogViewWithoutCancelResolvesConfirm() {
        resumedActivity();
        // The cancel text is null, and the dialog must then hide its cancel button so only the
        // confirm button is left.
        js.callNativeMethod("DialogView", "show", "Host", "Unbind?", "OK", null, promise);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        dialog.findViewById(R.id.ensure).performClick();
        assertEquals("confirm", resolved.get(0));
    }

    /**
     * The first wheel runs 0 to 23 with 7 selected, and the second runs 0 to 59 with 30 selected,
     * both looping. The 7 is the value checked in the emitted event.
     */
    private static JavaOnlyMap timeOptions() {
        return JavaOnlyMap.of("confirmBtnText", "OK", "cancelBtnText", "Cancel", "wheelTitle", "",
                "wheelFirstMin", 0, "wheelFirstMax", 23, "wheelFirstLabel", "h", "wheelFirstSelected", 7,
                "wheelSecondMin", 0, "wheelSecondMax", 59, "wheelSecondLabel", "m", "wheelSecondSelected", 30,
                "isLoop", true);
    }

    @Test
    public void timePickerNeedsAnActivityAndEmitsTheChoiceToJs() {
        JavaOnlyMap options = timeOptions();
        // Without a resumed activity, init must fail with JSApplicationCausedNativeException.
        // Reaching fail() means it did not.
        try {
            js.callNativeMethod("TimePickerView", "init", options);
            fail("init without an activity");
        } catch (JSApplicationCausedNativeException expected) {
        }
        resumedActivity();
        js.callNativeMethod("TimePickerView", "init", options);
        js.callNativeMethod("TimePickerView", "show");
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The last recorded JS call must be the event emit. Its second argument is the map that
        // carries firstValue, which is 7 because the OK button was pressed without moving the
        // wheel.
        CatalystInstance.JSCall emitted = js.getJSCalls().get(js.getJSCalls().size() - 1);
        assertEquals("emit", emitted.getMethodName());
        assertEquals(7, ((ReadableMap) emitted.getArguments()[1]).getInt("firstValue"));
    }

    @Test
    public void timePickerShowsOnTheScreenThatReplacesARecreatedOne() {
        org.robolectric.android.controller.ActivityController<RCTAutomationActivity> screen =
                Robolectric.buildActivity(RCTAutomationActivity.class).setup();
        js.callNativeMethod("TimePickerView", "init", timeOptions());
        // recreate() replaces the activity instance, so the second init must bind the picker to
        // the new screen and not to the destroyed one.
        screen.recreate();                                                  // e.g. the phone turned
        js.callNativeMethod("TimePickerView", "init", timeOptions());
        js.callNativeMethod("TimePickerView", "show");
        // The dialog's context wraps the activity, so the base context is unwrapped and compared
        // with the current instance.
        assertSame(screen.get(), ((android.content.ContextWrapper) ShadowAlertDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void networkUnbindIsRejectedWhenTheCloudIsUnreachable() throws Exception {
        // The cloud host is moved to loopback port 1, where the test expects no server, so the
        // unbind request fails.
        ZTEHomecareSDK.changeServerHost("http://127.0.0.1:1");
        js.callNativeMethod("Network", "unbindHost", "host1", promise);
        // The loop idles the main looper so the failure posted back to the main thread is
        // delivered. It stops at the first rejection or after 1200 rounds of 50 ms, about 60 s.
        for (int i = 0; i < 1200 && rejected.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exactly one rejection and no resolve show the promise was settled once, on the failure
        // path.
        assertEquals(1, rejected.size());
        assertTrue(resolved.isEmpty());
    }

    @Test
    public void hotUpdateWaitsForWifi() {
        // Unlike servePackage, this test sets no Wi-Fi network, and it expects the update call to
        // make no JS call at all.
        js.callNativeMethod("HotUpdate", "update", JavaOnlyMap.of("org", "homecare", "rnVersion", 1));
        assertTrue(js.getJSCalls().isEmpty());
    }

    @Test
    public void hotUpdateFetchesANewerFullBundleOnWifi() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(zip);
        // The package holds a whole index.android.bundle and no patch file, so its content
        // replaces the bundle outright.
        z.putNextEntry(new ZipEntry("index.android.bundle"));
        z.write("bundle 2".getBytes("UTF-8"));
        z.close();
        HttpServer res = servePackage(zip.toByteArray(), false);
        try {
            // The app reports rnVersion 1, which is below the version 2 that the package list
            // offers, so an update is due.
            js.callNativeMethod("HotUpdate", "update", JavaOnlyMap.of("org", "homecare", "rnVersion", 1));
            File bundle = new File(context.getFilesDir(), "android-bundle/index.android.bundle");
            // The loop only sleeps and never idles the main looper, so it relies on the download
            // and the file write happening off the main thread. It stops once the file has
            // content.
            for (int i = 0; i < 1200 && bundle.length() == 0; i++) {
                Thread.sleep(50);
            }
            assertEquals("bundle 2", new String(Files.readAllBytes(bundle.toPath()), "UTF-8"));
        } finally {
            res.stop(0);
        }
    }

    /** Offers version 2 at /pkg.zip (404 when zip is null), a patch with a reload or a full bundle, from the "app-res" host, on Wi-Fi. */
    private HttpServer servePackage(final byte[] zip, boolean patch) throws Exception {
        // %032x keeps leading zeros, so the digest is always 32 lower-case hex digits. Without zip
        // the md5 is empty.
        String md5 = zip == null ? "" : String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        final HttpServer res = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + res.getAddress().getPort();
        // The list uses single quotes and unquoted keys. isPatch and the isReboot flag both follow
        // the patch argument, so a patch package also asks for a reload.
        final String list = "{status:'ok',result:{packages:[{isPatch:" + patch + ",version:2,md5:'" + md5 + "',uri:'" + base
                + "/pkg.zip',ext:{isReboot:" + patch + "}}]}}";
        res.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange ex) throws IOException {
                // /pkg.zip returns the zip, or 404 when zip is null. The package-list path returns
                // the list, and every other path gets 404.
                byte[] body = ex.getRequestURI().getPath().equals("/pkg.zip") ? zip
                        : ex.getRequestURI().getPath().equals("/api/beehive/runtime-packages/homecare/Android/114") ? list.getBytes("UTF-8") : null;
                // With the JDK HttpServer, a length of -1 sends no body at all.
                ex.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
                if (body != null) {
                    ex.getResponseBody().write(body);
                }
                ex.close();
            }
        });
        res.start();
        // Pointing app_res at this server makes the SDK request the package list and the zip from
        // it.
        ZTEHomecareSDK.getServerInfo().app_res = base;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is reported as connected Wi-Fi, the condition that hotUpdateWaitsForWifi
        // shows the update needs.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return res;
    }

    /** Updates to version 2 by an urgent patch and returns the bundle once the reload is due. */
    private String updateWithPatch(final byte[] zip) throws Exception {
        HttpServer res = servePackage(zip, true);
        try {
            // Pending main-looper work is drained first, so the isIdle check below sees only what
            // the update posts.
            shadowOf(Looper.getMainLooper()).idle();
            js.callNativeMethod("HotUpdate", "update", JavaOnlyMap.of("org", "homecare", "rnVersion", 1));
            // The loop waits while the main looper is idle, up to about 60 s. It ends once the
            // update has posted work to the main thread, and the bundle is read at that point.
            for (int i = 0; i < 1200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(50);                                             // the update posts the reload last
            }
            return new String(Files.readAllBytes(new File(context.getFilesDir(), "android-bundle/index.android.bundle").toPath()), "UTF-8");
        } finally {
            res.stop(0);
        }
    }

    @Test
    public void hotUpdateMergesNoOldPatchWhenThePatchDownloadFails() throws Exception {
        File dir = new File(context.getFilesDir(), "android-bundle");
        // The bundle and a patch from an earlier update are seeded on disk. The new patch download
        // then fails with a 404 because zip is null.
        Files.write(new File(dir, "index.android.bundle").toPath(), "a;b;".getBytes("UTF-8"));
        Files.write(new File(dir, "patches.pat").toPath(), "@@ -1,2 +1,4 @@\n a;\n+b;\n".getBytes("UTF-8"));   // the last update's patch
        // The bundle must come out unchanged, which shows the old patch file was not applied again
        // when the new download failed.
        assertEquals("a;b;", updateWithPatch(null));
    }

    @Test
    public void hotUpdateKeepsTheBundleWhenAPatchHunkDoesNotApply() throws Exception {
        Files.write(new File(context.getFilesDir(), "android-bundle/index.android.bundle").toPath(), "a;b;".getBytes("UTF-8"));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(zip);
        z.putNextEntry(new ZipEntry("patches.pat"));
        // The first hunk matches "a;", but the second has nothing to match. The expected result is
        // the untouched bundle, so the first hunk's change is not kept either.
        z.write("@@ -1,2 +1,2 @@\n-a;\n+A;\n@@ -5,2 +5,2 @@\n-c;\n+C;\n".getBytes("UTF-8"));   // no "c;" in this bundle
        z.close();
        assertEquals("a;b;", updateWithPatch(zip.toByteArray()));
    }

    @Test
    public void sceneEditorRunsTheAutomationAppOnTheScene() {
        // The extras mark the screen as editing scene "s1". Both must reach the JS app as initial
        // props.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), RCTAutomationActivity.class)
                .putExtra(RCTAutomationActivity.INPUT_IS_EDITING, true).putExtra(RCTAutomationActivity.INPUT_ID, "s1");
        RCTAutomationActivity screen = Robolectric.buildActivity(RCTAutomationActivity.class, edit).setup().get();
        ReactRootView root = (ReactRootView) screen.findViewById(R.id.react_root_view);
        // The root view must run the automation JS app, with isEditing and sceneID taken from the
        // intent extras.
        assertEquals("AutomationMainApp", root.getJSModuleName());
        assertTrue(root.getAppProperties().getBoolean("isEditing"));
        assertEquals("s1", root.getAppProperties().getString("sceneID"));
    }

    @Test
    public void homeHostPageRunsTheHostAppForItsHost() {
        // The host is handed over with setUserData before the fragment is attached, and its oid
        // must reach the JS app as the "oid" prop.
        Host host = new Host();
        host.setOid("hh1");
        RCTHostMainFragment page = (RCTHostMainFragment) RCTHostMainFragment.newInstance();
        page.setUserData(host);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so getView() already returns its view on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The cast shows that the fragment's whole view is the ReactRootView itself.
        ReactRootView root = (ReactRootView) page.getView();
        assertEquals("HostMainApp", root.getJSModuleName());
        assertEquals("hh1", root.getAppProperties().getString("oid"));
    }
}
