/*
 * Shows the alerts for one vehicle as a list, read from the local AQUILA SQLite database. onCreate
 * takes a row id from the launching intent and reads the entity id stored in userdtls row 1. It
 * then loads each notifications row for that entity whose vlpnid equals the vpid of the chosen
 * vpndtls row. Each alert becomes a three-line string in VehiclList, which backs the ArrayAdapter
 * shown as the activity's list.
 */
package com.galbelix.mapsv2;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AlertVLPNWise extends ListActivity {
	
	/**
	 * id holds the intent extra as text, and entityid is filled from userdtls before the
	 * notifications query uses it.
	 */
	String id,data, getserial, getvpid, getdphno, getpassword, entityid, SqlQuery3;
	TextView vehicleno;	
	int vehicleRowId;
	private SQLiteDatabase db;
	
	ArrayList<String> VehiclList = new ArrayList<String>();
	
	 @SuppressWarnings("deprecation")
@Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      try{
	    	  Intent i = getIntent();
	    	    // Receiving the Data
	    	  	id = i.getExtras().getString("id");
	 
	    	  	// The extra must be decimal text; it picks the vpndtls row whose vpid the subquery
	    	  	// below matches against.
	    	  	vehicleRowId=Integer.parseInt(id);
	    	  	 db =openOrCreateDatabase("AQUILA", Context.MODE_PRIVATE, null);

	    		SqlQuery3="select entityid from userdtls where id = 1;";
	    		Cursor cr3 = db.rawQuery(SqlQuery3, null);
	    		if(cr3.getCount()==0)
	    		{
	    			Toast.makeText(this,"No value found4",Toast.LENGTH_SHORT).show();
	    		}
	    		else if(cr3.moveToFirst())
	    		{
	    			// If more than one row matched, the last row's entityid is the one kept.
	    			do
	    			{
	        		 entityid= cr3.getString(0);
	    			}
	    			while(cr3.moveToNext());
	    		} 
	    		cr3.close();
	    	    // Rows come back in descending id order, so the list follows that order from the
	    	    // top.
	    	    String vhcllis="select vlpn, vlpnid, alerttype, alertstatus, date, time, timestamp, latitude, longitude, location from notifications where entityid='"+entityid+"' and vlpnid =(select vpid from vpndtls where id = "+vehicleRowId+") order by id desc;";	    	 
	    	    Cursor cr2 = db.rawQuery(vhcllis, null);
	 			  
	          	if(cr2.getCount()==0)
	      		{
	          		Toast.makeText(this,"No value found5",Toast.LENGTH_LONG).show();
	      		}
	      		else if(cr2.moveToFirst())
	      		{
	      			do
	      			{
	      				String VPNo= cr2.getString(0);
	      				String alertType= cr2.getString(2);
	      				String alertStatus= cr2.getString(3);
	      				String date= cr2.getString(4);
	      				String time= cr2.getString(5);
	      				String location= cr2.getString(9);
	      				
	      				// Three display lines: date and time first, then vlpn, alert type and
	      				// status, then the location text.
	      				String alertInformation=
	      			         date+" "+time+ "\n"+
	      		 			VPNo+" "+alertType+" "+alertStatus+ "\n"+
	      		 			location;
	      				
	      				VehiclList.add(alertInformation);
	      				
	      			}
	      			while(cr2.moveToNext());
	      		}
	      		cr2.close();
	      		// The database is closed once both cursors are done, and the list works only from
	      		// the strings copied into VehiclList.
	      		db.close();
	       
	      setListAdapter(new ArrayAdapter<String>(this, R.layout.vehicle_list, VehiclList));
	      						ListView lv = getListView();
	      						lv.setBackgroundResource(R.drawable.background);
	      						
	      						int[] colors = {0, 0xFFFF0000, 0};
	      						GradientDrawable gdDivider = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
	      						lv.setDivider(gdDivider);
	      						lv.setDividerHeight(3);
	      						
	      						ColorDrawable cd = new ColorDrawable(0x99F10529);
	      						lv.setDivider(cd);
	      						lv.setDividerHeight(3);
	      						
	      						vehicleno = (TextView) findViewById(R.id.txtVLPN);
	      						// Typing on the list filters rows through the ArrayAdapter's
	      						// filter, matched against the alert strings.
	      						lv.setTextFilterEnabled(true);
	      					
	      }catch(Exception ex){}
	   
	   }
	 
	
	 @Override
	 public void onBackPressed() {
	 finish();
	 }
}
