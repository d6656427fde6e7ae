/*
 * Hosts three swipeable pages, one for each power state (charging, battery and low battery), where
 * the user picks a screen timeout in minutes and seconds or chooses always on. Saved choices live
 * both in one private preferences store and in static fields. onStart loads them, each page is
 * built from those statics, and saving a page writes both before calling
 * BatteryLevelReceiver.updateState. The action bar tabs and the pager each follow the other's
 * selection, and onResume jumps to the page for BatteryLevelReceiver.powerState. An options menu
 * toggles phone awareness (which needs READ_PHONE_STATE) and power-status display, and opens the
 * about, help and feedback screens.
 */
package com.milaro.screenpower;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.b.i;
import android.support.v4.b.j;
import android.support.v4.b.k;
import android.support.v4.b.o;
import android.support.v4.b.s;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

/**
 * The activity owns the pager and tabs. Most of the state it shares with its settings pages sits
 * in static fields, so the nested static page class can read and write it without holding a
 * reference to the activity.
 */
public class ScreenPower extends k implements ActionBar.TabListener {

    /**
     * Set true in onResume and false in onBackPressed; this class only writes it.
     */
    public static boolean resumed = false;

    /**
     * Shared store named screenpower_prefs. onCreate and onStart reassign it, and both save
     * helpers create it from the application context if it is still null.
     */
    private static SharedPreferences preferences;
    /**
     * Assigned in onCreate. It is static so that refreshPages and the option handler can reach it,
     * and both check it for null first.
     */
    private static PowerPagerAdapter pagerAdapter;
    /**
     * Phone-aware option, 0 or 1. onStart drops it to 0 when the saved value is 1 but
     * READ_PHONE_STATE is not granted.
     */
    static int phoneAware;
    /**
     * 1 shows the power line on each page and 0 hides it; the options menu toggles it.
     */
    static int showPowerStatus;
    /**
     * Timeouts in milliseconds for the charging, battery and low-battery pages, where -1 means
     * always on. They are loaded in onStart and updated by applySetting when a page saves.
     */
    static int chargingTimeout;
    static int batteryTimeout;
    static int lowBatteryTimeout;
    private ViewPager pager;

    /**
     * Read in onCreate to decide whether onboarding starts, and read again in onStart.
     */
    static boolean onboardFinished;

    // Default timeouts.
    static int defaultChargingTimeout = 149000;     // 2 minutes 29 seconds.
    static int defaultBatteryTimeout = 89000;       // 1 minute 29 seconds.
    static int defaultLowBatteryTimeout = 29000;    // 29 seconds.

    static float dimRatio = 0.15f;

    // Default preferences.
    static int defaultPhoneAware = 0;
    static int defaultShowPowerStatus = 1;

    static boolean defaultOnboardFinished = false;


    // Fragment for settings.
    public static class TimeoutSettingsFragment extends j {

        /**
         * Context stored by a(Activity). updateCurrentPowerText and applySetting use it for
         * strings and preferences, so it stays null until that call.
         */
        Context activity = null;

        /**
         * Becomes true once either picker moves, and false again after a save or after the layout
         * is first filled. The save button ignores clicks while it is false.
         */
        private boolean hasChanges;

        private TextView currentPowerText, currentSettingText;
        private Button alwaysOnButton, saveButton;
        private NumberPicker minutesPicker, secondsPicker;
        private NumberPicker.Formatter twoDigitFormatter;
        private LinearLayout controlLayout;

        /**
         * Preference key this page saves to. It also selects which static timeout applySetting
         * updates.
         */
        private String settingName;
        /**
         * Timeout this page shows and saves, in milliseconds, or -1 for always on.
         */
        private int timeoutMillis;
        private int backgroundResId;

        /**
         * Builds a page for one setting; the keys cns, cct and r must match those a(Bundle) reads
         * back. For example, adapter position 1 passes current_battery_timeout, batteryTimeout and
         * the battery background.
         */
        public static TimeoutSettingsFragment newInstance(String settingName, int currentTimeout, int resourceId) {

            TimeoutSettingsFragment fragment = new TimeoutSettingsFragment();
            Bundle args = new Bundle();
            args.putString("cns", settingName);
            args.putInt("cct", currentTimeout);
            args.putInt("r", resourceId);
            fragment.g(args);
            return fragment;
        }

        /**
         * Starts from the cs_no text. It replaces that text only when showPowerStatus is 1 and
         * powerState is 0, 1 or 2, formatting BatteryLevelReceiver.batteryLevel into the low,
         * battery or charging string. Any other state keeps the default.
         */
        private void updateCurrentPowerText() {

            String powerText = a(R.string.cs_no);

            if (showPowerStatus == 1) {

                int level = BatteryLevelReceiver.batteryLevel;

                switch (BatteryLevelReceiver.powerState) {

                    case 0:

                        powerText = String.format(activity.getString(R.string.cs_low), level);
                        break;

                    case 1:

                        powerText = String.format(activity.getString(R.string.cs_battery), level);
                        break;

                    case 2:

                        powerText = String.format(activity.getString(R.string.cs_charging), level);
                        break;

                    default:

                        break;
                }
            }

            // Guarded because the text view is only assigned when the layout is inflated, and o()
            // calls this method too.
            if (currentPowerText != null) {

                currentPowerText.setText(powerText);
                currentPowerText.postInvalidate();
            }
        }

        /**
         * Preset 1 means always on: both pickers go to zero, timeoutMillis becomes -1 and the
         * always-on button is dimmed. Any other preset reads the pickers instead. Both paths then
         * save, update the matching static, call BatteryLevelReceiver.updateState and dim the save
         * button.
         */
        private void applySetting(int presetSetting) {

            if (presetSetting == 1) {

                minutesPicker.setValue(0);
                secondsPicker.setValue(0);
                timeoutMillis = -1;
                currentSettingText.setText(R.string.always_on_setting);

                alwaysOnButton.setTextColor(i().getColor(R.color.ao_inactive));
                alwaysOnButton.setAlpha(0.6f);
            }
            else {

                // Focus is dropped from both pickers before they are read, so an entry still being
                // edited in a picker's text field is settled first.
                minutesPicker.clearFocus();
                secondsPicker.clearFocus();

                int minuteValue = minutesPicker.getValue();
                int secondValue = secondsPicker.getValue();
                // For example, 2 minutes and 29 seconds gives 2*60000 + 29*1000 = 149000. The
                // largest choice, 99:59, gives 5999000, well within int range.
                timeoutMillis = (minuteValue * 60000) + (secondValue * 1000);

                currentSettingText.setText(String.format(a(R.string.current_setting), minuteValue, secondValue));

                alwaysOnButton.setTextColor(i().getColor(R.color.active_button_text_color));
                alwaysOnButton.setAlpha(1.0f);
            }

            // In the branches below, any settingName other than the charging and battery keys
            // falls to the low-battery static.
            ScreenPower.saveIntPreferenceWithContext(activity, settingName, timeoutMillis);
            // Rebuilt pages read the static timeouts, so the saved value goes there too.
            if (settingName.equals("current_charging_timeout")) chargingTimeout = timeoutMillis;
            else if (settingName.equals("current_battery_timeout")) batteryTimeout = timeoutMillis;
            else lowBatteryTimeout = timeoutMillis;
            // Called only after the static field is set, so the new value is already in place when
            // it runs.
            BatteryLevelReceiver.updateState(h());

            // Clearing hasChanges makes a second save click do nothing until a picker moves again.
            hasChanges = false;
            saveButton.setTextColor(i().getColor(R.color.save_inactive));
            saveButton.setAlpha(0.6f);
        }

        /**
         * Inflates settings_control, wires the pickers and buttons, then fills them from
         * timeoutMillis. That field is read in a(Bundle) and must be set before this runs.
         */
        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.settings_control, container, false);

            // The background depends on which setting mode we are in.
            controlLayout = view.findViewById(R.id.control);
            controlLayout.setBackgroundResource(backgroundResId);

            // Current power status.
            currentPowerText = view.findViewById(R.id.currentPower);

            // Current timeout setting text.
            currentSettingText = view.findViewById(R.id.currentSetting);

            // Set up time picker.
            twoDigitFormatter = new NumberPicker.Formatter() {
                // Pads to two digits, so 5 seconds shows as 05; only the seconds picker uses this
                // formatter.
                public String format(int i) {
                    return String.format("%02d", i);
                }
            };

            minutesPicker = view.findViewById(R.id.timeOutPickerMinutes);
            minutesPicker.setMinValue(0);
            // Minutes run from 0 to 99 and seconds from 0 to 59, wrapping at either end, so any
            // value up to 99:59 can be chosen.
            minutesPicker.setMaxValue(99);
            minutesPicker.setWrapSelectorWheel(true);
            minutesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                    // Moving a picker only marks the page as changed and lights the save button;
                    // nothing is stored until save is clicked.
                    hasChanges = true;

                    saveButton.setTextColor(i().getColor(R.color.active_button_text_color));
                    saveButton.setAlpha(1.0f);

                }
            });

            secondsPicker = view.findViewById(R.id.timeOutPickerSeconds);
            secondsPicker.setMinValue(0);
            secondsPicker.setMaxValue(59);
            secondsPicker.setFormatter(twoDigitFormatter);
            secondsPicker.setWrapSelectorWheel(true);
            secondsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                    hasChanges = true;

                    saveButton.setTextColor(i().getColor(R.color.active_button_text_color));
                    saveButton.setAlpha(1.0f);
                }
            });

            // Save button.
            saveButton = view.findViewById(R.id.saveButton);

            // Always on button.
            alwaysOnButton = view.findViewById(R.id.alwaysOnButton);


            // Save button click.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // If no changes, do nothing.
                    if (!hasChanges) return;

                    // Preset 0 stores whatever the pickers show.
                    applySetting(0);
                }
            });

            // Always on button click.
            alwaysOnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    int minuteValue = minutesPicker.getValue();
                    int secondValue = secondsPicker.getValue();

                    // This one picker combination restyles the page and relabels both buttons. It
                    // then returns without saving anything or changing timeoutMillis.
                    if (minuteValue == 8 && secondValue == 21) {

                        // Easter Egg.
                        controlLayout.setBackgroundResource(R.drawable.ee_background);
                        saveButton.setTextColor(i().getColor(R.color.active_button_text_color));
                        saveButton.setAlpha(1.0f);
                        saveButton.setText(R.string.cs_ee_1);
                        alwaysOnButton.setTextColor(i().getColor(R.color.active_button_text_color));
                        alwaysOnButton.setAlpha(1.0f);
                        alwaysOnButton.setText(R.string.cs_ee_2);
                        return;
                    }

                    // Already always on.
                    if (timeoutMillis == -1) return;

                    // Reached only when the setting is not already -1, so pressing always on again
                    // stores nothing.
                    applySetting(1);
                }
            });

            // Set initial setting value
            long seconds = TimeUnit.MILLISECONDS.toSeconds(timeoutMillis);
            // toSeconds truncates, so 149000 gives 149 seconds, which is 2 minutes and 29 seconds.
            // For always on, -1 truncates to 0 seconds, so both pickers start at zero.
            int minuteValue = (int)(seconds / 60);
            int secondValue = (int)(seconds - (minuteValue * 60));

            if (timeoutMillis == -1) {

                currentSettingText.setText(R.string.always_on_setting);
            }
            else {

                currentSettingText.setText(String.format(a(R.string.current_setting), minuteValue, secondValue));
            }

            minutesPicker.setValue(minuteValue);
            secondsPicker.setValue(secondValue);
            hasChanges = false;

            // The page starts with nothing to save, so the save button begins dimmed. The
            // always-on button is dimmed too when the setting is already -1.
            saveButton.setTextColor(i().getColor(R.color.save_inactive));
            saveButton.setAlpha(0.6f);

            if (timeoutMillis == -1) {

                alwaysOnButton.setTextColor(i().getColor(R.color.ao_inactive));
                alwaysOnButton.setAlpha(0.6f);
            }

            updateCurrentPowerText();

            return view;
        }

        @Override
        public void a(Activity activity) {
            super.a(activity);
            // Keeps the passed activity as this page's context for later string and preference
            // calls.
            this.activity = activity;
        }

        @Override
        public void a(Bundle savedInstanceState) {
            super.a(savedInstanceState);

            // Reads back the three values stored by newInstance; hasChanges starts out false.
            settingName = g().getString("cns");
            timeoutMillis = g().getInt("cct");
            backgroundResId = g().getInt("r");

            hasChanges = false;
        }

        @Override
        public void d(final boolean visible) {
            super.d(visible);
        }

        @Override
        public void o() {
            super.o();

            // Refreshes the power line each time o() runs, so it shows the battery values current
            // at that moment.
            updateCurrentPowerText();
        }

    }


    // Page Adapter for ViewPager.
    public class PowerPagerAdapter extends s {

        public PowerPagerAdapter(o fm) {
            super(fm);

        }

        @Override
        public int a(Object object) {
            // Answers -2 for every page object, whichever page it is.
            return -2;
        }


        /**
         * Maps positions 0, 1 and 2 to the charging, battery and low-battery settings, in the same
         * order as the tabs added in onCreate. Each call builds a new page from the current static
         * timeout, so a saved value appears on pages built later. Other positions return null.
         */
        @Override
        public j a(int position) {

            String currentSettingName;
            int currentSetting, resourceId;

            switch (position) {

                case 0:
                    // Charging.
                    currentSettingName = "current_charging_timeout";
                    currentSetting = chargingTimeout;
                    resourceId = R.drawable.charging_background;
                    break;

                case 1:
                    // Battery.
                    currentSettingName = "current_battery_timeout";
                    currentSetting = batteryTimeout;
                    resourceId = R.drawable.battery_background;
                    break;

                case 2:
                    // Low Battery.
                    currentSettingName = "current_low_battery_timeout";
                    currentSetting = lowBatteryTimeout;
                    resourceId = R.drawable.low_background;
                    break;

                default:

                    return null;
            }

            return TimeoutSettingsFragment.newInstance(currentSettingName, currentSetting, resourceId);
        }

        @Override
        public int b() {
            // Three pages, matching the three cases in a(int) and the three tabs.
            return 3;
        }
    }

    /**
     * Below API 23 this returns at once. Otherwise, if the app may not write system settings, it
     * opens the system screen for this package. FLAG_ACTIVITY_NEW_TASK is needed because onCreate
     * passes the application context rather than an activity.
     */
    private void requestWriteSettings(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        if (!Settings.System.canWrite(context)) {

            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void refreshPages(Context context, int newChargingTimeout, int newBatteryTimeout) {

        // Does nothing until onCreate has created the adapter.
        if (pagerAdapter != null) {

            pagerAdapter.c();
        }
    }

    /**
     * Opens screenpower_prefs from the application context if needed and writes one int with
     * commit, which stores it before returning.
     */
    private void saveIntPreference(String key, int value) {

        if (preferences == null) {

            preferences = getApplicationContext().getSharedPreferences("screenpower_prefs", MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Static counterpart of saveIntPreference for the settings pages, which have no activity
     * instance; both use the same static preferences field.
     */
    private static void saveIntPreferenceWithContext(Context context, String key, int value) {

        if (preferences == null) {

            preferences = context.getApplicationContext().getSharedPreferences("screenpower_prefs", MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private void hideKeyboard() {

        View view = getCurrentFocus();

        // Nothing has focus, so there is no window token to hide a keyboard from.
        if (view == null) return;

        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (imm.isActive()) imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
    }

    //**********************************************************************************************
    // Activity framework functions.
    //**********************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Opened here as well as in onStart because the onboarding flag is needed before onStart
        // runs.
        preferences = getSharedPreferences("screenpower_prefs", MODE_PRIVATE);
        onboardFinished = preferences.getBoolean("onboard_finished", defaultOnboardFinished);

        // Onboarding is started on top, but the rest of setup still runs, so this activity is
        // ready underneath.
        if(!onboardFinished) {

            startActivity(new Intent(this, GetOnBoardActivity.class));
        }

        // Configure ActionBar.
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Create the adapter that will return a fragment for each of the three primary sections of the activity.
        pagerAdapter = new PowerPagerAdapter(e());

        // Set up ViewPager with a page change listener.
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        // Pager-to-tab direction: when the listener's a(int) receives a page position, it selects
        // the tab at that position. onTabSelected handles the other direction.
        pager.a(new ViewPager.j() {

            @Override
            public void a(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Add Tabs.
        actionBar.addTab(actionBar.newTab().setText(R.string.charging_tab).setTabListener(this));
        // Tabs are added in the same order as the adapter's positions: charging, battery, then
        // low.
        actionBar.addTab(actionBar.newTab().setText(R.string.battery_tab).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.low_tab).setTabListener(this));

        // Runs on every creation, so the write-settings screen opens each time until that access
        // is granted.
        requestWriteSettings(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    /**
     * Returns true only when READ_PHONE_STATE is already granted. Otherwise it shows an
     * explanation dialog whose yes button passes the permission with request code 2, which
     * onRequestPermissionsResult handles, and it returns false.
     */
    private boolean checkPhoneStatePermission() {

        if (android.support.v4.c.a.a(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            if (android.support.v4.b.a.a(this, Manifest.permission.READ_PHONE_STATE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(R.string.phone_permission_text1);

                builder.setMessage(R.string.phone_permission_text2);
                builder.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // Request the permission from the user.
                                android.support.v4.b.a.a(ScreenPower.this,
                                        new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
                            }
                        });

                builder.create().show();

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(R.string.phone_permission_text1);

                builder.setMessage(R.string.phone_permission_text2);
                builder.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                android.support.v4.b.a.a(ScreenPower.this,
                                        new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
                            }

                        });

                builder.create().show();
            }

            return false;

        } else {

            return true;
        }
    }

    private void sendFeedbackEmail() {

        // Opens a mailto URI through ACTION_VIEW, with a fixed subject and an empty body, both
        // URI-encoded.
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        String body = Uri.encode("");
        String subject = Uri.encode("ScreenPower User Feedback");
        emailIntent.setData(Uri.parse("mailto:feedback@mail.example?subject=" +
                subject + "&body=" + body));
        startActivity(emailIntent);
    }

    public static class AboutDialogFragment extends i {

        TextView versionText = null;

        static AboutDialogFragment newInstance() {
            AboutDialogFragment f = new AboutDialogFragment();
            f.a(STYLE_NO_TITLE, 0);
            return f;
        }

        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.about_dialog, container, false);

            // May be null if the layout lacks the view, hence the check before setting text.
            versionText = view.findViewById(R.id.currentAPK);

            PackageManager packageManager = view.getContext().getPackageManager();

            PackageInfo packageInfo = null;

            try { packageInfo = packageManager.getPackageInfo(view.getContext().getPackageName(), 0); }
            catch (PackageManager.NameNotFoundException e) { }

            // Stays a single space if the package lookup throws NameNotFoundException; otherwise
            // it becomes Version plus versionName.
            String version = " ";

            if (packageInfo != null) {
                version = "Version " + packageInfo.versionName;
            }

            if (versionText != null) versionText.setText(version);

            return view;
        }
    }

    void showAboutDialog() {

        AboutDialogFragment aboutFragment = AboutDialogFragment.newInstance();
        // Shown under the tag About_Dialog.
        aboutFragment.a(e(), "About_Dialog");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            // Unchecking clears phoneAware. Checking sets it only if the permission is already
            // granted. If not, a dialog is shown and invalidateOptionsMenu makes
            // onPrepareOptionsMenu redraw the check from the unchanged value, and
            // onRequestPermissionsResult sets it to 1 later if the permission is granted. The
            // value is saved in every case.
            case R.id.options_group_phone_aware:

                if (item.isChecked()) {

                    phoneAware = 0;
                    item.setChecked(false);

                } else {

                    if (checkPhoneStatePermission()) {

                        phoneAware = 1;
                        item.setChecked(true);

                    } else {

                        invalidateOptionsMenu();
                    }
                }

                saveIntPreference("phone_aware", phoneAware);
                return true;

            // Flips showPowerStatus and saves it before the later calls, so the refreshed pages'
            // power lines read the new value.
            case R.id.options_group_show_power_status:

                if (item.isChecked()) {

                    showPowerStatus = 0;
                    item.setChecked(false);

                } else {

                    showPowerStatus = 1;
                    item.setChecked(true);
                }

                saveIntPreference("show_power_status", showPowerStatus);
                BatteryLevelReceiver.updateState(this);

                if (pagerAdapter != null) pagerAdapter.c();

                return true;

            case R.id.info:

                showAboutDialog();
                return true;

            case R.id.help:

                startActivity(new Intent(this, Help.class));
                return true;

            case R.id.contact:

                sendFeedbackEmail();
                return true;

            case R.id.options:

                // The options item itself has no action of its own beyond reporting that it was
                // handled.
                return true;
        }

        // Items not listed above are reported as unhandled.
        return false;
    }

    @Override
    public void onBackPressed() {

        // Clears the resumed flag before the base handling runs.
        resumed = false;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // Both checkmarks are set from the statics, with any nonzero value counting as checked, so
        // the menu matches phoneAware and showPowerStatus.
        MenuItem phoneAwareItem = menu.findItem(R.id.options_group_phone_aware);
        if (phoneAware == 0) phoneAwareItem.setChecked(false);
        else phoneAwareItem.setChecked(true);

        MenuItem powerStatusItem = menu.findItem(R.id.options_group_show_power_status);
        if (showPowerStatus == 0) powerStatusItem.setChecked(false);
        else powerStatusItem.setChecked(true);

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Handles only request code 2 from checkPhoneStatePermission; other codes are ignored. An
        // empty grantResults, as after a cancelled request, counts as denied and leaves phoneAware
        // unchanged.
        switch (requestCode) {

            case 2: {

                // If request is cancelled, the result arrays are empty.
                boolean phonePermissionOK = (grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED);

                if (phonePermissionOK) {

                    phoneAware = 1;

                    saveIntPreference("phone_aware", phoneAware);
                }

                break;
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        resumed = true;

        // After the update, the page is chosen from powerState: state 0 goes to the low-battery
        // page at 2, state 2 to the charging page at 0, and any other state to the battery page at
        // 1.
        BatteryLevelReceiver.updateState(this);

        // Show the page for the current power state.
        if (BatteryLevelReceiver.powerState == 0) {

            pager.setCurrentItem(2);

        } else if (BatteryLevelReceiver.powerState == 2) {

            pager.setCurrentItem(0);

        } else {

            pager.setCurrentItem(1);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Reloads every setting each time the activity starts, using the defaults above for
        // missing keys.
        preferences = getSharedPreferences("screenpower_prefs", MODE_PRIVATE);
        phoneAware = preferences.getInt("phone_aware", defaultPhoneAware);

        // A saved 1 is dropped to 0 when the permission check does not return PERMISSION_GRANTED.
        // The lowered value is not written back, so it is checked again on each start.
        if ((phoneAware == 1) && (android.support.v4.c.a.a(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED)) {

            phoneAware = 0;
        }

        showPowerStatus = preferences.getInt("show_power_status", defaultShowPowerStatus);
        chargingTimeout = preferences.getInt("current_charging_timeout", defaultChargingTimeout);
        batteryTimeout = preferences.getInt("current_battery_timeout", defaultBatteryTimeout);
        lowBatteryTimeout = preferences.getInt("current_low_battery_timeout", defaultLowBatteryTimeout);

        onboardFinished = preferences.getBoolean("onboard_finished", defaultOnboardFinished);
    }

    @Override
    protected void onStop() {

        super.onStop();
    }


    //**********************************************************************************************
    // Tab callbacks.
    //**********************************************************************************************

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        // The page follows the tab selection; the pager listener in onCreate handles the other
        // direction.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

        // Hides the soft keyboard when leaving a tab, if a view holds focus.
        hideKeyboard();
    }
}
