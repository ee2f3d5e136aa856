package com.welrilia.leads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welrilia.leads.ui.activity.GetSettingActivity;

import java.time.Duration;

import org.junit.Test;

/**
 * The README's start command (not one of the tests): starts the app from the manifest's launcher
 * intent with the stub service running and tells which screen it ends on.
 */
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        System.out.println("Stub leads service on " + mServer.baseUrl());
        Activity splash = resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        System.out.println("Launcher intent opened " + splash.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        GetSettingActivity screen = next(GetSettingActivity.class);
        TextView code = screen.findViewById(R.id.event_id);
        System.out.println("After 3 s: " + screen.getClass().getSimpleName()
                + ", asking for the event code (\"" + code.getHint() + "\")");
    }
}
