/*
 * Builds a monthly trip table for one vehicle, all inside onCreate. It reads the stored
 * credentials from userdtls row 1 and the vehicle's vpid and vpno from vpndtls, using the id
 * extra. Those are posted with event MONTHLY, the month and the year to the GeneralSettings URL on
 * the main thread. The reply is read as ISO-8859-1 text and a JSON array of trips is drawn as rows
 * of six columns. The database is closed before the network step. Connection and read failures are
 * logged and shown as toasts, and an empty reply brings up a dialog.
 */
package com.galbelix.mapsv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.ViewGroup.LayoutParams;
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

public class MonthlyReport extends Activity
{
	// the report's request below runs on the main thread
	static {
		// permitAll lifts disk and network checks alike, for every thread in the process, once the
		// class loads.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}
	private SQLiteDatabase db; 
	GeneralSettings gs;
	ArrayList<BasicNameValuePair> nameValuePairs;
	String event,entity_id,id,slctd_vlpn,username,password,clientid;
	int vehicleRowId;
	String SqlQuery2;
	TextView lblVlpn,lblDate,lblReportType;
	String selecteddate,monthSelected,year,month;
	String auth_simno;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		
		// Same AQUILA database that Login opens; the queries below expect its userdtls and vpndtls
		// tables.
		db = openOrCreateDatabase("AQUILA", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		Button button = (Button) findViewById(R.id.button1);
		lblDate = (TextView) findViewById(R.id.lblDate);
		lblVlpn = (TextView) findViewById(R.id.lblVlpn);
		lblReportType = (TextView) findViewById(R.id.lblReportType);
		
		Intent i = getIntent();
		// Both extras are required: id must be a numeric string or parseInt throws
		// NumberFormatException, and a missing extras bundle makes getExtras() return null.
		id = i.getExtras().getString("id");
		selecteddate = i.getExtras().getString("selecteddate");
		vehicleRowId = Integer.parseInt(id);
		
		// Splits on hyphens with the year first. parseInt drops a leading zero from the month, so
		// 03 becomes 3, which is what the month-name chain and the request use.
		String s[]=selecteddate.split("[-]");
		month = String.valueOf(Integer.parseInt(s[1]));
		year = s[0];
		// Maps month numbers 1 to 12 to an English name followed by the year; any other value
		// leaves monthSelected null.
		if(month.equals("1"))
		{
			monthSelected = "January " + year;
		}
		else if(month.equals("2"))
		{
			monthSelected = "February " + year;
		}
		else if(month.equals("3"))
		{
			monthSelected = "March " + year;
		}
		else if(month.equals("4"))
		{
			monthSelected = "April " + year;
		}
		else if(month.equals("5"))
		{
			monthSelected = "May " + year;
		}
		else if(month.equals("6"))
		{
			monthSelected = "June " + year;
		}
		else if(month.equals("7"))
		{
			monthSelected = "July " + year;
		}
		else if(month.equals("8"))
		{
			monthSelected = "August " + year;
		}
		else if(month.equals("9"))
		{
			monthSelected = "September " + year;
		}
		else if(month.equals("10"))
		{
			monthSelected = "October " + year;
		}
		else if(month.equals("11"))
		{
			monthSelected = "November " + year;
		}
		else if(month.equals("12"))
		{
			monthSelected = "December " + year;
		}
		// Reads the credentials Login stored under row id 1. If several rows matched, the loop
		// would leave the last row's values.
		SqlQuery2 =  "select uname, pwd, clid from userdtls where id = 1;";
		Cursor c2 = db.rawQuery(SqlQuery2, null);
		if (c2.getCount() == 0)
		{
			 Toast.makeText(this, "No value found", Toast.LENGTH_LONG).show();
		}
		else 
		{
			if (c2. moveToFirst()) {   
			do{
				username = c2.getString(0);
				password = c2.getString(1);
                clientid = c2.getString(2);
				} while(c2.moveToNext());
			}   
		}
		
		// vehicleRowId comes from parseInt, so only digits are concatenated into the query.
		String SqlQuery_details =  "select vpid, vpno from vpndtls where id=" + vehicleRowId + ";";
		Cursor c = db.rawQuery(SqlQuery_details, null);
		
		if (c.getCount() == 0)
		{	 
			 Toast.makeText(this,"No Vehicle Available", Toast.LENGTH_SHORT).show();
		}
		else 
		{
			if (c.moveToFirst()) 
			{   
				// One row is expected; with more, the last row's vpid and vpno win.
				do
				{
					entity_id = c.getString(c.getColumnIndex("vpid"));
					slctd_vlpn= c.getString(c.getColumnIndex("vpno"));}
				while(c.moveToNext());
				}
			}
		c2.close();
		c.close();
		// Closed here because every value needed later is already in fields.
		db.close();
		
		lblReportType.setText("Monthly Report");
		
		lblDate.setText(monthSelected);
		lblVlpn.setText(slctd_vlpn);
	
		// Stays null if the post fails. The reader below then throws on it, result stays null, and
		// the no-data dialog is shown.
		InputStream is = null;
		String result = null;
		event = "MONTHLY";
		nameValuePairs = new ArrayList<BasicNameValuePair>(7);
		// When userdtls had no row, these fields are null and String.valueOf sends the text null
		// for them.
		nameValuePairs.add(new BasicNameValuePair("username",String.valueOf(username)));
		nameValuePairs.add(new BasicNameValuePair("password",String.valueOf(password)));
		nameValuePairs.add(new BasicNameValuePair("clientid",String.valueOf(clientid)));
		nameValuePairs.add(new BasicNameValuePair("event",String.valueOf(event)));
		nameValuePairs.add(new BasicNameValuePair("vehicleid",String.valueOf(entity_id)));
		nameValuePairs.add(new BasicNameValuePair("month",String.valueOf(month)));
		nameValuePairs.add(new BasicNameValuePair("year",String.valueOf(year)));
		
		
		//http post
		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			gs=new GeneralSettings();
			HttpPost httppost = new HttpPost(gs.URL1);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));			
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();			
			is = entity.getContent();
			Log.e("log_tag", "connection success ");
		}
		catch(Exception e)
		{
			Log.e("log_tag", "Error in http connection "+e.toString());
			Toast.makeText(getApplicationContext(), "Connection fail", Toast.LENGTH_SHORT).show();
		}
		//convert response to string
		try
		{
			// Decodes the body as ISO-8859-1 with an 8-character buffer. Each line gets a newline
			// appended, so a non-empty result always ends with one.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
			
		}
		catch(Exception e)
		{
			Log.e("log_tag", "Error converting result "+e.toString());
	    Toast.makeText(getApplicationContext(), " Input reading fail", Toast.LENGTH_SHORT).show();
		}

		// parsing data
		
		boolean cond1,cond2;
	
		// contains("") is true for any non-null string, so !cond2 only holds when result is null,
		// which cond1 already covers. The outer branch is therefore taken exactly when result is
		// null or empty.
		cond1 = result == null || result.isEmpty();
		cond2 = result != null && result.contains("");
		
		if((cond1 | !cond2))
		{
			if(cond1)
			{
				Toast toast=Toast.makeText(this, "No Data Available for Selected Month", Toast.LENGTH_LONG);
																			toast.show();
				// The OK handler is empty, so pressing it just dismisses the dialog and leaves the
				// screen as it is.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MonthlyReport.this);
		   		alertDialogBuilder.setTitle("Vehicle List Status");
		   		alertDialogBuilder
		    			.setMessage("No Data Available for Selected Month")
		    			.setPositiveButton("OK",new DialogInterface.OnClickListener() 
		    			{
		    				public void onClick(DialogInterface dialog,int id) 
		    				{
		    				}
		    			});
		    			AlertDialog alertDialog = alertDialogBuilder.create();
		    			alertDialog.show();	
				
			}
		}
		else 
		{
		
		try
		{
			// Anything other than a JSON array throws JSONException here; it is logged and the
			// table is left untouched.
			JSONArray jArray = new JSONArray(result);
			// Reading index length-1 throws for an empty array, since that index is -1, so [] ends
			// in the catch before the table is cleared.
			jArray.getString(jArray.length()-1);
			TableLayout table = (TableLayout) findViewById(R.id.table);
			// Clears earlier rows so the header and trips below are the only content.
			table.removeAllViewsInLayout();
			boolean header=true;
									
			// the first pass (j == -1) builds the header row
			for(int j=-1;j<=jArray.length()-1;j++)
			{		 		
				TableRow row=new TableRow(this);
				TableRow.LayoutParams params = new TableRow.LayoutParams(
	                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				row.setLayoutParams(params);
				
				if(header==true)
				{
					//COL 1
					TextView t1=new TextView(this);		        
					t1.setText("Date");
					// Header text uses the orange resource color at size 18 bold; data rows below
					// use white at 15.
					t1.setTextColor(getResources().getColor(R.color.orange));
					t1.setTextSize(18);
					t1.setGravity(Gravity.CENTER);
					t1.setTypeface(null, Typeface.BOLD);
					row.addView(t1);
									
					//COL 2
					TextView t2=new TextView(this);			
					// A 10-pixel left pad separates each column from the one before; the other
					// sides stay 0.
					t2.setPadding(10, 00, 0, 0);
					t2.setText("Distance");
					t2.setTextColor(getResources().getColor(R.color.orange));
					t2.setTextSize(18);
					t2.setTypeface(null, Typeface.BOLD);
					t2.setGravity(Gravity.CENTER);
					row.addView(t2);
									
					//COL 3
					TextView t3=new TextView(this);			
					t3.setPadding(10, 00, 0, 0);
					t3.setTextSize(18);
					t3.setText("Start Time");
					t3.setTextColor(getResources().getColor(R.color.orange));
					t3.setGravity(Gravity.CENTER);
					t3.setTypeface(null, Typeface.BOLD);
					row.addView(t3);
									
					//COL 4
					TextView t4=new TextView(this);			
					t4.setPadding(10, 00, 0, 0);
					t4.setText("Start Location");
					t4.setTextColor(getResources().getColor(R.color.orange));
					t4.setTextSize(18);
					t4.setGravity(Gravity.CENTER);
					t4.setTypeface(null, Typeface.BOLD);
					row.addView(t4);
									
					//COL 5
					TextView t5=new TextView(this);			
					t5.setPadding(10, 00, 0, 0);
					t5.setText("End Time");
					t5.setTextColor(getResources().getColor(R.color.orange));
					t5.setTextSize(18);
					t5.setTypeface(null, Typeface.BOLD);
					t5.setGravity(Gravity.CENTER);
					row.addView(t5);
						
					//COL 6
					TextView t6=new TextView(this);			
					t6.setPadding(10, 00, 0, 0);
					t6.setText("End Location");
					t6.setTextColor(getResources().getColor(R.color.orange));
					t6.setTextSize(18);
					t6.setTypeface(null, Typeface.BOLD);
					t6.setGravity(Gravity.CENTER);
					row.addView(t6);
						
					table.addView(row);
				
					//adding divline
					View v = new View(this); 
					// The header divider is 2 pixels high in the divline color, while trip rows
					// get a 1-pixel linedivider line.
					v.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, 2));                      
					v.setBackgroundColor(getResources().getColor(R.color.divline));  
					table.addView(v);
					header=false;
					}
					else
					{
					//Fill a row from the JSON object
						JSONObject json_data = jArray.getJSONObject(j);
					// getString throws JSONException if any key is missing. That stops the loop,
					// and rows already added stay on screen.
					Log.i("log_tag","Date: "+json_data.getString("date")+", " +
					"Start Time: "+json_data.getString("starttime")+
					", Start Location: "+json_data.getString("startlocation")+
									" End Time: "+json_data.getString("endtime")+
									",End Location: "+json_data.getString("endlocation") +
									" Distance: "+json_data.getString("distance") 
									);		
									
									//COL 1
									TextView t1=new TextView(this);			
									// Columns are filled in header order (date, distance, start
									// time, start location, end time, end location), not in the
									// order logged above.
									String col1=String.valueOf(json_data.getString("date"));
									t1.setText(col1);
									t1.setTextColor(Color.WHITE);
								
									t1.setTextSize(15);
									t1.setGravity(Gravity.CENTER);
									row.addView(t1);
									
									//COL 2
									TextView t2=new TextView(this);			
									t2.setPadding(10, 00, 0, 0);
									String col2=String.valueOf(json_data.getString("distance"));
									t2.setText(col2);
									t2.setTextColor(Color.WHITE);
									t2.setGravity(Gravity.CENTER);
									t2.setTextSize(15);
									row.addView(t2);
									
									//COL 3
									TextView t3=new TextView(this);			
									t3.setPadding(10, 00, 0, 0);
									t3.setTextSize(15);
									String col3=json_data.getString("starttime");
									t3.setText(col3);
									t3.setGravity(Gravity.CENTER);
									t3.setTextColor(Color.WHITE);
									row.addView(t3);
									
									//COL 4
									TextView t4=new TextView(this);			
									t4.setPadding(10, 00, 0, 0);
									// The location columns set no gravity, so they keep TextView's
									// default alignment while the others are centered.
									String col4=String.valueOf(json_data.getString("startlocation"));
									t4.setText(col4);
									t4.setTextColor(Color.WHITE);
									t4.setTextSize(15);
									row.addView(t4);
									
									//COL 5
									TextView t5=new TextView(this);			
									t5.setPadding(10, 00, 0, 0);
									String col5=String.valueOf(json_data.getString("endtime"));
									
									t5.setText(col5);
									t5.setTextColor(Color.WHITE);
									t5.setGravity(Gravity.CENTER);
									t5.setTextSize(15);
									row.addView(t5);
									
									//COL 6
									TextView t6=new TextView(this);			
									t6.setPadding(10, 00, 0, 0);
									String col6=String.valueOf(json_data.getString("endlocation"));
									t6.setText(col6);
									t6.setTextColor(Color.WHITE);
									t6.setTextSize(15);
									row.addView(t6);
									
									// The row is added before its divider, so each trip is
									// followed by one line.
									table.addView(row);
									
									//adding divline
									View v1= new View(this); 
									v1.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, 1));                      
									v1.setBackgroundColor(getResources().getColor(R.color.linedivider));  
									table.addView(v1);
									}
								}
		}
						catch(JSONException e)	
						{
		          // A parse failure is only logged; unlike the network steps, no toast is shown.
		          Log.e("log_tag", "Error parsing data "+e.toString());
						}
					}
				}
}
