/*
 * Runs the camera barcode scanner for capturing leads. Each decoded code goes to handleTicket
 * together with the event setting and the record DAO, and the answer to a visitor lookup arrives
 * on the Otto bus as a GetVisitorInfoResponseEvent. That event decides the next step: a duplicate
 * warning, the capture screen with the looked-up visitor, or a prompt to capture by ticket number
 * alone. The camera and the bus subscription live only between onResume and onPause, and dialogs
 * that keep the user here call resumeCameraPreview so the next code can be read.
 */
package com.welrilia.leads.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrilia.leads.R;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.event.GetVisitorInfoResponseEvent;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.ui.widget.CustomScannerView;
import com.welrilia.leads.utils.MarshMallowPermissionUtils;
import com.squareup.otto.Subscribe;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class ScannerActivity extends BaseLeadActivity implements ZBarScannerView.ResultHandler {

    /**
     * Read once in onCreate; its attendee field names configure the DAO, and it is handed to
     * handleTicket for every scan.
     */
    private EventSetting mEventSetting;
    private CustomScannerView mScannerView;
    private LogRecordDao mLogRecordDao;
    private ProgressDialog mProgressDialog;
    private MarshMallowPermissionUtils permissionUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scanner);
        // Binding wires the close button to onCloseBtnClick; the scanner view below is looked up
        // by hand instead.
        ButterKnife.bind(this);

        mScannerView = findViewById(R.id.scanner_view);
        mEventSetting = PrefManager.getEventSetting(this);
        // The DAO is built from the event's attendee field names and the stored database version.
        mLogRecordDao = new LogRecordDao(this, mEventSetting.getAttendeeFieldName(),
                PrefManager.getDbVersion(this));
        permissionUtils = new MarshMallowPermissionUtils(this);
    }

    @OnClick(R.id.close_btn)
    public void onCloseBtnClick(View v) {
        mScannerView.stopCamera();
        finish();
    }

    @Subscribe
    public void onGetVisitorInfoResponseEvent(GetVisitorInfoResponseEvent event) {
        // This screen shows no progress dialog of its own for a lookup, so there may be none.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // Example: a visitor with captured 1 gets the duplicate warning; captured 0 plus an
        // attendee_no goes to capture with the full record; captured 0 without attendee_no gets
        // the confirmation prompt, as does a null visitor.
        if (event.visitor != null) {
            JSONObject visitor = event.visitor;
            try {
                if (visitor.getInt("captured") == 1) {
                    showDuplicateMsg();
                } else if (visitor.has("attendee_no")) {
                    // The scanned ticket number is added to the looked-up record so the capture
                    // screen receives both in one JSON string.
                    visitor.put("ticket_no", event.ticketNo);
                    goToCaptureLead(visitor.toString());
                } else {
                    showConfirmationDialog(event.ticketNo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showConfirmationDialog(event.ticketNo);
            }
        } else {
            showConfirmationDialog(event.ticketNo);
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v("ScanResult", rawResult.getContents()); // Prints scan results
        Log.v("ScanResult", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)

        String scanResult = rawResult.getContents();

        // Scanning stays paused after this result until something calls resumeCameraPreview, for
        // example resumeTicketEntry or one of the dialogs below.
        handleTicket(scanResult, mEventSetting, mLogRecordDao);
    }

    /**
     * The ticket dialogs that stay on this screen hand the camera back to the scanner.
     */
    @Override
    protected void resumeTicketEntry() {
        mScannerView.resumeCameraPreview(this);
    }

    /**
     * Shown for a visitor already marked captured; OK dismisses it and restarts scanning without
     * opening the capture screen.
     */
    private void showDuplicateMsg() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_duplicate_lead)
                .setMessage(R.string.error_duplicate_lead_id)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        mScannerView.resumeCameraPreview(ScannerActivity.this);
                    }
                })
                .show();
    }

    private void showConfirmationDialog(final String ticketNo) {
        // The positive button gets a null listener here and its real handler in onShow, because
        // the dialog's buttons exist only once it is shown.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_add_lead)
                .setPositiveButton(R.string.action_capture, null)
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Declining keeps the user on the scanner and re-arms it for the
                                // next code.
                                mScannerView.resumeCameraPreview(ScannerActivity.this);
                            }
                        })
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(getResources().getColor(R.color.colorLightGray));

                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                // A View click listener replaces the dialog's own button handling, so the dialog
                // is dismissed explicitly before moving on.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Without looked-up data the capture screen gets only the ticket number;
                        // ticket A123 becomes {"ticket_no":"A123"}.
                        JSONObject visitorObj = new JSONObject();
                        try {
                            visitorObj.put("ticket_no", ticketNo);
                            goToCaptureLead(visitorObj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Explains offline mode; OK opens the capture screen with only the ticket number.
     */
    private void showOfflineModeMessage(final String ticketNo) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_offline_mode)
                .setMessage(R.string.label_offline_mode)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        JSONObject visitorObj = new JSONObject();
                        try {
                            visitorObj.put("ticket_no", ticketNo);
                            goToCaptureLead(visitorObj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(getResources().getColor(R.color.colorLightGray));
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if( ! permissionUtils.checkPermissionForCamera()) {
            permissionUtils.requestPermissionForCamera();
        }
        // The result handler is set before the camera starts so the first decoded code reaches
        // handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        // Registering here and unregistering in onPause limit lookup responses to the time this
        // screen is in the foreground.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
        BusProvider.getInstance().unregister(this);
    }
}
