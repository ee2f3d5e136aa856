/*
 * Refreshes the current event's data in the background in three ordered steps: reload the event
 * setting, sync the exhibitor's lead goal in one direction or the other, then push unsent captures
 * through DataUpdateUtils. The first step that throws stops the steps after it. onPostExecute
 * posts AccessForbiddenResponseEvent when the service refused access, and
 * RefreshEventDataResponseEvent with the success flag otherwise.
 */
package com.welrilia.leads.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.remote.LeadManager;
import com.welrilia.leads.event.AccessForbiddenResponseEvent;
import com.welrilia.leads.event.RefreshEventDataResponseEvent;
import com.welrilia.leads.exception.AccessForbiddenException;
import com.welrilia.leads.model.Authentication;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.model.ExhibitorSetting;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.utils.DataUpdateUtils;
import com.welrilia.leads.utils.DataUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task to refresh {@link EventSetting}, {@link ExhibitorSetting}
 * and sync unpushed leads.
 */
public class RefreshEventDataTask extends AsyncTask<Void, Void, Boolean> {
  private Context mContext;
  private Authentication mAuthentication;
  private EventSetting mEventSetting;
  /**
   * Set only when a step throws AccessForbiddenException; read in onPostExecute after
   * doInBackground has returned.
   */
  private boolean isTokenExpired = false;

  public RefreshEventDataTask(Context mContext, Authentication mAuthentication,
      EventSetting mEventSetting) {
    this.mContext = mContext;
    this.mAuthentication = mAuthentication;
    this.mEventSetting = mEventSetting;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    try {
      LeadManager leadManager = new LeadManager(mAuthentication);
      // Reloaded first so the goal calls below use the refreshed setting's id; the field is
      // replaced by the returned object.
      mEventSetting = DataUtils.reloadEventSetting(mContext, mEventSetting);
      reloadLeadGoal(leadManager);
      DataUpdateUtils.pushCaptureToRemote(mContext);
      return true;
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (IOException e) {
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
    if (isTokenExpired && !isSuccess) {
      BusProvider.getInstance().post(new AccessForbiddenResponseEvent());
    } else {
      BusProvider.getInstance().post(new RefreshEventDataResponseEvent(isSuccess));
    }
  }


  /**
   * While PrefManager marks the goal as updated here, sends the stored goal and clears the mark
   * once the service takes it; otherwise fetches the goal. A null exhibitor setting leaves the
   * stored goal unchanged.
   */
  private void reloadLeadGoal(LeadManager leadManager)
      throws IOException, JSONException, AccessForbiddenException {
    if (PrefManager.getLeadGoalUpdated(mContext)) {
      // The body the goal screens send, e.g. {"goal":"15"}.
      JSONObject leadGoal = new JSONObject();
      leadGoal.put("goal", String.valueOf(PrefManager.getLeadGoal(mContext)));
      // If the post returns false, the mark stays set and the goal is sent again on the next
      // refresh.
      if (leadManager.postLeadGoalWithoutAsync(mEventSetting.getId(), leadGoal.toString())) {
        PrefManager.saveLeadGoalUpdated(mContext, false);
      }
    } else {
      ExhibitorSetting newExhibitorSetting =
          leadManager.getExhibitorSettingWithoutAsync(mEventSetting.getId());

      // The fetched goal text is parsed as an int before saving, e.g. "20" becomes 20.
      if (newExhibitorSetting != null) {
        PrefManager.saveLeadGoal(mContext, Integer.parseInt(newExhibitorSetting.getLeadGoal()));
      }
    }
  }
}
