/*
 * Drives sign-up end to end under Robolectric. It covers mobile sign-up through the slider captcha
 * and an SMS code, and e-mail sign-up with a mailed password, each checked against `cloud`'s
 * records and then by logging in. Both successful paths end in scenesShowOnceAHostIsBound, which
 * binds a host, points the SDK at the server's own info, opens MainActivity, checks the scene row
 * and keeps that activity in main. closeMain runs after each test: it destroys that activity,
 * restores the SDK server info captured at construction and clears the cached CloudRpcBuilder
 * instance, so the next test builds its own.
 */
package com.welvitor.homecare.account;

import static org.robolectric.Shadows.shadowOf;
import static com.welvitor.homecare.device.CameraPagesRowsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Login;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.SignUpAndFindPwdEmail;
import com.welvitor.homecare.activity.SignUpAndFindPwdMobile;
import com.welvitor.homecare.entity.automation.SceneListAdapter;
import com.welvitor.homecare.fragment.DeviceFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.ServerInfo;
import lib.zte.homecare.entity.scene.Scene;
import lib.zte.homecare.entity.scene.SceneMember;
import lib.zte.homecare.entity.scene.SceneType;
import lib.zte.homecare.net.cloud.CloudRpcBuilder;
import lib.zte.homecare.net.cloud.scene.CloudRpcScene;

public class SignUpTest extends AccountTestBase {
    /** The SDK's server info as an earlier test left it, and the main screen a test opened: put back and closed after it. */
    final ServerInfo serverInfo = ZTEHomecareSDK.serverInfo;
    ActivityController<MainActivity> main;

    /**
     * Order matters here. The activity is destroyed first, then the server info is put back, then
     * the builder instance is cleared, so the next create() builds from the restored info instead
     * of reusing one made for this test's server.
     */
    @After
    public void closeMain() {
        // main stays null in tests that never reach scenesShowOnceAHostIsBound, such as
        // aRefusedCaptchaShakesWithoutHoldingTheScreen.
        if (main != null) {
            main.destroy();
        }
        ZTEHomecareSDK.setServerInfo(serverInfo);
        CloudRpcBuilder.instance = null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)          // the captcha's picture is drawn to find its gap
    public void signUpByMobileWithSmsCode() throws Exception {
        // The test starts from the login screen, so the intent that opens the mobile form is the
        // one the sign-up button builds, with whatever extras it sets.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_btn_signup).performClick();
        Intent intent = awaitStarted(SignUpAndFindPwdMobile.class);
        final SignUpAndFindPwdMobile signUp = Robolectric.buildActivity(SignUpAndFindPwdMobile.class, intent).setup().get();
        // The agreement row must show its words and the overseas link its string before anything
        // is typed.
        row(signUp, R.id.signup_up_ly, "I agree to");
        row(signUp, R.id.OverseasSignup, signUp.getString(R.string.overseas_customers_register));
        // The mobile form hides the user-name field, so only the phone number and password are
        // filled in.
        assertEquals(View.GONE, signUp.findViewById(R.id.signup_mobile_uname_layout).getVisibility());
        ((EditText) signUp.findViewById(R.id.signup_mobile_tel)).setText(MOBILE);
        ((EditText) signUp.findViewById(R.id.signup_mobile_password)).setText(PASSWORD);
        // Requesting a code opens the slider captcha in a popup window; no SMS code is recorded
        // until a slide is accepted.
        signUp.findViewById(R.id.signup_mobile_get_verify).performClick();
        slideCaptcha(false);                             // far from the gap: refused, a new puzzle comes with the tip
        // The popup is looked up only after the first slide, as the application shadow's latest
        // popup; its tips view is the one polled for the failure text.
        final android.widget.TextView tip = (android.widget.TextView) shadowOf(signUp.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tips);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return tip.getText().toString().equals(signUp.getString(R.string.dialog_tip_fail));
            }
        });
        // A refused slide must not send an SMS, so no code exists yet for USER.
        assertNull(cloud.verifyCode(USER));
        slideCaptcha(true);
        // The code arrives asynchronously, so the test polls until cloud records one and then
        // types that same code.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.verifyCode(USER) != null;
            }
        });
        ((EditText) signUp.findViewById(R.id.signup_mobile_verify_code)).setText(cloud.verifyCode(USER));
        ((CheckBox) signUp.findViewById(R.id.checkAgree)).setChecked(true);
        // Submitting needs the agreement box checked; on success the app returns to Login.
        signUp.findViewById(R.id.signup_mobile_btn_signup).performClick();
        awaitStarted(Login.class);
        assertTrue(cloud.hasAccount(USER));
        // Besides proving the password, this leaves a signed-in session for the scene checks that
        // follow.
        logIn(MOBILE, PASSWORD);                         // the new password works
        scenesShowOnceAHostIsBound(USER);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRefusedCaptchaShakesWithoutHoldingTheScreen() throws Exception {
        // The form is opened directly with the sign-up extra, skipping Login; no main screen is
        // made, so closeMain has nothing to destroy.
        final SignUpAndFindPwdMobile signUp = Robolectric.buildActivity(SignUpAndFindPwdMobile.class,
                new Intent().putExtra("method", SignUpAndFindPwdMobile.ACTION_SIGNUP)).setup().get();
        ((EditText) signUp.findViewById(R.id.signup_mobile_tel)).setText(MOBILE);
        ((EditText) signUp.findViewById(R.id.signup_mobile_password)).setText(PASSWORD);
        signUp.findViewById(R.id.signup_mobile_get_verify).performClick();
        slideCaptcha(false);
        final View bar = shadowOf(signUp.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dragBar);
        // The start time is taken before the wait, so the one-second bound covers the whole shake
        // and slider reset, not a single frame.
        long start = System.nanoTime();
        await(() -> bar.isEnabled());                    // refused: the piece shakes, then the slider is back at its start
        assertTrue(System.nanoTime() - start < 1_000_000_000L);     // not held 200 ms at each of its last frames
    }

    @Test
    public void signUpByEmail() throws Exception {
        final String email = "someone@example.org";
        // The overseas link on the mobile form is the way into the e-mail form used here.
        Intent intent = new Intent().putExtra("method", SignUpAndFindPwdMobile.ACTION_SIGNUP);
        SignUpAndFindPwdMobile mobile = Robolectric.buildActivity(SignUpAndFindPwdMobile.class, intent).setup().get();
        mobile.findViewById(R.id.OverseasSignup).performClick();
        final SignUpAndFindPwdEmail signUp = Robolectric.buildActivity(SignUpAndFindPwdEmail.class,
                awaitStarted(SignUpAndFindPwdEmail.class)).setup().get();
        row(signUp, R.id.signLayout, "I agree to");
        assertEquals(View.GONE, signUp.findViewById(R.id.input_email_layout).getVisibility());
        ((EditText) signUp.findViewById(R.id.input_email)).setText(email);
        ((CheckBox) signUp.findViewById(R.id.checkAgree)).setChecked(true);
        signUp.findViewById(R.id.signup_btn_email).performClick();
        // Submission is asynchronous; the result layout turning visible marks completion, after
        // which cloud must hold a mail for the address.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return signUp.findViewById(R.id.signResultLayout).getVisibility() == View.VISIBLE;
            }
        });
        assertNotNull(cloud.mail(email));
        assertEquals(email, ((android.widget.TextView) signUp.findViewById(R.id.mailResult3)).getText().toString());
        // Pending main-looper tasks run before row inspects the result layout, so updates posted
        // to it have been applied.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        row(signUp, R.id.signResultLayout, email);
        // Once the result shows, the form layout is gone: the two layouts swap rather than stack.
        assertEquals(View.GONE, signUp.findViewById(R.id.signLayout).getVisibility());
        signUp.findViewById(R.id.signup_btn_result).performClick();
        awaitStarted(Login.class);
        logIn(email, cloud.mail(email));                // the mailed password works
        // Index 0 is the Away scene, as the helper asserts; it is renamed and given two members
        // below.
        String away = scenesShowOnceAHostIsBound(email).get(0).getId();
        // create() builds a fresh builder from the server info the helper set, because the helper
        // nulled instance before MainActivity started.
        CloudRpcScene scenes = CloudRpcBuilder.create().sceneAPI;
        // Each call runs synchronously through onSync. set replaces the name and members, and the
        // queries read them back: exactly two members, and "Out" as the first listed scene's name.
        assertTrue(scenes.set(away, "Out", Arrays.asList(new SceneMember(), new SceneMember())).onSync().isSucc());
        assertEquals(2, scenes.queryMembers(away).onSync().getContent().getAsJsonArray("sceneMembers").size());
        assertEquals("Out", scenes.query().onSync().getContent().getAsJsonArray("scenes").get(0).getAsJsonObject().get("name").getAsString());
    }

    /** A new account's device tab, once it has a home host: its Away and Home scenes and the "add" cell, which takes taps. */
    List<Scene> scenesShowOnceAHostIsBound(String user) throws Exception {
        // A host is bound first; without it the wait below, which needs a non-empty host list,
        // would never succeed.
        cloud.addDevice(user, "HN6H00000000001", "homehost", "Living room");
        // The JSON's result member is mapped with Gson onto ServerInfo, so the SDK talks to
        // cloud's URL; try-with-resources closes the stream.
        try (java.io.InputStream in = new java.net.URL(cloud.url() + "/api/server-info").openStream()) {   // as the first start's privacy dialog fetches it
            ZTEHomecareSDK.setServerInfo(new Gson().fromJson(JsonParser.parseReader(new InputStreamReader(in, "UTF-8"))
                    .getAsJsonObject().get("result"), ServerInfo.class));
        }
        CloudRpcBuilder.instance = null;                 // built once per process, from this server's info
        // The controller is kept in main so that closeMain destroys it.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Both presenters must be loaded: exactly two scenes and at least one host.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return AppApplication.scenePresenter.getSceneSet().getScenes().size() == 2 && !AppApplication.devHostPresenter.getDevHosts().isEmpty();
            }
        });
        RecyclerView tab = main.get().deviceFragment.recyclerView;
        // The device tab's list is not laid out, so the position-0 header holder is created and
        // bound by hand, using the adapter's own view type for that position.
        RecyclerView.ViewHolder header = tab.getAdapter().createViewHolder(tab, tab.getAdapter().getItemViewType(0));
        tab.getAdapter().bindViewHolder(header, 0);
        RecyclerView scenes = ((DeviceFragment.DeviceListHeaderViewHolder) header).sceneList;
        assertEquals(View.VISIBLE, scenes.getVisibility());
        assertEquals(3, scenes.getAdapter().getItemCount());            // Away, Home and the "add" cell
        // Position 2 is the add cell; it is bound the same way, and its icon must take clicks.
        SceneListAdapter.ViewHolder add = (SceneListAdapter.ViewHolder) scenes.getAdapter().createViewHolder(scenes, scenes.getAdapter().getItemViewType(2));
        scenes.getAdapter().bindViewHolder(add, 2);
        assertTrue(add.icon.isClickable());
        // The list is returned in presenter order; signUpByEmail relies on index 0 being Away.
        List<Scene> list = AppApplication.scenePresenter.getSceneSet().getScenes();
        assertEquals(SceneType.Away, list.get(0).getType());
        assertEquals(SceneType.Home, list.get(1).getType());
        return list;
    }
}
