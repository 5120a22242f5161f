/*
 * Shows the statistics overview tab: bar charts of practice minutes and success percentage per
 * period, a today summary, a range summary and a newest-first list of period rows. Each onResume,
 * and each grouping chosen in the dialog, calls refresh. refresh takes the report from ReportCache
 * and splits its span into periods with buildDayStats, using the grouping stored in
 * StatisticsPrefs. It then turns the periods into index-aligned lists of labels, rates and
 * durations and hands them to the bind and fill methods. The view fields are set in onCreateView,
 * so refresh needs the view to exist.
 */
package app.statistics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.dao.DBExerciseResultDetail;
import com.calrilia.eartrainingpro.R;

import app.analytics.Analytics;
import app.settings.StatisticsPrefs;
import app.settings.StatsDateRange;
import app.settings.StatsGroupBy;
import app.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class StatisticsOverviewFragment extends Fragment {

    /**
     * Set in onCreateView. durationChart plots minutes and successRateChart plots percentages,
     * both with one bar per period position.
     */
    private BarChart durationChart, successRateChart;
    private LinearLayout detailsLayout;
    private Button groupByButton;
    private TextView todaySuccessRate, todayDuration, rangeTitle, rangeSuccessRate,  rangeDuration, rangeAvgDuration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_overview_fragment, container, false);

        durationChart = view.findViewById(R.id.chartDuration);
        successRateChart = view.findViewById(R.id.chartSuccessRate);
        detailsLayout = view.findViewById(R.id.detailsLinearLayout);
        todaySuccessRate = view.findViewById(R.id.txtTodaySuccessRate);
        todayDuration = view.findViewById(R.id.txtTodayDuration);
        rangeTitle = view.findViewById(R.id.txtRangeTitle);
        rangeSuccessRate = view.findViewById(R.id.txtRangeSuccessRate);
        rangeDuration = view.findViewById(R.id.txtRangeDuration);
        rangeAvgDuration = view.findViewById(R.id.txtRangeAvgDuration);
        groupByButton = view.findViewById(R.id.btnGroupBy);
        // The button opens the grouping dialog; refresh sets its text to the current grouping.
        groupByButton.setOnClickListener((View v) -> {onGroupByClicked(v);});

        return view;
    }

    /**
     * One period of the report: inclusive start and end instants, plus answer counts and practice
     * seconds summed over the results dated within them.
     */
    static class DayStats{
        Date startDate, endDate;
        int correctCount, incorrectCount, durationSeconds;
    }

    /**
     * Splits report.start..report.end into consecutive periods and totals each one. Each period
     * begins one millisecond after the previous one ends, and the last period's end is cut to
     * report.end. Counting scans every result for every period, and every detail for every
     * matching result, so the cost grows with periods × results × details.
     */
    private List buildDayStats(ReportCache.Report report){
        List entries = new ArrayList();
        StatsGroupBy groupBy = StatisticsPrefs.getStatisticsGroupBy(getContext());
        Date startDate = report.start;

        // A do-while, so at least one period is produced even when report.start is after
        // report.end.
        do {
            Date endDate = AppUtils.endOfDay(startDate);
            // For weeks the end moves forward to the next Sunday, or stays put if it is already
            // Sunday. For example, a Wednesday end moves 4 days, so weeks run through Sunday and
            // the first week may be partial.
            if(groupBy == StatsGroupBy.WEEKS){
                Calendar c = Calendar.getInstance();
                c.setTime(endDate);
                int day = c.get(Calendar.DAY_OF_WEEK);
                if (day == Calendar.SUNDAY)
                {
                    c.add(Calendar.DAY_OF_MONTH,0);
                }
                else if (day == Calendar.MONDAY)
                {
                    c.add(Calendar.DAY_OF_MONTH,6);
                }
                else if (day == Calendar.TUESDAY)
                {
                    c.add(Calendar.DAY_OF_MONTH,5);
                }
                else if (day == Calendar.WEDNESDAY)
                {
                    c.add(Calendar.DAY_OF_MONTH,4);
                }
                else if (day == Calendar.THURSDAY)
                {
                    c.add(Calendar.DAY_OF_MONTH,3);
                }
                else if (day == Calendar.FRIDAY)
                {
                    c.add(Calendar.DAY_OF_MONTH,2);
                }
                else if (day == Calendar.SATURDAY)
                {
                    c.add(Calendar.DAY_OF_MONTH,1);
                }
                endDate = c.getTime();
            }
            else if(groupBy == StatsGroupBy.MONTHS){
                Calendar c = Calendar.getInstance();
                c.setTime(endDate);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Moves to the last day of the month. For the 10th of a 30-day month it adds 30 −
                // 10 = 20 days, landing on the 30th with the same time of day.
                c.add(Calendar.DAY_OF_MONTH,c.getActualMaximum(Calendar.DAY_OF_MONTH)-day);
                endDate = c.getTime();
            }
            else if(groupBy == StatsGroupBy.YEARS){
                Calendar c = Calendar.getInstance();
                c.setTime(endDate);
                int day = c.get(Calendar.DAY_OF_YEAR);
                // Same idea for years using DAY_OF_YEAR: day 100 of a 365-day year adds 265 days
                // and lands on day 365.
                c.add(Calendar.DAY_OF_MONTH,c.getActualMaximum(Calendar.DAY_OF_YEAR)-day);
                endDate = c.getTime();
            }
            DayStats dayStats = new DayStats();
            dayStats.startDate = startDate;
            dayStats.endDate = endDate;
            entries.add(dayStats);

            // The next period starts one millisecond after this end. If the end is the last
            // millisecond of a day, that is the following midnight.
            Calendar c = Calendar.getInstance();
            c.setTime(endDate);
            c.add(Calendar.MILLISECOND,1);
            startDate = c.getTime();
        } while(!startDate.after(report.end));
        ((DayStats)entries.get(entries.size()-1)).endDate = report.end;

        // Calc stats
        Iterator<DayStats> it1 = entries.iterator();
        while (it1.hasNext()) {
            DayStats dayStats = it1.next();

            Collection<DBExerciseResult> dbResults = report.exerciseResults.values();
            Iterator<DBExerciseResult> it2 = dbResults.iterator();
            while(it2.hasNext()) {
                DBExerciseResult dbResult = it2.next();
                Date date = dbResult.getDate();
                // Both bounds are inclusive. Because consecutive periods are one millisecond
                // apart, a result falls into at most one period.
                if(!date.before(dayStats.startDate) && !date.after(dayStats.endDate)) {
                    // Correct, incorrect
                    Iterator<DBExerciseResultDetail> it3 = report.details.iterator();
                    while(it3.hasNext()) {
                        DBExerciseResultDetail detail = it3.next();
                        // Details are linked to results by id; each matching detail adds its
                        // correct and incorrect counts to this period.
                        if(detail.getExerciseResultId() == dbResult.getId().longValue()) {
                            dayStats.correctCount += detail.getCorrect();
                            dayStats.incorrectCount += detail.getIncorrect();
                        }
                    }

                    // Duration
                    if(dbResult.getDuration() != null) {
                        dayStats.durationSeconds += dbResult.getDuration().intValue();
                    }
                }
            }
        }

        // The list is in chronological order. refresh relies on this for the chart x positions,
        // and fillDetailList walks it backwards.
        return entries;
    }


    private void onGroupByClicked(View view) {
        showGroupByDialog();
    }

    /**
     * Maps the checked radio button to a grouping, falling back to DAYS when none matches. It
     * stores the choice and then redraws the whole tab with it.
     */
    private void onGroupByChosen(RadioGroup groupBy, DialogInterface dialog, int in) {
        StatsGroupBy g = StatsGroupBy.DAYS;
        if(groupBy.getCheckedRadioButtonId() == R.id.radioDays) {
            g = StatsGroupBy.DAYS;
        }
        else if(groupBy.getCheckedRadioButtonId() == R.id.radioWeeks) {
            g = StatsGroupBy.WEEKS;
        }
        else if(groupBy.getCheckedRadioButtonId() == R.id.radioMonths) {
            g = StatsGroupBy.MONTHS;
        }
        else if(groupBy.getCheckedRadioButtonId() == R.id.radioYears) {
            g = StatsGroupBy.YEARS;
        }

        StatisticsPrefs.setStatisticsGroupBy(getContext(), g);

        refresh();
    }

    /**
     * Cancel leaves the stored grouping as it was, and nothing is redrawn.
     */
    private static void onGroupByCancelled(DialogInterface dialog, int i) {

    }

    /**
     * Builds the grouping dialog with the stored grouping preselected. Groupings too coarse for
     * the stored date range are disabled: last 7 days allows only days, last 30 days allows days
     * and weeks, and last 90 days allows all but years. The warning is shown whenever any option
     * is disabled.
     */
    private void showGroupByDialog()
    {
        View groupByView = getActivity().getLayoutInflater().inflate(R.layout.statistics_overview_groupby_dialog, null);

        RadioGroup groupBy = groupByView.findViewById(R.id.radioGroupGroupBy);
        StatsGroupBy g = StatisticsPrefs.getStatisticsGroupBy(getContext());
        if(g == StatsGroupBy.DAYS) {
            groupBy.check(R.id.radioDays);
        }
        else if(g == StatsGroupBy.WEEKS) {
            groupBy.check(R.id.radioWeeks);
        }
        else if(g == StatsGroupBy.MONTHS) {
            groupBy.check(R.id.radioMonths);
        }
        else if(g == StatsGroupBy.YEARS) {
            groupBy.check(R.id.radioYears);
        }

        TextView groupByWarning = groupByView.findViewById(R.id.groupByWarning);
        StatsDateRange dateRange = StatisticsPrefs.getStatisticsRange(getContext());
        if(dateRange == StatsDateRange.LAST_7_DAYS) {
            groupByView.findViewById(R.id.radioWeeks).setEnabled(false);
            groupByView.findViewById(R.id.radioMonths).setEnabled(false);
            groupByView.findViewById(R.id.radioYears).setEnabled(false);
            groupByWarning.setVisibility(View.VISIBLE);
        }
        else if(dateRange == StatsDateRange.LAST_30_DAYS) {
            groupByView.findViewById(R.id.radioMonths).setEnabled(false);
            groupByView.findViewById(R.id.radioYears).setEnabled(false);
            groupByWarning.setVisibility(View.VISIBLE);
        }
        else if(dateRange == StatsDateRange.LAST_90_DAYS) {
            groupByView.findViewById(R.id.radioYears).setEnabled(false);
            groupByWarning.setVisibility(View.VISIBLE);
        }
        else {
            groupByWarning.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The lambda captures the RadioGroup, so OK reads the selection at the moment it is
        // clicked.
        builder.setPositiveButton(getResources().getString(R.string.general_ok), (DialogInterface dialog, int in) -> {onGroupByChosen(groupBy, dialog, in);});
        builder.setNegativeButton(getResources().getString(R.string.general_cancel), (DialogInterface dialog, int in) -> {onGroupByCancelled(dialog, in);});
        builder.setTitle(getResources().getString(R.string.stats_groupby_title));
        builder.setView(groupByView);
        builder.create().show();
    }

    /**
     * Wraps entries in one bar data set and applies the shared look: no legend, description,
     * highlighting, double-tap zoom or right axis, with axis text in AppUtils's contrast color. X
     * labels are looked up in labels by bar index, so entries and labels must share positions.
     */
    private void styleBarChart(BarChart chart, String label, List entries, List labels)
    {
        BarDataSet dataSet = new BarDataSet(entries, label);
        dataSet.setColor(ContextCompat.getColor(getContext(),R.color.statistics_chart_bar_color));
        dataSet.setDrawValues(false);

        BarData barData = new BarData(dataSet);
        barData.setBarWidth(0.6f);
        chart.setData(barData);

        chart.getLegend().setEnabled(false);
        chart.setDescription(null);
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getAxisRight().setEnabled(false);

        int color = AppUtils.getContrastColor(this.getContext());
        chart.getAxisLeft().setTextColor(color);
        chart.getXAxis().setTextColor(color);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setDrawGridLines(false);
        // Granularity 1 keeps x labels on whole indices, so the formatter's int cast maps each
        // label to exactly one period.
        chart.getXAxis().setGranularity(1f);
        chart.getXAxis().setGranularityEnabled(true);
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int index = (int)value;
                // An axis position past the last label, such as one beyond the final bar, gets an
                // empty label.
                return labels.size() > index ? (String)labels.get(index) : "";
            }
        });

        chart.invalidate();
    }

    /**
     * Binds both charts from the index-aligned lists built in refresh, then sets their y axes:
     * minutes for duration, percent for success rate.
     */
    private void bindCharts(List labels, List successRates, List durations, float maxDurationMinutes)
    {
        styleBarChart(durationChart, "Duration", durations, labels);
        styleBarChart(successRateChart, "Success Rate", successRates, labels);

        // Axis
        durationChart.getAxisLeft().setAxisMinimum(0f);
        // Keeps at least a 3-minute y range so that tiny totals are not stretched over the full
        // chart height. Above 3 minutes the chart scales itself.
        if(maxDurationMinutes < 3) {
            durationChart.getAxisLeft().setAxisMaximum(3f);
        }
        else {
            durationChart.getAxisLeft().resetAxisMaximum();
        }
        // Above 180 minutes, steps of 30 keep labels on whole and half hours; at or below that,
        // steps are whole minutes.
        if(maxDurationMinutes > 180) {
            durationChart.getAxisLeft().setGranularity(30f);
        }
        else {
            durationChart.getAxisLeft().setGranularity(1f);
        }
        durationChart.getAxisLeft().setGranularityEnabled(true);
        durationChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                String result = "";
                // Formats minutes as hours and minutes: 90 gives "1h 30m", 60 gives "1h", 45 gives
                // "45m", and 0 gives an empty string. The int cast drops fractions.
                int totalMinutes = (int)value;
                int hours = totalMinutes / 60;
                int minutes = (totalMinutes - hours*60);
                if(hours > 0){
                    result += hours + "h";
                }
                if(minutes > 0){
                    if(result.length() > 0){
                        result += " ";
                    }
                    result += minutes + "m";
                }
                return result;
            }
        });

        successRateChart.getAxisLeft().setGranularity(1f);
        successRateChart.getAxisLeft().setGranularityEnabled(true);
        // Fixed 0–100 range. Periods with no answers carry a rate of -1 from refresh, which lies
        // below this minimum.
        successRateChart.getAxisLeft().setAxisMinimum(0f);
        successRateChart.getAxisLeft().setAxisMaximum(100f);
        successRateChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                String result = "";
                int rate = (int)value;
                result += rate + "%";
                return result;
            }
        });
    }

    /**
     * Rebuilds the detail rows newest first by walking the lists backwards. A row with no answers
     * (empty rate text) shows "---" and no rate. A row with answers but zero seconds shows "N/A"
     * for time.
     */
    private void fillDetailList(List labels, List successRates, List durations)
    {
        detailsLayout.removeAllViews();
        for(int i=labels.size()-1; i>=0; i--) {
            String label = (String)labels.get(i);
            String successRate = (String)successRates.get(i);
            int seconds = (Integer)durations.get(i);

            LinearLayout tmp = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.statistics_overview_detail_list_item, detailsLayout, false);
            TextView txtLeft = (TextView)tmp.findViewById(R.id.textViewLeft);
            TextView txtMiddle = (TextView) tmp.findViewById(R.id.textViewMiddle);
            TextView txtRight = (TextView) tmp.findViewById(R.id.textViewRight);

            txtLeft.setText(label);
            if(successRate.length() == 0) {
                txtRight.setText("---");
                txtMiddle.setText("");
            }
            else if(seconds == 0) {
                txtRight.setText("N/A");
                txtMiddle.setText(successRate);
            }
            else {
                txtRight.setText(AppUtils.formatDuration(seconds));
                txtMiddle.setText(successRate);
            }
            detailsLayout.addView(tmp);

            // Separators go only between rows; index 0 is drawn last and gets none.
            if(i>0) {
                // Add separator
                View sep = new View(this.getContext());
                sep.setBackgroundColor(Color.parseColor("#cccccc"));
                // A 1-pixel line with 5 dp margins on each side.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = AppUtils.dpToPx(5, this.getContext());
                params.rightMargin = AppUtils.dpToPx(5, this.getContext());
                detailsLayout.addView(sep, params);
            }
        }
    }

    /**
     * Sums all periods, so the totals cover the whole report span whatever the grouping. The
     * average is per day using report.countDays(), not per period: 600 seconds over 7 days is
     * 85.71, rounded to 86.
     */
    private void bindRangeSummary(ReportCache.Report report, List dayStats) {
        StatsDateRange dateRange = StatisticsPrefs.getStatisticsRange(getContext());

        // The title comes from the stored date range's label resource.
        rangeTitle.setText(dateRange.labelResId);

        int correct = 0, incorrect = 0, total = 0;
        float duration = 0, average = 0;
        Iterator<DayStats> it = dayStats.iterator();
        while(it.hasNext()) {
            DayStats dayStats_ = it.next();
            correct += dayStats_.correctCount;
            incorrect += dayStats_.incorrectCount;
            duration += dayStats_.durationSeconds;
        }
        average = Math.round(duration/report.countDays());
        duration = Math.round(duration);
        rangeDuration.setText(AppUtils.formatDuration(Math.round(duration)));
        rangeAvgDuration.setText(AppUtils.formatDuration(Math.round(average)));
        total = correct + incorrect;
        // AppUtils.percentage takes the total first, then the correct count.
        int rate = AppUtils.percentage(total, correct);
        rangeSuccessRate.setText(rate + "% (" + correct + "/" + total + ")");
    }

    /**
     * Totals today's results straight from the report, without using the periods. The bounds are
     * inclusive and come from AppUtils.startOfDay and endOfDay applied to the current time.
     */
    private void bindTodaySummary(ReportCache.Report report) {
        int correct = 0, incorrect = 0, duration = 0, total = 0;
        Date now = new Date();
        Date startDate = AppUtils.startOfDay(now);
        Date endDate = AppUtils.endOfDay(now);

        Collection<DBExerciseResult> dbResults = report.exerciseResults.values();
        Iterator<DBExerciseResult> it = dbResults.iterator();
        while(it.hasNext()) {
            DBExerciseResult res = it.next();
            Date date = res.getDate();
            if(!date.before(startDate) && !date.after(endDate)) {
                // Correct, incorrect
                Iterator<DBExerciseResultDetail> it3 = report.details.iterator();
                while(it3.hasNext()) {
                    DBExerciseResultDetail detail = it3.next();
                    if(detail.getExerciseResultId() == res.getId().longValue()) {
                        correct += detail.getCorrect();
                        incorrect += detail.getIncorrect();
                    }
                }

                // Duration
                if(res.getDuration() != null) {
                    duration += res.getDuration().intValue();
                }
            }
        }

        // Bind UI
        todayDuration.setText(AppUtils.formatDuration(duration));
        total = correct + incorrect;
        int rate = AppUtils.percentage(total, correct);
        todaySuccessRate.setText(rate + "% (" + correct + "/" + total + ")");
    }

    /**
     * Rebuilds every part of the tab from the cached report and the stored grouping. df is the
     * locale's short date pattern without the year, jump_df gives the short month and two-digit
     * year, and year_df gives the year.
     */
    private void refresh(){
        // Get all data
        ReportCache.Report report = ReportCache.getInstance().getReport(getContext());
        List dayStats = buildDayStats(report);
        StatsGroupBy g = StatisticsPrefs.getStatisticsGroupBy(getContext());

        // Building chart values
        SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT);
        // Removes the run of y together with any non-letters around it. For example, "M/d/yy"
        // becomes "M/d" and "dd.MM.yy" becomes "dd.MM".
        String pattern = df.toPattern().replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", ""); // Day,month
        df.applyPattern(pattern);
        SimpleDateFormat jump_df = new SimpleDateFormat("MMM yy");
        SimpleDateFormat year_df = new SimpleDateFormat("yyyy");
        List chartDurations = new ArrayList<BarEntry>();
        List detailLabels = new ArrayList<String>();
        List detailRates = new ArrayList<String>();
        List detailDurations = new ArrayList<Integer>();
        List chartSuccessRates = new ArrayList<BarEntry>();
        float maxDurationMinutes = 0;
        // id is both the bar's x position and its index in detailLabels, which keeps each bar
        // lined up with its label.
        int id = 0;
        Iterator<DayStats> it = dayStats.iterator();
        while (it.hasNext()) {
            DayStats dayStats_ = it.next();

            // Rate chart
            int success = dayStats_.correctCount;
            // -1 marks a period with no answers. Its detail text is then empty, which
            // fillDetailList shows as "---".
            int rate = -1;
            if(success > 0 || dayStats_.incorrectCount > 0) {
                rate = AppUtils.percentage(dayStats_.correctCount + dayStats_.incorrectCount, success);
                // The detail text is the rate followed by correct/total; for example, 8 correct
                // and 2 incorrect end in "(8/10)".
                detailRates.add(""+rate+"%" + " (" + dayStats_.correctCount + "/" + (dayStats_.correctCount+dayStats_.incorrectCount) + ")");
            }
            else{
                detailRates.add("");
            }

            // Duration chart
            int duration = dayStats_.durationSeconds;
            // Seconds become minutes for the chart, e.g. 150 s becomes 2.5 min. The largest value
            // decides the y axis setup in bindCharts.
            float durationMinutes = (float)duration / (float)60;
            if(maxDurationMinutes < durationMinutes){
                maxDurationMinutes = durationMinutes;
            }
            // The detail list keeps raw seconds so AppUtils.formatDuration can format them.
            detailDurations.add(duration);

            // charts
            chartDurations.add(new BarEntry(id, durationMinutes));
            chartSuccessRates.add(new BarEntry(id, rate));

            // labels, shared by the charts and the detail list
            if(g == StatsGroupBy.DAYS){
                detailLabels.add(df.format(dayStats_.startDate.getTime()));
            }
            else if(g == StatsGroupBy.WEEKS){
                // Week labels show both ends; the last week ends at report.end.
                detailLabels.add(df.format(dayStats_.startDate.getTime()) + " - " + df.format(dayStats_.endDate.getTime()));
            }
            else if(g == StatsGroupBy.MONTHS){
                detailLabels.add(jump_df.format(dayStats_.startDate.getTime()));
            }
            else {
                detailLabels.add(year_df.format(dayStats_.startDate.getTime()));
            }

            id += 1;
        }

        groupByButton.setText(g.labelResId);
        bindTodaySummary(report);
        bindRangeSummary(report, dayStats);
        bindCharts(detailLabels, chartSuccessRates, chartDurations, maxDurationMinutes);
        fillDetailList(detailLabels, detailRates, detailDurations);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.getInstance(getContext()).logScreen("StatisticsOverviewFragment");

        // Refreshing on every resume picks up a report or preference that changed while the tab
        // was hidden.
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No state is saved here; everything is rebuilt from ReportCache and StatisticsPrefs on
        // resume.
        super.onSaveInstanceState(outState);
    }


}
