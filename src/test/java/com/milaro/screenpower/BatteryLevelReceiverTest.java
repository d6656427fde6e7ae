/*
 * Robolectric tests of BatteryLevelReceiver. They post sticky battery intents through
 * Launch.battery, call updateState directly or send a power broadcast, and then check the static
 * level and state and the system screen-off timeout. Preferences and settings go through the same
 * file and resolver the receiver uses. setUp marks no page as resumed, so updateState runs without
 * a page refresh, except in the test that starts ScreenPower itself.
 */
package com.milaro.screenpower;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryLevelReceiverTest {

    private Application app;
    private ContentResolver resolver;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        preferences = app.getSharedPreferences("screenpower_prefs", Context.MODE_PRIVATE);
        // No settings page is open.
        ScreenPower.resumed = false;
    }

    private int systemTimeout() {
        return Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0);
    }

    @Test
    public void powerStateFromTheBatteryIntent() {
        // With no battery intent yet, the state stays as it was.
        BatteryLevelReceiver.powerState = 2;
        // No sticky battery intent has been sent in this test yet, so the receiver gets null and
        // powerState keeps the 2 set above.
        BatteryLevelReceiver.updateState(app);
        assertEquals(2, BatteryLevelReceiver.powerState);

        // Each row is level, plugged, expected state: 16 is above lowBatteryLevel 15 so 1, 15 is
        // at it so 0, and plugged gives 2 even at 5 or 100.
        Object[][] cases = {{16, false, 1}, {15, false, 0}, {5, true, 2}, {100, true, 2}};
        for (Object[] c : cases) {
            Launch.battery((Integer) c[0], (Boolean) c[1]);
            BatteryLevelReceiver.updateState(app);
            assertEquals(c[0], BatteryLevelReceiver.batteryLevel);
            assertEquals(c[2], BatteryLevelReceiver.powerState);
        }

        // No EXTRA_PLUGGED here, so it reads as 0 and the state follows the level; scale 50 checks
        // the percent math, 20*100/50 = 40, which is above 15, so 1.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 20);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
        app.sendStickyBroadcast(battery);
        BatteryLevelReceiver.updateState(app);
        assertEquals(40, BatteryLevelReceiver.batteryLevel);
        assertEquals(1, BatteryLevelReceiver.powerState);
    }

    @Test
    public void writesTheStoredTimeoutOfTheCurrentState() {
        // No low-battery value is stored, so the last case below expects ScreenPower's default.
        preferences.edit().putInt("current_charging_timeout", 60000).putInt("current_battery_timeout", -1).commit();
        Launch.battery(50, true);
        BatteryLevelReceiver.updateState(app);
        assertEquals(60000, systemTimeout());

        Launch.battery(50, false);
        BatteryLevelReceiver.updateState(app);
        // The stored -1 reaches the system as Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, systemTimeout());

        Launch.battery(10, false);
        BatteryLevelReceiver.updateState(app);
        assertEquals(ScreenPower.defaultLowBatteryTimeout, systemTimeout());
    }

    @Test
    public void writesNothingWithoutWriteAccess() {
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 12345);
        // With the app op not allowed, canWrite is false and the preset 12345 must stay.
        Launch.writeSettings(false);
        Launch.battery(50, false);
        BatteryLevelReceiver.updateState(app);
        assertEquals(12345, systemTimeout());
    }

    @Test
    public void powerBroadcastSwitchesTimeoutAndRefreshesTheOpenPage() {
        Launch.battery(80, false);
        ScreenPower activity = Robolectric.buildActivity(ScreenPower.class).setup().get();
        assertEquals(ScreenPower.defaultBatteryTimeout, systemTimeout());

        Launch.battery(80, true);
        // The action is only a trigger; the receiver takes the new state from the sticky intent
        // sent just before.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The broadcast is delivered on the main looper, so it has to be idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScreenPower.defaultChargingTimeout, systemTimeout());
        // The activity is resumed here, so onReceive refreshes its pages and the shown page reads
        // the new state.
        TextView power = Launch.shownPage(activity.findViewById(R.id.pager)).findViewById(R.id.currentPower);
        assertEquals("Charging: 80%", power.getText().toString());
    }
}
