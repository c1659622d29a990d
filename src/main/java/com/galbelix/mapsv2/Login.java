/*
 * Signs a user in against a server and sends them to the map screen. onCreate opens the AQUILA
 * database, rebuilds the id table and makes sure userdtls exists. The login button posts username,
 * password and client id from a worker thread. When the first JSON object's login field contains
 * PASS, it stores the details in userdtls row uid, records the entity id, clears the firstrun
 * preference and opens ViewOnMap1. onStart reads that preference, so later starts go straight to
 * the map. Back must be pressed twice within two seconds to reach the home screen.
 */
package com.galbelix.mapsv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity
{
	int array_length;
	/**
	 * Opened in onCreate and then used from saveid and from the click handler's worker thread.
	 */
	public static SQLiteDatabase db;
	private long lastBackPressTime = 0;
	private Toast toast;
	String username;
	String password;
	String login1;
	String status;
	String clientid;
	Button login; 
	ArrayList<BasicNameValuePair> nameValuePairs;
	Thread task;
	GeneralSettings gs;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	String entityid;
	ProgressDialog mProgress;
	/**
	 * Key of the userdtls row that holds the signed-in user's details; nothing here changes it
	 * from 1.
	 */
	public static int uid = 1;
	
	static 	
	{
		// Runs once when the class loads and lifts every StrictMode thread check for the process,
		// not just for this screen.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy); 
	}		
	/**
	 * Copy of the stored preference, rewritten on every onStart.
	 */
	public static  boolean firstrun;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// requestWindowFeature has to be called before setContentView, so the title bar removal
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		/** check for internet connectivity **/
		cd = new ConnectionDetector(getApplicationContext());
		// Checked only here; the click handler reuses this value, so a connection change after the
		// screen is created is not seen until it is created again.
		isInternetPresent = cd.isConnectingToInternet();
		
		/** Creating Database, if doesn't exists. **/
		try
		{
			db = openOrCreateDatabase("AQUILA", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			
			// The id table is dropped each time the screen is created, so it only ever holds
			// entity ids saved since then, while userdtls keeps its rows.
			String delTable = "DROP TABLE IF EXISTS id";
			db.execSQL(delTable);
			
			String createid = "CREATE TABLE IF NOT EXISTS id" +
										  "(id INTEGER NOT NULL PRIMARY " +
										  "KEY AUTOINCREMENT," +
										  " entityid VARCHAR(30))";
			db.execSQL(createid);
			String details = "CREATE TABLE IF NOT EXISTS userdtls" +
							 "(id INTEGER NOT NULL, uname VARCHAR(30), pwd VARCHAR(30)," +
							 " clid VARCHAR(15), entityid VARCHAR(25), status VARCHAR(15));";
			db.execSQL(details);
		}
		catch(Exception e){}	
		
		final EditText user = (EditText)findViewById(R.id.editText1);
		final EditText pass = (EditText)findViewById(R.id.editText2);
		
		// Keeps the soft keyboard hidden when the screen opens, until a field is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.
				SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		login = (Button) findViewById(R.id.button1);
		login.setOnClickListener(new View.OnClickListener() 
		{
					
					@Override
					public void onClick(View v) 
					{
						if(isInternetPresent == true)
						{
							// Deleting and then inserting leaves exactly one row for uid, with
							// only id set. A failed login leaves that blank row; the update after
							// a successful login fills it in.
							ContentValues cvalues = new ContentValues(1);
							cvalues.put("id",uid);
							db.delete("userdtls", "id = ?", new String[] { String.valueOf(uid) });
							db.insert("userdtls", null, cvalues);
							
							username = user.getText().toString();
							password = pass.getText().toString();
							// Client id sent with each login request and later saved to
							// userdtls.clid.
							clientid = "YOUR_CLIENT_ID";
							nameValuePairs = new ArrayList<BasicNameValuePair>(3);
							nameValuePairs.add(new BasicNameValuePair("username",String.valueOf(username)));
							nameValuePairs.add(new BasicNameValuePair("password",String.valueOf(password)));
							nameValuePairs.add(new BasicNameValuePair("clientid",String.valueOf(clientid)));
							
							// Each click starts a new thread, so the request never blocks the UI
							// thread.
							task = new Thread(new Runnable() 
							{	
								@Override
								public void run() 
								{
									try 
									{
										// Gives this worker a message queue so Toast can be used
										// off the main thread; each thread calls prepare once,
										// because every click builds a new thread.
										Looper.prepare();
										Toast.makeText(Login.this,"Validating Login Credentials.." +
												" Please Wait", Toast.LENGTH_LONG).show();
										
										gs=new GeneralSettings();
										HttpClient httpClient = new DefaultHttpClient();
										HttpPost httpPost = new HttpPost(gs.URL1);
										httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
										HttpResponse response = httpClient.execute(httpPost);														
									
										String json_response = EntityUtils.toString(response.getEntity());
									
										// The reply must be a JSON array. An empty array makes
										// getJSONObject(0) throw JSONException, which lands in the
										// catch below just like a non-array body.
										JSONArray ja = new JSONArray(json_response);
										array_length = ja.length();
																			
										JSONObject jo1 = ja.getJSONObject(0);
										login1 = jo1.getString("login");
										// Substring match, so any login value containing PASS
										// counts as success.
										if(login1.contains("PASS"))
										{
											entityid = jo1.getString("clientloginid");																							
											// Once false, onStart forwards to ViewOnMap1 on every
											// later start of this screen.
											SharedPreferences settings = getSharedPreferences("PREFERENCE",
													MODE_PRIVATE);
											settings.edit().putBoolean("firstrun", false)
														   .commit();
											// Must follow the entityid assignment above, because
											// saveid writes that field to the id table.
											saveid();
											status = "1";
											
											// The five placeholders are bound in order from the
											// array below; only uid is concatenated into the SQL
											// text.
											String updt = " update userdtls set uname = ?, pwd = ?, clid = ?, entityid = ?, " +
													"status = ? where id = " + uid +" ";
											
											db.execSQL(updt, new Object[] {username, password, clientid, entityid, status});	
											
											Intent i1 = new Intent(Login.this,ViewOnMap1.class);
										    startActivity(i1);
										}
										else 
										{
											Log.i("myLog", "Sorry Login Failed");
											Toast toast=Toast.makeText(Login.this, "Invalid Username or Password",
													Toast.LENGTH_LONG);
											toast.show();
										}
														
									}	
									catch (IOException e)
									{
										login.setEnabled(true);
										Log.e("myLog", "Error in Http Connection "+e.toString());
									}
									catch (JSONException e) 
									{
										login.setEnabled(true);
										e.printStackTrace();
									}
									// Runs the queue prepared above so the Toasts posted from this
									// thread are shown; the thread stays inside the loop while it
									// runs.
									Looper.loop();
								  }										
								});
							task.start();
						}
						
						else
						{
							
							// Offline path: no request is sent and the only way out of the dialog
							// is its OK button.
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Login.this);
							alertDialogBuilder.setTitle("Alert Message");
							alertDialogBuilder
							.setMessage("No Data Connection Available.. Switch on Data")
							.setPositiveButton("OK",
											new DialogInterface.OnClickListener() 
							{
											public void onClick(DialogInterface dialog,int id) 
											{
												// Ends the whole app process rather than just
												// closing the dialog.
												System.exit(0);
											}
							});
												
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
				       }
			
			         }
			});	
	    }
	    
	private void saveid()
	{
		// Adds a new row on each successful login; the AUTOINCREMENT id gives each row its own
		// key.
		ContentValues values = new ContentValues();
		values.put("entityid", entityid);
		db.insert("id", null, values);
	}
	
	@Override
	protected void onStart()
	{			
		SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		//firstrun stays true until a login has succeeded.
		firstrun = settings.getBoolean("firstrun", true);
		// The stored value is read with a default of true, so a fresh install stays on the login
		// form.
		if(firstrun==false)
		{						
			Toast.makeText(Login.this,"Fetching Data from Server.."
					+ " Please Wait", Toast.LENGTH_LONG).show();

		    Intent i1 = new Intent(this,ViewOnMap1.class);
		    startActivity(i1);
		}
		super.onStart();
	}
	
	
	@Override
	protected void onResume() 
	{
		
		super.onResume();
	}

	@Override
	public void onBackPressed() 
	{   
		// Example: a first press at 10000 ms shows the toast; a second at 11500 passes 10000+2000
		// > 11500 and goes home, while one at 12500 only shows the toast again.
		if (lastBackPressTime + 2000 > System.currentTimeMillis()) 
		{
			toast.cancel();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// NEW_TASK lets the launcher open in its own task, above this app's task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} 
		else {
			toast = Toast.makeText(getBaseContext(),"Press once again to exit!",Toast.LENGTH_SHORT);toast.show();
		     }
		// Updated on every press, so each press that only shows the toast restarts the two-second
		// window.
		lastBackPressTime = System.currentTimeMillis();
	}

}
