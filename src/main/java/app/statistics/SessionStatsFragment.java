/*
 * Lists every recorded training session as rows built from the cached report, and lets a
 * long-press on a row share that session. Each onResume rebuilds the rows into results and hands
 * the same list to SessionListAdapter. The context-menu handler then reads the session id back
 * from results by the pressed position. Rows are string-keyed maps that carry the id, date text,
 * score text and exercise label.
 */
package app.statistics;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.dao.DBExerciseResultDetail;
import com.calrilia.eartrainingpro.R;

import app.analytics.Analytics;
import app.share.SocialShareFragment;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionStatsFragment extends Fragment {

	ListView sessionList;
	/**
	 * Holds the very list the adapter shows, so a list position indexes it directly; it stays null
	 * until the first onResume.
	 */
	List results;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.statistics_sessions_fragment, container, false);

		sessionList = view.findViewById(R.id.listView);
		registerForContextMenu(sessionList);

		return view;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (v.getId() == R.id.listView) {
			// Added with id Menu.NONE, which is the id onContextItemSelected checks before
			// sharing.
			menu.add(Menu.NONE, Menu.NONE, Menu.NONE, getString(R.string.stats_sessions_list_share));
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		int listPosition = info.position;
		// The position is valid here because refreshList built the adapter from this same list.
		Map<String, Object> resultRow = (Map) results.get(listPosition);
		Long resultId = (Long) resultRow.get("DATA_KEY_RESULT_ID");

		if (item.getItemId() == Menu.NONE) {
			 SocialShareFragment.show2(getActivity(), resultId);
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		Analytics.getInstance(getContext()).logScreen("StatisticsSessionsFragment");

		// Rebuilds on every resume, so the list matches the report cache each time the screen
		// returns.
		refreshList();
	}

	private void refreshList() {
		results = buildSessionRows(getActivity());
		SessionListAdapter adapter = new SessionListAdapter(getActivity(), results, false);
		sessionList.setAdapter(adapter);
	}

	List buildSessionRows(FragmentActivity activity) {
		List<Map<String, Object>> results;
		ReportCache.Report report = ReportCache.getInstance().getReport(activity);
		List<DBExerciseResult> resultsSortedByDate = report.getResultsSortedByDate();
		results = new ArrayList<>();

		for (DBExerciseResult result: resultsSortedByDate) {

			int c = 0;
			int i = 0;
			// Scans every detail for each result and sums the correct and incorrect counts of
			// those that belong to it.
			for (DBExerciseResultDetail detail: (List<DBExerciseResultDetail>) report.details) {
				if (detail.getExerciseResultId() == result.getId()) {
					c =  c + detail.getCorrect();
					i =  i + detail.getIncorrect();
				}
			}

			int total = c + i;
			// Takes the total first and the correct count second; for example, 7 correct and 3
			// incorrect pass (10, 7).
			int percent = AppUtils.percentage(total, c);
			String date = DateFormat.getDateFormat(activity).format(result.getDate())
					+ "\n" + DateFormat.getTimeFormat(activity).format(result.getDate());

			Map<String, Object> row = new HashMap<>();
			row.put("DATA_KEY_RESULT_ID", result.getId());
			row.put("DATA_KEY_DATETIME", date);
			// Gives, for example, "… (7/10)\n"; a null duration appends a single space instead of
			// a formatted time.
			String sRate = "" + percent + "%" + " (" + c + "/" + total + ")\n";
			if (result.getDuration() != null) {
				sRate = sRate + AppUtils.formatDuration(result.getDuration());
			} else {
				sRate = sRate + " ";
			}
			row.put("DATA_KEY_SESSION_RESULTS", sRate);

			// Label parts are joined with "<br>", which are HTML line breaks.
			String s = ExerciseLabels.buildLabel(activity, result.getExerciseId(), "<br>");

			row.put("DATA_KEY_DETAIL", s);
			results.add(row);
		}
		return results;
	}

}
