/*
 * Displays a label and value pair. Each constructor inflates the info layout into this view and
 * binds both text views, and bindView sets both texts in one call.
 */
package com.welrilia.leads.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrilia.leads.R;

public class LeadInfoView extends LinearLayout {

    @BindView(R.id.info_label)
    RobotoRegularTextView mLabel;

    @BindView(R.id.info_data)
    RobotoRegularTextView mData;

    public LeadInfoView(Context context) {
        super(context);
        initialize(context);
    }

    public LeadInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public LeadInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initialize(Context context) {
        // attachToRoot true puts the layout's views under this view. Binding must come after
        // inflating, or the required views are not found.
        LayoutInflater.from(context).inflate(R.layout.layout_lead_info, this, true);
        ButterKnife.bind(this);
    }

    public void bindView(String label, String data) {
        mLabel.setText(label);
        mData.setText(data);
    }
}
