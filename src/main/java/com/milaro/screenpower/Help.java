/*
 * Shows the help layout and nothing else; it keeps no state and handles no input.
 */
package com.milaro.screenpower;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen: what the tabs, the pickers, the buttons and the menu do.
 */
public class Help extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }
}
