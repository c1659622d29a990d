/*
 * Screen for one vehicle, opened with the extras id and vlpstat. It shows the vehicle's status and
 * offers two next steps: live tracking, or a route replay for a date and time window typed into
 * three fields. Each button builds an explicit intent that carries id forward, and the replay
 * button fills blank fields with defaults before sending them.
 */
package com.galbelix.mapsv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TrackOptions extends Activity {

	String id, vlpstat, date, fromTime, toTime;
	TextView lblStatus;
	Button btnLiveTracking, btnRouteReplay;
	EditText txtDate, txtFromTime, txtToTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trackoptions);
		Intent i = getIntent();
		// The starting intent must carry extras, because getExtras() is dereferenced directly.
		id = i.getExtras().getString("id");
		vlpstat = i.getExtras().getString("vlpstat");
		lblStatus = (TextView) findViewById(R.id.lblStatus);
		btnLiveTracking = (Button) findViewById(R.id.btnLiveTracking);
		btnRouteReplay = (Button) findViewById(R.id.btnRouteReplay);
		txtDate = (EditText) findViewById(R.id.txtDate);
		txtFromTime = (EditText) findViewById(R.id.txtFromTime);
		txtToTime = (EditText) findViewById(R.id.txtToTime);
		lblStatus.setText("Vehicle Status : " + vlpstat);

		btnLiveTracking.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(TrackOptions.this, LiveTracking.class);
				i.putExtra("id", id);
				startActivity(i);
			}
		});

		btnRouteReplay.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				date = txtDate.getText().toString();
				fromTime = txtFromTime.getText().toString();
				toTime = txtToTime.getText().toString();
				if (date.length() == 0) {
					// A blank date is replaced by whatever Reports.getCurrentDate() returns.
					date = Reports.getCurrentDate();
				}
				// empty times mean the whole day
				if (fromTime.length() == 0) {
					fromTime = "00:00";
				}
				if (toTime.length() == 0) {
					toTime = "23:59";
				}
				Intent i = new Intent();
				i.setClass(TrackOptions.this, RouteReplay.class);
				i.putExtra("id", id);
				// These keys are capitalised, unlike id, so RouteReplay has to read them under
				// exactly these names.
				i.putExtra("Date", date);
				i.putExtra("FromTime", fromTime);
				i.putExtra("ToTime", toTime);
				startActivity(i);
			}
		});
	}
}
