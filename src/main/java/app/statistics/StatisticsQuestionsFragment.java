/*
 * Shows per-question accuracy for each training type. refresh runs on every resume and clears the
 * layout. It groups the cached report's details by their exercise's training type and lets
 * ExerciseReport total them per question. It adds one section per type that has details. Within a
 * section, buildItems orders questions weakest first, and addTypeSection draws a header and one
 * row per question.
 */
package app.statistics;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.dao.DBExerciseResultDetail;
import com.calrilia.eartrainingpro.R;

import app.analytics.Analytics;
import app.exercise.Exercise;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class StatisticsQuestionsFragment extends Fragment {

    LinearLayout questionsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_questions_fragment, container, false);

        questionsLayout = view.findViewById(R.id.questions);

        return view;
    }

    /**
     * Holds one row: the question label and its answer counts.
     */
    class QuestionStats {
        String label;
        int correctCount, incorrectCount;
    }

    /**
     * Copies the report entries into QuestionStats, ordered by rising accuracy. Equal accuracy
     * puts entries with fewer total answers first. The list returned by getEntries is sorted in
     * place.
     */
    private List buildItems(ExerciseReport report)
    {
        List items = new ArrayList();
        ArrayList<ExerciseReport.Entry> entries = report.getEntries();
        Collections.sort(entries, new Comparator<ExerciseReport.Entry>() {
            @Override
            public int compare(ExerciseReport.Entry left, ExerciseReport.Entry right) {
                int res = Float.compare(left.getAccuracy(), right.getAccuracy());
                if(res == 0){
                    return Integer.valueOf(left.getTotal()).compareTo(Integer.valueOf(right.getTotal()));
                }
                return res;
            }
        });
        Iterator<ExerciseReport.Entry> it = entries.iterator();
        while(it.hasNext()) {
            ExerciseReport.Entry entry = it.next();
            QuestionStats qs = new QuestionStats();
            qs.label = entry.name;
            qs.correctCount = entry.correct;
            qs.incorrectCount = entry.incorrect;
            items.add(qs);
        }
        return items;
    }

    /**
     * Adds the type name as an orange 18sp header with 15 dp top padding, then one row per
     * question in the form "rate% (correct/total)".
     */
    private void addTypeSection(Exercise.TrainingType type, ExerciseReport report)
    {
        List items = buildItems(report);

        TextView txtSection = new TextView(this.getContext());
        txtSection.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtSection.setTextColor(AppUtils.getOrangeColor());
        txtSection.setText( type.getName(getContext()));
        int marginTop = AppUtils.dpToPx(15, this.getContext());
        txtSection.setPadding(AppUtils.dpToPx(5, this.getContext()), marginTop, 0, 0);
        questionsLayout.addView(txtSection);

        Iterator<QuestionStats> it = items.iterator();
        int count = 0;
        while (it.hasNext()) {
            QuestionStats entry = it.next();
            RelativeLayout tmp = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.result_list_item, questionsLayout, false);
            TextView txtLeft = (TextView) tmp.findViewById(R.id.textViewLeft);
            TextView txtRight = (TextView) tmp.findViewById(R.id.textViewRight);

            txtLeft.setText(entry.label);
            // For example, 3 correct and 1 incorrect end in "(3/4)".
            txtRight.setText(String.format("%d%% (%d/%d)", AppUtils.percentage(entry.correctCount + entry.incorrectCount, entry.correctCount), entry.correctCount, entry.correctCount + entry.incorrectCount));
            questionsLayout.addView(tmp);
            // count tracks the position so that no separator follows the last row.
            if(count < items.size()-1){
                // Add separator
                View sep = new View(this.getContext());
                sep.setBackgroundColor(Color.parseColor("#cccccc"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = AppUtils.dpToPx(5, this.getContext());
                params.rightMargin = AppUtils.dpToPx(5, this.getContext());
                questionsLayout.addView(sep, params);
            }
            ++count;
        }
    }

    private void refresh(){
        // Clearing first keeps repeated resumes from stacking duplicate sections.
        questionsLayout.removeAllViews();
        ReportCache.Report report = ReportCache.getInstance().getReport(getContext());

        for(Exercise.TrainingType type: Exercise.TrainingType.values()){
            List<DBExerciseResultDetail> details = new ArrayList<>();
            Iterator<DBExerciseResultDetail> detailsIt = report.details.iterator();
            while(detailsIt.hasNext()) {
                DBExerciseResultDetail det = detailsIt.next();
                // Each detail finds its result by result id, and the result finds its exercise by
                // exercise id, both in maps held by the report.
                DBExerciseResult res = report.exerciseResults.get(det.getExerciseResultId());
                DBExercise ex = report.exercises.get(res.getExerciseId());
                // The stored training type is compared with the enum ordinal, so matching depends
                // on the declaration order of Exercise.TrainingType.
                if(ex.getTrainingType() == type.ordinal()) {
                    details.add(det);
                }
            }

            // Types with no details get no section.
            if(details.size() > 0) {
                ExerciseReport exReport = ExerciseReport.fromDetails(getContext(), ExerciseReport.Mode.STATISTICS, null, type, details, report.exerciseResults, report.exercises);
                addTypeSection(type, exReport);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.getInstance(getContext()).logScreen("StatisticsQuestionsFragment");

        // Rebuilt on every resume from the shared ReportCache.
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
