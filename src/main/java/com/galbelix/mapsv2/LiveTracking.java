/*
 * Shows one vehicle's position as a marker on a Google map and refreshes it every five seconds.
 * onCreate reads the login fields and the vehicle row from the local AQUILA database, places the
 * first marker from the stored latitude and longitude, and starts a Handler loop that calls
 * locationUpdater. Each update posts the vehicle id and last stored timestamp with event
 * LIVETRACKING, splits the '*'-separated reply, writes its fields back into vpndtls, re-reads the
 * row and redraws the marker from it. The database stays open across updates and is closed in
 * onDestroy after the loop is stopped.
 */
package com.galbelix.mapsv2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LiveTracking extends FragmentActivity {
	
	/**
	 * SLCTD_ fields hold the vpndtls row last read and feed the marker; the upper-case status
	 * fields hold the parsed server reply before it is written back.
	 */
	String id, username, password, clientid, event, auth_simno, entity_id, address, 
	timestamp, SqlQuery2,SLCTD_Vpno, SLCTD_Vpid, SLCTD_Lat, SLCTD_Lng, 
	SLCTD_VlpSt, SLCTD_BatSt, SLCTD_Loc, SLCTD_Date, SLCTD_Time,
	VPNL_Status,BAT_Status, CUR_Location, LAST_Date, LAST_Time, LAT, LNG, LTimeStamp, Vehicle_Details;
	int numericId;
	
	private GoogleMap googleMap;
	Button vlpn_list;
	
	GeneralSettings gs;
	
	private final static int INTERVAL = 1000 * 5; //5 seconds
    Handler mHandler;
    
    private ProgressBar progress;
	private SQLiteDatabase db;
	
	/**
	 * The marker currently on the map; each update removes it and adds a new one.
	 */
	Marker marker;
	
	String slctd_vlpid;
	
	 ProgressDialog mProgress;
	 
	 ArrayList<BasicNameValuePair> nameValuePairs;
	 
	 // Allows the network calls below to run on the main thread
	 static  {
	          // permitAll lifts every thread-policy check on the thread that loads the class, so
	          // the HTTP call in locationUpdater can block the UI thread without
	          // NetworkOnMainThreadException.
	          StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	          StrictMode.setThreadPolicy(policy);
	      }
	 
	
	    /**
	     * Places the first marker from stored data alone, with no network call, then schedules the
	     * loop; the first update runs INTERVAL (5000 ms) after onCreate, not at once.
	     */
	    @SuppressLint("NewApi")
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_main);
	        
	       
	        Intent i = getIntent();
			
			id = i.getExtras().getString("id");
			
			// The "id" extra must be decimal integer text, or parseInt throws and the activity
			// fails to start.
			numericId = Integer.parseInt(id);
	        vlpn_list = (Button)findViewById(R.id.btnVList);
			vlpn_list.setVisibility(View.GONE);
			
			googleMap = ((MapFragment) getFragmentManager()
	                .findFragmentById(R.id.map)).getMap();


			try{
				// db is not closed in this method because locationUpdater keeps querying it until
				// onDestroy.
				db = openOrCreateDatabase("AQUILA", SQLiteDatabase.CREATE_IF_NECESSARY, null);  
				
				
		        SqlQuery2 = "select uname, pwd, clid from userdtls where id = 1 ;";
					Cursor cr2 = db.rawQuery(SqlQuery2, null);
									
					if (cr2.getCount() == 0)
							Toast.makeText(this, "No value found"  , 2000).show();
					else if(cr2.moveToFirst()){					
						 do{
								
								username = cr2.getString(0);
								password = cr2.getString(1);
								clientid = cr2.getString(2);
								
								
							    }while (cr2.moveToNext());
					}
					
					   
				}catch(Exception e){Toast.makeText(this, e.getMessage() , 2000).show();}
					
			
			
			
				String SqlQuery_details = "select vpno, vpid, lat, lng, vlpstat, batstat, curloc, ldate, ltime from vpndtls where id=" + numericId + ";";
				Cursor cr3 = db.rawQuery(SqlQuery_details, null);
								
				if (cr3.getCount() == 0)
				{
						Toast.makeText(this, "No Location Available" , 2000).show();
						// Returning here skips the marker and the loop; mHandler stays null, so
						// onDestroy does not try to stop it.
						return;
				}	
				else if(cr3.moveToFirst()){				
								
					 do {
						    	 		SLCTD_Vpno = cr3.getString(0);
								        SLCTD_Vpid = cr3.getString(1);
								        SLCTD_Lat =  cr3.getString(2);								        
								        SLCTD_Lng =  cr3.getString(3);
								        SLCTD_VlpSt = cr3.getString(4);
								        SLCTD_BatSt = cr3.getString(5);
								        SLCTD_Loc = cr3.getString(6);
								        SLCTD_Date = cr3.getString(7);
								        SLCTD_Time = cr3.getString(8);
		                    }while (cr3.moveToNext());
		        }
				
				// lat and lng must hold decimal text such as "12.97"; null or other text makes
				// parseDouble throw, uncaught, and onCreate fails.
				Double Latt = Double.parseDouble(SLCTD_Lat);
		        Double Long = Double.parseDouble(SLCTD_Lng);
		        
		        
		        
		        LatLng SLCTD_Vpno1 = new LatLng(Latt, Long);	      
		       
		        // latitude and longitude
		        
		        
		        
		   		googleMap = ((MapFragment) getFragmentManager()
		                .findFragmentById(R.id.map)).getMap();

		   			  marker = googleMap.addMarker(new MarkerOptions()
					    .position(SLCTD_Vpno1)
						.title(SLCTD_Vpno)					
					     .snippet((SLCTD_Time + " " + SLCTD_Loc)
					     )
					        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ngreen)));

					   
					   // Centres on the vehicle at zoom 15, then animates a zoom to 15 over 2000
					   // ms.
					   googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(SLCTD_Vpno1, 15));


					   
					   googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
			 
		    
			// refresh the position every five seconds
			final Handler handler = mHandler = new Handler();
			// Stored in m_handlerTask so stopRepeatingTask can remove the same instance; after
			// each update it posts itself again, so the cycle repeats every 5000 ms until removed.
			handler.postDelayed(m_handlerTask = new Runnable() {
			    @Override
			    public void run() {
			    	locationUpdater();
			        handler.postDelayed(this, INTERVAL);
			    }
			}, INTERVAL);
			
		 			
	    }
	    

	    // Blocks the calling thread for two seconds
	    private void doFakeWork() {
	        try {
	            Thread.sleep(2000);
	        } catch (InterruptedException ex) {
	            ex.printStackTrace();
	        }
	    }
	    
	    

		Runnable m_handlerTask;


		
		void startRepeatingTask()
		{
			// Runs one update at once on the calling thread, and the task then reposts itself
			// through mHandler; onCreate must have reached the scheduling step, since
			// m_handlerTask and mHandler are set there.
			m_handlerTask.run(); 
		}

		void stopRepeatingTask()
		{
			// Removes the pending post from mHandler's queue, which ends the loop because each run
			// is what schedules the next.
			mHandler.removeCallbacks(m_handlerTask);
		}
	    
		
	
	    
	    /**
	     * Runs on the UI thread through mHandler. When any step inside the try fails, the SLCTD_
	     * fields keep their previous values, so the marker is redrawn at the last known position.
	     */
	    public void locationUpdater(){
	    
	       
	        
	        if (marker != null) {
	            marker.remove();
	        }
	        
	        // vpid and timestamp are read fresh each time, so the timestamp sent is the one stored
	        // by the previous successful update.
	        String SqlQuery_details = "select vpid, timestamp from vpndtls where id=" + numericId + ";";
			Cursor cr3 = db.rawQuery(SqlQuery_details, null);
							
			if (cr3.getCount() == 0)
			{
					Toast.makeText(this, "No Vehicle Available" , Toast.LENGTH_SHORT).show();
			}	
			else if(cr3.moveToFirst()){					
							
				 do {
					 	 
					 	 entity_id = cr3.getString(cr3.getColumnIndex("vpid"));
	                 	 timestamp = cr3.getString(cr3.getColumnIndex("timestamp"));
					
	                    }while (cr3.moveToNext());
	        }			
			cr3.close();
			
			event = "LIVETRACKING";
			nameValuePairs = new ArrayList<BasicNameValuePair>(6);	 
			nameValuePairs.add(new BasicNameValuePair("username",String.valueOf(username)));
			nameValuePairs.add(new BasicNameValuePair("password",String.valueOf(password)));
			nameValuePairs.add(new BasicNameValuePair("clientid",String.valueOf(clientid)));
			nameValuePairs.add(new BasicNameValuePair("event",String.valueOf(event)));
			nameValuePairs.add(new BasicNameValuePair("vehicleid",String.valueOf(entity_id)));
			nameValuePairs.add(new BasicNameValuePair("timestamp",String.valueOf(timestamp)));
	        
	        try
	        {
	                HttpClient httpClient = new DefaultHttpClient();
	                gs = new GeneralSettings ();
	                HttpPost httppost = new HttpPost(gs.URL1);
	                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	                HttpResponse response = httpClient.execute(httppost);
	                HttpEntity entity = response.getEntity();
	                String Vehicle_Details = EntityUtils.toString(entity);
	                
	                Log.i("myLog",Vehicle_Details);
	                
                    
                    
                    // the response is a '*'-separated record
                    String[] separated = Vehicle_Details.split("[*]");
                    
                    

                    
                    // "[*]" is a character class, so each '*' is a literal separator. Fields 0 and
                    // 1 are not read, and the reply needs at least ten parts: for
                    // "a*b*c*d*e*f*g*h*i*j", separated[2] is "c" and separated[9] is "j". Fewer
                    // parts, including trailing empty ones that split drops, throw
                    // ArrayIndexOutOfBoundsException before the update.
                    VPNL_Status = separated[2]; 
                    BAT_Status = separated[3];
                    CUR_Location = separated[4];
                    LAST_Date = separated[5];
                    LAST_Time = separated[6];
                    LAT = separated[7];
                    LNG = separated[8];
                    LTimeStamp =separated[9];
                    
                    // Values bind to the ? marks in order, the ninth matching vpid, so only this
                    // vehicle's row changes.
                    String updt = " update vpndtls set " +
                    		"vlpstat = ?" +
                    		", batstat = ?" +
                    		", curloc = ?" +
                    		", ldate = ?" +
                    		", ltime = ?" +
                    		", lat = ?" +
                    		", lng = ?" +
                    		", timestamp = ?" +
                    		" where vpid = ? ";
                    
                    
                    db.execSQL(updt, new Object[] { VPNL_Status, BAT_Status, CUR_Location, LAST_Date,
                    		LAST_Time, LAT, LNG, LTimeStamp, String.valueOf(entity_id) });
                    
                    
                    // Re-reads by vpid rather than id, picking up the values just written.
                    String SqlQuery_details1 = "select vpno, vpid, lat, lng, vlpstat, batstat, curloc, ldate, ltime from vpndtls where vpid='" + entity_id + "';";
    				Cursor cr4 = db.rawQuery(SqlQuery_details1, null);
    								
    				if (cr4.getCount() == 0)
    				{
    						Toast.makeText(this, "No Location Available" , 2000).show();
    				}	
    				else if(cr4.moveToFirst()){						 
    								
    					 do {
    							        SLCTD_Vpno = cr4.getString(0);
    							        SLCTD_Vpid = cr4.getString(1);	
    							        SLCTD_Lat =  cr4.getString(2);								        
    							        SLCTD_Lng =  cr4.getString(3);
    							        SLCTD_VlpSt = cr4.getString(4);
    							        SLCTD_BatSt = cr4.getString(5);
    							        SLCTD_Loc = cr4.getString(6);
    							        SLCTD_Date = cr4.getString(7);
    							        SLCTD_Time = cr4.getString(8);
    		                    }while (cr4.moveToNext());
    		        }
    				cr4.close();
       
	            
	                
	        }
	        catch(Exception e)
	        {
	               // Network, reply-format and database errors all end here with only a log line;
	               // the marker code below still runs on the old SLCTD_ values.
	               Log.e("myLog", "Error in Http Connection"+e.toString());
	        }
	        
	        
	        address = SLCTD_Time+" "+ SLCTD_Loc;
	        
	        	// A stored lat or lng that is null or not decimal text throws here, outside the
	        	// try, and is not caught in this method.
	        	Double Latt = Double.parseDouble(SLCTD_Lat);
		        Double Long = Double.parseDouble(SLCTD_Lng);
		        
		        
		        
		        LatLng SLCTD_Vpno1 = new LatLng(Latt, Long);	      
		       
		        // latitude and longitude
		        
		        if (marker != null) {
		            marker.remove();
		        }
		        
		   			 marker = googleMap.addMarker(new MarkerOptions()
					    .position(SLCTD_Vpno1)
						.title(SLCTD_Vpno)					
					     .snippet(address)
					     .icon(BitmapDescriptorFactory.fromResource(R.drawable.ngreen)));					    

					   
					   googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(SLCTD_Vpno1, 15));


					   
					   googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
			
	    }
	    
	    @Override
	    protected void onResume() {
	            super.onResume();
	            
	    }

	    @Override
	    protected void onDestroy() {
	            super.onDestroy();
	            // the five-second updates end with the screen
	            if (mHandler != null) {
	                    // The loop is stopped before db is closed, so no pending update queries a
	                    // closed database.
	                    stopRepeatingTask();
	            }
	            db.close();
	    }
	    
	  
	    
	    @Override
	    public void onBackPressed() {
	        // previous page.
	        finish();
	    }
	   
}
