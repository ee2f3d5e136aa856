/*
 * Shows lead-capture progress: a ring chart of captured leads against the stored goal, or an
 * instruction block when nothing has been captured, plus one label for being below, at or past the
 * goal. Views are bound and the record DAO is built in onCreateView. onResume then fills the
 * screen from the DAO count, the stored goal and the server total, and registers on the event bus
 * so that a RefreshHomeScreenDataEvent reruns the same fill until onPause unregisters.
 * onRefreshFragment rebuilds the DAO from the current event setting and database version.
 */
package com.welrilia.leads.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrilia.leads.R;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.event.RefreshHomeScreenDataEvent;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.ui.activity.AddLeadActivity;
import com.welrilia.leads.ui.activity.ScannerActivity;
import com.welrilia.leads.ui.listener.RefreshFragmentListener;
import com.welrilia.leads.ui.widget.RobotoLightTextView;
import com.welrilia.leads.ui.widget.RobotoRegularTextView;
import com.squareup.otto.Subscribe;
import com.txusballesteros.widgets.FitChart;

public class HomeFragment extends Fragment implements RefreshFragmentListener {

    @BindView(R.id.reached_goal)
    RobotoLightTextView mReachedGoal;
    @BindView(R.id.reached_goal_container)
    LinearLayout mReachGoalContainer;
    @BindView(R.id.before_goal)
    RobotoLightTextView mBeforeGoal;
    @BindView(R.id.capture_count)
    RobotoRegularTextView mCaptureCount;
    @BindView(R.id.capture_rate_chart)
    FitChart mCaptureRateChart;
    @BindView(R.id.capture_rate_chart_container)
    FrameLayout mCaptureRateChartContainer;
    @BindView(R.id.instruction_container)
    LinearLayout mInstructionContainer;
    @BindView(R.id.passed_goal_container)
    LinearLayout mPassedGoalContainer;
    @BindView(R.id.passed_goal)
    RobotoLightTextView mPassedGoal;

    /**
     * Built in onCreateView and rebuilt in onRefreshFragment from the event's attendee field name
     * and the stored database version; setupData reads its count, so it must exist before onResume
     * runs.
     */
    private LogRecordDao mLogRecordDao;

    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, v);
        EventSetting setting = PrefManager.getEventSetting(getActivity());
        mLogRecordDao = new LogRecordDao(getActivity(),setting.getAttendeeFieldName(), PrefManager.getDbVersion(getActivity()));
        return v;
    }

    @OnClick(R.id.scan_button)
    public void onScanButton(View v) {
        startActivity(new Intent(getActivity(), ScannerActivity.class));
    }

    @OnClick(R.id.add_lead_button)
    public void onAddLeadButton(View v) {
        startActivity(new Intent(getActivity(), AddLeadActivity.class));
    }

    @Override
    public void onRefreshFragment() {
        EventSetting setting = PrefManager.getEventSetting(getActivity());
        // Only the DAO is replaced; the screen keeps its numbers until the next setupData run from
        // onResume or a refresh event.
        mLogRecordDao = new LogRecordDao(getActivity(), setting.getAttendeeFieldName(), PrefManager.getDbVersion(getActivity()));
    }

    @Subscribe
    public void onRefreshHomeScreenDataEvent(RefreshHomeScreenDataEvent event) {
        // Bus events can arrive while the fragment is not added, when getActivity returns null;
        // setupData needs the activity for preferences and strings.
        if (isAdded()) {
            setupData();
        }
    }

    /**
     * Uses the larger of the local record count and the server total, so the display never drops
     * below what the server reports. Example: 40 local, 55 from the server and a goal of 100 give
     * 55, so the chart shows 55 of 100 and the below-goal label reports 45 remaining.
     */
    private void setupData() {
        int goal = PrefManager.getLeadGoal(getActivity());
        int capturedCount = mLogRecordDao.getCount();
        int serverTotal = PrefManager.getCapturedTotal(getActivity());
        capturedCount = capturedCount < serverTotal ? serverTotal : capturedCount;
        if (capturedCount > 0) {
            mCaptureRateChart.setMinValue(0f);
            mCaptureRateChart.setMaxValue(goal);
            mCaptureRateChart.setValue(capturedCount);
            mCaptureCount.setText(String.valueOf(capturedCount));
            mCaptureRateChartContainer.setVisibility(View.VISIBLE);
            mInstructionContainer.setVisibility(View.GONE);
        } else {
            mCaptureRateChartContainer.setVisibility(View.GONE);
            mInstructionContainer.setVisibility(View.VISIBLE);
        }

        // For a positive count exactly one branch runs: equal to the goal, below it, or above it.
        // With a count of zero and a goal of zero or more none runs, so the labels keep the
        // visibility the layout or an earlier call left.
        if (capturedCount != 0 && capturedCount == goal) {
            showAchievement(capturedCount);
        } else if (capturedCount > 0 && capturedCount < goal) {
            showCurrentProgress(capturedCount, goal);
        } else if (capturedCount > goal) {
            showPassedGoal(goal);
        }
    }

    /**
     * Colours and enlarges the last goalString.length() characters, which covers the goal number
     * only when the label_passed_goal format ends with it. Example: a goal of 100 styles the final
     * three characters.
     */
    private void showPassedGoal(int goal) {
        String goalString = String.valueOf(goal);
        String message = String.format(getString(R.string.label_passed_goal), goalString);
        mPassedGoal.setText(styleReachedGoalLabelWithColor(message, message.length() - goalString.length(), message.length()));

        mPassedGoalContainer.setVisibility(View.VISIBLE);
        mReachGoalContainer.setVisibility(View.GONE);
        mBeforeGoal.setVisibility(View.GONE);
    }

    /**
     * Enlarges a leading range sized to the remaining count and a trailing range sized to the goal
     * on one builder; this lines up with the numbers only when label_before_goal starts with the
     * remaining count and ends with the goal. Example: 55 of 100 leaves 45, so the first two and
     * the last three characters are enlarged.
     */
    private void showCurrentProgress(int capturedCount, int goal) {
        String goalString = String.valueOf(goal);
        String remainingCountString = String.valueOf(goal - capturedCount);
        String message = String.format(getString(R.string.label_before_goal), remainingCountString, goalString);
        SpannableStringBuilder styled;
        styled = styleBeforeGoalLabelWithSize(new SpannableStringBuilder(message), 0, remainingCountString.length());
        styled = styleBeforeGoalLabelWithSize(styled, message.length() - goalString.length(), message.length());

        mBeforeGoal.setText(styled);

        mBeforeGoal.setVisibility(View.VISIBLE);
        mPassedGoalContainer.setVisibility(View.GONE);
        mReachGoalContainer.setVisibility(View.GONE);
    }

    /**
     * Styled the same way as showPassedGoal, but over the captured count, which here equals the
     * goal. Each show method makes its own label visible and hides the other two, so only one
     * shows at a time.
     */
    private void showAchievement(int capturedCount) {
        String captureCountString = String.valueOf(capturedCount);
        String message = String.format(getString(R.string.label_reached_goal), captureCountString);

        mReachedGoal.setText(styleReachedGoalLabelWithColor(message, message.length() - captureCountString.length(), message.length()));

        mReachGoalContainer.setVisibility(View.VISIBLE);
        mPassedGoalContainer.setVisibility(View.GONE);
        mBeforeGoal.setVisibility(View.GONE);
    }

    /**
     * Applies the accent colour and a 1.5x size over start to end; the inclusive flags let text
     * inserted at either edge take the same style.
     */
    private SpannableStringBuilder styleReachedGoalLabelWithColor(String message, int start, int end) {
        SpannableStringBuilder str = new SpannableStringBuilder(message);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
        str.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(sizeSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return str;
    }

    /**
     * Changes and returns the builder it was given, so calls can be chained to stack several
     * enlarged ranges on one text.
     */
    private SpannableStringBuilder styleBeforeGoalLabelWithSize(SpannableStringBuilder str, int start, int end) {
        str.setSpan(new RelativeSizeSpan(1.5f), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return str;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the screen before registering, so it is current even if no event arrives.
        // Registration lasts only until onPause, so bus events reach the fragment only while it is
        // resumed.
        setupData();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }
}
