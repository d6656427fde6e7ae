/*
 * Keeps the system screen-off timeout in step with the device's power state. onReceive ignores the
 * broadcast's action and calls updateState. updateState reads the sticky battery intent into the
 * static batteryLevel and powerState, picks that state's stored timeout from screenpower_prefs,
 * and writes it to Settings.System when write access allows. If a ScreenPower page is resumed,
 * onReceive then has ScreenPower refresh its pages. The tests read and set the statics directly,
 * so they hold the last state seen across calls.
 */
package com.milaro.screenpower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Follows the power state on power broadcasts and puts the stored timeout for that state into the
 * system screen-off timeout.
 */
public class BatteryLevelReceiver extends BroadcastReceiver {

    /**
     * Battery level in percent.
     */
    static int batteryLevel;
    /**
     * 0 is low battery, 1 on battery and 2 charging, the mapping that ScreenPower uses.
     */
    static int powerState = 1;

    // Levels at or below this percentage count as low battery.
    static int lowBatteryLevel = 15;

    /**
     * Reads the power state from the sticky battery intent, and leaves it as it was when there is
     * none. The timeout is read from preferences, since ScreenPower's statics are loaded only once
     * it has started.
     */
    static void updateState(Context context) {

        // A null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null when none has been sent yet.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (battery != null) {

            // Integer math scales the level to a percent and truncates: level 20 of scale 50 gives
            // 20*100/50 = 40. A missing level reads as 0 and a missing scale as 100.
            batteryLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

            // Plugged in counts as charging, whatever the level.
            if (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) powerState = 2;
            else if (batteryLevel <= lowBatteryLevel) powerState = 0;
            else powerState = 1;
        }

        // The same file and mode that GetOnBoardActivity and the tests use, so a timeout saved
        // anywhere in the app is seen here.
        SharedPreferences preferences = context.getSharedPreferences("screenpower_prefs", Context.MODE_PRIVATE);
        int timeout;

        // A missing key falls back to ScreenPower's default for that state; any state other than 0
        // or 2 takes the on-battery timeout.
        switch (powerState) {

            case 0:
                timeout = preferences.getInt("current_low_battery_timeout", ScreenPower.defaultLowBatteryTimeout);
                break;

            case 2:
                timeout = preferences.getInt("current_charging_timeout", ScreenPower.defaultChargingTimeout);
                break;

            default:
                timeout = preferences.getInt("current_battery_timeout", ScreenPower.defaultBatteryTimeout);
                break;
        }

        // Write access needs a user grant only from API 23 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)) {

            // -1, always on, is the longest timeout the system takes.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    timeout == -1 ? Integer.MAX_VALUE : timeout);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Every broadcast re-reads the sticky battery state, so connect and disconnect are handled
        // alike.
        updateState(context);

        // An open settings page shows the new power status.
        if (ScreenPower.resumed) {

            ScreenPower.refreshPages(context, ScreenPower.chargingTimeout, ScreenPower.batteryTimeout);
        }
    }
}
