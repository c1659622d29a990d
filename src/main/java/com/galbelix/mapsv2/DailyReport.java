/*
 * Shows a daily report for one vehicle as a table built from a server's JSON reply. onCreate reads
 * the vehicle row id and a chosen date from the intent. It takes the login name, password and
 * client id from userdtls row 1 and the vehicle's vpid and vpno from vpndtls. These are posted as
 * a form to GeneralSettings.URL1 with event DAILY. The reply body is read into a string and parsed
 * as a JSON array, and each object becomes a table row under a header of Time, Distance, Speed and
 * Location. Each of the three stages catches its own exceptions, so a failure in one is logged and
 * the next stage still runs.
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

public class DailyReport extends Activity {
	// the report's request below runs on the main thread
	static {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	private SQLiteDatabase db;
	/**
	 * entity_id holds the vehicle's vpid and is sent as vehicleid. selecteddate comes from the
	 * intent unchanged and is both shown and posted.
	 */
	String id,entity_id, SqlQuery2, username, password,clientid,slctd_vlpn,auth_simno,selecteddate,event;
	int vehicleRowId;

	/**
	 * Form fields for the POST, rebuilt on each onCreate.
	 */
	ArrayList<BasicNameValuePair> nameValuePairs;
	GeneralSettings gs;	
	 TextView lblVlpn,lblDate,lblReportType;
	 @Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.report);
	      
	      db =openOrCreateDatabase("AQUILA", SQLiteDatabase.CREATE_IF_NECESSARY, null);
	      final Button button = (Button) findViewById(R.id.button1);
		  lblDate = (TextView) findViewById(R.id.lblDate);
		  lblVlpn = (TextView) findViewById(R.id.lblVlpn);
		  lblReportType= (TextView) findViewById(R.id.lblReportType);
		  Intent i = getIntent();
	    	    // Receiving the Data
	    	  	id = i.getExtras().getString("id");
	    	  	selecteddate = i.getExtras().getString("selecteddate");
	  
	    	  	// id must be decimal text; it selects the vpndtls row.
	    	  	vehicleRowId=Integer.parseInt(id);
	    	  	SqlQuery2="select uname, pwd, clid from userdtls where id = 1 ;";
				Cursor cr2 = db.rawQuery(SqlQuery2, null);
			
				// If userdtls row 1 is missing, the three credentials stay null and String.valueOf
				// below posts them as the text "null".
				if(cr2.getCount()==0)
				{
					Toast.makeText(this,"No value found",Toast.LENGTH_LONG).show();
				}
				else if(cr2.moveToFirst())
				{
					do
					{
						 username= cr2.getString(0);
						 password= cr2.getString(1);
						 clientid= cr2.getString(2);
						
					}
					while(cr2.moveToNext());
				}
	    	  	String SqlQuery_details="select vpid, vpno from vpndtls where id="+vehicleRowId+";";
	          
	    	    Cursor cr3 = db.rawQuery(SqlQuery_details, null);
	    	  	       		
	  			if(cr3.getCount()==0)
	  			{
	  				Toast.makeText(this,"No Vehicle Available",Toast.LENGTH_SHORT).show();
	  			}
	  			else if(cr3.moveToFirst())
	  			{
	  				do
	  				{
	  					// Columns are looked up by name here, so this read does not depend on
	  					// their order in the select.
	  					entity_id = cr3.getString(cr3.getColumnIndex("vpid"));
	  					slctd_vlpn = cr3.getString(cr3.getColumnIndex("vpno"));
	  				}
	  				while(cr3.moveToNext());
	  			}
	  			// Both cursors stay open until here. After the close, each later step works only
	  			// from the fields already copied.
	  			cr2.close();
	  			cr3.close();
	  			db.close();
	  			lblReportType.setText("Daily Report");
	  			lblDate.setText(selecteddate);
	  			lblVlpn.setText(slctd_vlpn);
	               InputStream is=null;
	        	   String result=null;
	        	   
	        	   event="DAILY";
	        	   
	        	   // Capacity 6 matches the six fields added below, and the form body keeps the
	        	   // add order.
	        	   nameValuePairs = new ArrayList<BasicNameValuePair>(6);
	        	   nameValuePairs.add(new BasicNameValuePair("username", String.valueOf(username)));
	        	   nameValuePairs.add(new BasicNameValuePair("password", String.valueOf(password)));
	        	   nameValuePairs.add(new BasicNameValuePair("clientid",String.valueOf(clientid)));
	        	   nameValuePairs.add(new BasicNameValuePair("event", String.valueOf(event)));
	        	   nameValuePairs.add(new BasicNameValuePair("vehicleid", String.valueOf(entity_id)));
	        	   nameValuePairs.add(new BasicNameValuePair("selecteddate", String.valueOf(selecteddate)));
	        	  
	        	   try
	  		 		  {
	  		 		   // execute blocks until the server answers. On any exception, is stays null
	  		 		   // and a Connection fail toast is shown.
	  		 		   HttpClient httpclient = new DefaultHttpClient();
	  		 		 gs = new GeneralSettings();
	  			        HttpPost httppost = new HttpPost(gs.URL1);
	  		 		   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	  		 		   HttpResponse response = httpclient.execute(httppost);
	  			       HttpEntity entity = response.getEntity();
	  		 		  is=entity.getContent();
	        	    	Log.e("log_tag", "connection success ");
	      	}
	      	catch(Exception e)
	      	{
	      	Log.e("log_tag", "Error in http connection "+(e).toString());
	      	Toast.makeText(getApplicationContext(), "Connection fail",Toast.LENGTH_SHORT).show();
	      	}
	      	//convert response to string
	        	try{
	        	      // If the request failed, is is null and building the reader throws, so this
	        	      // block shows Input reading fail instead of reading. Bytes are decoded as
	        	      // ISO-8859-1, one byte per character.
	        	      BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
	        	      StringBuilder sb = new StringBuilder();
	        	      String line = null;
	        	      // readLine strips line endings, so each is put back as a newline; the
	        	      // trailing newline in the JSON text is skipped by the parser as whitespace.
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
	        	   Toast.makeText(getApplicationContext()," Input reading fail", Toast.LENGTH_SHORT).show();
	        	}
	        	
	        	//parse json data
	        	try
	        	{
	        			// A null result, from either failure above, makes parsing throw and leaves
	        			// the table untouched.
	        			JSONArray jArray = new JSONArray(result);
	         		// On an empty array this asks for index -1 and throws, so an empty reply
	         		// leaves the table as it was, with no header.
	         		jArray.getString(jArray.length()-1);
	         		TableLayout tv = (TableLayout)findViewById(R.id.table);
	         		// Clears any earlier table content before the header is added.
	         		tv.removeAllViewsInLayout();
	         	    // flag stays 1 only for the first pass, which draws the header, and is then
	         	    // set to 0 so later passes read objects. Example: an array of 3 objects gives
	         	    // passes -1, 0, 1 and 2, that is one header and three data rows.
	         	    int flag=1;
	        			// the first pass (index -1) builds the header row
	        			for(int i1=-1;i1<=jArray.length()-1;i1++)
	        			{
	        				
	        				// A fresh TableRow for each pass; it joins the table only after all
	        				// its cells are built.
	        				TableRow tr = new TableRow(this);
	        				tr.setLayoutParams(new TableRow.LayoutParams(
	        		                 LayoutParams.FILL_PARENT,
	        		                 LayoutParams.WRAP_CONTENT));
	        					// Header cells are bold, 18 sp and orange, and their order Time,
	        					// Distance, Speed, Location must match the data cells below.
	        					if (flag==1)
	        					{
	        						TextView b6 = new TextView(this); 
	        						b6.setText("Time");
	        						b6.setPadding(10, 0, 0, 0);
	        						b6.setTextColor(getResources().getColor(R.color.orange));
	        						b6.setTextSize(18);
	        						b6.setGravity(Gravity.CENTER);
	        						b6.setTypeface(null, Typeface.BOLD);
	        						tr.addView(b6);
	        						
	        				         TextView b29 = new TextView(this);
	        				         b29.setPadding(10, 0, 0, 0);
	        				         b29.setText("Distance");
	        				         b29.setTextColor(getResources().getColor(R.color.orange));
	        				         b29.setTextSize(18);
	        				         b29.setGravity(Gravity.CENTER);
	        				         b29.setTypeface(null, Typeface.BOLD);
	        				         tr.addView(b29);
	        				         
	        				         TextView b39 = new TextView(this);
	        				         b39.setPadding(10, 0, 0, 0);
	        				         b39.setText("Speed");
	        				         b39.setTextColor(getResources().getColor(R.color.orange));	        				        
	        				         b39.setTextSize(18);
	        				        b39.setTypeface(null, Typeface.BOLD);
	        				         b39.setGravity(Gravity.CENTER);
	        				         tr.addView(b39);
	        						
	        					TextView b19 = new TextView(this);
	        					b19.setPadding(10, 0, 0, 0);
	        					b19.setTextSize(18);
	        					b19.setText("Location");
	        					b19.setTextColor(getResources().getColor(R.color.orange));
	        					b19.setGravity(Gravity.CENTER);
	        					b19.setTypeface(null, Typeface.BOLD);
	        					
	        					tr.addView(b19);
	        					tv.addView(tr);
	        					
	        					// A 2-pixel divline strip separates the header from the data,
	        					// while each data row gets a 1-pixel linedivider strip.
	        					View vline = new View(this);
		        				vline.setLayoutParams(new TableRow.LayoutParams(
		        		                 LayoutParams.FILL_PARENT,2));
		        				vline.setBackgroundColor(getResources().getColor(R.color.divline));
		        				tv.addView(vline);
	        					flag=0;
	        				}
	        					else
	        					{
	        				// Each object must have Time, place, Distance and Speed keys. A
	        				// missing key throws JSONException, which the catch below logs, and
	        				// rows already added stay on screen.
	        				JSONObject json_data = jArray.getJSONObject(i1);
	        			
	        			        Log.i("log_tag","Time: "+json_data.getString("Time")
	        			        		+", Location: "+json_data.getString("place")
         			            	+", Distance: "+json_data.getString("Distance")
         			            	+" Speed: "+json_data.getString("Speed")       			            	
	        			        		);
	        			  
	        			        TextView b = new TextView(this);
	        			         String time=String.valueOf(json_data.getString("Time"));
	        			         b.setPadding(10, 0, 0, 0);
	        			         b.setText(time);
	        			         b.setTextColor(Color.WHITE);
	        			         b.setTextSize(15);
	        			         b.setGravity(Gravity.CENTER);
	        			         tr.addView(b);
	        			         
	        			         TextView b2 = new TextView(this);
	        			         b2.setPadding(10, 0, 0, 0); 
	        			         String distance=String.valueOf(json_data.getString("Distance"));
	        			         b2.setText(distance);
	        			         b2.setTextColor(Color.WHITE);
	        			         b2.setGravity(Gravity.CENTER);
	        			         b2.setTextSize(15);
	        			         tr.addView(b2);
	        			         
	        			         TextView b3 = new TextView(this);
	        			         b3.setPadding(10, 0, 0, 0);
	        			         String speed=String.valueOf(json_data.getString("Speed"));
	        			         b3.setText(speed);
	        			         b3.setTextColor(Color.WHITE);
	        			         b3.setGravity(Gravity.CENTER);
	        			   		 b3.setTextSize(15);
	        			   		 tr.addView(b3);
	        			   		 
	        			   		// Unlike the other cells, the place cell keeps the default
	        			   		// gravity.
	        			   		TextView b1= new TextView(this); 
	          			         b1.setPadding(10, 0, 0, 0);
	          			         b1.setTextSize(15);
	          			       String place=json_data.getString("place");
		          			   	 b1.setText(place);
		          			   b1.setTextColor(Color.WHITE);
	          			   	tr.addView(b1);
	          			   		         
	          			         tv.addView(tr);
	          			         
	          			         View vline1 = new View(this);
	          			         vline1.setLayoutParams(new TableRow.LayoutParams(
	              		                 LayoutParams.FILL_PARENT,1));
	              				vline1.setBackgroundColor(getResources().getColor(R.color.linedivider));
	              				tv.addView(vline1);
	        				}
        			
	        				
	        			}
	        	}
	        	catch(Exception e)
	        	{
	        	    // Only logs: no toast is shown for parse errors, unlike the two stages above.
	        	    Log.e("log_tag", "Error parsing data "+e.toString());
	        	}
	      
	     }
}
