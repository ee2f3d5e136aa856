/*
 * Shows the splash layout with a coloured status bar for three seconds, then routes the user.
 * Stored auth plus a finished sync lead to MainActivity; anything else drops the local record
 * table and opens GetSettingActivity, so setup starts from an empty store.
 */
package com.welrilia.leads.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welrilia.leads.R;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        setStatusIconColor();
        setStatusBarColor();

        // The handler is created on the main thread, so the routing runs there after a 3000 ms
        // delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent ;
                if(PrefManager.getAuth(SplashActivity.this) != null && PrefManager.getSyncFinished(SplashActivity.this)) {
                    // Go to Main Page if authenticated and sync has finished
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                } else {
                    // Otherwise, clear the local records and go to Get Settings
                    LogRecordDao logRecordDao = new LogRecordDao(SplashActivity.this,
                            new ArrayList<String>(), PrefManager.getDbVersion(SplashActivity.this));
                    logRecordDao.dropTable();
                    intent = new Intent(SplashActivity.this, GetSettingActivity.class);
                }

                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back does not return to it.
                finish();
            }
        }, 3000
        );
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void setStatusIconColor() {
        // The light status bar flag exists from API 23, so earlier versions keep their default
        // icon colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor() {
        // Above KitKat means API 21 or later, where setStatusBarColor exists; the colour takes
        // effect only with the translucent flag cleared and the system bar background flag set.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorStatusBackground));
        }
    }
}
