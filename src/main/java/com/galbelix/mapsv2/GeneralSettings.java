package com.galbelix.mapsv2;

public class GeneralSettings {
   public static final String URL = "http://203.0.113.10/fms_tracking/php/mobile_login.php";
    // The setting mapsv2.url1 points the app at another server (tests and runs use a local one).
    public static final String URL1 = System.getProperty("mapsv2.url1", "https://203.0.113.10/aquila_events/events23.php");
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
}
