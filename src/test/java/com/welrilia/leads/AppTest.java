package com.welrilia.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.ui.activity.GetSettingActivity;
import com.welrilia.leads.ui.activity.LoginActivity;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        // The bus is a static that outlives each test, with the screens a test left subscribed.
        Field handlers = Bus.class.getDeclaredField("handlersByType");
        handlers.setAccessible(true);
        ((Map<?, ?>) handlers.get(BusProvider.getInstance())).clear();
        mServer = LeadsStubServer.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Runs the main looper until the condition holds: events come from OkHttp and pool threads. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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

    /** The text of every TextView in the dialog shown last, or "" when none is showing. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    protected String string(int id, Object... args) {
        return mApp.getString(id, args);
    }

    /** Waits for a dialog showing the given text. */
    protected void waitForDialog(String text) {
        waitFor(() -> dialogText().contains(text));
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
        return next(landing);
    }
}
