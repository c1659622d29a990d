/*
 * Background service that polls the server for alerts every five minutes while the stored user
 * status is "1". Each alert is saved to the notifications history table and to newNotifications,
 * which holds only the latest poll, and the new alerts are then shown one at a time as a system
 * notification every three seconds. onCreate creates the tables, loads the login and entity id,
 * and schedules the poll on a main-thread Handler. requestResponse runs the poll and starts the
 * notification ticker, which calls startNotification with the shared counter val. status is read
 * only in onCreate, so a value other than "1" means no poll runs until the service is created
 * again.
 */
package com.galbelix.mapsv2;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.widget.Button;
import android.widget.Toast;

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

@SuppressLint("NewApi")
public class TestService extends Service{
	
	Button Start;
	String SqlQuery2, SqlQuery3, date, time , vlpn, vlpnid, longitude, timestamp,latitude,
	alerttype, alertstatus, location, username, event, password, clientid,entityid,status;         
	private SQLiteDatabase db;
	/**
	 * Rebuilt on every startNotification call.
	 */
	NotificationCompat.Builder notification;
	NotificationManager manager;
	PendingIntent pIntent;
	TaskStackBuilder stackBuilder;
	Intent resultIntent;
	
	Handler mHandler, mHandler1;
	Runnable m_handlerTask;
	/**
	 * val is the newNotifications row id to show next, array_length is the number of entries in
	 * the last response, and dataStatus is 1 when the last entry processed was stored or 0 when it
	 * was a No Data marker.
	 */
	int val, array_length,dataStatus;
	
	ArrayList<BasicNameValuePair> nameValuePairs;
	private static final int INTERVAL = 60*5*1000; //5 minutes
	private static final int INTERVAL1 = 3*1000; //3 seconds
	GeneralSettings gs;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so the service only works when started.
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	static
	{
	    // The polling Handler runs on the main thread, so the HTTP call needs network access
	    // allowed there.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy);
	}

	@Override 
	public void onCreate() {
		super.onCreate();
		
		db = openOrCreateDatabase("AQUILA", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		String createNotifications = "CREATE TABLE IF NOT EXISTS notifications(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, vlpn VARCHAR(25), vlpnid VARCHAR(25), alerttype VARCHAR(25), alertstatus VACHAR(25), date VACHAR(25)"+
				", time VACHAR(25), timestamp VARCHAR(25), latitude VARCHAR(25), longitude VARCHAR(25), location VARCHAR(250), entityid VARCHAR(25)"+
				");";
		
		db.execSQL(createNotifications);
		// newNotifications starts empty each time the service is created, while notifications
		// keeps its history.
		String temp1 = "DROP TABLE IF EXISTS newNotifications";
		db.execSQL(temp1);
		
		String createnewNotifications = "CREATE TABLE IF NOT EXISTS newNotifications(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, vlpn VARCHAR(25), vlpnid VARCHAR(25), alerttype VARCHAR(25), alertstatus VACHAR(25), date VACHAR(25)"+
				", time VACHAR(25), timestamp VARCHAR(25), latitude VARCHAR(25), longitude VARCHAR(25), location VARCHAR(250), entityid VARCHAR(25)"+
				");";
		
		db.execSQL(createnewNotifications);			
		try
		{
			db.close();
			db = openOrCreateDatabase("AQUILA", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// The status column decides whether polling happens; if several rows match, the last
			// one wins.
			SqlQuery2 = "select uname, pwd, clid, entityid, status from userdtls where id = 1 ;";
			Cursor c = db.rawQuery(SqlQuery2, null);
			
			// With no row, status stays null, "1".equals(null) is false, and the first scheduled
			// tick never polls.
			if (c.getCount() == 0) 
			{
				Toast.makeText(this, "No value found1", Toast.LENGTH_SHORT).show();
			}
	
			else if (c.moveToFirst()) 
			{
				do
				{
					username = c.getString(0);
					password = c.getString(1);
					clientid = c.getString(2);
					entityid = c.getString(3);
					status = c.getString(4);
				} while (c.moveToNext());
			}
			c.close();
		}
		catch(Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		// mHandler keeps this Handler so onDestroy can cancel its pending ticks.
		final Handler handler = mHandler = new Handler();
		
		// The first poll runs only after INTERVAL (300000 ms), not at once.
		handler.postDelayed(new Runnable()
		{		     
			@Override  
			public void run()
			{
				// poll the server while the user status is active
				if("1".equals(status))
				{
					requestResponse();
					// The next poll is scheduled only after this one finishes, so polls never
					// overlap.
					handler.postDelayed(this, INTERVAL);
				}				
			}
		},INTERVAL);
	   
	}
	
	public void requestResponse() 
	{
		gs = new GeneralSettings();
		
		event = "ALERT"; 
		dataStatus = 0;
		
		nameValuePairs = new ArrayList<BasicNameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("username", String.valueOf(username)));
		nameValuePairs.add(new BasicNameValuePair("password", String.valueOf(password)));
		nameValuePairs.add(new BasicNameValuePair("clientid", String.valueOf(clientid)));
		nameValuePairs.add(new BasicNameValuePair("event", String.valueOf(event)));				
		
		try { 
			
	        HttpClient httpClient = new DefaultHttpClient(); 
	        HttpPost httpPost = new HttpPost(gs.URL1); 
	        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        HttpResponse response = httpClient.execute(httpPost); 
	        // Reads the whole response body into one string before parsing.
	        String json_response = EntityUtils.toString(response.getEntity());
	        JSONArray jArray = new JSONArray(json_response);
	        // newNotifications holds only this poll's alerts, numbered from 1 again
	        db.delete("newNotifications", null, null);
	        // Removing the sqlite_sequence row resets the AUTOINCREMENT counter, so the next
	        // insert gets id 1, matching val = 1 below.
	        db.delete("sqlite_sequence", "name = ?", new String[] { "newNotifications" });
	        val = 1;
	                
            // array_length counts every entry, including No Data markers, and bounds how many ids
            // the ticker tries.
            array_length = jArray.length();
	        
	        for(int i =0 ; i < array_length ; i++)
	        {
	        	JSONObject json_data = jArray.getJSONObject(i);
	        	vlpn = json_data.getString("vlpn");
	        	
	        	// An entry whose vlpn contains "No Data" is not stored.
	        	if(vlpn.contains("No Data"))
	        	{
	        		dataStatus = 0;
	        	}	        	
	        	else
	        	{
	        		// Some JSON keys differ in case from the columns (Latitude, Time, Longitude,
	        		// place). entityid comes from the user row because startNotification filters
	        		// on it.
	        		ContentValues values = new ContentValues(11);
	        		values.put("vlpn", json_data.getString("vlpn"));
	        		values.put("vlpnid", json_data.getString("vlpnid"));
	        		values.put("alerttype", json_data.getString("alerttype"));
	        		values.put("alertstatus", json_data.getString("alertstatus"));
	        		values.put("date", json_data.getString("date"));
	        		values.put("latitude", json_data.getString("Latitude"));
	        		values.put("timestamp", json_data.getString("timestamp"));
	        		values.put("time", json_data.getString("Time"));
	        		values.put("longitude", json_data.getString("Longitude"));
	        		values.put("location", json_data.getString("place"));
	        		values.put("entityid", entityid);
	        		db.insert("notifications", null, values);
	        		db.insert("newNotifications", null, values);
	        		
	        		dataStatus = 1;
	        	}
	        }
		}
		catch (Exception e)
		{
	        // Any failure (network, JSON, missing key) ends the loop; alerts already inserted
	        // stay, and dataStatus keeps its last value.
	        e.printStackTrace(); 
	    }
		
		if(dataStatus == 1)
		{
			// mHandler1 keeps the latest ticker's Handler so onDestroy can cancel it.
			final Handler handler = mHandler1 = new Handler();
			
			handler.postDelayed(new Runnable()
			{		     
				@Override  
				public void run()
				{
					// show one stored alert per tick until all have been shown
					if(val <= array_length)
					{
						startNotification();
						val = val+1;
						handler.postDelayed(this, INTERVAL1);
					}
				}
			},INTERVAL1);			
		}
	}
	
	public void startNotification()
	{
		// val is an int, so it can be concatenated safely; entityid is bound as a parameter.
		String getLastAlerts = "select vlpn, vlpnid, alerttype, alertstatus, date, time, timestamp, latitude, longitude, location from newNotifications where id ="+val+" and entityid = ?;";
		Cursor c = db.rawQuery(getLastAlerts, new String[] { String.valueOf(entityid) });
		// With no matching row, the fields keep the previous alert's values, and the notification
		// below is still posted with them.
		if (c.getCount() == 0) 
		{
			Toast.makeText(this, "No value found3", Toast.LENGTH_LONG).show();
		}

		else if (c.moveToFirst()) 
		{
			do
			{
				vlpn = c.getString(c.getColumnIndex("vlpn"));
				vlpnid = c.getString(c.getColumnIndex("vlpnid"));
				alerttype = c.getString(c.getColumnIndex("alerttype"));
				alertstatus = c.getString(c.getColumnIndex("alertstatus"));
				date = c.getString(c.getColumnIndex("date"));
				latitude = c.getString(c.getColumnIndex("latitude"));
				timestamp = c.getString(c.getColumnIndex("timestamp"));
				time = c.getString(c.getColumnIndex("time"));
				longitude = c.getString(c.getColumnIndex("longitude"));
				location = c.getString(c.getColumnIndex("location"));			
			} while (c.moveToNext());
		}
		c.close();
		
		//notification
		
		String data = time+ " "+vlpn +" "+alerttype ;
		
		// The text is the alert's time, plate and alert type, joined by spaces.
		notification = new NotificationCompat.Builder(this);
	    notification.setContentTitle("Aquila Notifications");
	    notification.setContentText(data);
	    notification.setTicker("Aquila Alert");
	    notification.setSmallIcon(R.drawable.ic_launcher);
	    notification.setAutoCancel(true);
	    // start task stack builder
	    stackBuilder = TaskStackBuilder.create(this);
	    // Adds Result's declared parent activities so Back from Result follows that stack.
	    stackBuilder.addParentStack(Result.class);
	    // intent opened when the notification is tapped
	    resultIntent = new Intent(this,Result.class);
	    stackBuilder.addNextIntent(resultIntent);
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every alert.
	    pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	    notification.setContentIntent(pIntent);
	    
	    manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // The fixed id 0 makes each alert replace the previous notification instead of adding
	    // another.
	    manager.notify(0, notification.build());
	}
	
		
	@Override 
	public void onDestroy() {
		super.onDestroy();
		// the polls and the notification ticks end with the service
		mHandler.removeCallbacksAndMessages(null);
		// mHandler1 is null when no poll has stored an alert.
		if (mHandler1 != null)
			mHandler1.removeCallbacksAndMessages(null);
		db.close();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
	    // START_STICKY asks the system to recreate the service after it is killed, which reruns
	    // onCreate and reloads status.
	    return START_STICKY;
	}
}
