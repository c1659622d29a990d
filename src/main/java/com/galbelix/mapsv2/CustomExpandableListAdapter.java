/*
 * Backs an expandable list of Group objects, with each group's mName as a header row and its
 * children as plain text rows. filterData narrows the shown groups by name. The adapter keeps two
 * lists: groups is what the view reads and is rebuilt by each filter, while originalGroups never
 * changes and is where every filter starts. Rows reuse the recycled view when one is passed in and
 * otherwise inflate one of the platform's built-in layouts.
 */
package com.galbelix.mapsv2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<Group> groups;
	private ArrayList<Group> originalGroups;

	public CustomExpandableListAdapter(Context context, ArrayList<Group> groups) {
		this.context = context;
		// Both lists are copies, so clearing groups in filterData never empties originalGroups or
		// the caller's list.
		this.groups = new ArrayList<Group>(groups);
		this.originalGroups = new ArrayList<Group>(groups);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and change after filtering, which is why hasStableIds returns
		// false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_expandable_list_item_1, groups.get(groupPosition).mName, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition), convertView, parent);
	}

	private View row(int layout, String text, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/** Keeps the groups whose name contains the query, ignoring case; an empty query shows all. */
	public void filterData(String query) {
		// Both sides are lowercased, so the query "ka" keeps a group named "KA01".
		query = query.toLowerCase();
		groups.clear();
		for (Group group : originalGroups) {
			if (query.isEmpty() || group.mName.toLowerCase().contains(query)) {
				groups.add(group);
			}
		}
		notifyDataSetChanged();
	}
}
