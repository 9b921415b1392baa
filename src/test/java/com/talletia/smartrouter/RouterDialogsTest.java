/*
 * Opens router screens against a RouterStandin and checks dialogs by the set of app view ids they
 * show. ids walks a window's view tree and collects resource entry names from the app's package.
 * dialogShowsOnly waits for the latest dialog's last view to be laid out, compares its shown ids
 * to an exact list, checks the first view's text, and checks that the last view ends inside the
 * window. noDialogViews checks a page's whole tree for dialog-style id prefixes, and the parental
 * test also walks from the rule list to its editor.
 */
package com.talletia.smartrouter;

import static com.talletia.smartrouter.RouterStandin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.smartrouter.activity.ParentControl.NewParentControlActivity;
import com.talletia.smartrouter.screens.RouterHomeScreensTest;
import com.talletia.smartrouter.screens.RouterToolboxScreensTest;
import com.welvitor.homecare.R;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The router's confirm dialogs show only their own views, and pages show no dialog's views. */
@RunWith(RobolectricTestRunner.class)
public class RouterDialogsTest {
    /**
     * Each test gets its own router, which it seeds and then starts.
     */
    RouterStandin lan = new RouterStandin();

    @After
    public void tearDown() {
        lan.stop();
    }

    /** The app's ids of the views shown in v's window (all of them, shown or not, if all). */
    static TreeSet<String> ids(View v, boolean all, TreeSet<String> out) {
        // Views with no id or with ids outside the app's package, such as framework views, are
        // skipped. When all is false a hidden view's children are still walked, but because
        // isShown also checks ancestors they are skipped too.
        if ((all || v.isShown()) && v.getId() > 0 && v.getResources().getResourcePackageName(v.getId()).equals("com.welvitor.homecare")) {
            out.add(v.getResources().getResourceEntryName(v.getId()));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ids(((ViewGroup) v).getChildAt(i), all, out);
        }
        return out;
    }

    /** The latest dialog, once laid out: only these views show, the first holding the words, the last on screen. */
    static void dialogShowsOnly(String words, String... own) throws Exception {
        final Dialog d = ShadowDialog.getLatestDialog();
        // The last name in own is looked up as an id in the app's package, so own must hold at
        // least one entry.
        final View root = d.getWindow().getDecorView(), last = d.findViewById(root.getResources().getIdentifier(own[own.length - 1], "id", "com.welvitor.homecare"));
        // A height above zero marks the dialog as laid out.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return last.getHeight() > 0;
            }
        });
        // Exact set equality: an extra shown id, or a missing one, fails the check.
        assertEquals(new TreeSet<String>(Arrays.asList(own)), ids(root, false, new TreeSet<String>()));
        assertEquals(words, ((TextView) d.findViewById(root.getResources().getIdentifier(own[0], "id", "com.welvitor.homecare"))).getText().toString());
        int[] at = new int[2];
        last.getLocationInWindow(at);
        // at[1] is the view's top in window coordinates, so top plus height must not pass the
        // window's bottom.
        assertTrue(last.isShown() && at[1] + last.getHeight() <= root.getHeight());
    }

    static void noDialogViews(Activity page) {
        for (String id : ids(page.getWindow().getDecorView(), true, new TreeSet<String>())) {
            // These are the prefixes of the dialogs' ids; any such id anywhere in a page's tree,
            // shown or hidden, means the page's layout holds dialog views.
            assertTrue(id, !id.matches("history_pop_.*|pop_ti.*|blackDialog.*|infoDialog.*|renameDialog.*"));
        }
    }

    @Test
    public void firmwareUpgradeConfirm() throws Exception {
        lan.start();
        lan.router.offer("V2.0", "");
        final Activity a = Robolectric.buildActivity(RouterFWUpgradeActivity.class).setup().get(); // as the toolbox grid opens it
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the upgrade result text ends with the offered version, so the button
                // is clicked only after the check has answered.
                return ((TextView) a.findViewById(R.id.routerFWUpgradeResult)).getText().toString().endsWith("V2.0");
            }
        });
        a.findViewById(R.id.routerFWUpgradeBtn).performClick();
        dialogShowsOnly(a.getString(R.string.router_upgrade_message), "blackDialogMessage", "blackDialogNo", "blackDialogYes");
        noDialogViews(a);
    }

    @Test
    public void parentalRuleDelete() throws Exception {
        lan.router.set("Device.PCEnableMode", "Enable", "1"); // the older rules: their list and its rows
        // Each pair is a parameter name and its value for rule 1.
        String[][] rule = {{"ChildId", "aa:bb:cc:00:00:01"}, {"Name", "homework"}, {"Enable", "1"}, {"FilterMode", "0"}, {"Week", "31"},
                {"StartHour", "20"}, {"StartMin", "0"}, {"EndHour", "22"}, {"EndMin", "0"}};
        for (String[] v : rule) {
            lan.router.set("Device.PCUser.1", v[0], v[1]);
        }
        lan.start();
        final Activity parental = Robolectric.buildActivity(NewParentControlActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView rules = (ListView) parental.findViewById(R.id.id_listview);
                return rules != null && rules.getChildCount() == 1;
            }
        });
        noDialogViews(parental);
        RouterToolboxScreensTest.frame();
        View row = ((ListView) parental.findViewById(R.id.id_listview)).getChildAt(0), add = parental.findViewById(R.id.add);
        RouterToolboxScreensTest.rowsShow(new View[] {parental.findViewById(R.id.parentControlSwitch), row.findViewById(R.id.parentEdit), add},
                new String[] {"Parental control", "aa:bb:cc:00:00:01", "Add a rule"});
        RouterHomeScreensTest.longPress(row.findViewById(R.id.parentWeek));   // the user holds the rule's words
        dialogShowsOnly(parental.getString(R.string.parent_sure_del), "blackDialogMessage", "blackDialogNo", "blackDialogYes");
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(shadowOf(parental).getNextStartedActivity());   // the hold opened no editor after it

        RouterHomeScreensTest.tap(add);   // a new rule: the older rules pick their scope and have no all-day button
        // The editor is built from the intent that the add tap started, so it gets the extras the
        // rule page passed.
        Activity editor = Robolectric.buildActivity(com.talletia.smartrouter.activity.ParentEditActivity.class, shadowOf(parental).getNextStartedActivity()).setup().get();
        RouterToolboxScreensTest.frame();
        RouterToolboxScreensTest.rowsShow(new View[] {(View) editor.findViewById(R.id.parent_spnner_edit_name).getParent(),
                (View) editor.findViewById(R.id.startTime).getParent(), (View) editor.findViewById(R.id.spinnerWeek).getParent()},
                new String[] {"Name", "08 : 00", "Repeat"});
        // Both controls exist in the layout but must not be shown.
        assertTrue(!editor.findViewById(R.id.parent_edit_name).isShown() && !editor.findViewById(R.id.parent_allday).isShown());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void remoteManagementRenameAndAddToBlacklistPage() throws Exception {
        lan.homeWithOneDevice().router.set("Device.Host.1", "IfType", "2"); // on Wi-Fi: one the blacklist can take
        lan.start();
        // a legacy page: only the old router home's menu (MainRouterFragment, which nothing builds) opens it, with no extras
        final FunctionRemoteManagementActivity users = Robolectric.buildActivity(FunctionRemoteManagementActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return users.listView.getChildCount() == 1;
            }
        });
        noDialogViews(users);
        // Opens the rename dialog for the single listed device; the dialog is expected to show
        // empty text.
        users.listView.getChildAt(0).findViewById(R.id.accessDeviceRename).performClick();
        dialogShowsOnly("", "renameDialogText", "renameDialogNo", "renameDialogYes");

        Activity black = Robolectric.buildActivity(BlackActivity.class).setup().get();
        // Calls onOptionsItemSelected directly with a RoboMenuItem instead of inflating the menu.
        black.onOptionsItemSelected(new RoboMenuItem(R.id.black_list_icon));
        // The device list page is built from the intent that the blacklist icon started.
        final Activity add = Robolectric.buildActivity(DeviceListActivity.class, shadowOf(black).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the first child of the connected-devices view holds one row, for the
                // single device seeded above.
                return ((ViewGroup) ((ViewGroup) add.findViewById(R.id.myConnectDevice)).getChildAt(0)).getChildCount() == 1;
            }
        });
        noDialogViews(add);
        RouterToolboxScreensTest.blueBar(add, add.getString(R.string.add_into_black_list));
    }
}
