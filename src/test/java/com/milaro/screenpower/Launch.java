/*
 * launch sets the sticky battery intent and the write-settings app op from system properties, then
 * takes ScreenPower through its whole start-up. It prints the action bar tabs, the shown page's
 * two status lines, every activity start the app asked for and the system timeout, then draws the
 * decor view into a PNG. The static helpers battery, writeSettings and shownPage are shared with
 * the other tests. Those tests call them before starting an activity, so ScreenPower starts with
 * the state they set.
 */
package com.milaro.screenpower;

import android.app.ActionBar;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a device would, on Robolectric: `mvn -q test -Dtest=Launch`, with
 * -Dlevel=PERCENT (80 when not given), -Dplugged=true to charge, and -DwriteSettings=true for a
 * user who has granted write-settings access. It prints what the screen shows and writes
 * target/screen.png. It asserts nothing and is not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {

        // Integer.getInteger gives 80 when the property is absent or not a number;
        // Boolean.getBoolean is true only for the string true, in any case.
        battery(Integer.getInteger("level", 80), Boolean.getBoolean("plugged"));
        writeSettings(Boolean.getBoolean("writeSettings"));
        // Battery state and grant are set first, since they are what the activity finds as it
        // starts.
        ScreenPower activity = Robolectric.buildActivity(ScreenPower.class).setup().get();

        ActionBar actionBar = activity.getActionBar();
        for (int tab = 0; tab < actionBar.getTabCount(); tab++) {
            System.out.println("tab: " + actionBar.getTabAt(tab).getText()
                    + (tab == actionBar.getSelectedNavigationIndex() ? " (selected)" : ""));
        }
        View page = shownPage(activity.findViewById(R.id.pager));
        System.out.println("power: " + ((TextView) page.findViewById(R.id.currentPower)).getText());
        System.out.println("setting: " + ((TextView) page.findViewById(R.id.currentSetting)).getText());
        // Each call takes one queued intent off the front and returns null once the queue is
        // empty, so this loop drains it.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("asked to start: " + started.getComponent() + " " + started.getAction() + " " + started.getData());
        }
        // -1 here means no value was ever written.
        System.out.println("system screen-off timeout: " + Settings.System.getInt(
                activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));

        View window = activity.getWindow().getDecorView();
        // The size comes from the layout setup() ran; NATIVE graphics mode makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screen.png");
    }

    /** The device's sticky battery state. */
    static void battery(int level, boolean plugged) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // Scale 100 makes the level read directly as a percent; AC is one plugged source, and any
        // non-zero value counts as charging in the receiver.
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0);
        // Sticky, so it replaces the previous battery intent and is what the next
        // registerReceiver(null, ...) returns.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
    }

    /** A user grants write-settings access in the system's settings, which allows the app op. */
    static void writeSettings(boolean granted) {
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // The op is set for this process's uid and the app's package name; MODE_DEFAULT is the
        // state before any user choice.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), "com.milaro.screenpower",
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
    }

    /** The page that the pager shows: its one visible child. */
    static View shownPage(View pager) {
        // The pager keeps every made page's view as a child and hides all but the shown one, so
        // the first visible child is that page; null when none is visible.
        android.view.ViewGroup group = (android.view.ViewGroup) pager;
        for (int child = 0; child < group.getChildCount(); child++) {
            if (group.getChildAt(child).getVisibility() == View.VISIBLE) return group.getChildAt(child);
        }
        return null;
    }
}
