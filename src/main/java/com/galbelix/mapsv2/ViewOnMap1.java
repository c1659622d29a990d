/*
 * Loads a fleet of vehicles from a server and shows each one as a colored marker on a map. With a
 * connection present, onCreate schedules a repeating service alarm and reads the saved credentials
 * from the local SQLite database. It then rebuilds the vpndtls table, posts a LISTDETAILS request
 * and stores each returned JSON object as a row. Those rows are read back into parallel lists and
 * arrays, where each index is one vehicle; one marker is placed per row and the camera is fitted
 * to all of them. A rejected login and the logout menu item both set the firstrun preference and
 * open the login screen. Without a connection, a dialog ends the process.
 */
package com.galbelix.mapsv2;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViewOnMap1 extends FragmentActivity {
 
    // Network calls below run on the main thread
    static{
        // permitAll keeps the default thread policy from throwing NetworkOnMainThreadException for
        // the HTTP post in onCreate; as a static initializer it runs once, when the class loads,
        // before any instance is created.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }
     
   ProgressDialog mProgress;
   /**
    * username, password and clientid come from row id 1 of userdtls; if that row is absent they
    * stay null, and String.valueOf then posts the four-letter text null.
    */
   String username;
   String password;
   String clientid;
   String id;
   String entity_id;
   String auth_simno;
   String event;
   /**
    * Holds the login field of the first JSON element; it stays null when the request fails before
    * that read, which the check before drawing guards against.
    */
   String login;
   String msg;
   int array_length;
   ConnectionDetector cd;
   ArrayList<BasicNameValuePair> nameValuePairs;
    
    String Vehicle_Details;
    /**
     * These arrays are snapshots of the lists below taken after the table is read, so index i in
     * each one describes the same vehicle row.
     */
    String[] VPList1,VLPStatus,BATStatus,CURT_Location,DATE,TIME,LATTITUDE,LONGITUDE,VidList1;
    String SLCTD_Lat,SLCTD_Lng;
    String SLCTD_Vpno,SLCTD_Vpid,SLCTD_VlpSt,SLCTD_BatSt,SLCTD_Loc,SLCTD_Date,SLCTD_Time;
   
	String SqlQuery2;
	private GoogleMap googleMap;
	private SQLiteDatabase db;
	Button vlpn_list;
	String slctd_vlpid;
	String status;
	
	private ActionBar actionBar;
	private Toast toast;
	GeneralSettings gs;
	/**
	 * VPList and the status, battery, location, date, time, latitude and longitude lists are
	 * appended together once per vpndtls row, keeping their indices aligned.
	 */
	ArrayList <String> VPList = new ArrayList <String> ();
	ArrayList <String> VidList = new ArrayList <String> ();
	ArrayList <String> VLP_Status_List = new ArrayList <String> ();
	ArrayList <String> BAT_Status_List = new ArrayList <String> ();
	ArrayList <String> CURT_Location_List = new ArrayList <String> ();
	ArrayList <String> DATE_List = new ArrayList <String> ();
	ArrayList <String> TIME_List = new ArrayList <String> ();
	ArrayList <String> LAT_List = new ArrayList <String> ();
	ArrayList <String> LNG_List = new ArrayList <String> ();
	ArrayList <String> VLPList = new ArrayList <String> ();
/**
 * Starts at 0, so the first back press always takes the toast branch, because 0 + 2000 is far
 * below the current time.
 */
private long lastBackPressTime = 0;
	Boolean isInternetPresent = false; 
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	
		 // The dialog is shown before super.onCreate and is dismissed after the markers are drawn,
		 // or at once when login is not passed or no connection exists.
		 mProgress = ProgressDialog.show(this, "Loading", "Please wait for a moment...");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewonmap);
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		 if (isInternetPresent) 
		 {
	        actionBar = getActionBar();
			actionBar.setDisplayShowTitleEnabled(true);
		
			vlpn_list = (Button) findViewById(R.id.btnVList);
		
		    Calendar cal = Calendar.getInstance();
		    // The first alarm fires 10 seconds from now, then repeats every 60000 ms, starting
		    // TestService each time and waking the device if it is asleep (RTC_WAKEUP).
		    cal.add(Calendar.SECOND, 10);
		    Intent intent = new Intent(this,TestService.class);
		    // The same intent, request code 0 and flags 0 give a matching PendingIntent on every
		    // launch, so setRepeating replaces the earlier alarm rather than adding a second one.
		    PendingIntent pintent = PendingIntent.getService(this, 0, intent,0);

		    AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		    
		    alarm.setRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis() ,
		    		  60000,pintent);
			
			 try
	            {
				db = openOrCreateDatabase("AQUILA",SQLiteDatabase.CREATE_IF_NECESSARY, null);
	        
	       
	            // Only row id 1 is read; if several rows matched, the loop below would leave the
	            // last row's values.
	            SqlQuery2="select uname, pwd, clid from userdtls where id = 1 ;";
	       
	        Cursor cr2=db.rawQuery(SqlQuery2,null);
	        
	        if(cr2.getCount()==0)
	        {
	              Toast.makeText(this, "No value found", Toast.LENGTH_LONG).show();
	        }
	        else
	        {
	              if(cr2.moveToFirst())
	              {
	                    do
	                    {
	                          username = cr2.getString(0);
	                          password = cr2.getString(1);
	                          clientid = cr2.getString(2);
	                          
	                         }while(cr2.moveToNext());
	              	}
	        }
	        cr2.close();	}
	        catch(Exception e)
	        {
	        	// The error message is shown and loading carries on with whatever credentials were
	        	// read.
	        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	        }	
			
			// Dropping and recreating vpndtls on each launch means only vehicles from this
			// response are stored, so rows from an earlier run never become markers.
			String DelContent= "DROP TABLE IF EXISTS vpndtls";
			db.execSQL(DelContent);
		String vpndetails = "CREATE TABLE IF NOT EXISTS vpndtls(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				" vpno VARCHAR(30), vpid VARCHAR(25), vlpstat VARCHAR(40), batstat VARCHAR(20), curloc VARCHAR(250)," +
				" ldate VARCHAR(15), ltime VARCHAR(15), lat VARCHAR(50), lng VACHAR(50), timestamp VARCHAR(50), fuelvalue VARCHAR(15)" +
				");";		
		
		db.execSQL(vpndetails) ;
	    
	    event="LISTDETAILS";
	    		// The four fields are sent URL-encoded as the body of the POST to gs.URL1.
	    		nameValuePairs = new ArrayList<BasicNameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair("username",String.valueOf(username)));
			    nameValuePairs.add(new BasicNameValuePair("password",String.valueOf(password)));
			    nameValuePairs.add(new BasicNameValuePair("clientid",String.valueOf(clientid)));
			    nameValuePairs.add(new BasicNameValuePair("event", String.valueOf(event)));
		
			    
			    try {
			    	HttpClient httpClient = new DefaultHttpClient();
			    	 gs = new GeneralSettings();
			    	 HttpPost httpPost = new HttpPost(gs.URL1);
			    	 httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			    	 HttpResponse response = httpClient.execute(httpPost);
					 HttpEntity entity1 = response.getEntity();
						final String json_response = EntityUtils.toString(entity1);
						
						// The body must be a JSON array; an object or an empty array throws here
						// and lands in the catch below.
						JSONArray ja = new JSONArray(json_response);
						array_length = ja.length();
						
						// Login is judged from the first element alone, e.g.
						// [{"login":"PASS",...},{...}] passes, and then every element, the first
						// included, must carry all eleven keys read below.
						JSONObject jo1 = ja.getJSONObject(0);
						login=jo1.getString("login");
						
						if(login.contains("PASS"))
						{
						for(int j=0;j<array_length;j++) {
						// A missing key makes getString throw JSONException; the loop stops there,
						// and the rows inserted so far remain in the table.
						JSONObject jo = ja.getJSONObject(j);
					
						ContentValues cvalue = new ContentValues(10);
						cvalue.put("lat",jo.getString("Latitude"));                                               
						cvalue.put("lng",jo.getString("Longitude"));
						cvalue.put("curloc",jo.getString("place"));
						cvalue.put("ltime",jo.getString("Time"));
						cvalue.put("ldate",jo.getString("date"));
						cvalue.put("vpno",jo.getString("vlpn"));
						cvalue.put("vpid",jo.getString("vlpnid"));
						cvalue.put("vlpstat",jo.getString("vehstatus"));
						cvalue.put("batstat",jo.getString("battery"));
						
						// The JSON key maximumtmp is stored in the timestamp column; the map does
						// not read timestamp or fuelvalue.
						cvalue.put("timestamp",jo.getString("maximumtmp"));
						cvalue.put("fuelvalue",jo.getString("fuelvalue"));
						
						
						db.insert("vpndtls", null, cvalue);  
						
						}
		  }	
						else
						{
							// Login rejected: force the login screen on next start
							SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							// commit writes the flag synchronously, before the login screen
							// starts.
							editor.putBoolean("firstrun", true).commit();
							Intent i=new Intent(this,Login.class);
							startActivity(i);
							
							
						}
						
					} catch (Exception e) {
						// Network, parse and database errors all end here and are only logged;
						// login keeps whatever value it had.
						Log.e("myLog", "Error in Http Connection"+e.toString());
						
					}
			    
			    
			    
			    // The null test covers a request that failed before login was set; markers come
			    // only from rows stored during this launch.
			    if(login != null && login.contains("PASS"))
					{
			    String vhcllis = "select vpno, vpid, vlpstat, batstat, curloc, ldate, ltime, lat, lng from vpndtls";
				 Cursor c1;
					c1 = db.rawQuery(vhcllis, null);
					// An empty table shows a toast, leaves every array empty, and so places no
					// markers and moves no camera.
					if (c1.getCount() == 0)
					{
						Toast.makeText(this, "No value found", Toast.LENGTH_LONG).show();
					}
					else
					{
						if (c1.moveToFirst()) 
						{
				do 
				{
					// Columns are looked up by name, so reordering the select list does not change
					// which value goes into which list.
					String vlpno = c1.getString(c1.getColumnIndex("vpno"));
					VPList.add(vlpno);
					String vlpstat = c1.getString(c1.getColumnIndex("vlpstat"));
					VLP_Status_List.add(vlpstat);
					
					String batstat = c1.getString(c1.getColumnIndex("batstat"));
					BAT_Status_List.add(batstat);
					
					String curloc = c1.getString(c1.getColumnIndex("curloc"));
					CURT_Location_List.add(curloc);
					
					String ldate = c1.getString(c1.getColumnIndex("ldate"));
					DATE_List.add(ldate);
					
					String ltime = c1.getString(c1.getColumnIndex("ltime"));
					TIME_List.add(ltime);
					
					String llat = c1.getString(c1.getColumnIndex("lat"));
					LAT_List.add(llat);
					
					String llng = c1.getString(c1.getColumnIndex("lng"));
					LNG_List.add(llng);
						
			} while (c1.moveToNext());
			
			}
			}
			c1.close();
			
			VPList1 = VPList.toArray(new String[VPList.size()]);
			VLPStatus = VLP_Status_List.toArray(new String[VLP_Status_List.size()]);
			BATStatus = BAT_Status_List.toArray(new String[BAT_Status_List.size()]);
			CURT_Location = CURT_Location_List.toArray(new String[CURT_Location_List.size()]);
			DATE = DATE_List.toArray(new String[DATE_List.size()]);
			TIME = TIME_List.toArray(new String[TIME_List.size()]);
			LATTITUDE = LAT_List.toArray(new String[LAT_List.size()]);
			LONGITUDE = LNG_List.toArray(new String[LNG_List.size()]);
			
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
		
					// LONGITUDE.length equals the length of every other array, because all the
					// lists grew together in the cursor loop.
					for(int i1 = 0; i1 < LONGITUDE.length; i1++)
					{
					// A value that is not numeric throws NumberFormatException, and this loop is
					// outside the earlier try.
					Double Latt = Double.parseDouble(LATTITUDE[i1]);
					Double Long = Double.parseDouble(LONGITUDE[i1]);	
					LatLng SLCTD_Vpno1 = new LatLng (Latt,Long);
					String Status_Vlpn=VLPStatus[i1];
					
						googleMap = ((MapFragment) getFragmentManager().findFragmentById(
								R.id.map)).getMap();

						// Status is matched by case-sensitive substring in this order: Idle is
						// red, Running is green, OFFLINE is blue, Halt or Stop is black, anything
						// else is violet; e.g. "Running 5 min" is green, while "offline" is
						// violet.
						if (Status_Vlpn.contains("Idle"))
							googleMap.addMarker(new MarkerOptions()
									.position(SLCTD_Vpno1)
									.title((VPList1[i1] +  " " + Status_Vlpn)).snippet(CURT_Location[i1])
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.nred)));
						else if (Status_Vlpn.contains("Running"))
							googleMap.addMarker(new MarkerOptions()
									.position(SLCTD_Vpno1)
									.title((VPList1[i1] +  " " + Status_Vlpn)).snippet(CURT_Location[i1])
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.ngreen)));
						else if (Status_Vlpn.contains("OFFLINE"))
							googleMap.addMarker(new MarkerOptions()
									.position(SLCTD_Vpno1)
									.title((VPList1[i1] +  " " + Status_Vlpn)).snippet(CURT_Location[i1])
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.nblue)));
						else if (Status_Vlpn.contains(("Halt")) || Status_Vlpn.contains("Stop"))
							googleMap.addMarker(new MarkerOptions()
									.position(SLCTD_Vpno1)
									.title((VPList1[i1] +  " " + Status_Vlpn)).snippet(CURT_Location[i1])
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.nblack)));
						else
							googleMap.addMarker(new MarkerOptions()
									.position(SLCTD_Vpno1)
									.title((VPList1[i1] +  " " + Status_Vlpn)).snippet(CURT_Location[i1])
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.nviolet)));
								
							// Every marker position is added, so the final bounds enclose all
							// vehicles.
							builder.include(SLCTD_Vpno1);
					
				}

			// bounds need at least one stored vehicle
			if (LONGITUDE.length > 0) {
			// LatLngBounds.Builder.build throws IllegalStateException when no point was included.
			LatLngBounds bounds = builder.build();
			  
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = getResources().getDisplayMetrics().heightPixels;
          
			// The overload that takes a width and a height does not need the map view to have been
			// laid out; it fits the bounds to the full screen size with 5 px of padding.
			googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, 5));
			}
		
			 // The dialog is dismissed only if it is still showing.
			 if(mProgress.isShowing())
					{
						mProgress.dismiss();
			
					}
					}
			    else
			    	mProgress.dismiss();
		
			
		    // The listener is attached only on the connected path and opens the VLPNList1 screen.
		    vlpn_list.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
				
					Intent i2 = new Intent();
					i2.setClass(ViewOnMap1.this, VLPNList1.class);
					startActivity(i2);
					
				}
			});
		    
		  
			
		 }
		 else 
		 {
	           // Internet Connection is not present
			 mProgress.dismiss();
			 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Alert Message");
				alertDialogBuilder
					.setMessage("No Data Connection Available.. Switch on Data")
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int id) {
							// Pressing OK ends the whole process, not just this activity.
							System.exit(0);
							
						}
					});
				
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();	
			
			     }
	}
	
	  @Override		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.activity_main_actions, menu);
			// The actions come from activity_main_actions; returning the superclass result lets
			// the menu be displayed.
			return super.onCreateOptionsMenu(menu);
		}
	 	@Override		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			// The alerts item opens the Result screen.
			case R.id.alerts:
				Intent i2 = new Intent();
				i2.setClass(this, Result.class);
				startActivity(i2);		
				 return true;
				case R.id.logout:
					status="0";
					// Logout stores status '0' in userdtls row 1 and sets firstrun before starting
					// Login; this activity is not finished here.
					String updt = " update userdtls set status = '"+ status +"' where id = 1";
					db.execSQL(updt);
					
					 SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
					 SharedPreferences.Editor editor = settings.edit();
				     editor.putBoolean("firstrun", true).commit();
				
					Intent i=new Intent(this,Login.class);
					startActivity(i);
				 return true;
				 default:				
					return super.onOptionsItemSelected(item);
			} 
		}
	 
	    @Override
	    protected void onResume() {
	        super.onResume();
	        
	    }

	    private static long back_pressed;

	    @Override
	    public void onBackPressed()
	    {
	        // A second press within 2000 ms of the previous one sends the user to the home screen,
	        // e.g. presses at 10000 ms and 11500 ms, because 12000 > 11500; toast is always set by
	        // then, since the first press takes the else branch.
	        if (lastBackPressTime + 2000 > System.currentTimeMillis())
	        {
	            toast.cancel();
	            // A home intent with NEW_TASK puts the app in the background without finishing
	            // this activity.
	            Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
	        } 
	        else
	        {
	            toast = Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT);
	            toast.show();
	        }
	        // The time is updated on every press, so each press opens a fresh 2-second window.
	        lastBackPressTime = System.currentTimeMillis();
	    }
}
