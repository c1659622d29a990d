/*
 * Shows a halt-and-stop report for one vehicle on one date as a table with from time, to time,
 * duration and location columns. onCreate does everything in sequence. It reads login fields from
 * the local AQUILA database's userdtls table and the vehicle's vpid and vpno from vpndtls, then
 * closes the database. It posts those fields, with event HALTSTOP and the date, to the server,
 * reads the reply as text and parses it as a JSON array. The table is rebuilt as a bold header row
 * followed by one row and divider per entry, and each network or parse stage catches and logs its
 * own failure so onCreate goes on.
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

/**
 * Activity driven by the intent extras "id" and "selecteddate"; all of its work happens once in
 * onCreate, with no refresh or other callbacks.
 */
public class HaltStop extends Activity {
	// the report's request below runs on the main thread
	static {
		// permitAll switches off every thread-policy check for the thread that loads this class,
		// so the blocking HTTP call in onCreate runs on the UI thread instead of raising
		// NetworkOnMainThreadException.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}
	
	
	
	    /**
	     * Login fields and the vehicle id are read from the local database in onCreate and become
	     * POST form fields; a field left null is sent as the text "null" by String.valueOf.
	     */
	    String auth_simno, clientid, username, password, entity_id, event;
	    String slctd_vlpn;
	    String month, year;
	    private SQLiteDatabase db;
		TextView lblVlpn, lblReportType, lblDate;
		String id, selecteddate ;
		int numericId;
		String SqlQuery2 ;
		GeneralSettings gs;
		ArrayList<BasicNameValuePair> nameValuePairs;

	
		/**
		 * Runs the whole report synchronously: database reads, labels, the HTTP request, reading
		 * the reply and building the table, in that order, since each step uses the previous one's
		 * result.
		 */
		@SuppressWarnings("deprecation")
		@Override
	    public void onCreate(Bundle savedInstanceState) {
			
				
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.report);
	        
	        // Opened only for the two reads below and closed again before the network request, so
	        // no later step may use db.
	        db = openOrCreateDatabase("AQUILA", SQLiteDatabase.CREATE_IF_NECESSARY, null);  
	        Button button1 = (Button) findViewById(R.id.button1);
	        
	        lblDate = (TextView) findViewById(R.id.lblDate);
			lblVlpn = (TextView) findViewById(R.id.lblVlpn);
			lblReportType = (TextView) findViewById(R.id.lblReportType);
			
			Intent i = getIntent();	
			id = i.getExtras().getString("id");
			selecteddate = i.getExtras().getString("selecteddate");
	        // The "id" extra must be decimal integer text such as "12"; anything else makes
	        // parseInt throw NumberFormatException, which nothing here catches.
	        numericId = Integer.parseInt(id);
	        
	       
	        
	        SqlQuery2 = "select uname, pwd, clid from userdtls where id = 1 ;";
			Cursor cr2 = db.rawQuery(SqlQuery2, null);
							
			// With no stored login row only a toast is shown; username, password and clientid stay
			// null and the request still goes out.
			if (cr2.getCount() == 0)
					Toast.makeText(this, "No value found"  , Toast.LENGTH_LONG).show();
			else if(cr2.moveToFirst()){					
				 // Walks every matching row, so if several rows share id 1 the last one's values
				 // are kept.
				 do{
						
						username = cr2.getString(0);
						password = cr2.getString(1);
						clientid = cr2.getString(2);
						
						
					    }while (cr2.moveToNext());
			}
			
			String SqlQuery_details = "select vpid, vpno from vpndtls where id=" + numericId + ";";
			Cursor cr3 = db.rawQuery(SqlQuery_details, null);
							
			// A missing vehicle row only toasts; entity_id and slctd_vlpn stay null and vehicleid
			// is sent as the text "null".
			if (cr3.getCount() == 0)
			{
					Toast.makeText(this, "No Vehicle Available" , Toast.LENGTH_SHORT).show();
			}	
			else if(cr3.moveToFirst()){					
							
				 do {
					 	 
					 	 entity_id = cr3.getString(cr3.getColumnIndex("vpid"));
	                 	 slctd_vlpn = cr3.getString(cr3.getColumnIndex("vpno"));
					
	                    }while (cr3.moveToNext());
	        }			
			cr2.close();
			cr3.close();
			db.close();
			
			lblReportType.setText("Halt & Stop Report");
	        lblDate.setText(selecteddate);
	        lblVlpn.setText(slctd_vlpn);
	        
	        
	        
	     // http post
	        String result=null;

	        InputStream is = null;
	        
	        event = "HALTSTOP";
			// Capacity 6 matches the six fields added below; UrlEncodedFormEntity turns the list
			// into the form-encoded POST body.
			nameValuePairs = new ArrayList<BasicNameValuePair>(6);	 
			nameValuePairs.add(new BasicNameValuePair("username",String.valueOf(username)));
			nameValuePairs.add(new BasicNameValuePair("password",String.valueOf(password)));
			nameValuePairs.add(new BasicNameValuePair("clientid",String.valueOf(clientid)));
			nameValuePairs.add(new BasicNameValuePair("event",String.valueOf(event)));
			nameValuePairs.add(new BasicNameValuePair("vehicleid",String.valueOf(entity_id)));
			nameValuePairs.add(new BasicNameValuePair("selecteddate",String.valueOf(selecteddate)));
	        
	        try
	        {
	                HttpClient httpclient = new DefaultHttpClient();
	                gs = new GeneralSettings ();
	                HttpPost httppost = new HttpPost(gs.URL1);
	                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	                // execute blocks until the server answers; the content stream of its entity is
	                // kept in is for the read step.
	                HttpResponse response = httpclient.execute(httppost);
	                HttpEntity entity = response.getEntity();
	                is = entity.getContent();
	                Log.e("log_tag", "connection success ");

	        }
	        catch(Exception e)
	        {
	                // After any request failure is stays null, so the InputStreamReader below
	                // throws NullPointerException and result is never set.
	                Log.e("log_tag", "Error in http connection "+e.toString());
	                Toast.makeText(getApplicationContext(), "Connection fail", Toast.LENGTH_SHORT).show();
	        }
	        //convert response to string
	        try
	        {
	                // Decodes the reply as ISO-8859-1 through a reader with an 8-character buffer.
	                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
	                StringBuilder sb = new StringBuilder();
	                String line = null;
	                // readLine drops line endings, so each line gets "\n" back; reply lines "["
	                // and "]" become the string "[\n]\n".
	                while ((line = reader.readLine()) != null) {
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
	                
	        	// The reply must be a JSON array of objects with string keys fromtime, totime,
	        	// duration and location.
	        	JSONArray jArray = new JSONArray(result);
	  
	        	// Fetching the last element makes an empty array throw here (index -1), so the
	        	// table is neither cleared nor filled and only the catch below logs it.
	        	jArray.getString(jArray.length()-1);
	        	
	        	
	                TableLayout tv = (TableLayout) findViewById(R.id.table);
	                // Clears whatever the table holds before the rows are rebuilt.
	                tv.removeAllViewsInLayout();
	                // flag, not j, picks the header: it starts at 1 and is set to 0 right after
	                // the header is added. For a three-entry array j runs -1, 0, 1, 2, giving the
	                // header plus three data rows.
	                int flag =1;
	                // j == -1 produces the header row; the following passes render one JSON entry each
	                for(int j = -1; j <= jArray.length()-1; j++)
	                
	                {	
	                    TableRow tr = new TableRow(this);
	                    
	                    tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
	                    
	                    if (flag==1)
	                    {
	                    	// Header cells use 18sp bold orange centred text, with the four titles
	                    	// in the column order the data rows use.
	                    	TextView tv1 = new TextView(this);
	                        tv1.setPadding(10, 0, 0, 0);
	                        tv1.setTextSize(18f);
	                        tv1.setText("From Time");
		    	            tv1.setTextColor(getResources().getColor(R.color.orange));
		    	            tv1.setGravity(Gravity.CENTER);
		    	            tv1.setTypeface(null, Typeface.BOLD);
	                        tr.addView(tv1);
	                        
	                        TextView tv2 = new TextView(this);
	                        tv2.setPadding(10, 0, 0, 0);
	                   
	                        tv2.setText("To Time");
	                        tv2.setTextColor(getResources().getColor(R.color.orange));
	                        tv2.setTextSize(18f);
	                        tv2.setTypeface(null, Typeface.BOLD);
		    	            tv2.setGravity(Gravity.CENTER);		    	            
	                        tr.addView(tv2);
	                        
	                        TextView tv3 = new TextView(this);
	                        tv3.setPadding(10, 0, 0, 0);
	                       
	                        tv3.setText("Duration");
	                        tv3.setTextColor(getResources().getColor(R.color.orange));
	                        tv3.setTextSize(18f);
	                        tv3.setTypeface(null, Typeface.BOLD);
		    	            tv3.setGravity(Gravity.CENTER);
	                        tr.addView(tv3);
	                        
	                        TextView tv4 = new TextView(this);
	                        tv4.setPadding(10, 0, 0, 0);
	                        
	                        tv4.setText("Location");
	                        tv4.setTextColor(getResources().getColor(R.color.orange));
	                        tv4.setTextSize(18f);
	                        tv4.setTypeface(null, Typeface.BOLD);
		    	            tv4.setGravity(Gravity.CENTER);
		    	           
	                        tr.addView(tv4);
	                        
	                        
	                        tv.addView(tr);
	                        
	                        View vline = new View(this);
	                        // The header divider is 2 pixels high; the divider under each data row
	                        // is 1 pixel.
	                        vline.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, 2));
	                        vline.setBackgroundColor(getResources().getColor(R.color.divline));
	               			tv.addView(vline);
	               			flag=0;	               			
	                    }
	                    else {

	                    // getJSONObject and each getString throw if an entry is not an object or
	                    // lacks a key; the loop then stops, rows already added stay, and the catch
	                    // below logs the error.
	                    JSONObject json_data = jArray.getJSONObject(j);
	                    // Reading all four keys for the log checks them before any cell of this
	                    // row is created.
	                    Log.i("log_tag","From Time: "+ json_data.getString("fromtime")+", To Time: "+ json_data.getString("totime")
	                                        +", Location: "+ json_data.getString("location")
	                                        + " Duration: "+ json_data.getString("duration")
	                                      );

	                    TextView tv1 = new TextView(this);
	                    String fromtime = String.valueOf(json_data.getString("fromtime"));
	                    tv1.setPadding(10, 0, 0, 0);
	                    tv1.setText(fromtime);
	                    tv1.setTextColor(Color.WHITE);
	                    tv1.setTextSize(15f);
	                    tv1.setGravity(Gravity.CENTER);
	                    tr.addView(tv1);

	                    TextView tv2 = new TextView(this);
	                    tv2.setPadding(10, 0, 0, 0);
	                    tv2.setTextSize(15f);
	                    String totime = json_data.getString("totime");
	                    tv2.setText(totime);
	                    tv2.setGravity(Gravity.CENTER);
	                    tv2.setTextColor(Color.WHITE);
	                    tr.addView(tv2);

	                    TextView tv3 = new TextView(this);
	                    tv3.setPadding(10, 0, 0, 0);
	                    String duration = String.valueOf(json_data.getString("duration"));
	                    tv3.setText(duration);
	                    tv3.setTextColor(Color.WHITE);
	                    // Duration is left-aligned and location keeps the default gravity, while
	                    // the two time columns are centred.
	                    tv3.setGravity(Gravity.LEFT);
	                    tv3.setTextSize(15f);
	                    tr.addView(tv3);

	                    TextView tv4 = new TextView(this);
	                    tv4.setPadding(10, 0, 0, 0);
	                    String location = String.valueOf(json_data.getString("location"));
	                    tv4.setText(location);
	                    tv4.setTextColor(Color.WHITE);
	                    tv4.setTextSize(15f);
	                    tr.addView(tv4);

	                    tv.addView(tr);

	                    View vline = new View(this);
	                    vline.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, 1));
	                    vline.setBackgroundColor(getResources().getColor(R.color.linedivider));
	                    tv.addView(vline);
	                }
	                                }

	        }
	        catch(Exception e)
	        {
	                // Parse failures are only logged; unlike the network stages, no toast is
	                // shown.
	                Log.e("log_tag", "Error parsing data "+e.toString());
	        }			
			
		
}

}
