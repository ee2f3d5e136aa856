/*
 * Connects HomeFragment to its inflated layout. The constructor looks up each annotated view by
 * id, stores it in the matching fragment field, and routes clicks on the scan and add-lead buttons
 * to the fragment's handlers. unbind undoes all of this. Because unbind clears target, it may run
 * only once, and a second call throws.
 */
package com.welrilia.leads.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrilia.leads.R;
import com.welrilia.leads.ui.widget.RobotoLightTextView;
import com.welrilia.leads.ui.widget.RobotoRegularTextView;
import com.txusballesteros.widgets.FitChart;

public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
    protected T target;

    /**
     * The scan and add-lead buttons, held only so that unbind can detach their click listeners.
     */
    private View view2131230948;
    private View view2131230769;

    @UiThread
    public HomeFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each lookup throws an exception naming the field if the layout lacks the id or the view
        // has another type, so the layout and the annotated fields must stay in step.
        target.mInstructionContainer = Utils.findRequiredViewAsType(source, R.id.instruction_container, "field 'mInstructionContainer'", LinearLayout.class);
        target.mCaptureRateChartContainer = Utils.findRequiredViewAsType(source, R.id.capture_rate_chart_container, "field 'mCaptureRateChartContainer'", FrameLayout.class);
        target.mCaptureRateChart = Utils.findRequiredViewAsType(source, R.id.capture_rate_chart, "field 'mCaptureRateChart'", FitChart.class);
        target.mCaptureCount = Utils.findRequiredViewAsType(source, R.id.capture_count, "field 'mCaptureCount'", RobotoRegularTextView.class);
        target.mBeforeGoal = Utils.findRequiredViewAsType(source, R.id.before_goal, "field 'mBeforeGoal'", RobotoLightTextView.class);
        target.mReachedGoal = Utils.findRequiredViewAsType(source, R.id.reached_goal, "field 'mReachedGoal'", RobotoLightTextView.class);
        target.mReachGoalContainer = Utils.findRequiredViewAsType(source, R.id.reached_goal_container, "field 'mReachGoalContainer'", LinearLayout.class);
        target.mPassedGoalContainer = Utils.findRequiredViewAsType(source, R.id.passed_goal_container, "field 'mPassedGoalContainer'", LinearLayout.class);
        target.mPassedGoal = Utils.findRequiredViewAsType(source, R.id.passed_goal, "field 'mPassedGoal'", RobotoLightTextView.class);
        view = Utils.findRequiredView(source, R.id.scan_button, "method 'onScanButton'");
        view2131230948 = view;
        // The debouncing listener drops a second click that arrives before the first has been
        // handled, so a quick double tap starts one activity rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onScanButton(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.add_lead_button, "method 'onAddLeadButton'");
        view2131230769 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddLeadButton(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran. The fields below are then nulled so that the
        // fragment holds no views from a layout that has been torn down.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mInstructionContainer = null;
        target.mCaptureRateChartContainer = null;
        target.mCaptureRateChart = null;
        target.mCaptureCount = null;
        target.mBeforeGoal = null;
        target.mReachedGoal = null;
        target.mReachGoalContainer = null;
        target.mPassedGoalContainer = null;
        target.mPassedGoal = null;

        view2131230948.setOnClickListener(null);
        view2131230948 = null;
        view2131230769.setOnClickListener(null);
        view2131230769 = null;

        this.target = null;
    }
}
