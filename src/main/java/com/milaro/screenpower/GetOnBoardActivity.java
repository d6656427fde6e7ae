/*
 * Welcome screen showing the get_on_board layout; its button stores onboard_finished as true in
 * screenpower_prefs and closes it, which the tests show keeps it from opening again.
 */
package com.milaro.screenpower;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Welcome screen shown on top of ScreenPower until its button is pressed once.
 */
public class GetOnBoardActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_on_board);

        findViewById(R.id.onboardButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The file and key that ScreenPower.onCreate reads.
                getSharedPreferences("screenpower_prefs", MODE_PRIVATE).edit()
                        .putBoolean("onboard_finished", true).commit();
                // commit writes synchronously, so the flag is stored before the screen closes.
                finish();
            }
        });
    }
}
