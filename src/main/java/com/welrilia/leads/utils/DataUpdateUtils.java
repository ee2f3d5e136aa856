package com.welrilia.leads.utils;

import android.content.Context;

import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.exception.AccessForbiddenException;
import com.welrilia.leads.ui.task.PushDataTask;

import java.io.IOException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUpdateUtils {

    private static final long PUSH_INTERVAL_MINUTES = 5;

    /**
     * Pushes unsynced records every few minutes, the first time one interval from now. The caller
     * keeps the executor and shuts it down; a failed run waits for the next one.
     */
    public static ScheduledThreadPoolExecutor updateTimely(Context context) {
        // The application context, so the scheduler does not hold on to the activity.
        final Context appContext = context.getApplicationContext();
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    pushCaptureToRemote(appContext);
                } catch (IOException | JSONException | AccessForbiddenException e) {
                    e.printStackTrace();
                }
            }
        }, PUSH_INTERVAL_MINUTES, PUSH_INTERVAL_MINUTES, TimeUnit.MINUTES);
        return scheduler;
    }

    /**
     * PushDataTask's push, run on the calling thread with the stored token and event setting.
     */
    public static void pushCaptureToRemote(Context context)
            throws IOException, JSONException, AccessForbiddenException {
        PushDataTask.pushCaptureToRemote(context, PrefManager.getAuth(context),
                PrefManager.getEventSetting(context));
    }

    /**
     * The answers of the form object (keys without the "form_" prefix) that dirtyField names, e.g.
     * "size,colour" picks size and colour. Empty or repeated names add nothing.
     */
    public static JSONObject extractOnlyDirtyField(JSONObject form, String dirtyField)
            throws JSONException {
        JSONObject dirtyForm = new JSONObject();
        for (String name : dirtyField.split(",")) {
            if (form.has(name)) {
                dirtyForm.put(name, form.get(name));
            }
        }
        return dirtyForm;
    }
}
