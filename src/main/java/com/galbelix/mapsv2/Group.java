/*
 * Holds a name and a list of child strings that callers fill in.
 */
package com.galbelix.mapsv2;

import android.annotation.SuppressLint;

import java.util.ArrayList;

@SuppressLint("Instantiatable")
public class Group {
    public String mName;
    public ArrayList<String> children = new ArrayList<String>();
   
    public Group(String name) {
        mName = name;
    }

}
