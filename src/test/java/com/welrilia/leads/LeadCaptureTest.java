/*
 * Drives the lead screens through Robolectric against the stub service and the local record store.
 * It checks what the home, scanner, add, capture, detail and edit screens show and what each save
 * writes. Most tests first sign in as BRUNO, which leaves E101-0001 and E101-0003 stored. A screen
 * is reached either by clicking through from MainActivity and taking it with next, or by building
 * it with open and an intent. A saved record is then read back with dao().getByTicketNo and
 * compared field by field. A record marked "unactive" has not been sent yet; one marked "active"
 * has.
 */
package com.welrilia.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.data.remote.LeadManager;
import com.welrilia.leads.event.RefreshHomeScreenDataEvent;
import com.welrilia.leads.model.Choice;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.ui.activity.AddLeadActivity;
import com.welrilia.leads.ui.activity.CaptureLeadActivity;
import com.welrilia.leads.ui.activity.EditLeadInfoActivity;
import com.welrilia.leads.ui.activity.LeadDetailActivity;
import com.welrilia.leads.ui.activity.MainActivity;
import com.welrilia.leads.ui.activity.ScannerActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 8 to 11, 14 and 15: home progress, scanning and typing a ticket, capturing, viewing and
 *  editing a lead; the record shape, the ticket checks and the dirty answers they rest on. */
public class LeadCaptureTest extends AppTest {

    /**
     * Builds the activity and takes it through setup (create, start, resume, visible), so its
     * views are laid out before the test touches them. Because the activity is built here rather
     * than started through the application, no started-activity record is left behind for
     * peekNextStartedActivity to see.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Puts the given string under the key "EXTRA_LEAD_ID". Callers pass a JSON attendee for the
     * capture screen, a bare ticket number for the detail screen and a whole stored record as JSON
     * for the edit screen.
     */
    private Intent intentFor(Class<?> type, String extra) {
        return new Intent(mApp, type).putExtra("EXTRA_LEAD_ID", extra);
    }

    /**
     * Feeds a ticket to the scanner without a camera. The handler is read by reflection from the
     * scanner view's mResultHandler field and given a QR result whose contents are the ticket.
     * idle() then runs what the handler posted, so a dialog or a started screen is in place before
     * the caller checks it.
     */
    private static void scan(ScannerActivity scanner, String ticket) {
        ZBarScannerView.ResultHandler handler =
                ReflectionHelpers.getField(scanner.findViewById(R.id.scanner_view), "mResultHandler");
        Result result = new Result();
        result.setContents(ticket);
        result.setBarcodeFormat(BarcodeFormat.QRCODE);
        handler.handleResult(result);
        idle();
    }

    /**
     * Finds one generated form field or choice by its view tag, searching only inside
     * lead_info_container. The tags used here are field names such as "interest" or "comment" and
     * choice tags such as "demo" or "Medium".
     */
    private static View form(Activity activity, String tag) {
        return activity.findViewById(R.id.lead_info_container).findViewWithTag(tag);
    }

    /**
     * Signs in as BRUNO and lands on MainActivity, then idles once more so the home screen's own
     * loading has run before a test reads it.
     */
    private MainActivity signInBruno() throws Exception {
        MainActivity main = signIn(BRUNO, MainActivity.class);
        idle();
        return main;
    }

    @Test
    public void homeShowsProgressAgainstTheGoal() throws Exception {
        MainActivity main = signInBruno();
        View chart = main.findViewById(R.id.capture_rate_chart);
        // Bruno: two captures stored at sign-in, goal 25.
        assertEquals("2", text(main, R.id.capture_count));
        // The chart's value and maximum are read from its fields mValue and mMaxValue, because the
        // test needs the numbers rather than the drawing.
        assertEquals(2f, (float) ReflectionHelpers.getField(chart, "mValue"), 0f);
        assertEquals(25f, (float) ReflectionHelpers.getField(chart, "mMaxValue"), 0f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.before_goal).getVisibility());
        // With 2 captured against a goal of 25, the label is filled with 25 - 2 = 23 still needed
        // and 25 as the goal.
        assertEquals(string(R.string.label_before_goal, "23", "25"), text(main, R.id.before_goal));

        // The server total counts when it is the larger.
        PrefManager.saveCapturedTotal(mApp, 30);
        // Posting the refresh event on the bus makes the open home screen recompute at once. 30 is
        // more than the goal of 25, so the passed-goal box replaces the before-goal line.
        BusProvider.getInstance().post(new RefreshHomeScreenDataEvent());
        assertEquals("30", text(main, R.id.capture_count));
        assertEquals(View.VISIBLE, main.findViewById(R.id.passed_goal_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.before_goal).getVisibility());
        assertEquals(string(R.string.label_passed_goal, "25"), text(main, R.id.passed_goal));

        // The local count counts when it is the larger.
        PrefManager.saveCapturedTotal(mApp, 0);
        // With the saved total back at 0 and the goal lowered to 2, the two local records equal
        // the goal exactly. That case shows the reached-goal box and hides the passed-goal one.
        PrefManager.saveLeadGoal(mApp, 2);
        BusProvider.getInstance().post(new RefreshHomeScreenDataEvent());
        assertEquals("2", text(main, R.id.capture_count));
        assertEquals(View.VISIBLE, main.findViewById(R.id.reached_goal_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.passed_goal_container).getVisibility());
        assertEquals(string(R.string.label_reached_goal, "2"), text(main, R.id.reached_goal));

        // After every record is deleted, with the saved total still 0, the home screen falls back
        // to its instructions and hides the chart container.
        dao().delete();
        BusProvider.getInstance().post(new RefreshHomeScreenDataEvent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.instruction_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.capture_rate_chart_container).getVisibility());
    }

    @Test
    public void scanningANewTicketOpensTheCaptureScreen() throws Exception {
        MainActivity main = signInBruno();
        click(main.findViewById(R.id.scan_button));
        ScannerActivity scanner = next(ScannerActivity.class);
        // A visitor lookup answered while the scanner is up: Carla is captured already.
        new LeadManager(PrefManager.getAuth(mApp)).getVisitorInfo(PrefManager.getEventSetting(mApp).getId(), "E101-0001");
        waitForDialog(string(R.string.error_duplicate_lead_id));
        clickOk();
        // E101-0002 is not stored yet, so the scan passes both checks. It starts
        // CaptureLeadActivity with the attendee as a JSON string whose ticket_no is the scanned
        // text.
        scan(scanner, "E101-0002");
        CaptureLeadActivity capture = next(CaptureLeadActivity.class);
        assertEquals("E101-0002", new JSONObject(capture.getIntent()
                .getStringExtra(CaptureLeadActivity.EXTRA_ATTENDEE)).getString("ticket_no"));
    }

    @Test
    public void ticketChecksPrefixThenDuplicates() throws Exception {
        signInBruno();
        ScannerActivity scanner = open(ScannerActivity.class, new Intent(mApp, ScannerActivity.class));

        // X999-0002 does not match the event's tickets, so only the invalid-ticket dialog appears.
        // OK on it starts no screen, which the null peek proves.
        scan(scanner, "X999-0002");
        assertTrue(dialogText().contains(string(R.string.error_invalid_ticket)));
        clickOk();
        assertNull(shadowOf(mApp).peekNextStartedActivity());

        // E101-0001 was stored at sign-in: the dialog leads to the stored lead.
        scan(scanner, "E101-0001");
        assertTrue(dialogText().contains(string(R.string.error_duplicate_lead_id)));
        clickOk();
        // OK on the duplicate dialog opens the detail screen for the stored ticket instead of
        // capturing it a second time.
        LeadDetailActivity detail = next(LeadDetailActivity.class);
        assertEquals("E101-0001", detail.getIntent().getStringExtra(LeadDetailActivity.EXTRA_LEAD_ID));

        // With the event's validation off any ticket goes on to capture.
        EventSetting setting = PrefManager.getEventSetting(mApp);
        setting.setEventIdValidation(false);
        PrefManager.saveEventSetting(mApp, setting);
        // A new scanner is opened after the setting is saved, and the same X999 ticket that was
        // refused above now reaches the capture screen.
        scan(open(ScannerActivity.class, new Intent(mApp, ScannerActivity.class)), "X999-0002");
        CaptureLeadActivity capture = next(CaptureLeadActivity.class);
        assertTrue(capture.getIntent().getStringExtra(CaptureLeadActivity.EXTRA_ATTENDEE).contains("X999-0002"));
    }

    @Test
    public void typingATicketOpensTheCaptureScreen() throws Exception {
        MainActivity main = signInBruno();
        click(main.findViewById(R.id.add_lead_button));
        AddLeadActivity add = next(AddLeadActivity.class);

        // Proceeding while the ticket field is still empty only shows the empty-ticket dialog and
        // starts nothing.
        shadowOf(add).clickMenuItem(R.id.action_proceed);
        assertTrue(dialogText().contains(string(R.string.error_empty_ticket)));

        EditText field = add.findViewById(R.id.lead_id);
        field.setText("E101-0002");
        // The keyboard's Done action submits the typed ticket, as the proceed item would, and
        // opens the capture screen with it.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        CaptureLeadActivity capture = next(CaptureLeadActivity.class);
        assertEquals("E101-0002", new JSONObject(capture.getIntent()
                .getStringExtra(CaptureLeadActivity.EXTRA_ATTENDEE)).getString("ticket_no"));
    }

    @Test
    public void captureSyncsVisitorAndStoresAnUnsyncedRecord() throws Exception {
        signInBruno();
        CaptureLeadActivity capture = open(CaptureLeadActivity.class,
                intentFor(CaptureLeadActivity.class, "{\"ticket_no\":\"E101-0002\"}"));
        // Sync looks the ticket up at the stub service. The answer arrives asynchronously, so
        // waitFor polls until the name view shows the returned visitor.
        click(capture.findViewById(R.id.sync_btn));
        waitFor(() -> text(capture, R.id.name).equals("Dmitri Dunn"));
        assertTrue(texts(capture.findViewById(R.id.detail_info_container)).contains("Company\nDunn Freight\n"));

        ((RatingBar) capture.findViewById(R.id.rating)).setRating(3.5f);
        ((EditText) capture.findViewById(R.id.note)).setText("Wants pricing");
        ((Spinner) form(capture, "interest").findViewById(R.id.form_spinner)).setSelection(3);
        click(form(capture, "demo"));
        // The budget radio is found by its tag "Medium", but it is stored by value as "medium".
        click(form(capture, "Medium"));
        ((EditText) form(capture, "comment").findViewById(R.id.form_input)).setText("Call in May");
        // Saving here finishes the screen and stores the lead locally as "unactive", not yet sent.
        click(capture.findViewById(R.id.save_btn));

        assertTrue(capture.isFinishing());
        // Visitor fields from the lookup (attendee_no, company) sit in the record beside the
        // rating, the note and the flat form_ columns. getByTicketNo also nests each answer under
        // "form_", keyed by the field name without its prefix.
        JSONObject record = dao().getByTicketNo("E101-0002");
        assertEquals("unactive", record.getString("status"));
        assertEquals("3.5", record.getString("rate"));
        assertEquals("Wants pricing", record.getString("note"));
        assertEquals("A1002", record.getString("attendee_no"));
        assertEquals("Dunn Freight", record.getString("company"));
        assertEquals("service", record.getString("form_interest"));
        JSONObject answers = record.getJSONObject("form_");
        assertEquals("service", answers.getString("interest"));
        assertEquals("demo", answers.getString("topics"));
        assertEquals("medium", answers.getString("budget"));
        assertEquals("Call in May", answers.getString("comment"));
        // followup_date was never touched, yet it reads as an empty string rather than a missing
        // key.
        assertEquals("", answers.getString("followup_date"));
    }

    @Test
    public void syncOfAnUnknownTicketSaysNotFound() throws Exception {
        signInBruno();
        CaptureLeadActivity capture = open(CaptureLeadActivity.class,
                intentFor(CaptureLeadActivity.class, "{\"ticket_no\":\"E101-9999\"}"));
        click(capture.findViewById(R.id.sync_btn));
        // E101-9999 looks like the event's tickets, but the stub service has no such visitor, so
        // the lookup ends in the not-found confirm dialog.
        waitForDialog(string(R.string.confirm_lead_not_found));

        // A lead without a ticket, or no lead at all, has nothing to look up.
        latestDialog().dismiss();
        // An attendee of "{}" has no ticket_no, and the next intent carries no extra at all. In
        // both cases the dialog text is read straight away, without waiting, because no lookup is
        // made.
        click(open(CaptureLeadActivity.class, intentFor(CaptureLeadActivity.class, "{}")).findViewById(R.id.sync_btn));
        assertTrue(dialogText().contains(string(R.string.confirm_lead_not_found)));
        latestDialog().dismiss();
        click(open(CaptureLeadActivity.class, new Intent(mApp, CaptureLeadActivity.class)).findViewById(R.id.sync_btn));
        assertTrue(dialogText().contains(string(R.string.confirm_lead_not_found)));
    }

    @Test
    public void leadDetailShowsTheStoredLeadAndOpensEdit() throws Exception {
        signInBruno();
        // created_at is stored as "yyyy-MM-dd HH:mm:ss" in US form. The screen shows it as "dd MMM
        // yyyy, HH:mm" in the default locale, and the expected text is rebuilt here from the
        // stored value.
        String created = dao().getByTicketNo("E101-0001").getString("created_at");
        LeadDetailActivity detail = open(LeadDetailActivity.class, intentFor(LeadDetailActivity.class, "E101-0001"));

        assertEquals("Carla Cruz", text(detail, R.id.name));
        assertEquals(4f, ((RatingBar) detail.findViewById(R.id.rating)).getRating(), 0f);
        assertEquals("Wants a demo", text(detail, R.id.note));
        String shown = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(created));
        String rows = texts(detail.findViewById(R.id.lead_info_container));
        assertTrue(rows, rows.contains(string(R.string.label_capture_on) + "\n" + shown + "\n"));
        assertTrue(rows, rows.contains("Company\nCruz Tools\n"));
        Spinner interest = form(detail, "interest").findViewById(R.id.form_spinner);
        // The detail screen shows answers in read-only controls: the spinner holds the stored
        // choice's label and is disabled, and a ticked checkbox cannot be clicked.
        assertEquals("Software", interest.getSelectedItem());
        assertFalse(interest.isEnabled());
        CheckBox pricing = form(detail, "topics").findViewWithTag("pricing");
        assertTrue(pricing.isChecked());
        assertFalse(pricing.isClickable());

        // The edit item starts the edit screen for this lead, which opens with its stored note
        // already filled in.
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        EditLeadInfoActivity edit = next(EditLeadInfoActivity.class);
        assertEquals("Wants a demo", ((EditText) edit.findViewById(R.id.note)).getText().toString());

        // Nothing to edit: a ticket with no stored lead, no ticket, or a lead that cannot be read.
        shadowOf(open(LeadDetailActivity.class, intentFor(LeadDetailActivity.class, "E101-9999"))).clickMenuItem(R.id.action_edit);
        shadowOf(open(LeadDetailActivity.class, new Intent(mApp, LeadDetailActivity.class))).clickMenuItem(R.id.action_edit);
        assertNull(shadowOf(mApp).peekNextStartedActivity());
        // The edit screen expects a whole record as JSON. Given a bare ticket it cannot read one,
        // so it finishes at once.
        assertTrue(open(EditLeadInfoActivity.class, intentFor(EditLeadInfoActivity.class, "E101-0001")).isFinishing());

        // A stored answer checks its own box only, not one whose value it contains.
        EventSetting setting = PrefManager.getEventSetting(mApp);
        // get(1) is the topics field here. A choice "demo_day", whose value contains "demo", is
        // added to it, and E101-0003 is then given that answer.
        setting.getForm().getFormFieldList().get(1).getChoice()
                .add(new Gson().fromJson("{\"label\": \"Demo day\", \"value\": \"demo_day\"}", Choice.class));
        PrefManager.saveEventSetting(mApp, setting);
        dao().updateByTicketNo(new JSONObject().put("form_topics", "demo_day"), "E101-0003");
        View topics = form(open(LeadDetailActivity.class, intentFor(LeadDetailActivity.class, "E101-0003")), "topics");
        assertTrue(((CheckBox) topics.findViewWithTag("demo_day")).isChecked());
        assertFalse(((CheckBox) topics.findViewWithTag("demo")).isChecked());
    }

    @Test
    public void editOnlineSendsTheLeadAndMarksItSynced() throws Exception {
        signInBruno();
        EditLeadInfoActivity edit = open(EditLeadInfoActivity.class,
                intentFor(EditLeadInfoActivity.class, dao().getByTicketNo("E101-0001").toString()));
        EditText note = edit.findViewById(R.id.note);
        note.setText("Call back Monday");
        click(form(edit, "Large"));
        // Online, saving sends the lead to the stub service, and the saved dialog appears only
        // after that.
        click(edit.findViewById(R.id.save_btn));

        waitForDialog(string(R.string.label_lead_saved));
        // serverCapture returns what the stub holds for the ticket. It has the new note and
        // budget, and also the unchanged interest "software".
        JsonObject sent = serverCapture("E101-0001");
        assertEquals("Call back Monday", sent.get("note").getAsString());
        assertEquals("large", sent.get("form_budget").getAsString());
        assertEquals("software", sent.get("form_interest").getAsString());
        // Because the service took the lead, the local record is "active" and carries the same
        // edits.
        JSONObject record = dao().getByTicketNo("E101-0001");
        assertEquals("active", record.getString("status"));
        assertEquals("Call back Monday", record.getString("note"));
        assertEquals("large", record.getString("form_budget"));
    }

    /** Job 15 offline, then BaseLeadActivity.collectAdditionalInfo's dirty_field, which the push
     *  reads (SyncTest's profile sync). */
    @Test
    public void offlineEditsMarkDirtyAnswers() throws Exception {
        signInBruno();
        offline();
        // E101-0003 holds one answer, budget "small".
        EditLeadInfoActivity edit = open(EditLeadInfoActivity.class,
                intentFor(EditLeadInfoActivity.class, dao().getByTicketNo("E101-0003").toString()));
        ((EditText) edit.findViewById(R.id.note)).setText("Send catalogue");
        ((Spinner) form(edit, "interest").findViewById(R.id.form_spinner)).setSelection(2);
        // brochure is a topics checkbox, ticked in addition to whatever topics E101-0003 already
        // held.
        click(form(edit, "brochure"));
        ((EditText) form(edit, "comment").findViewById(R.id.form_input)).setText("Hall B");
        click(edit.findViewById(R.id.save_btn));

        assertTrue(edit.isFinishing());
        JSONObject record = dao().getByTicketNo("E101-0003");
        assertEquals("unactive", record.getString("status"));
        assertEquals("Send catalogue", record.getString("note"));
        // dirty_field lists the answers changed in this edit, comma-joined: interest, topics and
        // comment. Budget is not listed because its "small" was left alone, and the note is not a
        // form answer so it does not appear.
        assertEquals("interest,topics,comment", record.getString("dirty_field"));
        // The stub service still has an empty note for E101-0003, so nothing was sent while
        // offline.
        assertEquals("", serverCapture("E101-0003").get("note").getAsString());

        // A second edit before any push adds its answers to the ones still dirty.
        edit = open(EditLeadInfoActivity.class, intentFor(EditLeadInfoActivity.class, record.toString()));
        click(form(edit, "Large"));
        click(edit.findViewById(R.id.save_btn));
        record = dao().getByTicketNo("E101-0003");
        // The earlier names stay, and budget is appended after them. topics keeps "brochure"
        // because this edit did not change it.
        assertEquals("interest,topics,comment,budget", record.getString("dirty_field"));
        assertEquals("brochure", record.getString("form_topics"));

        // Untouched answers stay clean: Carla's budget has no choice, her interest one that the
        // form no longer offers.
        dao().updateByTicketNo(new JSONObject().put("form_interest", "hardware"), "E101-0001");
        // Only the note changes in this edit, even though the screen cannot show Carla's stored
        // interest or budget as a choice.
        edit = open(EditLeadInfoActivity.class,
                intentFor(EditLeadInfoActivity.class, dao().getByTicketNo("E101-0001").toString()));
        ((EditText) edit.findViewById(R.id.note)).setText("Ring after the show");
        click(edit.findViewById(R.id.save_btn));
        record = dao().getByTicketNo("E101-0001");
        // Saving must neither mark those answers dirty nor replace "hardware" with whatever the
        // spinner shows.
        assertEquals("", record.getString("dirty_field"));
        assertEquals("hardware", record.getString("form_interest"));
    }

    @Test
    public void recordsGoInFlatAndComeOutWithNestedAnswers() throws Exception {
        int version = PrefManager.getDbVersion(mApp);
        // A DAO with its own field list: it has columns for the names given here plus fixed ones
        // such as note and status. It is opened at the app's current database version.
        LogRecordDao dao = new LogRecordDao(mApp, Arrays.asList("firstname", "form_size"), version);
        // Input is flat. The form_size column takes "S", while the nested "form_" object with "XL"
        // and the unknown key are not stored.
        dao.create(new JSONObject().put("ticket_no", "T1").put("firstname", "Ann").put("form_size", "S")
                .put("unknown", "x").put("form_", new JSONObject().put("size", "XL")));
        JSONObject record = dao.getByTicketNo("T1");
        assertEquals("S", record.getString("form_size"));
        assertEquals("S", record.getJSONObject("form_").getString("size"));
        // note was never given, but it comes back as "" rather than being absent.
        assertEquals("", record.getString("note"));
        assertFalse(record.has("unknown"));

        // An update changes only the columns it names.
        dao.updateByTicketNo(new JSONObject().put("note", "hi"), "T1");
        // firstname was not named in the update and keeps "Ann".
        assertEquals("Ann", dao.getByTicketNo("T1").getString("firstname"));
        assertEquals("hi", dao.getByTicketNo("T1").getString("note"));

        // A field the event adds later reads "" on the older records.
        LogRecordDao wider = new LogRecordDao(mApp, Arrays.asList("firstname", "form_size", "form_colour"), version);
        // The older row has no colour answer, yet the nested "form_" object still has the key.
        assertEquals("", wider.getByTicketNo("T1").getJSONObject("form_").getString("colour"));

        // The ticket is unique: creating it again replaces the row.
        dao.create(new JSONObject().put("ticket_no", "T1").put("status", "unactive"));
        // The second create does not merge: the count stays 1, firstname is now empty, and the new
        // "unactive" status is the one counted.
        assertEquals(1, dao.getCount());
        assertEquals("", dao.getByTicketNo("T1").getString("firstname"));
        assertEquals(1, dao.getCountByStatus("unactive"));
    }
}
