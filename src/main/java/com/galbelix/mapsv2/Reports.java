/*
 * Lets the user pick a date for one of four reports (daily, monthly, speed, halt/stop) and opens
 * that report's screen. Each report has a date button and a view button. The date button opens a
 * DatePickerDialog that fills the report's text field. The view button reads that field, uses
 * today's date if it is empty, clears it, and starts the matching activity. That activity gets two
 * extras: "id", the vehicle id from this screen's launching intent, and "selecteddate", the chosen
 * date.
 */
package com.galbelix.mapsv2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Reports extends Activity implements OnClickListener {
	
	Button btnDailyDate,btnDailyView,btnMonthlyDate,btnMonthlyView;
	Button btnSpeedDate,btnSpeedView,btnHaltDate,btnHaltView;
	EditText txtDailyDate,txtMonthlyDate,txtSpeedDate,txtHaltDate;
	DatePicker picker;
	/**
	 * Kept as a field, not a local, so the monthly dialog's own OnDateSetListener can reach back
	 * to the dialog that is being constructed around it.
	 */
	DatePickerDialog dpd1;
	String DailyDate,MonthlyDate,SpeedDate,HaltStopDate,Vehicle_Details;
	public static String CurrentDate;
	/**
	 * Overwritten with the current date on every date-button click, so each picker opens on today
	 * rather than on an earlier choice.
	 */
	private int mYear, mMonth, mDay;
	String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reports);
		btnDailyDate = (Button) findViewById(R.id.btnDailyDate);
		btnDailyView = (Button) findViewById(R.id.btnDailyView);
		btnMonthlyDate = (Button) findViewById(R.id.btnMonthlyDate);
		btnMonthlyView = (Button) findViewById(R.id.btnMonthlyView);
		btnSpeedDate = (Button) findViewById(R.id.btnSpeedDate);
		btnSpeedView = (Button) findViewById(R.id.btnSpeedView);
		btnHaltDate = (Button) findViewById(R.id.btnHaltDate);
		btnHaltView = (Button) findViewById(R.id.btnHaltView);	
		txtDailyDate = (EditText) findViewById(R.id.txtDailyDate);
		txtMonthlyDate = (EditText) findViewById(R.id.txtMonthlyDate);
		txtSpeedDate = (EditText) findViewById(R.id.txtSpeedDate);
		txtHaltDate = (EditText) findViewById(R.id.txtHaltDate);	
		btnDailyDate.setOnClickListener(this);
		btnMonthlyDate.setOnClickListener(this);
		btnSpeedDate.setOnClickListener(this);
		btnHaltDate.setOnClickListener(this);
		Intent i = getIntent();
		// The launching intent must carry an extras bundle holding "id". If there is no bundle,
		// getExtras() returns null and onCreate throws here. The id is only forwarded to each
		// report screen, never read locally.
		id = i.getExtras().getString("id"); 
		btnDailyView.setOnClickListener(new OnClickListener() {
    		
            public void onClick(View v) {
            	DailyDate = txtDailyDate.getText().toString();
            	// An empty field means the user picked nothing, so the report defaults to today in
            	// getCurrentDate's yyyy-MM-dd form.
            	if(DailyDate.length()==0){
            		DailyDate = getCurrentDate();
            	}
            	// Cleared before the report starts, so coming back to this screen shows an empty
            	// field and the next view defaults to today again.
            	txtDailyDate.setText("");
            	Intent i = new Intent(); 
            	i.setClass(Reports.this, DailyReport.class);
            	i.putExtra("id", id);
            	i.putExtra("selecteddate", DailyDate);
            	startActivity(i);
            }
            
        });
		
		btnMonthlyView.setOnClickListener(new OnClickListener() {
    		
            public void onClick(View v) {
            	MonthlyDate = txtMonthlyDate.getText().toString();
            	// A picked month already arrives as year-month. For the default, today's
            	// yyyy-MM-dd is split on "-" into three parts and only the first two are kept, so
            	// the report always receives a year-month string.
            	if(MonthlyDate.length()==0){
            		MonthlyDate = getCurrentDate();            		
            		String[] month = MonthlyDate.split("-");
            		MonthlyDate = month[0]+"-"+month[1];
            	}
            	txtMonthlyDate.setText("");
            	Intent i = new Intent(); 
            	i.setClass(Reports.this, MonthlyReport.class);
            	i.putExtra("id", id);
            	i.putExtra("selecteddate", MonthlyDate);
            	startActivity(i);
            }
            
        });
		
		btnSpeedView.setOnClickListener(new OnClickListener() {
    		
            public void onClick(View v) {
            	SpeedDate = txtSpeedDate.getText().toString();
            	if(SpeedDate.length()==0){
            		SpeedDate = getCurrentDate();
            	}
            	txtSpeedDate.setText("");
            	Intent i = new Intent(); 
            	i.setClass(Reports.this, SpeedReport.class);
            	i.putExtra("id", id);
            	i.putExtra("selecteddate", SpeedDate);
            	startActivity(i);
            }
            
        });
		
		btnHaltView.setOnClickListener(new OnClickListener() {
    		
            public void onClick(View v) {
            	HaltStopDate = txtHaltDate.getText().toString();
            	if(HaltStopDate.length()==0){
            		HaltStopDate = getCurrentDate();
            	}
            	txtHaltDate.setText("");
            	Intent i = new Intent(); 
            	i.setClass(Reports.this, HaltStop.class);
            	i.putExtra("id", id);
            	i.putExtra("selecteddate", HaltStopDate);
            	startActivity(i);
            }
            
        });
		
	}
	
	/**
	 * Formats the device's current date and time with the default time zone, yielding zero-padded
	 * yyyy-MM-dd. It is public static so other screens can call it without an instance.
	 */
	public static String getCurrentDate(){
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date dateobj = new Date();
		String bcd = df.format(dateobj);
		return bcd;
		
	}
	@Override
	public void onClick(View v) {
		// The date buttons are tested in separate if statements rather than an else-if chain.
		// Because v is a single view, at most one branch runs per click.
		if (v == btnDailyDate) {

            // Get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog dpd = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // DatePicker months are zero-based, so 1 is added: index 2 becomes
                            // month 3. Month and day are not zero-padded here, unlike the
                            // yyyy-MM-dd default.
                            txtDailyDate.setText(year 
                                    + "-" + (monthOfYear + 1) + "-" + dayOfMonth 
                                    );

                        }
                    }, mYear, mMonth, mDay);
            dpd.show();		
		} if(v == btnMonthlyDate){
			final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            dpd1 = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
                	
                	// The system "day" spinner is looked up by name in the android package and
                	// hidden. This runs inside onDateSet, so it happens only once a date has been
                	// set, not when the dialog first appears.
                	dpd1.getDatePicker().findViewById(Resources.getSystem().getIdentifier(
            		        "day", "id", "android")).setVisibility(View.GONE);

                	// Only year and month (plus one) are written, matching the year-month value
                	// the monthly view button sends.
                	txtMonthlyDate.setText(year 
                                   + "-" + (monthOfYear + 1)
                                   );
                }
            }, mYear, mMonth, mDay);
    dpd1.show();		
		}
		if (v == btnSpeedDate) {

            // Get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dpd = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                        	txtSpeedDate.setText(year 
                                    + "-" + (monthOfYear + 1) + "-" + dayOfMonth 
                                    );

                        }
                    }, mYear, mMonth, mDay);
            dpd.show();		
		} if (v == btnHaltDate) {

            // Get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog dpd = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                        	txtHaltDate.setText(year 
                                    + "-" + (monthOfYear + 1) + "-" + dayOfMonth 
                                    );

                        }
                    }, mYear, mMonth, mDay);
            dpd.show();		
		}
		
		
		
		
	

	
}
}
