package com.welrilia.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.ui.activity.GetSettingActivity;
import com.welrilia.leads.ui.activity.LoginActivity;
import com.welrilia.leads.ui.activity.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.LeadsStubServer;

/**
 * Runs the app under Robolectric against the stub service: starts the server for each test and
 * follows the screens the app itself opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String EVENT_CODE = "EXPO24";
    /** Signs in with goal 0 and no captures on the service. */
    protected static final String ALICE = "alice@exhibitor.example";
    /** Signs in with goal 25 and two captures on the service. */
    protected static final String BRUNO = "bruno@exhibitor.example";

    protected LeadsStubServer mServer;
    protected Application mApp;

    @Before
    public void startServer() throws Exception {
        clearBus();
        // A click whose re-enabling runnable never ran would block every later ButterKnife click.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        mServer = LeadsStubServer.start();
        mApp = RuntimeEnvironment.getApplication();
        // A device where the user has allowed both: MainActivity asks for nothing (a request is a
        // started activity too).
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** The bus is a static that outlives each test, with the screens a test left subscribed. */
    protected static void clearBus() {
        ReflectionHelpers.<Map<?, ?>>getField(BusProvider.getInstance(), "handlersByType").clear();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap: the click, then what it posted (ButterKnife re-enables clicks in a posted runnable). */
    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** Runs the main looper until the condition holds: events come from OkHttp and pool threads. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Leaves the app from the screen (it pauses) until the bus has carried the service's answer
     *  of the given type, then comes back to it (it resumes). */
    protected void leaveUntil(Activity screen, Class<?> answer) {
        List<Object> posted = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void on(Object event) {
                posted.add(event);
            }
        };
        BusProvider.getInstance().register(listener);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        waitFor(() -> posted.stream().anyMatch(answer::isInstance));
        BusProvider.getInstance().unregister(listener);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    /** Waits until the app starts an activity, checks that it is the expected one and opens it. */
    protected <T extends Activity> T next(Class<T> expected) {
        waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Opens the activity that the system would pick for an implicit intent (launcher, deep link). */
    @SuppressWarnings("unchecked")
    protected Activity resolve(Intent intent) throws Exception {
        intent.setPackage(mApp.getPackageName());
        String name = mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible TextViews in the dialog shown last, or "" when none is showing. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** The dialog shown last, once its show listener has run. */
    protected static AlertDialog latestDialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void clickOk() {
        click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The texts of the visible TextViews under a view, one a line. */
    protected static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            text.append(child.getVisibility() == View.VISIBLE ? texts(child) : "");
        }
        return text.toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void select(MainActivity main, int tab) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(tab);
        idle();
    }

    protected String string(int id, Object... args) {
        return mApp.getString(id, args);
    }

    /** Waits for a dialog showing the given text. */
    protected void waitForDialog(String text) {
        waitFor(() -> dialogText().contains(text));
    }

    protected void offline() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    protected void online() {
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    protected LogRecordDao dao() {
        return new LogRecordDao(mApp, PrefManager.getEventSetting(mApp).getAttendeeFieldName(),
                PrefManager.getDbVersion(mApp));
    }

    /** The capture the service holds for the ticket, null for none. */
    protected JsonObject serverCapture(String ticket) {
        for (JsonObject capture : mServer.captures("101")) {
            if (capture.get("visitor_scan_value").getAsString().equals(ticket)) {
                return capture;
            }
        }
        return null;
    }

    /** Starts the app as the launcher does and opens the screen it moves on to after the splash. */
    protected <T extends Activity> T startFromLauncher(Class<T> landing) throws Exception {
        resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(landing);
    }

    /** The deep link of job 3, the way a browser hands it to the app. */
    protected Intent deepLink(String email) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(
                "welrilialeads://event?action=login&event_code=" + EVENT_CODE + "&email=" + email));
    }

    /** Plays the sign-in page: asks the stub's authorize endpoint for the page the app built and
     *  hands the redirect, which carries ?code=, to the WebViewClient. */
    protected static void finishSignInPage(LoginActivity login) throws Exception {
        WebView web = login.findViewById(R.id.login_container);
        HttpURLConnection connection =
                (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        assertNotNull(redirect);
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
    }

    /** Signs in through the deep link, the event-code screen and the sign-in page, and opens the
     *  screen the app moves on to. */
    protected <T extends Activity> T signIn(String email, Class<T> landing) throws Exception {
        GetSettingActivity setting = (GetSettingActivity) resolve(deepLink(email));
        shadowOf(setting).clickMenuItem(R.id.action_proceed);
        LoginActivity login = next(LoginActivity.class);
        finishSignInPage(login);
        T screen = next(landing);
        // The sign-in screen has finished: on a device its onDestroy takes it off the bus.
        BusProvider.getInstance().unregister(login);
        return screen;
    }
}
