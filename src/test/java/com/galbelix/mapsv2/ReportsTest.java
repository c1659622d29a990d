/*
 * Robolectric tests of the Reports screen and the four reports it opens for a vehicle: daily,
 * monthly, speed, and halt-and-stop. setUp resets the server data, opens the vehicle list and taps
 * child row 6 of the first vehicle to reach Reports. The view helper types a date into one field,
 * taps that field's button and starts the activity that was requested. table reads a report's
 * TableLayout back as rows of cell texts, so every row count includes the header row.
 */
package com.galbelix.mapsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private Reports reports;

    @Before
    public void setUp() throws Exception {
        Fleet.reset();
        VLPNList1 list = Fleet.openList();
        // Child row 6 of group 0 leads to Reports for vehicle KA01AB1234, whose id is sent as "1".
        Fleet.tapChild(list, 0, 6);
        reports = Fleet.follow(list, Reports.class);
    }

    /** Types the date into the field and taps its View button; returns the report opened. */
    private <T extends Activity> T view(int field, int button, String date, Class<T> type) {
        ((EditText) reports.findViewById(field)).setText(date);
        reports.findViewById(button).performClick();
        return Fleet.follow(reports, type);
    }

    private static List<List<String>> table(Activity report) {
        TableLayout table = (TableLayout) report.findViewById(R.id.table);
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View child = table.getChildAt(i);
            // Only TableRow children are counted, so any other views placed in the table do not
            // change the asserted row counts.
            if (child instanceof TableRow) {
                List<String> cells = new ArrayList<String>();
                for (int j = 0; j < ((TableRow) child).getChildCount(); j++) {
                    cells.add(((TextView) ((TableRow) child).getChildAt(j)).getText().toString());
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    private static String label(Activity report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    @Test
    public void emptyFieldsMeanTodayAndPickedDatesAreSent() {
        reports.findViewById(R.id.btnSpeedView).performClick();
        Intent speed = shadowOf(reports).getNextStartedActivity();
        assertEquals(SpeedReport.class.getName(), speed.getComponent().getClassName());
        assertEquals("1", speed.getStringExtra("id"));
        // The expected dates are formatted at test time with the same patterns, yyyy-MM-dd here
        // and yyyy-MM for monthly, so the check holds on any day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), speed.getStringExtra("selecteddate"));

        reports.findViewById(R.id.btnMonthlyView).performClick();
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()),
                shadowOf(reports).getNextStartedActivity().getStringExtra("selecteddate"));

        reports.findViewById(R.id.btnDailyDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2026, 2, 5 means 5 March 2026.
        picker.updateDate(2026, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work posted by the positive button before View is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        reports.findViewById(R.id.btnDailyView).performClick();
        // The picked date is not written into the text field, which stays empty, yet the daily
        // report receives it unpadded as 2026-3-5 and still finds 8 rows.
        assertEquals("", ((EditText) reports.findViewById(R.id.txtDailyDate)).getText().toString());
        DailyReport daily = Fleet.follow(reports, DailyReport.class);
        assertEquals("2026-3-5", label(daily, R.id.lblDate));
        assertEquals(8, table(daily).size());
    }

    @Test
    public void dailyReportListsEachFixOfTheDay() {
        DailyReport daily = view(R.id.txtDailyDate, R.id.btnDailyView, "2026-03-05", DailyReport.class);
        assertEquals("Daily Report", label(daily, R.id.lblReportType));
        assertEquals("2026-03-05", label(daily, R.id.lblDate));
        assertEquals("KA01AB1234", label(daily, R.id.lblVlpn));
        List<List<String>> rows = table(daily);
        assertEquals(Arrays.asList("Time", "Distance", "Speed", "Location"), rows.get(0));
        // Eight rows are the header plus seven fixes for that day; row 2 is the second fix.
        assertEquals(8, rows.size());
        assertEquals(Arrays.asList("08:10:00", "5.06", "40", "Indiranagar, Bengaluru"), rows.get(2));
    }

    @Test
    public void monthlyReportHasOneRowPerDayAndTheMonthName() {
        MonthlyReport monthly = view(R.id.txtMonthlyDate, R.id.btnMonthlyView, "2026-3", MonthlyReport.class);
        assertEquals("Monthly Report", label(monthly, R.id.lblReportType));
        assertEquals("March 2026", label(monthly, R.id.lblDate));
        List<List<String>> rows = table(monthly);
        assertEquals(Arrays.asList("Date", "Distance", "Start Time", "Start Location", "End Time", "End Location"), rows.get(0));
        assertEquals(Arrays.asList("2026-03-04", "6.04", "09:00:00", "MG Road, Bengaluru", "10:00:00", "Forum Mall, Koramangala"),
                rows.get(1));
        // Three rows are the header plus one row per day with data in March 2026, such as 4 March.
        assertEquals(3, rows.size());
    }

    @Test
    public void zeroPaddedMonthGivesTheMonthName() {
        // A month typed as 03 rather than 3 must give the same month name and the same row count.
        MonthlyReport monthly = view(R.id.txtMonthlyDate, R.id.btnMonthlyView, "2026-03", MonthlyReport.class);
        assertEquals("March 2026", label(monthly, R.id.lblDate));
        assertEquals(3, table(monthly).size());
    }

    @Test
    public void speedReportHasOneRowPerMovingRun() {
        SpeedReport speed = view(R.id.txtSpeedDate, R.id.btnSpeedView, "2026-03-05", SpeedReport.class);
        assertEquals("Speed Report", label(speed, R.id.lblReportType));
        List<List<String>> rows = table(speed);
        assertEquals(Arrays.asList("Avg Speed", "Max Speed", "From Time", "From Location", "To Time", "To Location"), rows.get(0));
        // The average 50.00 is shown with two decimals while the maximum 60 is whole, for the run
        // from 08:10 to 08:20.
        assertEquals(Arrays.asList("50.00", "60", "08:10:00", "Indiranagar, Bengaluru", "08:20:00", "Whitefield, Bengaluru"),
                rows.get(1));
        assertEquals(3, rows.size());
    }

    @Test
    public void reportsWithoutAnswerSayConnectionFail() {
        // With every connection dropped, each report opens with an empty table, and a Connection
        // fail toast is shown at least once.
        Fleet.dropConnections();
        assertEquals(0, table(view(R.id.txtDailyDate, R.id.btnDailyView, "2026-03-05", DailyReport.class)).size());
        assertEquals(0, table(view(R.id.txtSpeedDate, R.id.btnSpeedView, "2026-03-05", SpeedReport.class)).size());
        assertEquals(0, table(view(R.id.txtHaltDate, R.id.btnHaltView, "2026-03-05", HaltStop.class)).size());
        assertTrue(ShadowToast.showedToast("Connection fail"));
    }

    @Test
    public void haltStopReportHasOneRowPerStillRun() {
        HaltStop halt = view(R.id.txtHaltDate, R.id.btnHaltView, "2026-03-05", HaltStop.class);
        assertEquals("Halt & Stop Report", label(halt, R.id.lblReportType));
        List<List<String>> rows = table(halt);
        assertEquals(Arrays.asList("From Time", "To Time", "Duration", "Location"), rows.get(0));
        // Duration is written as hours:minutes, so 08:30 to 09:30 gives 1:00.
        assertEquals(Arrays.asList("08:30:00", "09:30:00", "1:00", "Whitefield, Bengaluru"), rows.get(2));
        assertEquals(3, rows.size());
    }
}
