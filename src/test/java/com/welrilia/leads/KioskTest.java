/*
 * Signs Bruno in through the shared AppTest flow, opens the Kiosk tab of MainActivity and checks
 * what kiosk settings write to PrefManager and what kiosk scans write to the local database
 * through LogRecordDao. kioskTab prepares the tab for both tests, picker finds the colour picker
 * inside a dialog, scan feeds a ticket straight into the scanner's registered handler, and
 * waitOutDialog advances the main looper's clock past the dialog timeout. Each test gets a fresh
 * stub service from AppTest, so saved settings and records do not carry over between tests.
 */
package com.welrilia.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.google.gson.Gson;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.model.FormField;
import com.welrilia.leads.model.KioskSetting;
import com.welrilia.leads.ui.activity.KioskActivity;
import com.welrilia.leads.ui.activity.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 21 and 22: kiosk settings and kiosk mode, with the kiosk's append rule. */
public class KioskTest extends AppTest {

    /** Bruno's Kiosk tab with the option switched on and the given option of "Topics discussed". */
    private MainActivity kioskTab(int option) throws Exception {
        // The option index picks an option of "Topics discussed": the assertions show index 1
        // saves the label "Demo" and index 2 makes scans write "brochure".
        MainActivity main = signIn(BRUNO, MainActivity.class);
        select(main, R.id.action_kiosk);
        click(main.findViewById(R.id.additional_info_switch));
        ((Spinner) main.findViewById(R.id.option_spinner)).setSelection(option);
        // The spinner reports its selection through a posted callback, so the looper must run
        // before the caller reads the kiosk views.
        idle();
        return main;
    }

    private static ColorPickerView picker(View view) {
        // Searches depth first, children before the view itself, and returns the first
        // ColorPickerView found, or null when the tree holds none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ColorPickerView found = picker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ColorPickerView ? (ColorPickerView) view : null;
    }

    @Test
    public void kioskSettingsStoreFieldOptionLabelAndColour() throws Exception {
        MainActivity main = kioskTab(1);
        Spinner field = main.findViewById(R.id.field_spinner);
        // Only checkbox fields are offered.
        assertEquals(1, field.getCount());
        assertEquals("Topics discussed", field.getSelectedItem());
        click(main.findViewById(R.id.show_option_label));

        // An emptied colour field still opens the picker.
        EditText colourField = main.findViewById(R.id.option_label_color);
        colourField.setText("");
        click(main.findViewById(R.id.color_picker_button));
        AlertDialog picker = latestDialog();
        // Takes the fourth view of the picker's second child as a colour swatch; the test then
        // reads that swatch's background to know the colour the field should receive.
        View swatch = ((ViewGroup) picker(picker.getWindow().getDecorView()).getChildAt(1))
                .getChildAt(3);
        swatch.performClick();
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // toHexString of the drawable's ARGB int gives lower-case hex with no padding, so an
        // opaque 0xFF336699 becomes "#ff336699", the form the field is expected to hold.
        String colour = "#" + Integer.toHexString(((ColorDrawable) swatch.getBackground()).getColor());
        assertEquals(colour, colourField.getText().toString());

        // A shown label needs a colour on the way into kiosk mode too.
        colourField.setText("#12345");
        click(main.findViewById(R.id.enter_kiosk_mode_button));
        assertTrue(dialogText().contains(string(R.string.error_invalid_hex_color)));
        assertNull(shadowOf(mApp).peekNextStartedActivity());
        colourField.setText(colour);
        click(main.findViewById(R.id.save_setting_button));
        assertTrue(dialogText().contains(string(R.string.confirm_success_save_kiosk_setting)));
        KioskSetting saved = PrefManager.getKioskSetting(mApp);
        assertTrue(saved.isEnable() && saved.isShowLabel());
        assertEquals("topics", saved.getFormField().getName());
        assertEquals("Demo", saved.getOptionLabel());
        assertEquals(colour, saved.getOptionLabelColor());

        // A rejected colour on save leaves the colour saved before unchanged.
        colourField.setText("#12345");
        click(main.findViewById(R.id.save_setting_button));
        assertTrue(dialogText().contains(string(R.string.error_invalid_hex_color)));
        assertEquals(colour, PrefManager.getKioskSetting(mApp).getOptionLabelColor());

        click(main.findViewById(R.id.enter_kiosk_mode_button));
        TextView label = next(KioskActivity.class).findViewById(R.id.option_label);
        assertEquals("Demo", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(Color.parseColor(colour), label.getCurrentTextColor());

        // The saved option (the second) belongs to its field: a field of one option starts at it.
        EventSetting setting = PrefManager.getEventSetting(mApp);
        setting.getForm().getFormFieldList().add(new Gson().fromJson("{\"name\": \"stand\", \"label\": \"Stand\","
                + " \"type\": \"checkbox\", \"choice\": [{\"label\": \"Hall A\", \"value\": \"hall_a\"}]}", FormField.class));
        PrefManager.saveEventSetting(mApp, setting);
        select(main, R.id.action_home);
        select(main, R.id.action_kiosk);
        field = main.findViewById(R.id.field_spinner);
        Spinner option = main.findViewById(R.id.option_spinner);
        // Index 1 is the new field; the saved second option belongs to "topics", so this field
        // shows its only choice, "Hall A".
        field.setSelection(1);
        idle();
        assertEquals("Hall A", option.getSelectedItem());
    }

    /** Hands a scanned ticket to the handler the kiosk registered, as the scanner library does:
     *  one result, then no more until the screen resumes the preview. */
    private static void scan(KioskActivity kiosk, String ticket) throws Exception {
        // Reads the handler the kiosk registered on the private field and clears the field, so a
        // second scan without a resumed preview would find null, as with the real scanner.
        Field registered = ZBarScannerView.class.getDeclaredField("mResultHandler");
        registered.setAccessible(true);
        View scanner = kiosk.findViewById(R.id.scanner_view);
        ZBarScannerView.ResultHandler handler = (ZBarScannerView.ResultHandler) registered.get(scanner);
        registered.set(scanner, null);
        Result result = new Result();
        result.setContents(ticket);
        // The handler runs directly on the test thread, so the dialog and the database write are
        // visible without waiting.
        handler.handleResult(result);
    }

    /** The dialog closes and scanning resumes after the event's timeout, 3 s. */
    private static void waitOutDialog() {
        // The dialog must still show at 2 s and be gone at 3 s, which pins its timeout between the
        // two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", dialogText());
    }

    @Test
    public void kioskScansSaveOrAppendTheOptionAndThankTheVisitor() throws Exception {
        MainActivity main = kioskTab(2);
        click(main.findViewById(R.id.enter_kiosk_mode_button));
        KioskActivity kiosk = next(KioskActivity.class);
        LogRecordDao dao = dao();

        // Carla was captured with "pricing,demo": the option is appended.
        scan(kiosk, "E101-0001");
        assertTrue(dialogText().contains("Thank you Carla! Ticket E101-0001 is recorded."));
        JSONObject carla = dao.getByTicketNo("E101-0001");
        assertEquals("pricing,demo,brochure", carla.getString("form_topics"));
        // The appended record names the changed field and takes the status "unactive", as these
        // assertions require.
        assertEquals("topics", carla.getString("dirty_field"));
        assertEquals("unactive", carla.getString("status"));
        waitOutDialog();
        // E101-0003 has no answer yet, and E101-0004 is a new lead.
        scan(kiosk, "E101-0003");
        waitOutDialog();
        assertEquals("brochure", dao.getByTicketNo("E101-0003").getString("form_topics"));
        // A ticket with no record yet gets a new record holding only the option.
        scan(kiosk, "E101-0004");
        assertTrue(dialogText().contains("Ticket E101-0004 is recorded."));
        waitOutDialog();
        JSONObject created = dao.getByTicketNo("E101-0004");
        assertEquals("brochure", created.getString("form_topics"));
        assertEquals("unactive", created.getString("status"));

        // This ticket is rejected with an error dialog and no record is stored for it.
        scan(kiosk, "F202-0001");
        assertTrue(dialogText().contains(string(R.string.error_invalid_ticket)));
        waitOutDialog();
        assertNull(dao.getByTicketNo("F202-0001"));

        // A back press alone does not leave kiosk mode.
        kiosk.onBackPressed();
        assertFalse(kiosk.isFinishing());
        // Builds one ACTION_MOVE event carrying five pointers, ids 0 to 4, spaced 40 px apart on
        // x, with pointer count 5 and zero for the remaining flags and state.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[5];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[5];
        for (int i = 0; i < 5; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 40 * i;
        }
        kiosk.findViewById(R.id.multitouch_view).dispatchTouchEvent(MotionEvent.obtain(0, 0,
                MotionEvent.ACTION_MOVE, 5, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Five touching fingers on the multitouch view ask for confirmation before leaving kiosk
        // mode.
        assertTrue(dialogText().contains(string(R.string.confirm_exit_kiosk_message)));
        // Confirming with the positive button finishes the kiosk activity.
        clickOk();
        assertTrue(kiosk.isFinishing());
    }
}
