package com.welrilia.leads.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welrilia.leads.R;
import com.welrilia.leads.event.RefreshTokenRequestEvent;
import com.welrilia.leads.provider.BusProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UiUtils {

    /**
     * The format of created_at and updated_at, here and on the service.
     */
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String DISPLAY_FORMAT = "dd MMM yyyy, HH:mm";

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");

    // Color.parseColor, which reads the stored colour later, takes only #RRGGBB and #AARRGGBB.
    private static final Pattern HEX_COLOR = Pattern.compile("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");

    /**
     * A titleRes of 0 shows the dialog without a title.
     */
    public static void showMessageDialog(Context context, int titleRes, int messageRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.show();
    }

    /**
     * OK asks for a new token: MainActivity answers RefreshTokenRequestEvent while it is resumed.
     */
    public static void showAccessForbiddenDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_session_expired)
                .setMessage(R.string.error_session_expired)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BusProvider.getInstance().post(new RefreshTokenRequestEvent());
                    }
                })
                .show();
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager manager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Turns a stored timestamp such as "2024-05-01 09:30:00" into "01 May 2024, 09:30".
     */
    public static String formatTime(String timestamp) throws ParseException {
        Date date = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).parse(timestamp);
        return new SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * Replaces each {key} with the attendee's value of that key, e.g. "Thank you {firstname}!".
     * A key the attendee lacks becomes "", as a missing column reads from the database.
     */
    public static String replaceValue(String template, JSONObject attendee) throws JSONException {
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = attendee.has(key) ? attendee.getString(key) : "";
            matcher.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static boolean validateHexColorString(String color) {
        return HEX_COLOR.matcher(color).matches();
    }

    /**
     * Rounds up: MainActivity's next batch of four pages starts after the current one, e.g. page 5
     * gives 5 / 4.0 = 1.25, rounded to 2, and the next batch starts at 2 * 4 + 1 = 9.
     */
    public static double calculateRound(double value) {
        return Math.ceil(value);
    }
}
