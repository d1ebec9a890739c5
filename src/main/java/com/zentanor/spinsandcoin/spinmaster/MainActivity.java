/*
 * Every onCreate replaces the static AppSettings before the menu is inflated. The lists read
 * MainActivity.settings when they fetch, so they rely on this screen having been created first in
 * the process. Each button only starts its list activity, with no extras.
 */
package com.zentanor.spinsandcoin.spinmaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The menu that SplashActivity opens. It creates the shared settings and opens the spin list or
 * the coin list.
 */
public class MainActivity extends AppCompatActivity {

    public static AppSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context, so the static field does not hold a reference to this
        // activity.
        settings = new AppSettings(getApplicationContext());
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnSpin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SpinActivity.class));
            }
        });
        findViewById(R.id.btnCoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, CoinActivity.class));
            }
        });
    }
}
