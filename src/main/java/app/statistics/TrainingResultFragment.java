package app.statistics;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.dao.DBExerciseResultDetail;
import com.calrilia.eartraining.utils.MyProgressBarView;
import com.calrilia.eartrainingpro.R;

import app.analytics.Analytics;
import app.db.ExerciseRepository;
import app.exercise.Exercise;
import app.exercise.ExerciseNavigator;
import app.settings.TrainingSettings;
import app.share.SocialShareFragment;
import app.util.AppUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TrainingResultFragment extends Fragment {
	private long resultId;
	private DBExerciseResult result;
	private long exerciseId;
	private DBExercise exercise;
	private Map todayStats;
	private Map exerciseStats;
	private List todayDetails;

	// UI Views
	private RelativeLayout todayCard;
	// Daily goal section
	private TextView dailyGoalText1, dailyGoalText2;
	private MyProgressBarView dailyProgressBar;
	private TextView remainingText;
	// Last training section
	private TextView lastTrainingTitle, lastTrainingSubtitle;
	private LinearLayout lastDetailList;

	// Today training section
	private TextView todayTrainingText;
	private TextView todayTitle, todaySubtitle;
	private LinearLayout todayDetailList;

	private ExerciseReport lastSummary;
	private List todayResults;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// On first creation the id comes from the arguments; after recreation it comes from the
		// state saved in onSaveInstanceState under the same key.
		if (savedInstanceState == null) {
			this.resultId = getArguments().getLong("PARAM_RESULT_ID");
		} else {
			this.resultId = savedInstanceState.getLong("PARAM_RESULT_ID");
		}

		// The result and its exercise are loaded once here and reused by every bind step in
		// onResume.
		this.result = ExerciseRepository.getInstance(getContext()).getExerciseResultById(this.resultId);
		this.exerciseId = this.result.getExerciseId();
		exercise = ExerciseRepository.getInstance(getContext()).loadExercise(this.exerciseId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.training_result_fragment, container, false);

		// --- Bind UI elements ---
		// Card container
		this.todayCard = v.findViewById(R.id.cardTodayTraining);

		// Daily goal card
		this.dailyGoalText1 = v.findViewById(R.id.dailyGoalText1);
		this.dailyGoalText2 = v.findViewById(R.id.dailyGoalText2);
		this.dailyProgressBar = v.findViewById(R.id.trainingResultProgressBar);
		this.remainingText  = v.findViewById(R.id.txtRemaining);

		// Last training card
		this.lastTrainingTitle    = v.findViewById(R.id.txtLastTrainingTitle);
		this.lastTrainingSubtitle = v.findViewById(R.id.txtLastTrainingSubtitle1);
		this.lastDetailList       = v.findViewById(R.id.finishedDetailList);

		// Today training card
		this.todayTrainingText    = v.findViewById(R.id.todayTrainingText);
		this.todayTitle           = v.findViewById(R.id.txtTodayTrainingTitle);
		this.todaySubtitle        = v.findViewById(R.id.txtTodayTrainingSubtitle1);
		this.todayDetailList      = v.findViewById(R.id.todayDetailList);

		// Action buttons
		v.findViewById(R.id.btnShare).setOnClickListener(this::onShareClicked);
		v.findViewById(R.id.btnRepeat).setOnClickListener(this::onRepeatClicked);

		return v;
	}

	private void onShareClicked(View v) {
		shareResult();
	}

	private void onRepeatClicked(View v) {
		repeatTraining();
	}


	@Override
	public void onResume() {
		super.onResume();
		Analytics.getInstance(getContext()).logScreen("TrainingResultFragment");

		getActivity().setTitle(getResources().getString(R.string.training_finished_title));

		((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);

		// bindTodayStats must run before bindTodayGoal because it loads todayResults, which
		// bindTodayGoal iterates.
		bindLastTraining();
		bindTodayStats();
		bindTodayGoal();
	}

	private void bindLastTraining() {
		this.lastSummary = ExerciseReport.create(getContext(), ExerciseReport.Mode.ONE_SESSION, this.exerciseId, this.resultId);

		renderLastDetails();

		// Title shows the success rate plus the correct/total count of this one session.
		String title = getResources().getString(R.string.stats_success_rate,
				lastSummary.getCorrectPercent()) + " (" + lastSummary.getCount(true) + "/" + lastSummary.getTotal() + ")";
		lastTrainingTitle.setText(title);

		String duration = getResources().getString(R.string.stats_duration,
				AppUtils.formatDuration(this.result.getDuration() != null ? this.result.getDuration() : 0));
		lastTrainingSubtitle.setText(duration);
	}

	/**
	 * Progress toward the daily practice goal, which is set in minutes while durations are summed
	 * in seconds.
	 */
	private void bindTodayGoal() {
		int sessionDuration = 0;

		for (DBExerciseResult dbExerciseResult: (List<DBExerciseResult>) todayResults) {
			// Sessions without a stored duration count as zero toward the goal.
			if (dbExerciseResult.getDuration() != null) {
				sessionDuration = sessionDuration + dbExerciseResult.getDuration();
			}
		}

		String currentDuration = AppUtils.formatDuration(sessionDuration);
		int goal =  TrainingSettings.getDailyPracticeTime(getContext());
		// E.g. a 15 minute goal is 900 seconds; 600 seconds practiced gives progress 0.67 and 300
		// seconds remaining.
		int goalInSeconds = goal * 60;
		// A count of exactly one stored result means this is the first session ever, which
		// prepends an extra message.
		boolean first = ExerciseRepository.getInstance(this.getContext()).countResults() == 1;
		String firstText = first ? getResources().getString(R.string.training_finished_first_exercise) : "";

		// Once the goal is met or exceeded, the remaining text and progress bar are hidden and
		// only the summary text stays.
		if (sessionDuration < goalInSeconds) {
			String remaining = AppUtils.formatDuration(goalInSeconds - sessionDuration);
			remainingText.setText(getString(R.string.training_finished_remaining_today,  remaining));

			dailyGoalText1.setVisibility(View.GONE);
			dailyProgressBar.setProgress((float) sessionDuration / (float) goalInSeconds);
		} else {
			remainingText.setVisibility(View.GONE);
			dailyProgressBar.setVisibility(View.GONE);
		}
		String text2 = firstText + getString(R.string.training_finished_dialy_goal_progress, currentDuration, goal );
		dailyGoalText2.setText(text2);
	}

	private void bindTodayStats() {
		ExerciseRepository repository = ExerciseRepository.getInstance(getContext());

		Date sessionDate = this.result.getDate();

		// Load today's results and details
		this.todayResults = repository.getResultsOnDate(sessionDate);
		this.todayDetails = repository.getResultDetailsOnDate(sessionDate);

		// Build lookup maps
		this.todayStats = ExerciseRepository.groupDetailsByResultId(todayDetails);
		List<DBExercise> allExercises = repository.loadAllExercises();
		this.exerciseStats = ExerciseRepository.mapExercisesById(allExercises);

		// --- Only one session today? Hide the card ---
		if (todayResults.size() == 1) {
			todayCard.setVisibility(View.GONE);
			return;
		}

		// --- Otherwise, populate the card ---
		renderTodaySessions(todayResults, todayDetails);

		// Title and combined stats
		String caption = getResources().getString(R.string.training_finished_today);
		todayTrainingText.setText(caption);

		int totalCorrect = 0;
		int totalIncorrect = 0;
		int totalDuration = 0;
		// Totals combine every session of the day; sessions without a duration add nothing to the
		// total time.
		for (DBExerciseResult result: (List<DBExerciseResult>) todayResults) {
			for (DBExerciseResultDetail detail: (List<DBExerciseResultDetail>) todayDetails) {
				if (detail.getExerciseResultId() == result.getId()) {
					totalCorrect =  totalCorrect + detail.getCorrect();
					totalIncorrect =  totalIncorrect + detail.getIncorrect();
				}
			}

			if (result.getDuration() != null) {
				totalDuration = totalDuration + result.getDuration();
			}
		}

		// E.g. 18 correct and 2 incorrect gives the rate for 20 answers and "(18/20)".
		String title = getResources().getString(R.string.stats_success_rate,
				AppUtils.percentage(totalCorrect + totalIncorrect, totalCorrect))
				+ " (" + totalCorrect + "/" + (totalCorrect + totalIncorrect) + ")";
		todayTitle.setText(title);

		String duration = getResources().getString(R.string.stats_duration,
				AppUtils.formatDuration(totalDuration));
		todaySubtitle.setText(duration);
	}


	/**
	 * Renders details of all sessions performed today into the todayDetailList LinearLayout.
	 *
	 * Each session is displayed as a row with date/time on the left, the exercise label
	 * below it and success info on the right.
	 * The method clears any previous views, inflates new session rows,
	 * and visually separates them with divider lines.
	 */
	private void renderTodaySessions(List todaySessions, List todaySessionDetails) {
		// Clear any existing session views to avoid duplicates
		todayDetailList.removeAllViews();

        // Sort by most recent first
		Collections.sort(todaySessions, (r1, r2) -> compareByDateDesc((DBExerciseResult) r1, (DBExerciseResult) r2));

		// Inflate layout inflater for creating new views
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Iterate through sessions
		for (int i = 0; i < todaySessions.size(); i ++) {
			DBExerciseResult sessionRow = (DBExerciseResult)todaySessions.get(i);

			// Inflate the layout for a single session row
			View rowView = inflater.inflate(R.layout.statistics_session_list_item, todayDetailList, false);

			// Find TextViews for session info
			TextView leftText  = rowView.findViewById(R.id.textViewDateTime);     // displays date/time of the session
			TextView detailText = rowView.findViewById(R.id.textViewDetail);     // displays the exercise label
			TextView rightText = rowView.findViewById(R.id.textViewRightSessionDetail); // displays success details

			int totalCorrect = 0;
			int totalIncorrect = 0;
			for (DBExerciseResultDetail detailRow: (List<DBExerciseResultDetail>) todaySessionDetails) {
				// Only details whose result id matches this session are counted toward its row.
				if (detailRow.getExerciseResultId() == sessionRow.getId()) {
					totalCorrect =  totalCorrect +  detailRow.getCorrect();
					totalIncorrect =  totalIncorrect + detailRow.getIncorrect();
				}
			}

			int total = totalCorrect + totalIncorrect;
			int percent = AppUtils.percentage(total, totalCorrect);
			String date = DateFormat.getDateFormat(getContext()).format(sessionRow.getDate())
					+ "\n" + DateFormat.getTimeFormat(getContext()).format(sessionRow.getDate());

			String sRate = "" + percent + "%" + " (" + totalCorrect + "/" + total + ")\n";
			if (sessionRow.getDuration() != null) {
				sRate = sRate + AppUtils.formatDuration(sessionRow.getDuration());
			} else {
				sRate = sRate + " ";
			}


			String s = ExerciseLabels.buildLabel(getActivity(), sessionRow.getExerciseId(), "<br>");


			leftText.setText(date);         // show date and time
			rightText.setText(sRate);   // show session success rate
			// The label is built with <br> separators, so it is rendered as HTML to get line
			// breaks.
			detailText.setText(Html.fromHtml(s));        // show exercise label

			// Add the session row to the layout
			todayDetailList.addView(rowView);

			// Add a divider line between sessions, except after the last one
			if (i != todaySessions.size() - 1) {
				View divider = new View(getContext());
				LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						AppUtils.dpToPx(1, getContext())
				);
				dividerParams.rightMargin = AppUtils.dpToPx(5, getContext());
				dividerParams.leftMargin = AppUtils.dpToPx(5, getContext());
				divider.setLayoutParams(dividerParams);
				divider.setBackgroundColor(Color.LTGRAY); // subtle line color
				todayDetailList.addView(divider);
			}
		}
	}


	/**
	 * Renders a sorted list of exercise performance details into the UI.
	 *
	 * This method is responsible for displaying each detail row of the last
	 * session's summary, sorted by compareSummaryRows, and adding them to the
	 * LinearLayout container with visual separators.
	 */
	private void renderLastDetails() {
		// Clear all previous views from the details container (for refresh)
		lastDetailList.removeAllViews();

		// Sort the details list based on success rate logic
		List details = this.lastSummary.getEntries();
		// Weakest entries come first: lowest accuracy, then fewest answers on ties.
		Collections.sort(details, (o1, o2) -> compareSummaryRows((ExerciseReport.Entry)o1, (ExerciseReport.Entry)o2));

		// Get LayoutInflater from the current Activity
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Loop through each detail to create and add views
		for (int i = 0; i < details.size(); i++) {
			ExerciseReport.Entry detail = (ExerciseReport.Entry) details.get(i);

			// Inflate each detail item layout
			View itemView = inflater.inflate(R.layout.training_result_detail_list_item, lastDetailList, false);
			TextView lView = (TextView) itemView.findViewById(R.id.textViewLeft);
			TextView rView = (TextView) itemView.findViewById(R.id.textViewRight);

			// Bind data to views
			lView.setText(Html.fromHtml(detail.name));
			// Percentage of correct answers, e.g. 3 correct and 1 incorrect gives 75% shown as
			// "75% (3/4)".
			int p = AppUtils.percentage(detail.correct + detail.incorrect, detail.correct);
			rView.setText(String.format("%d%% (%d/%d)", p, detail.correct, detail.correct + detail.incorrect));

			// Add the item view to the container
			lastDetailList.addView(itemView);

			// Only add a divider if not the last item
			if (i != details.size() - 1) {
				View divider = new View(getContext());

				// Configure layout params: full width, 1dp height, spaced margins
				LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						AppUtils.dpToPx(1, getContext())
				);
				dividerParams.rightMargin = AppUtils.dpToPx(5, getContext());
				dividerParams.leftMargin = AppUtils.dpToPx(5, getContext());
				divider.setLayoutParams(dividerParams);

				// Set divider background color
				divider.setBackgroundColor(Color.LTGRAY);

				// Add divider to the details container
				lastDetailList.addView(divider);
			}
		}
	}

	/**
	 * Compares two training details based on success rate.
	 * - First compares by accuracy (ascending).
	 * - If equal, compares by getTotal() (ascending).
	 */
	private static int compareSummaryRows(ExerciseReport.Entry a, ExerciseReport.Entry b) {
		// Float.compare gives a consistent total order for the accuracy values, so the sort
		// contract holds.
		int rateCompare = Float.compare(a.getAccuracy(), b.getAccuracy());
		if (rateCompare != 0) {
			return rateCompare; // Compare by success rate first
		}
		// If success rate is equal, tie-break with getTotal()

		return Integer.valueOf(a.getTotal()).compareTo(b.getTotal());
	}

	/**
	 * Compare by date - most recent first
	 */
	private static int compareByDateDesc(DBExerciseResult a, DBExerciseResult b) {
		// Arguments are swapped to get descending order, newest first.
		return b.getDate().compareTo(a.getDate());
	}

	/**
	 * Starts the finished exercise again.
	 */
	private void repeatTraining() {

		// The back stack is popped before starting the exercise, so this result screen is not
		// returned to afterwards.
		getActivity().getSupportFragmentManager().popBackStack();

		ExerciseNavigator.ShareNavigatorImpl.startExercise(this, getActivity(), Exercise.createExercise(this.exercise));
	}

	/**
	 * Shares the current training result using a social or sharing mechanism.
	 */
	private void shareResult() {
		Analytics.getInstance(getContext()).logCustom("Share", "TrainingFinished - clicked", "");
		SocialShareFragment.show2(getActivity(), this.resultId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save resultId so it can be restored in onCreate.
		outState.putLong("PARAM_RESULT_ID", this.resultId);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears entries added by the hosting activity so this screen shows no options menu items.
		menu.clear();
	}

}
