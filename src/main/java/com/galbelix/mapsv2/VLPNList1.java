/*
 * Shows each row of the vpndtls table in the local SQLite database as an expandable list and opens
 * detail screens from it. onCreate first checks for a data connection; without one it shows a
 * dialog whose OK button ends the process. With one it opens the database, reads the stored login
 * row, has prepareData2 turn the vpndtls rows into groups of eight text children, and attaches a
 * listener that maps child positions 4 to 7 to other activities. The database handle is shared by
 * prepareData2 and the listener, so it must be opened before either runs.
 */
package com.galbelix.mapsv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class VLPNList1 extends Activity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	private static long back_pressed;
	ProgressDialog mProgress;
	/**
	 * username, password and clientid are filled from userdtls in onCreate; curloc, vlpstat,
	 * SLCTD_Vpid and SLCTD_Vpno are overwritten by each child click that queries vpndtls.
	 */
	String auth_simno,status,alerttype, login, username, password, CUR_Location, LAST_Date, LAST_Time, VPNL_Status,
			BAT_Status,LAT,LNG,event,timestamp,entity_id,SLCTD_VlpSt, SLCTD_Lat, SLCTD_Lng, SLCTD_Vpid, SLCTD_Vpno,
			curloc, SLCTD_Loc, SLCTD_Date, SLCTD_Time, SLCTD_BatSt, slctd_vlpno, slctd_vlpid, clientid, vlpstat;
	EditText txtVlpnNo;
	/**
	 * Opened in onCreate and read by prepareData2 and the child-click listener, so both depend on
	 * onCreate having opened it first.
	 */
	private SQLiteDatabase db;
		String SqlQuery2;
		GeneralSettings gs;
		ConnectionDetector cd; 
		ArrayList<BasicNameValuePair> nameValuePairs;
		private Toast toast;
		private long lastBackPressTime = 0;
		String[] VLPStatus, BATStatus, CURT_Location, DATE, TIME, FuelValue;
		private CustomExpandableListAdapter adapter;
		ExpandableListView listView;
		/**
		 * VPList and the status, location, date, time and fuel lists are parallel: prepareData2
		 * appends one entry to each per row, so index j in all of them describes the same row.
		 * They are fields and are not cleared, so a second call would append after the first
		 * call's entries.
		 */
		ArrayList<String> VPList = new ArrayList<String>();
		ArrayList<String> VidList = new ArrayList<String>();
		ArrayList<String> VLP_Status_List = new ArrayList<String>();
		ArrayList<String> BAT_Status_List = new ArrayList<String>();
		ArrayList<String> CURT_Location_List = new ArrayList<String>();
		ArrayList<String> DATE_List = new ArrayList<String>();
		ArrayList<String> TIME_List = new ArrayList<String>();
		ArrayList<String> LAT_List = new ArrayList<String>();
		ArrayList<String> LNG_List = new ArrayList<String>();
		ArrayList<String> VLPList = new ArrayList<String>();
		ArrayList<String> FuelList = new ArrayList<String>();
		int array_length, count=0;			
		Boolean isInternetPresent = false;
		String[] VPList1, VidList1,VPList2,LATTITUDE, LONGITUDE;
		ViewOnMap1 vom;

	// Database queries run on the main thread, so strict mode checks are relaxed
	static {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	/**
	 * Runs the whole load synchronously on the main thread; the list is only populated when the
	 * connection check passes.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Shown before the database work below, which runs on the main thread, and dismissed once
		// the adapter is set, or when there is no connection.
		mProgress = ProgressDialog.show(VLPNList1.this, "Loading","Please wait for a moment...");
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle);
		cd = new ConnectionDetector(getApplicationContext());		
		 isInternetPresent = cd.isConnectingToInternet();
		 if (isInternetPresent) {
				listView = (ExpandableListView) findViewById(R.id.listView);
							
				try {
					// Opens the database named AQUILA, creating an empty one if it does not exist
					// yet.
					db = openOrCreateDatabase("AQUILA", SQLiteDatabase.CREATE_IF_NECESSARY, null);
					SqlQuery2 = "select uname, pwd, clid from userdtls where id = 1 ;";
					Cursor cr2 = db.rawQuery(SqlQuery2, null);
					// With no row, username, password and clientid stay null and only a toast is
					// shown; loading continues.
					if (cr2.getCount() == 0) {
						Toast.makeText(VLPNList1.this, "No value found", Toast.LENGTH_SHORT).show();
					} else {
						// Each pass overwrites the three fields, so if several rows matched, the
						// last one would be kept.
						if (cr2.moveToFirst()) {
							do { 
								username = cr2.getString(0);
								password = cr2.getString(1);
								clientid = cr2.getString(2);	
							} while (cr2.moveToNext());
						}
					}
					cr2.close();

				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}    


			
				         // prepareData2 runs its own query on db; the progress dialog is dismissed
				         // only after the adapter is set.
				         ArrayList<Group> groups = prepareData2();
				         adapter = new CustomExpandableListAdapter(VLPNList1.this, groups);
				         listView.setAdapter(adapter);
				         
				         if(mProgress.isShowing()) {
							 mProgress.dismiss();
				         }
				         
				         listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				             // Returning false leaves the click unconsumed, so the list still
				             // expands or collapses the group itself.
				             @Override
				             public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				                 return false;
				             }
				         });
						

				         listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				         @Override
				         public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				             // Group positions are zero based while vpndtls ids are looked up from
				             // 1, so each branch increments b: a click in the first group
				             // (position 0) queries id 1. This relies on rows being listed in id
				             // order starting at 1.
				             int b = groupPosition;
				             String ids = String.valueOf(childPosition);

				             // Child indexes follow the order prepareData2 adds them: 4 is Last
				             // Location, 5 Tracking Options, 6 Reports, 7 Alerts; clicks on
				             // positions 0 to 3 match no branch and do nothing.
				             if (childPosition == 4) {
								b++;
				            	String ids1 = String.valueOf(b);
				            	Intent i = new Intent();
	 							  i.setClass(VLPNList1.this, CurrentLocation_Activity.class);	
					  	  	 	  i.putExtra("id", ids1);		 			    								 			    
									startActivity(i); 
								 }

				            else if (childPosition == 5) {  
				            	b++;
					            String vid = String.valueOf(b);
					            
							    String SQL3x = "select curloc, lat, lng, vlpstat from vpndtls where id = "+b+";";
			  				     Cursor cr2x = db.rawQuery(SQL3x, null);

								    // An id with no row shows a toast and returns before curloc is
								    // read.
								    if (cr2x.getCount() == 0) {
								     Toast.makeText(VLPNList1.this, "No value found", Toast.LENGTH_LONG).show();
								     return false;
								    } else {
								     if (cr2x.moveToFirst()) {
								      do {
								    	 vlpstat = cr2x.getString(3);
								    	 curloc = cr2x.getString(0);
								       
								      } while (cr2x.moveToNext());
								     }
								    }
								    cr2x.close();
							      
							      // A curloc containing "No Data" blocks the tracking screen;
							      // otherwise TrackOptions receives the id as a string together
							      // with the row's vlpstat.
							      if (curloc.contains("No Data")) {
					  				    	Toast.makeText(VLPNList1.this, "No Data Found", Toast.LENGTH_LONG).show();
					  				    }
					  				    else{
							      Intent i = new Intent();
								   i.setClass(VLPNList1.this, TrackOptions.class);
								   i.putExtra("id", vid);
								   i.putExtra("vlpstat", vlpstat);
								   startActivity(i);
					  				    }
				            }
				            
				            else if (childPosition == 6) {  
				            	b++;
					            String vid = String.valueOf(b);
					      		   	
							    // Same lookup as the tracking branch, but only curloc is used, to
							    // decide whether Reports opens.
							    String SQL3x = "select curloc, lat, lng, vlpstat from vpndtls where id = "+b+";";
			  				     Cursor cr2x = db.rawQuery(SQL3x, null);

								    if (cr2x.getCount() == 0) {
								     Toast.makeText(VLPNList1.this, "No value found", Toast.LENGTH_LONG).show();
								     return false;
								    } else {
								     if (cr2x.moveToFirst()) {
								      do {
								    	 curloc = cr2x.getString(0);
								       
								      } while (cr2x.moveToNext());
								     }
								    }
								    cr2x.close();
							      
							      if (curloc.contains("No Data")) {
					  				    	Toast.makeText(VLPNList1.this, "No Data Found", Toast.LENGTH_LONG).show();
					  				    }
					  				    else{
							      Intent i = new Intent();
								   i.setClass(VLPNList1.this, Reports.class);
								   i.putExtra("id", vid);
								   startActivity(i);
					  				    }
				            }

				            else if (childPosition == 7) {
								b++;
				            	String ids1 = String.valueOf(b);
				            	 // Reads the row's vpid, used to find its notifications, and vpno,
				            	 // used in the toast text when there are none.
				            	 String SqlQuery1 = "select curloc, vpid, lat, lng, vpno, vlpstat from vpndtls where id = "+b+";";
							      Cursor cr2 = db.rawQuery(SqlQuery1, null);

							      if (cr2.getCount() == 0) {
							       Toast.makeText(VLPNList1.this, "No value found", Toast.LENGTH_LONG).show();
							       return false;
							      } else {
							       if (cr2.moveToFirst()) {
							        do {
							        	curloc = cr2.getString(0);
							        	SLCTD_Vpid = cr2.getString(1);
							        	SLCTD_Vpno = cr2.getString(4);
							      
							        } while (cr2.moveToNext());
							       
							      }
							      
							      }

							      // This local SqlQuery2 shadows the field of the same name; vpid
							      // is passed as a bound argument and only the row count of the
							      // result is used.
							      String SqlQuery2 = "select * from notifications where vlpnid = ?;";
							      Cursor cr3 = db.rawQuery(SqlQuery2, new String[] { String.valueOf(SLCTD_Vpid) });
							      int ab = cr3.getCount();
							      cr2.close();
							      cr3.close();
							      
							      // The checks run in order: a "No Data" location wins over an
							      // empty alert count, and AlertVLPNWise opens only when both
							      // pass.
							      if (curloc.contains("No Data")) {
					  				    	Toast.makeText(VLPNList1.this, "No Data Found", Toast.LENGTH_LONG).show();
					  				    }
							      else if (ab==0) {
							    	  Toast.makeText(VLPNList1.this, "No alerts for "+SLCTD_Vpno, Toast.LENGTH_LONG).show();
							      }

					  				    else{

						            	  Intent i = new Intent();
										   i.setClass(VLPNList1.this, AlertVLPNWise.class);
										   i.putExtra("id", ids1);
										   startActivity(i);
						            	  
					  				    }
				             } 


				             // Every path returns false, so the click is never reported as
				             // handled.
				             return false;
				         }
				         });
		 }
		 else {
			 // The progress dialog is dismissed before the alert is shown so the two do not
			 // overlap.
			 mProgress.dismiss();
			 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					 VLPNList1.this);					 

				// set title
				alertDialogBuilder.setTitle("Alert Message");

				// set dialog message
				alertDialogBuilder
						.setMessage("No Data Connection Available.. Switch on Data")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@SuppressWarnings("static-access")
									public void onClick(DialogInterface dialog, int id) {
											// Ends the whole process rather than only this
											// activity.
											System.exit(0);								
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
		 }
				

	}


	/**
	 * Queries all rows of vpndtls, copies each column into the parallel field lists, converts them
	 * to arrays and builds one Group per row titled with vpno. Each group gets eight children in
	 * fixed order, and onChildClick depends on that order for positions 4 to 7. An empty table
	 * shows a toast and yields an empty list.
	 */
	public ArrayList<Group> prepareData2(){
		 
			String vhcllis = "select vpno, vpid, vlpstat, batstat, curloc, ldate, ltime, fuelvalue from vpndtls";
			Cursor cr2 = db.rawQuery(vhcllis, null);
			
			 if (cr2.getCount() == 0) {
			     Toast.makeText(VLPNList1.this, "No value found", Toast.LENGTH_LONG).show();
			    } else {
			     if (cr2.moveToFirst()) {
			      do {
			    	    String vlpno = cr2.getString(cr2.getColumnIndex("vpno"));
					    VPList.add(vlpno);
					    String vlpstat = cr2.getString(cr2.getColumnIndex("vlpstat"));
					    VLP_Status_List.add(vlpstat);
					    String batstat = cr2.getString(cr2.getColumnIndex("batstat"));
					    BAT_Status_List.add(batstat);
					    String curloc = cr2.getString(cr2.getColumnIndex("curloc"));
					    CURT_Location_List.add(curloc);
					    String ldate = cr2.getString(cr2.getColumnIndex("ldate"));
					    DATE_List.add(ldate);
					    String ltime = cr2.getString(cr2.getColumnIndex("ltime"));
					    TIME_List.add(ltime);
					    String lfuelvalue = cr2.getString(cr2.getColumnIndex("fuelvalue"));
					    FuelList.add(lfuelvalue);
			      } while (cr2.moveToNext());
			     }
			    }
			    cr2.close();

			    VPList1 = VPList.toArray(new String[VPList.size()]);
			    VLPStatus = VLP_Status_List.toArray(new String[VLP_Status_List.size()]);
			    BATStatus = BAT_Status_List.toArray(new String[BAT_Status_List.size()]);
			    CURT_Location = CURT_Location_List.toArray(new String[CURT_Location_List.size()]);
			    DATE = DATE_List.toArray(new String[DATE_List.size()]);
			    TIME = TIME_List.toArray(new String[TIME_List.size()]);
			    FuelValue = FuelList.toArray(new String[FuelList.size()]);
				ArrayList<Group> groups = new ArrayList<Group>();
				for (int j = 0; j < VPList1.length; j++) {
					
					Group group = new Group(VPList1[j]);
							group.children.add("Vehicle Status : "+VLPStatus[j]);
							group.children.add("Battery Status : "+BATStatus[j]);
							
							 // Example: a date of "No Data" gives "Last Tracked Time : No Data"; a
							 // date d with time t gives "Last Tracked Time : d t".
							 if(DATE[j].contains("No Data"))
						        {
								 group.children.add("Last Tracked Time : "+DATE[j]);
						        }
						       else
						       {
						    	   group.children.add("Last Tracked Time : "+DATE[j]+" "+TIME[j]);
							        
						       }
							 
							 group.children.add("FuelValue : "+FuelValue[j]);
							 
							 group.children.add("Last Location : "+CURT_Location[j]);
							 
							 // These three labels sit at child indexes 5, 6 and 7; adding a child
							 // above them would shift the indexes onChildClick compares against.
							 group.children.add("Tracking Options");
							 group.children.add("Reports");
							 group.children.add("Alerts"); 
							 groups.add(group);							 
				 }
				return groups;
				 
		}	
	

	
	/**
	 * Returning false lets the SearchView carry out its default action on submit.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Text changes are left unhandled by returning false.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}	
	 /**
	  * Closes this activity on the first Back press, with no confirmation step.
	  */
	 @Override
   	public void onBackPressed()
    {
 
    	finish();
    }
	/**
	 * Called when the SearchView closes; the adapter receives an empty filter string, and
	 * returning false lets the SearchView also run its default close behaviour.
	 */
	@Override
	public boolean onClose() {
		adapter.filterData("");
		return false;
	}
}
