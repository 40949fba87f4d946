package com.fenvero.edgemanagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * VirtualHere servers as groups and their devices as children. The map is the page's own; it
 * changes it in place and then calls notifyDataSetChanged.
 */
public class VirtualHereAdapter extends BaseExpandableListAdapter {

    private final HashMap<String, ArrayList<String>> model;
    private final Context context;

    public VirtualHereAdapter(HashMap<String, ArrayList<String>> model, Context context) {
        this.model = model;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return model.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return model.get(getGroup(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return new ArrayList<>(model.keySet()).get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return model.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
