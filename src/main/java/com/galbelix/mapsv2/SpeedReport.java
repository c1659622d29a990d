/*
 * Shows a speed report for one vehicle on one date as a table. onCreate does all the work on the
 * main thread. It reads the vehicle's row id and the date from the launching intent, then looks up
 * the stored login and the vehicle's server id and plate in the local AQUILA database. It posts
 * these with event SPEED to GeneralSettings.URL1 and reads the whole response as text. It then
 * parses that text as a JSON array, building one header row followed by one table row per object.
 * Network, read and parse failures are only logged or toasted, so the screen may show just the
 * labels.
 */
package com.galbelix.mapsv2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedReport extends Activity
{
	// the report's request below runs on the main thread
	static {
		// Lets the whole process do network calls on the main thread, which the HTTP post in
		// onCreate needs; Android otherwise throws NetworkOnMainThreadException there.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}
	private SQLiteDatabase db;	
	
	/**
	 * Filled in onCreate from the intent extras and the database, then read when the request is
	 * built and the labels are set.
	 */
	String id, username,password, clientid, SqlQuery2, year, month, entity_id, event, slctd_vlpn, auth_simno;
	
	/**
	 * The six form fields posted to the server, in the order they are added.
	 */
	ArrayList<BasicNameValuePair> nameValuePairs;
	// row id of the selected vehicle
	int numericId;
	TextView lblDate, lblVlpn, lblReportType;
	String selecteddate;
	
	
	GeneralSettings gs;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);

		// Opened only for the two lookups and closed right after them, so every later step works
		// from the fields alone.
		db = openOrCreateDatabase("AQUILA", SQLiteDatabase.CREATE_IF_NECESSARY, null);

		Button button = (Button) findViewById(R.id.button1);
		lblDate = (TextView)findViewById(R.id.lblDate);
		lblVlpn = (TextView)findViewById(R.id.lblVlpn);
		lblReportType = (TextView)findViewById(R.id.lblReportType);
				
		Intent intent = getIntent();
		// Both extras are required: getExtras() must be non-null, and parseInt below throws
		// NumberFormatException if id is not digits.
		id = intent.getExtras().getString("id");
		selecteddate = intent.getExtras().getString("selecteddate");
				
		numericId = Integer.parseInt(id);
		
		// A value shaped like yyyy-mm-dd gives year from the first part and month from the second;
		// a date with no hyphen makes values[1] throw ArrayIndexOutOfBoundsException.
		String[] values = selecteddate.split("[-]");
		month = values[1];
		year = values[0];
		
		//fetch the values of username and password and client id for posting to server
		
		SqlQuery2 = "select uname, pwd, clid from userdtls where id = 1;";
		
		Cursor c = db.rawQuery(SqlQuery2, null);
		// With no user row, username, password and clientid stay null, and String.valueOf later
		// posts them as the text "null".
		if (c.getCount() == 0) 
		{
			Toast.makeText(this, "No value found", Toast.LENGTH_LONG).show();
		}

		else if (c.moveToFirst()) 
		{
			// If several rows match, each pass overwrites the fields, so the last row wins.
			do
			{
				username = c.getString(0);
				password = c.getString(1);
				clientid = c.getString(2);

			} while (c.moveToNext());
		}

		// numericId is an int, so the concatenated SQL can only contain digits here.
		String SqlQuery_details = "select vpid, vpno from vpndtls where id="+numericId+";";
		  
		Cursor vehicledetails = db.rawQuery(SqlQuery_details, null);
		
		// With no vehicle row, entity_id and slctd_vlpn stay null, so the plate label is empty and
		// vehicleid is posted as "null".
		if (vehicledetails.getCount() == 0)
		{
			Toast.makeText(this, "No Vehicle Available", Toast.LENGTH_SHORT).show();	
		} 
				
		else if (vehicledetails.moveToFirst())
		{
			do
			{
				entity_id = vehicledetails.getString(vehicledetails.getColumnIndex("vpid"));  
				slctd_vlpn = vehicledetails.getString(vehicledetails.getColumnIndex("vpno"));
				
			}while (vehicledetails.moveToNext());
		}
		c.close();
		vehicledetails.close();
		db.close();
		lblReportType.setText("Speed Report");
		lblDate.setText(selecteddate);
		lblVlpn.setText(slctd_vlpn);
		
		InputStream is = null;
		String result = null;
		
		
		event="SPEED";

		// Each value goes through String.valueOf, so a null field is sent as the four-letter text
		// "null" rather than failing.
		nameValuePairs = new ArrayList<BasicNameValuePair>(6);
		nameValuePairs.add(new BasicNameValuePair("username", String.valueOf(username)));
		nameValuePairs.add(new BasicNameValuePair("password", String.valueOf(password)));
		nameValuePairs.add(new BasicNameValuePair("clientid", String.valueOf(clientid)));
		nameValuePairs.add(new BasicNameValuePair("event", String.valueOf(event)));
		nameValuePairs.add(new BasicNameValuePair("vehicleid", String.valueOf(entity_id)));
		nameValuePairs.add(new BasicNameValuePair("selecteddate", String.valueOf(selecteddate)));

		

		   
		//http post
		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			
			gs = new GeneralSettings();
			
			// The body is form-encoded from nameValuePairs.
			HttpPost httppost = new HttpPost(gs.URL1);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			// If any step above throws, is stays null; the read block then fails on it and result
			// stays null.
			Log.e("log_tag", "connection success ");

		} 
		catch (Exception e)
		{
			Log.e("log_tag", "Error in http connection "+e.toString());
			Toast.makeText(getApplicationContext(), "Connection fail", Toast.LENGTH_SHORT).show();
		}

		//convert response to string
		
		try
		{
			// Decodes the body as ISO-8859-1 with an 8-character buffer, and each line is
			// re-joined with a trailing newline.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8); 
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
			
			is.close();
			result=sb.toString();		
		}
		
		catch(Exception e)
		{
			Log.e("log_tag", "Error converting result "+e.toString());
			Toast.makeText(getApplicationContext(), " Input reading fail", Toast.LENGTH_SHORT).show();
		}

		//parse json data

		
		try
		{
			// A null or non-array result throws here, so the catch below runs and the table is
			// never cleared.
			JSONArray jArray = new JSONArray(result);
			// fails with a JSONException when the array is empty
			jArray.getString((jArray.length()-1));
			
			TableLayout table = (TableLayout) findViewById(R.id.table);
			// Removes all the previous views in the table layout 
			table.removeAllViewsInLayout();
			// Set a boolean variable to check if it needs to add the header in the table layout
			boolean addheader = true;
				
			//the loop should read the data from json Array to text view until it ends the last event.
			
			for(int i=-1;i<=(jArray.length()-1);i++)
			{
			
			// Each pass builds one row, used for the header on the first pass and for one JSON
			// object on every later pass.
			TableRow row= new TableRow(this);
			row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
			
			// set the header which should come only once.
			
			if(addheader)
			{
								
				// The six header cells, in order: Avg Speed, Max Speed, From Time, From Location,
				// To Time, To Location. Data cells must be added in that same order to stay under
				// their headers.
				TextView Header = new TextView(this);
				Header.setPadding(10, 0, 0, 0);
				Header.setText("Avg Speed");
				Header.setTextColor(getResources().getColor(R.color.orange));
				Header.setTextSize(18);
				Header.setTypeface(null, Typeface.BOLD);
				Header.setGravity(Gravity.CENTER);
				row.addView(Header);
				
				Header = new TextView(this);
				Header.setPadding(10, 0, 0, 0);
				Header.setText("Max Speed");
				Header.setTextColor(getResources().getColor(R.color.orange));
				Header.setTextSize(18);
				Header.setTypeface(null, Typeface.BOLD);
				Header.setGravity(Gravity.CENTER);
				row.addView(Header);
				
				Header = new TextView(this);
				Header.setText("From Time");
				Header.setPadding(10, 0, 0, 0);
				Header.setTextColor(getResources().getColor(R.color.orange));
				Header.setTextSize(18);
				Header.setGravity(Gravity.CENTER);		
				Header.setTypeface(null, Typeface.BOLD);
				row.addView(Header);
				
				Header = new TextView(this);
				Header.setPadding(10, 0, 0, 0);
				Header.setTextSize(18);
				Header.setText("From Location");						
				Header.setTextColor(getResources().getColor(R.color.orange));
				Header.setGravity(Gravity.CENTER);
				Header.setTypeface(null, Typeface.BOLD);
				row.addView(Header);
				
				
				Header = new TextView(this);
				Header.setPadding(10, 0, 0, 0);
				Header.setText("To Time");
				Header.setTextColor(getResources().getColor(R.color.orange));
				Header.setTextSize(18);
				Header.setGravity(Gravity.CENTER);
				Header.setTypeface(null, Typeface.BOLD);
				row.addView(Header);
				
				
				Header = new TextView(this);
				Header.setPadding(10, 0, 0, 0);
				Header.setText("To Location");
				Header.setTextColor(getResources().getColor(R.color.orange));
				Header.setTextSize(18);
				Header.setTypeface(null, Typeface.BOLD);
				Header.setGravity(Gravity.CENTER);
				row.addView(Header);
				
				table.addView(row);
				// A 2-pixel divider under the header, versus 1 pixel between data rows.
				View v = new View(this);
				v.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 2));
				v.setBackgroundColor(getResources().getColor(R.color.divline));
				table.addView(v);
				//header is finished and set it to false
				addheader = false;
				
			}
			else
			{
				// getJSONObject and getString throw JSONException on a missing key, which ends the
				// loop; rows already added stay in the table.
				JSONObject json_data = jArray.getJSONObject(i);
				//log
				Log.i("log_tag","From Time: "+json_data.getString("fromtime")+
						", From Location: "+json_data.getString("fromlocation")+
						", To Time: "+json_data.getString("totime")+
						", TO Location: "+json_data.getString("tolocation")+
						",Avg Speed: "+json_data.getString("avgspeed")+
						" Max Speed: "+json_data.getString("maxspeed")

						);
				// adds average speed to the row
				TextView label;
				
				
				label = new TextView(this);
				label.setPadding(10, 0, 0, 0);
				String avgspeed = String.valueOf(json_data.getString("avgspeed"));
				label.setText(avgspeed);	
				label.setTextColor(Color.WHITE);
				label.setGravity(Gravity.CENTER);
				label.setTextSize(15);
				row.addView(label);
				
				
				// adds max speed to the row
				
				label = new TextView(this);
				label.setPadding(10, 0, 0, 0);
				String maxspeed = String.valueOf(json_data.getString("maxspeed"));					
				label.setText(maxspeed);
				label.setTextColor(Color.WHITE);
				label.setGravity(Gravity.CENTER);
				label.setTextSize(15);
				row.addView(label);	
				
				// adds from time to the row
				
				label = new TextView(this);					
				String fromtime = String.valueOf(json_data.getString("fromtime"));
				label.setText(fromtime);
				label.setTextColor(Color.WHITE);
				label.setTextSize(15);
				label.setGravity(Gravity.CENTER);
				row.addView(label);
				
				
				// adds from location to the row
				
				label = new TextView(this);	
				label.setPadding(10, 0, 0, 0);
				label.setTextSize(15);
				String location = json_data.getString("fromlocation");						
				label.setText(location);
				label.setTextColor(Color.WHITE);
				row.addView(label);	
				
				// adds to time to the row
				
				label = new TextView(this);
				label.setPadding(10, 0, 0, 0);
				String totime = String.valueOf(json_data.getString("totime"));					
				label.setText(totime);
				label.setTextColor(Color.WHITE);
				label.setGravity(Gravity.CENTER);
				label.setTextSize(15);
				row.addView(label);	
				
				// adds to location to the row
				
				label = new TextView(this);	
				label.setPadding(10, 0, 0, 0);
				String tolocation = String.valueOf(json_data.getString("tolocation"));					
				label.setText(tolocation);
				label.setTextColor(Color.WHITE);
				label.setTextSize(15);
				row.addView(label);	
				
				
				// The row joins the table only after all six cells are in it.
				table.addView(row);
				
				
				View v = new View(this);
				v.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 1));
				v.setBackgroundColor(getResources().getColor(R.color.linedivider));
				table.addView(v);
				
				}
			}
			}
		
		catch(Exception e)
		{
			// Unlike the network and read failures, a parse failure gives no toast.
			Log.e("log_tag", "Error parsing data "+e.toString());
		}

		
	}
	}
