/*
 * Replays a vehicle's recorded route on a Google map, one point every two seconds. onCreate reads
 * the login details and the vehicle's vpid and plate from the local "AQUILA" database. It then
 * rebuilds a per-vehicle table named vpid+"_routereplay" and fills it from a form POST that
 * returns a JSON array of points. A Handler tick calls locationUpdater with the counter val, which
 * reads row id val, drops a marker and recentres the camera. replayStatus (menu pause and resume)
 * and backStatus (set by Back) gate each tick. onDestroy removes the tick and closes the database.
 */
package com.galbelix.mapsv2;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RouteReplay extends FragmentActivity{
	
	static
	{
	// Permits every operation on the main thread, so the blocking HTTP request in onCreate is not
	// rejected by StrictMode there.
	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	StrictMode.setThreadPolicy(policy);
	}
	
	final double Radius = 6371;
	private GoogleMap googleMap;
	String address;
	Float fLatt ,fLong;
	private ProgressBar progress;	
	private SQLiteDatabase db;
	String VPNL_Status,BAT_Status,event,id,CUR_Location,LAST_Time,LAT,LNG,LTimeStamp,location;
	String username,password;
	String SqlQuery2,clientid;
	String LAST_Date,entity_id,slctd_vpno,slctd_vlpid,SLCTD_Loc,SLCTD_Time,SLCTD_Date,SLCTD_Lat,SLCTD_Lng,SLCTD_Vpno,SLCTD_BatSt,SLCTD_VlpSt,SLCTD_Vpid;
	ArrayList<BasicNameValuePair> nameValuePairs;
	LatLng SLCTD_Vpno1;
	int numericId;
	TextView addressTime;
	Marker marker;
	/**
	 * Delay in milliseconds between replay ticks, and so between plotted points.
	 */
	private static final int INTERVAL = 2000;
	Handler mHandler;
	private ActionBar actionBar;	
	Runnable m_handlerTask;
	GeneralSettings gs;
	ProgressDialog mProgress;
	String CurrentDate,FromTime,ToTime,timestamp,ref_id,auth_simno,Vehicle_Details;
	/**
	 * val is the id of the next row to plot. array_length is the number of points received, and
	 * stays 0 if the request fails, in which case no tick ever plots.
	 */
	int replay_id = 1,val=1,array_length;
	int replayStatus = 1,dataStatus = 1,backStatus = 0;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgress = ProgressDialog.show(this, "Loading","Please wait for a moment...");
		setContentView(R.layout.routereplay);
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		Intent i1 = getIntent();
		//Getting Vehicle id from Bundle
		id = i1.getExtras().getString("id"); 
		CurrentDate = i1.getExtras().getString("Date");
		FromTime = i1.getExtras().getString("FromTime");
		ToTime = i1.getExtras().getString("ToTime");
		//Parsing String to Integer 
		numericId = Integer.parseInt(id);
		addressTime = (TextView) findViewById(R.id.lblAddress);
		addressTime.setTextColor(Color.parseColor("#FE2E2E"));
        // Getting a reference to the map
		googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		try{
			db = openOrCreateDatabase("AQUILA", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			SqlQuery2 = "select uname, pwd, clid from userdtls where id = 1 ;";
			Cursor cr2 = db.rawQuery(SqlQuery2, null);
			if(cr2.getCount()==0){  			
				Toast.makeText(RouteReplay.this, "No value found",Toast.LENGTH_LONG).show();  			
			}
			else
			{
				if (cr2.moveToFirst()) {
					do {
						username = cr2.getString(0);
						password = cr2.getString(1);
						clientid = cr2.getString(2);
					} while (cr2.moveToNext());
				}
			}
			cr2.close();
		}catch(Exception e){
			Toast.makeText(RouteReplay.this, e.getMessage(),Toast.LENGTH_LONG).show();  
		}
		// Read values from Database
		String SqlQuery_details = "select vpid,vpno from vpndtls where id="+numericId+";";
		Cursor cr3 = db.rawQuery(SqlQuery_details, null);
		if(cr3.getCount()==0){  			
			Toast.makeText(RouteReplay.this, "No Vehicle Available", Toast.LENGTH_SHORT).show();  			
		}
		else
		{
			if (cr3.moveToFirst()) {
				do {
					entity_id=cr3.getString(cr3.getColumnIndex("vpid"));
					slctd_vpno=cr3.getString(cr3.getColumnIndex("vpno"));
				}		
				while (cr3.moveToNext());
			}
		}
		cr3.close();
		
		// The table is dropped and recreated on every visit. SQLite removes an AUTOINCREMENT
		// table's sequence entry when the table is dropped, so the points inserted below get ids 1
		// through array_length in response order. The replay depends on that, because it walks id
		// = val from 1.
		String DelContent = "DROP TABLE IF EXISTS "+entity_id+"_routereplay";
		db.execSQL(DelContent);
		
		String route_replay = "CREATE TABLE IF NOT EXISTS "+entity_id+"_routereplay(" +
				"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				" curloc VARCHAR(250)," +
				" ltime VARCHAR(15)," +
				" lat VARCHAR(25)," +
				" lng VACHAR(25));";
		db.execSQL(route_replay);
		
		//Http Code starts here.
		event = "REPLAY";
		// Eight form fields are sent. String.valueOf turns any value still null after the database
		// reads into the text "null" rather than failing.
		nameValuePairs = new ArrayList<BasicNameValuePair>(8);      
		nameValuePairs.add(new BasicNameValuePair("username",String.valueOf(username)));
		nameValuePairs.add(new BasicNameValuePair("password",String.valueOf(password)));
		nameValuePairs.add(new BasicNameValuePair("clientid", String.valueOf(clientid)));
		nameValuePairs.add(new BasicNameValuePair("event", String.valueOf(event)));
		nameValuePairs.add(new BasicNameValuePair("vehicleid", String.valueOf(entity_id)));
		nameValuePairs.add(new BasicNameValuePair("selecteddate", String.valueOf(CurrentDate)));
		nameValuePairs.add(new BasicNameValuePair("fromtime", String.valueOf(FromTime)));
		nameValuePairs.add(new BasicNameValuePair("totime", String.valueOf(ToTime)));
		try {
		HttpClient httpClient = new DefaultHttpClient();
		gs=new GeneralSettings();
		HttpPost httpPost = new HttpPost(gs.URL1);
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse response = httpClient.execute(httpPost);
		String json_response = EntityUtils.toString(response.getEntity());
		JSONArray ja = new JSONArray(json_response);
		array_length = ja.length();
		
		// For an empty array, the dialog's OK button finishes the activity. Until then, the tick
		// still runs, but val (1) never reaches array_length (0), so nothing is plotted.
		if(array_length == 0)
		{
			if(mProgress.isShowing())
				mProgress.dismiss();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RouteReplay.this);
			// set title
			alertDialogBuilder.setTitle("Alert Message");
			// set dialog message
			alertDialogBuilder.setMessage("No Data available for the selected Date and Time")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					RouteReplay.this.finish();				
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			dataStatus = 0;
		}
		else
		{
		for(int j=0;j<array_length;j++)
			{
				JSONObject jo = ja.getJSONObject(j);
				ContentValues cvalue= new ContentValues(4);
				// Each JSON object must contain Latitude, Longitude, place and Time. getString
				// throws on a missing key, which lands in the "Connection fail" handler below and
				// stops inserting further points.
				cvalue.put("lat",jo.getString("Latitude"));
				cvalue.put("lng",jo.getString("Longitude"));
				cvalue.put("curloc",jo.getString("place"));
				cvalue.put("ltime",jo.getString("Time"));
				db.insert(entity_id+"_routereplay", null, cvalue);
			}
		}
		} catch (Exception e) {
	        e.printStackTrace();
	        mProgress.dismiss();
	        Toast.makeText(RouteReplay.this, "Connection fail", Toast.LENGTH_SHORT).show();
	    }
		
		// The handler is stored in mHandler and the runnable in m_handlerTask so that
		// stopRepeatingTask can later remove the exact callback.
		final Handler handler = mHandler = new Handler();
		handler.postDelayed(m_handlerTask = new Runnable() {
			
			@Override
			public void run() {
				
				if(backStatus == 0)
				{
					if(replayStatus == 1)
					{
					// Once val passes array_length the tick stops plotting but keeps rescheduling
					// itself until onDestroy removes it. While paused, it shows a "Paused" toast
					// on every tick.
					if (val <= array_length) {
						if(mProgress.isShowing())
							mProgress.dismiss();
						locationUpdater();	
						val++;
					  } 
					}
					else{					
						Toast.makeText(RouteReplay.this, "Paused", Toast.LENGTH_SHORT).show();  
					}
				}
				
				handler.postDelayed(this, INTERVAL);
			}
		}, INTERVAL);
		
	}
	

	
	void startRepeatingTask() {
	    // Runs one tick at once on the calling thread. The tick reposts itself, so this also
	    // starts the two-second chain.
	    m_handlerTask.run(); 
	}

	void stopRepeatingTask() {
	    mHandler.removeCallbacks(m_handlerTask);
	}
	
			public void locationUpdater(){

				// Reads the single row whose id equals val. If no row matches, the fields keep
				// their values from the previous tick.
				String plot_latlng = "select id, curloc, ltime, lat, lng from "+entity_id+"_routereplay where id ="+val+";";
				Cursor cr2 = db.rawQuery(plot_latlng, null);
				if(cr2.getCount()==0){  			
					Toast.makeText(RouteReplay.this, "No value found", Toast.LENGTH_LONG).show();  			
				}
				else
				{
					if (cr2.moveToFirst()) {
						do {
							ref_id = cr2.getString(cr2.getColumnIndex("id"));
							CUR_Location = cr2.getString(cr2.getColumnIndex("curloc"));
							LAST_Time = cr2.getString(cr2.getColumnIndex("ltime"));
							LAT = cr2.getString(cr2.getColumnIndex("lat"));
							LNG = cr2.getString(cr2.getColumnIndex("lng"));
						} while (cr2.moveToNext());
					}
				}
				cr2.close();
					int locationLength = CUR_Location.length();
					// A point with a place name sets the label to "time place" and turns the
					// previous marker nlgreen. A point with an empty place turns the previous
					// marker nblue, and its label reuses location, which still holds the last
					// non-empty place. In both cases the newest marker is ngreen.
					if(locationLength>0){
				location = CUR_Location;
				address = LAST_Time+" "+location;
				Double Latt = Double.parseDouble(LAT);
				Double Long = Double.parseDouble(LNG);
				SLCTD_Vpno1 = new LatLng(Latt, Long);
				if(marker!= null){
				marker.setIcon(BitmapDescriptorFactory
				        .fromResource(R.drawable.nlgreen));
				}
				addressTime.setText(address);
				marker = googleMap.addMarker(new MarkerOptions().position(SLCTD_Vpno1).title(slctd_vpno).snippet(address)
	  	   				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ngreen)));
				// The camera jumps to the point at zoom 15, then animates the zoom to 15 over 2000
				// ms, the same length as the tick interval.
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(SLCTD_Vpno1,15));
				googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
					}else{
						Double Latt = Double.parseDouble(LAT);
						Double Long = Double.parseDouble(LNG);
						SLCTD_Vpno1 = new LatLng(Latt, Long);
						address = LAST_Time+" "+location;
						if(marker!= null){
							marker.setIcon(BitmapDescriptorFactory
							        .fromResource(R.drawable.nblue));
							}						
						addressTime.setText(address);						
						marker = googleMap.addMarker(new MarkerOptions().position(SLCTD_Vpno1).title(slctd_vpno).snippet(address)
 	  	   				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ngreen)));
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(SLCTD_Vpno1,15));
						googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
					}
				
			}	

			@Override
			public boolean onCreateOptionsMenu(Menu menu) {

				getMenuInflater().inflate(R.menu.routereplay, menu);
				return super.onCreateOptionsMenu(menu);
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				switch (item.getItemId()) {
				// action_location_found pauses the replay and action_refresh resumes it. Pausing
				// keeps val, so resuming continues from the next unplotted point.
				case R.id.action_location_found:
					replayStatus = 0;
					return true;
				case R.id.action_refresh:
					replayStatus = 1;
					return true;

				default:
					return super.onOptionsItemSelected(item);
				}
			}
			
			@Override
			protected void onPause() {
				super.onPause();
			}
				
			@Override
			protected void onResume() {
				super.onResume();
			}

			@Override
			protected void onDestroy() {
				super.onDestroy();
				// the replay ticks end with the screen
				stopRepeatingTask();
				// The tick is removed before the database is closed, so no queued tick can query a
				// closed database.
				db.close();
			}

			@Override
			public void onBackPressed() {
				
			// backStatus makes any tick that still fires before onDestroy skip plotting.
			backStatus = 1;
			this.finish();
			
			}
		
}
