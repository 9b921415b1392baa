/*
 * Walks from the album's cloud page to the purchase screen and checks that the packages, channel
 * rows and card page are drawn whole inside the window. It also checks that a wrong prepaid card
 * is refused and that choosing the other channel and paying records an order with that method. It
 * does not extend CameraTestBase; it reuses CloudStorageFlowTest's account, camera and packages
 * through the field f, whose setUp and tearDown run around each test. Touches go through tap,
 * which sends DOWN and UP events at a view's centre through its root, so a click only happens
 * where a finger would really reach the view.
 */
package com.welvitor.homecare.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.fragment.CloudFragment;
import com.welvitor.homecare.ui.cloudpayment.CloudPaymentActivity;
import com.welvitor.homecare.ui.cloudpayment.CloudPrepaidCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A camera's cloud page "buy" shows the packages whole and the chosen channel; a wrong card is refused and Alipay pays, tapping the words. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudPaymentPageTest {
    /**
     * JUnit creates a new instance of this class for each test, so every test gets a fresh
     * CloudStorageFlowTest.
     */
    final CloudStorageFlowTest f = new CloudStorageFlowTest();   // its account, camera "cam1" and packages p1, p2

    @Before
    public void setUp() throws Exception {
        f.setUp();
    }

    @After
    public void tearDown() {
        f.tearDown();
    }

    /** v is shown with its full height inside the window. */
    static boolean whole(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The top must not be above the window and the bottom must be within the root view's
        // height; width and horizontal position are not checked.
        return v.isShown() && v.getHeight() > 0 && at[1] >= 0 && at[1] + v.getHeight() <= v.getRootView().getHeight();
    }

    /** The word of row (its first view), shown whole inside it. */
    static TextView word(View row) {
        // Assumes the row's first child is a TextView; any other view throws ClassCastException.
        TextView w = (TextView) ((ViewGroup) row).getChildAt(0);
        // w.getBottom() is measured within the row, so the word must end inside the row's own
        // height.
        assertTrue(whole(row) && whole(w) && w.getBottom() <= row.getHeight());
        return w;
    }

    static int color(View check) {
        // Reads the check image's current state drawable as a GradientDrawable and returns its
        // default colour, so two checks can be compared as chosen versus not chosen without
        // knowing the exact colours.
        return ((GradientDrawable) ((ImageView) check).getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    /** A finger's tap on the middle of v, through its window. */
    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one timestamp and use window coordinates, and the root dispatches
            // them, so they go to whichever view is on top at the centre point.
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        }
        // Advancing the main looper's clock by 500 ms runs the click, which is posted after the
        // press state.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));   // a tap clicks once its press has shown
    }

    @Test
    public void buyShowsPackagesWholeAndTheChosenChannel() throws Exception {
        // The card registered here uses password 4711 for package p2; the test later enters 1111
        // to get a refusal.
        f.s.cloud.addPrepaidCard("8800123", "4711", "p2");
        f.listDevices();
        Historicalimage album = f.album();
        album.mainPager.setCurrentItem(1);
        final CloudFragment page = album.cloudFragment;
        SignedIn.await(() -> page.noBuyButton.isShown());
        page.noBuyButton.performClick();
        final CloudPaymentActivity pay = Robolectric.buildActivity(CloudPaymentActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        final RecyclerView pkgs = (RecyclerView) pay.findViewById(R.id.payment_pkgs_list);
        // The page loads p1 and p2 over the network, so the test waits until both cells are
        // attached.
        SignedIn.await(() -> pkgs.getChildCount() == 2);
        View bar = pay.findViewById(R.id.toolbar_actionbar_portrait);
        TextView title = (TextView) pay.findViewById(R.id.myTitle);
        // The toolbar starts at the top, and the title is its direct child and fully visible.
        assertTrue(bar.getTop() == 0 && title.getParent() == bar && whole(title));
        assertEquals(pay.getString(R.string.cloud_storage), title.getText().toString());
        for (int i = 0; i < 2; i++) {
            View cell = pkgs.getChildAt(i);
            assertTrue(whole(cell) && cell.getBottom() <= pkgs.getHeight() && whole(cell.findViewById(R.id.item_payment_months)));
        }
        assertTrue(whole(pkgs.getChildAt(0).findViewById(R.id.item_payment_checked)));   // the chosen package's check
        // Only the first package shows its check, so it is preselected.
        assertTrue(!pkgs.getChildAt(1).findViewById(R.id.item_payment_checked).isShown());
        View wxCheck = pay.findViewById(R.id.payment_channel_wxpay_check), aliCheck = pay.findViewById(R.id.payment_channel_alipay_check);
        TextView wx = word(pay.findViewById(R.id.payment_channel_wxpay)), ali = word(pay.findViewById(R.id.payment_channel_alipay));
        assertEquals(pay.getString(R.string.payment_channel_wxpay), wx.getText().toString());
        assertEquals(pay.getString(R.string.payment_channel_alipay), ali.getText().toString());
        assertTrue(whole(wxCheck) && wxCheck.getParent() == wx.getParent() && whole(aliCheck) && aliCheck.getParent() == ali.getParent());
        int chosen = color(wxCheck), other = color(aliCheck);   // WeChat Pay is the preset channel
        assertNotEquals(chosen, other);

        TextView card = word(pay.findViewById(R.id.prepaid_card_layout));
        assertEquals(pay.getString(R.string.payment_prepaid_card), card.getText().toString());
        tap(card);
        CloudPrepaidCardActivity cardPage = Robolectric.buildActivity(CloudPrepaidCardActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        View cardBar = cardPage.findViewById(R.id.toolbar_actionbar_portrait);
        assertTrue(cardBar.getTop() == 0 && cardPage.findViewById(R.id.card_num).getTop() >= cardBar.getBottom());   // the toolbar first
        assertTrue(whole(cardPage.findViewById(R.id.card_num)) && whole(cardPage.findViewById(R.id.card_password)) && whole(cardPage.findViewById(R.id.pay)));
        ((EditText) cardPage.findViewById(R.id.card_num)).setText("8800123");
        ((EditText) cardPage.findViewById(R.id.card_password)).setText("1111");
        cardPage.findViewById(R.id.pay).performClick();
        // The password 1111 does not match the registered 4711, so the refusal toast appears.
        SignedIn.await(() -> "wrong card number or password".equals(ShadowToast.getTextOfLatestToast()));

        // The tap lands on the channel's word, not its check, and the colours must swap, so the
        // whole row selects the channel.
        tap(ali);
        assertTrue(color(aliCheck) == chosen && color(wxCheck) == other);
        PayTask.setResultForTest("resultStatus={9000};memo={};result={}");   // Alipay says paid
        TextView payWord = (TextView) pay.findViewById(R.id.pay);
        assertTrue(whole(payWord) && payWord.getText().toString().equals(pay.getString(R.string.payment_confirm)));
        tap(payWord);
        SignedIn.await(() -> pay.getString(R.string.payment_success).equals(CloudStorageFlowTest.dialogTitle()));
        // The first order recorded by the cloud server has paymethod "alipay", matching the
        // channel chosen before paying.
        assertEquals("alipay", f.s.cloud.orders().get(0).get("paymethod").getAsString());
    }
}
