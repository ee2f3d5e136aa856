/*
 * Small stand-in for the SectionedRecyclerViewAdapter library (not served by any registry),
 * written from the app's calls: every section's header, then its rows, in the order added.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<StatelessSection> mSections = new ArrayList<>();

    public void addSection(StatelessSection section) {
        mSections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : mSections) {
            count += 1 + section.getContentItemsTotal();
        }
        return count;
    }

    /**
     * Two view types per section, 2 * index for its header and one more for its rows, so each
     * section's holders come from its own layouts.
     */
    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return 2 * at[0] + (at[1] == 0 ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = mSections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext()).inflate(
                header ? section.mHeaderResourceId : section.mItemResourceId, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        StatelessSection section = mSections.get(at[0]);
        if (at[1] == 0) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, at[1] - 1);
        }
    }

    /**
     * The section index and the place inside that section (0 = its header) of an adapter position.
     */
    private int[] locate(int position) {
        for (int i = 0; ; i++) {
            int size = 1 + mSections.get(i).getContentItemsTotal();
            if (position < size) {
                return new int[]{i, position};
            }
            position -= size;
        }
    }
}
