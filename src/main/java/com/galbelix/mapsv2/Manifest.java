/*
 * Holds the app's maps receive permission name as a string constant.
 */
package com.galbelix.mapsv2;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.galbelix.mapsv2.permission.MAPS_RECEIVE";
    }
}
