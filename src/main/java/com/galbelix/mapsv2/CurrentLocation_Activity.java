/*
 * Places one marker on a Google map at the last stored position of a single vehicle. onCreate
 * reads a row id from the intent and loads that row of vpndtls from the AQUILA database. It parses
 * the row's lat and lng and picks a marker icon from the status text. It then centres the camera
 * on the point. The vehicle list button of the shared layout is hidden on this screen.
 */
package com.galbelix.mapsv2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class CurrentLocation_Activity extends FragmentActivity{
	String id;	
	/**
	 * Filled from the vpndtls columns in query order; only the number, position, status and
	 * location text reach the marker.
	 */
	String SLCTD_Date,SLCTD_Time, SLCTD_VlpSt,SLCTD_Vpid,SLCTD_Lat,SLCTD_Lng,SLCTD_Vpno, SLCTD_Loc, SLCTD_BatSt ,Vehicle_Details;

	Button vlpn_list;
	private SQLiteDatabase db;
	static{
	 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy);
	    }
	 @SuppressLint("NewApi")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
			vlpn_list = (Button) findViewById(R.id.btnVList);
			// The shared layout's vehicle list button is hidden here.
			vlpn_list.setVisibility(View.GONE);
			db =openOrCreateDatabase("AQUILA", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			Intent i = getIntent();
    	    // Receiving the Data
    	  	id = i.getExtras().getString("id");
    	  	int vehicleRowId=Integer.parseInt(id);
    	  	
    	    String SqlQuery_details="select vpno, vpid, lat, lng, vlpstat, batstat, curloc, ldate, ltime from vpndtls where id="+vehicleRowId+";";
          	
    	    Cursor cr3 = db.rawQuery(SqlQuery_details, null);
    	  	       		
  			// With no matching row the method returns before touching the map, so the layout shows
  			// with no marker.
  			if(cr3.getCount()==0)
  			{
  				Toast.makeText(this,"No Location Available",2000).show();
  				return;
  			}
  			else if(cr3.moveToFirst())
  			{
  				// Should several rows share the id, the last row's values are the ones used.
  				do
  				{
  					SLCTD_Vpno= cr3.getString(0);
  					SLCTD_Vpid= cr3.getString(1);
  					SLCTD_Lat = cr3.getString(2);
  					SLCTD_Lng = cr3.getString(3);
  					SLCTD_VlpSt= cr3.getString(4);
  					SLCTD_BatSt= cr3.getString(5);
  					SLCTD_Loc= cr3.getString(6);
  					SLCTD_Date= cr3.getString(7);
  					SLCTD_Time= cr3.getString(8);
  					
  					
  				}
  				while(cr3.moveToNext());
  			}
  			cr3.close();
  			db.close();
  			
  			// lat and lng are stored as text and must parse as decimal numbers to form the marker
  			// position.
  			Double Latt=Double.parseDouble(SLCTD_Lat);
  			Double Long=Double.parseDouble(SLCTD_Lng);
		    String Status_Vlpn = SLCTD_VlpSt;
		    LatLng SLCTD_Vpno1 = new LatLng(Latt,Long);
	        googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();  	        
	        // The checks test substrings in this order, so a status holding both "Idle" and
	        // "Running" takes nred. "Halt" and "Stop" share nblack, and any status matching none
	        // of them gets nviolet.
	        if (Status_Vlpn.contains("Idle"))
	        {
	        	googleMap.addMarker(new MarkerOptions().position(SLCTD_Vpno1).title(SLCTD_Vpno+" "+Status_Vlpn).snippet(SLCTD_Loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.nred)));}
	        else if (Status_Vlpn.contains("Running"))   
	        {
	    	googleMap.addMarker(new MarkerOptions().position(SLCTD_Vpno1).title(SLCTD_Vpno+" "+Status_Vlpn).snippet(SLCTD_Loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.ngreen)));}
	        else if (Status_Vlpn.contains("OFFLINE"))    
	        {
	    	googleMap.addMarker(new MarkerOptions().position(SLCTD_Vpno1).title(SLCTD_Vpno+" "+Status_Vlpn).snippet(SLCTD_Loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.nblue)));}
	        else if (Status_Vlpn.contains("Halt"))
	        {
	    	googleMap.addMarker(new MarkerOptions().position(SLCTD_Vpno1).title(SLCTD_Vpno+" "+Status_Vlpn).snippet(SLCTD_Loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.nblack)));}
	        else if (Status_Vlpn.contains("Stop"))
	        {
	    	googleMap.addMarker(new MarkerOptions().position(SLCTD_Vpno1).title(SLCTD_Vpno+" "+Status_Vlpn).snippet(SLCTD_Loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.nblack)));}
	        else
	    	{googleMap.addMarker(new MarkerOptions().position(SLCTD_Vpno1).title(SLCTD_Vpno+" "+Status_Vlpn).snippet(SLCTD_Loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.nviolet)));}
	         
			// The camera jumps straight to the marker at zoom level 15, and the animated zoom that
			// follows targets the same level over 2000 ms.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(SLCTD_Vpno1, 15));

			// Zoom in, animating the camera.
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
	    
	  }
	 
	    @Override
	    protected void onResume() {
	    super.onResume();
	    }
	 
	    @Override
	    public void onBackPressed() {
	    finish();
	    }
		/**
		 * Assigned from the map fragment in onCreate and used only there.
		 */
		private GoogleMap googleMap;
	
}
