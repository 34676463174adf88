/*
 * Feeds an ExpandableListView where each group is a header string and each child is a row map
 * shown by its "week" value. Children are found by using the header text as the key into the
 * structure map. Building a group view also reopens the remembered group and installs an expand
 * listener. That listener collapses every other group and records the new one, so at most one
 * group stays open.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class BookTableAdapter extends BaseExpandableListAdapter{
    Context context;
    private ArrayList<String> arrayListHeader;
    /**
     * Maps each header string to its list of row maps; each row map needs a "week" key.
     */
    private HashMap<String, ArrayList<HashMap<String, String>>> structure;

    /**
     * Index of the group to keep open. It starts at 0, so the first group opens by default.
     */
    int expandGroup = 0;

    BookTableAdapter(Context context, ArrayList<String> arrayListHeader, HashMap<String, ArrayList<HashMap<String, String>>> structure){
        this.context = context;
        this.arrayListHeader = arrayListHeader;
        this.structure = structure;
    }

    @Override
    public int getGroupCount() {
        return arrayListHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The header text is the map key. If two headers are equal, they share one child list, and
        // a header with no entry in the map makes this throw.
        return structure.get(arrayListHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return arrayListHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return structure.get(arrayListHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The ids are plain positions, which is why hasStableIds returns false.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.fragment_book_table_header, null);
        }
        TextView textViewBookTableHeader = convertView.findViewById(R.id.textViewBookTableHeader);
        // Newlines become <br/> because Html.fromHtml treats raw newlines as ordinary whitespace.
        String title = arrayListHeader.get(groupPosition).replace("\n","<br/>");
        textViewBookTableHeader.setText(Html.fromHtml(title));

        // The cast assumes this adapter is attached only to an ExpandableListView.
        final ExpandableListView expandableListView = (ExpandableListView) parent;
        // Each group view build re-expands the remembered group and replaces the expand listener.
        expandableListView.expandGroup(expandGroup);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int p) {
                expandGroup = p;
                // Accordion behaviour: expanding group 2 of 4 collapses groups 0, 1 and 3 and
                // stores 2 as the open group.
                for (int i=0; i<arrayListHeader.size(); i++){
                    if (i!=p){
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on every call; convertView is not reused here.
        View view = inflater.inflate(R.layout.fragment_book_table_row, null);

        TextView textViewBookTableRow = view.findViewById(R.id.textViewBookTableRow);
        ImageView imageViewBookTableRow = view.findViewById(R.id.imageViewBookTableRow);

        String childTitle = structure.get(arrayListHeader.get(groupPosition)).get(childPosition).get("week");

        textViewBookTableRow.setText(childTitle);
        // Every row gets the same stock play icon.
        imageViewBookTableRow.setImageResource(android.R.drawable.ic_media_play);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
