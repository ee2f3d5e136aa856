/*
 * Uploads each locally stored capture row whose status is "unactive" to the lead service, one
 * synchronous post per row, then rewrites each accepted row from the server response.
 * doInBackground runs the static pushCaptureToRemote and records whether a forbidden-access error
 * stopped it. onPostExecute then turns the outcome into one bus event:
 * AccessForbiddenResponseEvent for that error, PushDataResponseEvent carrying the success flag
 * otherwise.
 */
package com.welrilia.leads.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.data.remote.LeadManager;
import com.welrilia.leads.event.AccessForbiddenResponseEvent;
import com.welrilia.leads.event.PushDataResponseEvent;
import com.welrilia.leads.exception.AccessForbiddenException;
import com.welrilia.leads.model.Authentication;
import com.welrilia.leads.model.Capture;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.utils.DataUpdateUtils;
import com.welrilia.leads.utils.UiUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that sends locally stored, not yet pushed capture data to the server.
 */
public class PushDataTask extends AsyncTask<Void, Void, Boolean> {
  private Context mContext;
  private Authentication mAuthentication;
  private EventSetting mEventSetting;

  /**
   * Set on the background thread only when the service refuses access; read in onPostExecute,
   * which AsyncTask runs after doInBackground has returned.
   */
  private boolean isTokenExpired = false;

  public PushDataTask(Context mContext, Authentication mAuthentication,
      EventSetting mEventSetting) {
    this.mContext = mContext;
    this.mAuthentication = mAuthentication;
    this.mEventSetting = mEventSetting;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    try {
      // Any exception ends the whole push; rows updated before it keep their new status, and the
      // rest stay unactive for the next run.
      pushCaptureToRemote(mContext, mAuthentication, mEventSetting);
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (AccessForbiddenException e) {
      e.printStackTrace();
      isTokenExpired = true;
    }
    return false;
  }

  @Override
  protected void onPostExecute(Boolean isSuccess) {
    super.onPostExecute(isSuccess);
    // The flag is only set on a failing run, so a successful run always reaches the else branch.
    if (isTokenExpired && !isSuccess) {
      BusProvider.getInstance().post(new AccessForbiddenResponseEvent());
    } else {
      BusProvider.getInstance().post(new PushDataResponseEvent(isSuccess));
    }
  }

  /**
   * Static so that DataUpdateUtils runs the same push with the stored token and setting.
   */
  public static void pushCaptureToRemote(Context context, Authentication authentication,
      EventSetting eventSetting) throws IOException, JSONException, AccessForbiddenException {

    LogRecordDao dao = new LogRecordDao(context, eventSetting.getAttendeeFieldName(),
        PrefManager.getDbVersion(context));
    List<JSONObject> unPushedData = dao.getByStatus("unactive");

    LeadManager manager = new LeadManager(authentication);
    for (JSONObject data : unPushedData) {

      // The local ticket number is kept aside because the row is later found by it, whatever
      // ticket_no the response carries; a row lacking ticket_no, note, rate, form_ or dirty_field
      // throws JSONException here or just below, ending the push.
      String ticketNo = data.getString("ticket_no");

      Capture capture = new Capture();
      capture.setNote(data.getString("note"));
      capture.setRate(data.getString("rate"));
      capture.setVisitorScanValue(ticketNo);
      capture.setFormData(DataUpdateUtils.extractOnlyDirtyField(
          data.getJSONObject("form_"),
          data.getString("dirty_field")));

      JSONObject responseData = manager.postCaptureWithoutAsync(eventSetting.getId(), capture);

      // A null response leaves the row unactive, so it is sent again on the next push.
      if (responseData != null) {
        // The response is reshaped into the local row: the server id is removed, dirty_field is
        // emptied, rate and note are copied back from the local row, and status becomes active, so
        // the unactive query no longer returns it.
        responseData.remove("id");
        responseData.put("dirty_field", "");

        responseData.put("rate", data.get("rate"));
        responseData.put("note", data.get("note"));
        responseData.put("status", "active");
        responseData.put("updated_at", UiUtils.getCurrentTime());
        // When the response has no ticket_no, its visitor_scan_value fills that field.
        if (!responseData.has("ticket_no")) {
          responseData.put("ticket_no",
              responseData.getString("visitor_scan_value"));
        }
        dao.updateByTicketNo(responseData, ticketNo);
      }
    }
  }
}
