/*
 * Robolectric tests walk the ad SDK debugger's home, device info, integrate check and online
 * placement screens, checking the titles, back-button visibility, started intents and gate dialogs
 * each step is expected to produce. The state those screens read sits in the stub singletons
 * DebugModeManager, DebugSdkBridge and ATSDK, which tests set directly and resetSdkState restores
 * after each one. Started intents are read from Robolectric's queue, which consumes them, so a
 * null means nothing was started since the last read.
 */
package com.brilano.sdk.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brilano.sdk.core.api.ATSDK;
import com.brilano.sdk.debug.activity.DeviceInfoActivity;
import com.brilano.sdk.debug.activity.IntegrateStatusActivity;
import com.brilano.sdk.debug.activity.MainActivity;
import com.brilano.sdk.debug.activity.OnlinePlacementActivity;
import com.brilano.sdk.debug.bean.FoldItem;
import com.brilano.sdk.debug.bean.MediatedInfo;
import com.brilano.sdk.debug.manager.DebugModeManager;
import com.brilano.sdk.debug.manager.DebugSdkBridge;
import com.brilano.sdk.debug.view.TitleBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The ad SDK debugger's four screens. */
@RunWith(RobolectricTestRunner.class)
public class DebuggerScreensTest {
    /**
     * Kotlin object fields are static, so without this a later test could start with the key,
     * debug flag or version an earlier test set; the values restored match the stubs' initial
     * ones.
     */
    @After
    public void resetSdkState() {
        DebugModeManager.setDebugMode(false);
        DebugSdkBridge.setKey(null);
        ATSDK.setSdkVersionName("6.3.67");
    }

    private static String title(Activity activity) {
        return ((TitleBar) activity.findViewById(R.id.brilano_debug_title_bar)).getTitleView().getText().toString();
    }

    private static boolean backShown(Activity activity) {
        return activity.findViewById(R.id.brilano_debug_iv_back).getVisibility() == View.VISIBLE;
    }

    /**
     * performClick runs the listener at once; the result is the oldest started intent not yet
     * read, or null.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeRowsOpenTheirScreens() {
        // Each target is then launched with the very intent its row started, so the page type that
        // intent carries is what picks the title.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent basic = click(home, R.id.brilano_debug_tv_basic_info);
        assertEquals(DeviceInfoActivity.PAGE_TYPE_BASIC_INFO, basic.getIntExtra(DeviceInfoActivity.PAGE_TYPE_KEY, 0));
        assertEquals("Basic info", title(Robolectric.buildActivity(DeviceInfoActivity.class, basic).setup().get()));
        Intent setting = click(home, R.id.brilano_debug_tv_sdk_setting);
        assertEquals("SDK setting", title(Robolectric.buildActivity(DeviceInfoActivity.class, setting).setup().get()));
        Intent check = click(home, R.id.brilano_debug_tv_mediated_check);
        assertEquals(IntegrateStatusActivity.class.getName(), check.getComponent().getClassName());
        // The version tip is hidden once the SDK reports its version.
        assertEquals(View.GONE, home.findViewById(R.id.brilano_debug_tv_version_tip).getVisibility());
    }

    @Test
    public void mediatedCheckLabelFollowsDebugModeOnResume() {
        // The label is fetched once; the pause/resume pass is what is expected to refresh it,
        // since setting the flag alone drives no lifecycle call.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView label = controller.get().findViewById(R.id.brilano_debug_tv_mediated_check);
        assertEquals("Mediated check", label.getText().toString());
        DebugModeManager.setDebugMode(true);
        controller.pause().resume();
        assertEquals("Mediated check (debug mode on)", label.getText().toString());
    }

    @Test
    public void deviceInfoFallsBackToBasicInfo() {
        // No page-type extra is expected to give the basic page, while a page type of 7 gives the
        // SDK setting page.
        Activity withoutExtra = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        assertEquals("Basic info", title(withoutExtra));
        Intent other = new Intent().putExtra(DeviceInfoActivity.PAGE_TYPE_KEY, 7);
        assertEquals("SDK setting", title(Robolectric.buildActivity(DeviceInfoActivity.class, other).setup().get()));
    }

    @Test
    public void integrateStatusBackStepsThroughItsPages() {
        ActivityController<IntegrateStatusActivity> controller = Robolectric.buildActivity(IntegrateStatusActivity.class).setup();
        IntegrateStatusActivity screen = controller.get();
        assertEquals("Integrate check", title(screen));
        assertFalse(backShown(screen));
        FoldItem item = new FoldItem(new MediatedInfo.NetworkStatus("Pangle"), new MediatedInfo.NetworkDebuggerInfo(null));
        screen.showPage(IntegrateStatusActivity.PAGE_NETWORK_DEBUGGER, item, true);
        assertEquals("Pangle debugger", title(screen));
        assertTrue(backShown(screen));
        screen.showPage(IntegrateStatusActivity.PAGE_NETWORK_SOURCE_TEST, item, true);
        assertEquals("Debugger mode", title(screen));
        // The title-bar back button calls onBackPressed in the base screen stub, so both routes
        // step the same stack: source test, then Pangle debugger info with back hidden, then
        // Pangle debugger, and two more presses finish.
        screen.findViewById(R.id.brilano_debug_iv_back).performClick();
        assertEquals("Pangle debugger info", title(screen));
        assertFalse(backShown(screen));
        screen.onBackPressed();
        assertEquals("Pangle debugger", title(screen));
        screen.onBackPressed();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * Returns the latest dialog Robolectric recorded, which is an earlier one if this call showed
     * none.
     */
    private static AlertDialog gate(Activity from) {
        OnlinePlacementActivity.Companion.startActivity(from);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void onlinePlacementGateTips() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog keyTip = gate(home);
        // With no debug key the key tip is expected, with only a confirm button.
        assertEquals("Set a debug key before the online test.", shadowOf(keyTip).getMessage().toString());
        assertFalse(keyTip.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
        keyTip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, so the null below shows that
        // confirming started no screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());

        DebugSdkBridge.setKey("key-1");
        ATSDK.setSdkVersionName("6.3.9-beta");
        // The message is expected without the -beta suffix, as normalizeVersion reduces 6.3.9-beta
        // to 6.3.9.
        assertEquals("SDK version 6.3.9 is too old for the online test.", shadowOf(gate(home)).getMessage().toString());

        ATSDK.setSdkVersionName("6.4.0");
        // Clearing the recorded dialogs makes the null below mean this call showed none, instead
        // of returning the version dialog again.
        ShadowDialog.reset();
        OnlinePlacementActivity.Companion.startActivity(home);
        assertNull(ShadowDialog.getLatestDialog());
        // Taking this intent off the queue lets the null after the cancel click refer only to
        // later starts.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(OnlinePlacementActivity.class.getName(), opened.getComponent().getClassName());

        // Debug mode warns first; cancel stays, confirm still opens the page.
        DebugModeManager.setDebugMode(true);
        AlertDialog modeTip = gate(home);
        assertEquals("Debug mode is on. Turn it off for the online test?", shadowOf(modeTip).getMessage().toString());
        modeTip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        gate(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(OnlinePlacementActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlinePlacementBackStepsThroughItsPages() {
        OnlinePlacementActivity screen = Robolectric.buildActivity(OnlinePlacementActivity.class).setup().get();
        assertEquals("Online placement config", title(screen));
        screen.showPage(OnlinePlacementActivity.PAGE_SOURCE_DEBUG, null, true);
        assertEquals("Online placement source debug", title(screen));
        // Backing out of the source debug page is expected to land on the debug page, which was
        // never shown directly; two more presses finish the activity.
        screen.onBackPressed();
        assertEquals("Online placement debug", title(screen));
        screen.onBackPressed();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
