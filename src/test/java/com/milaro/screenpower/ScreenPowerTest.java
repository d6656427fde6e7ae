/*
 * Robolectric tests of the ScreenPower activity as a user meets it. They cover which tab and page
 * open for each power state, the write-settings and onboarding launches, the pickers with the Save
 * and Always on buttons, the options menu items, and keeping tab and page together. setUp posts an
 * on-battery 80% sticky intent, and each test starts the activity through start(), which also
 * idles the main looper. Effects are checked in screenpower_prefs, in the system settings and in
 * the intents the app asked to start.
 */
package com.milaro.screenpower;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenPowerTest {

    private Application app;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = app.getSharedPreferences("screenpower_prefs", Context.MODE_PRIVATE);
        // The default power state for every test; a test that needs another posts its own before
        // start().
        Launch.battery(80, false);
    }

    private ScreenPower start() {
        ScreenPower activity = Robolectric.buildActivity(ScreenPower.class).setup().get();
        // Runs what the activity posted to the main thread while starting, so the test sees the
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View page(ScreenPower activity) {
        return Launch.shownPage(activity.findViewById(R.id.pager));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Turns a picker as a user does: the value moves and the picker tells its listener. */
    private static void pick(View page, int id, int value) {
        NumberPicker picker = page.findViewById(id);
        int old = picker.getValue();
        picker.setValue(value);
        // setValue alone does not notify the listener, so the test calls it with the old and new
        // value as a user's turn would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private static void click(View page, int id) {
        page.findViewById(id).performClick();
    }

    @Test
    public void opensOnThePageOfThePowerStateWithItsStatus() {
        // Each row is level, plugged, expected tab, status. Tabs run charging 0, battery 1, low 2,
        // unlike powerState, where low is 0 and charging 2. 15 counts as low, and plugged wins at
        // 10.
        Object[][] cases = {{80, false, 1, "On battery: 80%"}, {15, false, 2, "Low battery: 15%"},
                {10, true, 0, "Charging: 10%"}};
        for (Object[] c : cases) {
            Launch.battery((Integer) c[0], (Boolean) c[1]);
            ScreenPower activity = start();
            ActionBar actionBar = activity.getActionBar();
            assertEquals(3, actionBar.getTabCount());
            assertEquals("Low", actionBar.getTabAt(2).getText());
            assertEquals(c[2], actionBar.getSelectedNavigationIndex());
            assertEquals(c[3], text(page(activity), R.id.currentPower));
        }
    }

    @Test
    public void asksForWriteSettingsOnlyWhenNotGranted() {
        // With onboarding done, the first intent started is the write-settings request.
        preferences.edit().putBoolean("onboard_finished", true).commit();
        Launch.writeSettings(false);
        start();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        Launch.writeSettings(true);
        start();
        // This start, with access granted, asks for nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Robolectric's input method manager is never active, a device's is while a view takes input. */
    @Implements(InputMethodManager.class)
    public static class ActiveInputMethodManager extends ShadowInputMethodManager {
        /**
         * Makes the manager report active throughout the test, whichever view has focus, so the
         * keyboard-hiding path is reached.
         */
        @Implementation
        protected boolean isActive() {
            return true;
        }
    }

    @Test
    @Config(shadows = ActiveInputMethodManager.class)
    public void tabAndPageStayTogetherAndTabChangeHidesKeyboard() {
        ScreenPower activity = start();
        ActionBar actionBar = activity.getActionBar();
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        // The picker's first child is used as the view that has focus and the keyboard.
        View pickerInput = ((ViewGroup) page(activity).findViewById(R.id.timeOutPickerMinutes)).getChildAt(0);
        shadowOf(activity).setCurrentFocus(pickerInput);
        imm.showSoftInput(pickerInput, 0);

        // Tab 2 is the low-battery page, whose default shows 0:29.
        actionBar.selectTab(actionBar.getTabAt(2));
        assertEquals("Screen timeout: 0:29", text(page(activity), R.id.currentSetting));
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // A fling to the right shows the previous page and selects its tab.
        View pager = activity.findViewById(R.id.pager);
        long now = SystemClock.uptimeMillis();
        // A 200-pixel move to the right in 20 ms with no vertical travel is a fling with positive
        // velocityX. The pager therefore goes back one page, from 2 to 1, and tells its listener,
        // which selects the tab.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 120, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 220, 200, 0));
        assertEquals(1, actionBar.getSelectedNavigationIndex());
        // Page 1 is on battery, whose default shows 1:29.
        assertEquals("Screen timeout: 1:29", text(page(activity), R.id.currentSetting));
    }

    @Test
    public void saveStoresPickedTimeAndSetsSystemTimeout() {
        ScreenPower activity = start();
        View page = page(activity);
        click(page, R.id.saveButton);
        // Save with the shown time unchanged stores nothing.
        assertFalse(preferences.contains("current_battery_timeout"));

        pick(page, R.id.timeOutPickerMinutes, 3);
        pick(page, R.id.timeOutPickerSeconds, 5);
        // Full alpha marks Save as ready once the picks differ from the stored time; after saving
        // it drops to 0.6.
        assertEquals(1.0f, page.findViewById(R.id.saveButton).getAlpha(), 0);
        click(page, R.id.saveButton);
        // 3 minutes and 5 seconds is 3*60000 + 5*1000 = 185000 ms.
        assertEquals(185000, preferences.getInt("current_battery_timeout", 0));
        assertEquals("Screen timeout: 3:05", text(page, R.id.currentSetting));
        assertEquals(0.6f, page.findViewById(R.id.saveButton).getAlpha(), 0.001);
        // Battery is the current state, so the saved time also goes to the system timeout.
        assertEquals(185000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));

        // Pages rebuilt after the save, here by Show power status, show the saved time.
        RoboMenuItem item = new RoboMenuItem(R.id.options_group_show_power_status);
        activity.onOptionsItemSelected(item);
        assertEquals("Screen timeout: 3:05", text(page(activity), R.id.currentSetting));
    }

    @Test
    public void alwaysOnStoresMinusOneAndAgainDoesNothing() {
        View page = page(start());
        // Always on stores -1, shows 0:00 in both pickers and dims its own button; the system gets
        // Integer.MAX_VALUE.
        click(page, R.id.alwaysOnButton);
        assertEquals(-1, preferences.getInt("current_battery_timeout", 0));
        assertEquals("Screen timeout: always on", text(page, R.id.currentSetting));
        assertEquals(0, ((NumberPicker) page.findViewById(R.id.timeOutPickerMinutes)).getValue());
        assertEquals(0, ((NumberPicker) page.findViewById(R.id.timeOutPickerSeconds)).getValue());
        assertEquals(0.6f, page.findViewById(R.id.alwaysOnButton).getAlpha(), 0.001);
        assertEquals(Integer.MAX_VALUE, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));

        pick(page, R.id.timeOutPickerMinutes, 4);
        // With -1 already stored, a second press changes nothing: the moved picker stays at 4 and
        // Save stays ready.
        click(page, R.id.alwaysOnButton);
        assertEquals(4, ((NumberPicker) page.findViewById(R.id.timeOutPickerMinutes)).getValue());
        assertEquals(1.0f, page.findViewById(R.id.saveButton).getAlpha(), 0);
    }

    @Test
    public void alwaysOnAt821ChangesLabelsAndStoresNothing() {
        View page = page(start());
        pick(page, R.id.timeOutPickerMinutes, 8);
        pick(page, R.id.timeOutPickerSeconds, 21);
        // At 8:21 Always on swaps both button labels and the page background instead of storing;
        // the labels are compared by resource, not by text.
        click(page, R.id.alwaysOnButton);
        assertEquals(app.getString(R.string.cs_ee_1), ((Button) page.findViewById(R.id.saveButton)).getText().toString());
        assertEquals(app.getString(R.string.cs_ee_2), ((Button) page.findViewById(R.id.alwaysOnButton)).getText().toString());
        assertEquals(R.drawable.ee_background, shadowOf(page.getBackground()).getCreatedFromResId());
        assertFalse(preferences.contains("current_battery_timeout"));
    }

    @Test
    public void showPowerStatusTogglesStoresAndRefreshesPages() {
        ScreenPower activity = start();
        RoboMenuItem item = new RoboMenuItem(R.id.options_group_show_power_status);
        item.setChecked(true);
        // A checked item means the display is on, so selecting it turns it off and stores 0.
        activity.onOptionsItemSelected(item);
        assertEquals(0, preferences.getInt("show_power_status", 1));
        assertEquals("Power status display is off", text(page(activity), R.id.currentPower));

        // Selecting the same item again turns the display back on, so the activity must have
        // unchecked it.
        activity.onOptionsItemSelected(item);
        assertEquals(1, preferences.getInt("show_power_status", 0));
        assertEquals("On battery: 80%", text(page(activity), R.id.currentPower));
    }

    @Test
    public void phoneAwareAsksInADialogAndStoresTheGrant() {
        ScreenPower activity = start();
        RoboMenuItem item = new RoboMenuItem(R.id.options_group_phone_aware);
        activity.onOptionsItemSelected(item);
        // The item first asks in a dialog; its positive button leads to the system permission
        // request.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.phone_permission_text2), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Still 0 until the request's result arrives.
        assertEquals(0, preferences.getInt("phone_aware", -1));

        // The result comes back under request code 2, and a grant stores 1.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, preferences.getInt("phone_aware", 0));

        item.setChecked(true);
        // Checked means on, so this selection turns it off.
        activity.onOptionsItemSelected(item);
        assertEquals(0, preferences.getInt("phone_aware", 1));

        // Stored as on, but the permission is not granted: it reads as off on start.
        preferences.edit().putInt("phone_aware", 1).commit();
        start();
        // phoneAware is a static the activity sets on start from both the stored value and the
        // granted permission.
        assertEquals(0, ScreenPower.phoneAware);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start();
        assertEquals(1, ScreenPower.phoneAware);
    }

    @Test
    public void infoShowsTheVersion() {
        ScreenPower activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.info));
        // The about dialog is a fragment, and its view exists only once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        View about = activity.getFragmentManager().findFragmentByTag("About_Dialog").getView();
        assertEquals("Version 1.0", text(about, R.id.currentAPK));
    }

    @Test
    public void helpAndContactStartTheirIntents() {
        ScreenPower activity = start();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.help));
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(Help.class.getName(), help.getComponent().getClassName());
        // Builds Help from the intent the menu started, as the system would.
        Help screen = Robolectric.buildActivity(Help.class, help).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The help text is the first child of the layout's root view.
        TextView helpText = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(app.getString(R.string.help_text), helpText.getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.contact));
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // The subject is percent-encoded in the mailto URI, with spaces as %20.
        assertTrue(email.getData().toString().contains("subject=ScreenPower%20User%20Feedback"));
    }

    @Test
    public void onboardingOpensUntilItsButtonIsPressed() {
        start();
        Intent onboard = null;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as the write-settings request, are skipped; the
            // last one with a component is kept.
            if (started.getComponent() != null) onboard = started;
        }
        assertEquals(GetOnBoardActivity.class.getName(), onboard.getComponent().getClassName());

        GetOnBoardActivity screen = Robolectric.buildActivity(GetOnBoardActivity.class, onboard).setup().get();
        screen.findViewById(R.id.onboardButton).performClick();
        // finish() only marks it finishing; the stored flag is what keeps it from opening again.
        assertTrue(screen.isFinishing());
        assertTrue(preferences.getBoolean("onboard_finished", false));

        start();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            // With the flag stored, nothing with a component is started, though action-only
            // requests may still be queued.
            assertNull(started.getComponent());
        }
    }
}
