/*
 * Renders one group of lead records inside a sectioned RecyclerView adapter. The library asks
 * getContentItemsTotal for the row count, creates holders from the two layouts, and binds the
 * header and then each position. Binding reads every record's JSON fields directly: the full name,
 * then up to two subline values. It also attaches a click that passes the bound record to the
 * shared listener. The section keeps the list it was given rather than a copy, so later changes to
 * that list appear on the next bind.
 */
package com.welrilia.leads.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welrilia.leads.R;
import com.welrilia.leads.model.Subline;
import com.welrilia.leads.ui.listener.LeadItemActionListener;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One lettered section of the lead list: the title as header, then one row per record with the
 * name and the subline fields' values. A row click hands its record to the listener.
 */
public class LeadSection extends StatelessSection {

    private String mTitle;
    /**
     * Rows in display order; the position given to onBindItemViewHolder indexes straight into this
     * list.
     */
    private List<JSONObject> mRecords;
    private Subline mSubline;
    private LeadItemActionListener mListener;

    /**
     * subline and listener must be non-null: every bind reads both subline slots, and every row
     * click calls the listener.
     */
    public LeadSection(String title, List<JSONObject> records, Subline subline,
                       LeadItemActionListener listener) {
        // The adapter library inflates these two layouts, the first for the header and the second
        // for each row; the holders below find their text views by id in them.
        super(R.layout.layout_lead_section_header, R.layout.layout_lead_item);
        mTitle = title;
        mRecords = records;
        mSubline = subline;
        mListener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        return mRecords.size();
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ((HeaderViewHolder) holder).mTitle.setText(mTitle);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final JSONObject record = mRecords.get(position);
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // optString returns "" for a missing key, so a record without lastname shows as the first
        // name followed by a trailing space.
        itemHolder.mName.setText(record.optString("firstname") + " " + record.optString("lastname"));

        // Either subline slot is null when the event has too few fields; empty values are left out.
        List<String> values = new ArrayList<>();
        // Example: primary "job" and secondary "city" on a record {job: "Buyer", city: ""} give
        // just "Buyer"; with city "Lyon" as well, the row shows "Buyer, Lyon".
        for (String field : new String[]{mSubline.getPrimary(), mSubline.getSecondary()}) {
            if (field != null && !record.optString(field).isEmpty()) {
                values.add(record.optString(field));
            }
        }
        // Joining an empty list yields "", so a row with no subline values gets a blank second
        // line rather than stale text from a recycled holder.
        itemHolder.mSubline.setText(TextUtils.join(", ", values));

        // The listener is set again on each bind because holders are recycled across positions;
        // each click reports the record captured for this bind.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLeadItemClick(record);
            }
        });
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitle;

        HeaderViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.section_title);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName;
        private final TextView mSubline;

        ItemViewHolder(View view) {
            super(view);
            mName = view.findViewById(R.id.lead_name);
            mSubline = view.findViewById(R.id.lead_subline);
        }
    }
}
