/*
 * Shows a list of stored alert notifications for the user's entity. It reads the entity id from
 * the local "AQUILA" SQLite database, then that entity's rows from the notifications table, newest
 * id first. Each row becomes a three-line string: date and time, plate with alert type and status,
 * then location. These strings fill an ArrayAdapter on the ListActivity. Any exception inside
 * onCreate is caught and ignored.
 */
package com.galbelix.mapsv2;

import android.app.ListActivity;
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

public class Result extends ListActivity{
	
	private SQLiteDatabase db;
	String entityid,SqlQuery3;
	String getserial,getpassword,getdphno,getvpid;
	String data;
    TextView vehicleno;
    ArrayList<String> VehiclList = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
		db = openOrCreateDatabase("AQUILA", MODE_PRIVATE, null);
		// Only the user row with id 1 is read. If the cursor had several rows, the loop below
		// would leave entityid holding the last one.
		SqlQuery3 = "select entityid from userdtls where id = 1;";
		Cursor cr3 = db.rawQuery(SqlQuery3, null);
		if(cr3.getCount()==0){  			
  			Toast.makeText(Result.this, "No value found", Toast.LENGTH_SHORT).show();  			
  		}
  		else
  		{
  			if (cr3.moveToFirst()) {
  				do {
  					entityid = cr3.getString(0);
  				} while (cr3.moveToNext());
  			}
  		}
		cr3.close();
		
		// Of the ten selected columns, only indices 0, 2, 3, 4, 5 and 9 are read when the list
		// text is built.
		String vhcllis = "select vlpn, vlpnid, alerttype, alertstatus, date, time, timestamp, latitude, longitude, location from " +
				"notifications where entityid=? order by id desc;";		
				
		Cursor cr2 = db.rawQuery(vhcllis, new String[]{String.valueOf(entityid)});
		if(cr2.getCount()==0){  			
  			Toast.makeText(Result.this, "No value found",Toast.LENGTH_LONG).show();  			
  		}
		else
		{
			if (cr2.moveToFirst()) {
				do {
					String VPNo = cr2.getString(0);
					String alertType = cr2.getString(2);
					String alertStatus = cr2.getString(3);
					String date = cr2.getString(4);
					String time = cr2.getString(5);
					String location = cr2.getString(9);
					String alertInformation = date+" "+time+"\n"+VPNo+" "+alertType+" "+alertStatus+"\n"+location;
					VehiclList.add(alertInformation);
				} while (cr2.moveToNext());
			}
		}
		cr2.close();
		db.close();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.vehicle_list, VehiclList);
        setListAdapter(adapter); 
        
        // Only the last setDivider call stays in effect. The ColorDrawable from that call replaces
        // the gradient, and the height is 3 pixels either way.
        ListView listView = getListView();
        listView.setBackgroundResource(R.drawable.background);   
        
        int[] colors = {0, 0xFFFF0000, 0};
        listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
        listView.setDividerHeight(3);
        listView.setDivider(new ColorDrawable(0x99F10529));
        listView.setDividerHeight(3);
        
 
        vehicleno = (TextView) findViewById(R.id.txtVLPN);
 
        listView.setTextFilterEnabled(true);
        
		}catch(Exception e){	
		
	}
	}
	
	@Override
	public void onBackPressed() {
	    // Ends the whole process rather than only finishing this activity, so Back exits the app
	    // from this screen.
	    System.exit(0);
	}
	
}
