/*
 * Checks the leads tab of MainActivity, the search screen and the export menu item against the
 * leads stored after signing in as BRUNO. Rows are compared as the joined text of the list, so
 * each expected string is a section header line followed by the name and detail lines of its rows.
 * captureEmile writes one more record straight through the DAO to fill the "#" section. Export
 * first passes through the storage permission and then reports the service's result in a dialog.
 */
package com.welrilia.leads;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.ui.activity.LeadDetailActivity;
import com.welrilia.leads.ui.activity.MainActivity;
import com.welrilia.leads.ui.activity.SearchLeadActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Jobs 12, 13 and 16: the lead list, search and export. */
public class LeadListTest extends AppTest {

    /**
     * Expected row texts: a name line, then company and email when present. Ebert's row starts
     * with "#" and its ticket before the name, and Émile's has no email because none was stored.
     */
    private static final String CARLA = "Carla Cruz\nCruz Tools, carla@cruz.example\n";
    private static final String EBERT = "#E101-0003 Ebert\nEbert Labs, info@ebert.example\n";
    private static final String EMILE = "\u00c9mile Roy\nRoy Design\n";

    /** A lead whose first name starts with none of the section letters: it goes under "#". */
    private void captureEmile() throws Exception {
        dao().create(new JSONObject().put("ticket_no", "E101-0005").put("firstname", "\u00c9mile")
                .put("lastname", "Roy").put("company", "Roy Design"));
    }

    /** A screen tall enough for every row: the list lays out only the rows that it shows. */
    @Test
    @Config(qualifiers = "h800dp")
    public void leadListShowsLetteredSectionsAndOpensDetailAndSearch() throws Exception {
        MainActivity main = signIn(BRUNO, MainActivity.class);
        captureEmile();
        select(main, R.id.action_lead);
        ViewGroup list = main.findViewById(R.id.lead_list);
        // Each section header is a line of its own: Carla sits under "C", while Ebert and Émile
        // share "#".
        assertEquals("C\n" + CARLA + "#\n" + EBERT + EMILE, texts(list));

        // Child 0 is the "C" header, so child 1 is Carla's row, and clicking it opens detail for
        // E101-0001.
        list.getChildAt(1).performClick();
        assertEquals("E101-0001", next(LeadDetailActivity.class).getIntent()
                .getStringExtra(LeadDetailActivity.EXTRA_LEAD_ID));
        main.findViewById(R.id.search_fab).performClick();
        next(SearchLeadActivity.class);

        // A DAO with an empty field list is enough to delete every row. Switching to home and back
        // rebuilds the leads tab, which then shows only the no-lead label.
        new LogRecordDao(mApp, new ArrayList<String>(), PrefManager.getDbVersion(mApp)).delete();
        select(main, R.id.action_home);
        select(main, R.id.action_lead);
        assertEquals(string(R.string.label_no_lead) + "\n",
                texts(main.findViewById(R.id.main_container)));
    }

    /** Submits a search and gives what the screen then shows. */
    private static String search(SearchLeadActivity screen, String keyword) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(keyword, true);
        View list = screen.findViewById(R.id.lead_list);
        idle();
        // When nothing matches, the list is hidden and the not-found message is returned instead
        // of rows.
        return list.getVisibility() == View.VISIBLE ? texts(list) : text(screen, R.id.no_lead_msg);
    }

    @Test
    public void searchMatchesAttendeeFieldsNoteAndTicket() throws Exception {
        MainActivity main = signIn(BRUNO, MainActivity.class);
        select(main, R.id.action_lead);
        main.findViewById(R.id.search_fab).performClick();
        SearchLeadActivity screen = next(SearchLeadActivity.class);

        // The searches match Ebert's company, then the words "Wants a" in Carla's note, then part
        // of Ebert's ticket.
        assertEquals("#\n" + EBERT, search(screen, "Ebert Labs"));
        assertEquals("C\n" + CARLA, search(screen, "Wants a"));
        assertEquals("#\n" + EBERT, search(screen, "0003"));
        captureEmile();
        // Émile was stored after the screen opened and is still found, so a search reads the store
        // again.
        assertEquals("#\n" + EMILE, search(screen, "Roy"));
        // No match fills the not-found label with the keyword itself.
        assertEquals(string(R.string.label_not_found_search, "zebra"), search(screen, "zebra"));
    }

    @Test
    public void exportOnTheLeadsTabAsksTheServiceAndReportsTheResult() throws Exception {
        MainActivity main = signIn(BRUNO, MainActivity.class);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Export is hidden on the home tab and becomes visible once the leads tab is selected.
        assertFalse(menu.findItem(R.id.action_export).isVisible());
        select(main, R.id.action_lead);
        assertTrue(menu.findItem(R.id.action_export).isVisible());

        // Without the storage permission the export only asks for it.
        shadowOf(mApp).denyPermissions(WRITE_EXTERNAL_STORAGE);
        // With the permission denied, the click only requests WRITE_EXTERNAL_STORAGE, and no
        // dialog text is shown.
        shadowOf(main).clickMenuItem(R.id.action_export);
        assertEquals(WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", dialogText());

        shadowOf(mApp).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(main).clickMenuItem(R.id.action_export);
        waitForDialog(string(R.string.label_export_success));

        // The service answers an error for a setting it does not know.
        EventSetting setting = PrefManager.getEventSetting(mApp);
        // The event id is changed to "999", which the stub does not know. The tab is then entered
        // again before exporting, and this time the error dialog appears.
        setting.setId("999");
        PrefManager.saveEventSetting(mApp, setting);
        select(main, R.id.action_home);
        select(main, R.id.action_lead);
        shadowOf(main).clickMenuItem(R.id.action_export);
        waitForDialog(string(R.string.error_unable_to_export));
    }
}
