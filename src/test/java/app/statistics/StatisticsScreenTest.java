package app.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calrilia.eartraining.MainActivity;
import com.calrilia.eartraining.TestApp;
import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.inappbilling.UpgradeActivity;
import com.calrilia.eartrainingpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.settings.StatisticsPrefs;
import app.settings.StatsDateRange;
import app.settings.StatsGroupBy;
import app.share.SocialShareFragment;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class StatisticsScreenTest {

    @Before
    public void freshDatabase() throws Exception {
        // Every test starts with an empty database, so counts such as one session or three results
        // hold.
        TestApp.freshDatabase();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The bucket rows of the overview's list (separators are plain views), newest first. */
    private static List<LinearLayout> bucketRows(MainActivity activity) {
        // Only LinearLayout children are buckets. Separators are plain views and are skipped.
        LinearLayout details = activity.findViewById(R.id.detailsLinearLayout);
        List<LinearLayout> rows = new ArrayList<>();
        for (int i = 0; i < details.getChildCount(); i++) {
            if (details.getChildAt(i) instanceof LinearLayout) rows.add((LinearLayout) details.getChildAt(i));
        }
        return rows;
    }

    private static void selectTab(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(position);
        TestApp.idle();
    }

    private static AlertDialog chooseInDialog(int radioGroupId, int radioId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) dialog.findViewById(radioGroupId)).check(radioId);
        // The choice takes effect on the positive button, not on checking the radio.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        return dialog;
    }

    @Test
    public void statisticsShowsASessionInAllThreeTabs() throws Exception {
        MainActivity activity = TestApp.start();
        DBExercise exercise = StatsFixtures.intervalExercise(activity);
        // 3 right and 1 wrong give "75% (3/4)". The duration is 150.
        StatsFixtures.session(activity, exercise, new Date(), 150, 3, 1);

        TestApp.click(activity, R.id.buttonStatistics);
        StatsFixtures.awaitLoaded(activity);

        // Overview: today and the range add up the one session
        assertEquals("75% (3/4)", text(activity, R.id.txtTodaySuccessRate));
        assertEquals("75% (3/4)", text(activity, R.id.txtRangeSuccessRate));
        assertEquals(AppUtils.formatDuration(150), text(activity, R.id.txtRangeDuration));

        // Questions: one row for the answered interval
        selectTab(activity, 1);
        LinearLayout questions = activity.findViewById(R.id.questions);
        boolean found = false;
        for (int i = 0; i < questions.getChildCount(); i++) {
            View row = questions.getChildAt(i);
            // Children without textViewRight, such as headers, are skipped.
            if (row.findViewById(R.id.textViewRight) != null
                    && text(row, R.id.textViewRight).equals("75% (3/4)")) found = true;
        }
        assertTrue(found);

        // Sessions: the session's row
        selectTab(activity, 2);
        ListView sessions = activity.findViewById(R.id.listView);
        assertEquals(1, sessions.getCount());
        View row = sessions.getAdapter().getView(0, null, sessions);
        assertTrue(text(row, R.id.textViewRightSessionDetail).startsWith("75% (3/4)"));
    }

    @Test
    public void sharingASessionWritesTheImageAndFiresAShareIntent() throws Exception {
        MainActivity activity = TestApp.start();
        DBExerciseResult result = StatsFixtures.session(activity, StatsFixtures.intervalExercise(activity), new Date(), 60, 1, 0);
        TestApp.click(activity, R.id.buttonStatistics);
        StatsFixtures.awaitLoaded(activity);
        selectTab(activity, 2);

        // long-press the row, then the context menu's share entry
        ListView sessions = activity.findViewById(R.id.listView);
        // Context menu info for position 0, returned by the overridden menu item. The tab reads
        // the row from it as a long-press would give it.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(sessions, 0, 0);
        RoboMenuItem share = new RoboMenuItem(Menu.NONE) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        Fragment sessionsTab = null;
        // The sessions tab is a child fragment of the statistics screen, not of the activity.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof SessionStatsFragment) sessionsTab = f;
        }
        sessionsTab.onContextItemSelected(share);
        TestApp.idle();
        Fragment shareScreen = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertTrue(shareScreen instanceof SocialShareFragment);
        assertEquals((long) result.getId(), shareScreen.getArguments().getLong("PARAM_RESULT_ID"));

        // Picks built-in image 3 and turns on the details switch before sharing.
        activity.findViewById(R.id.smallImageBuiltin3).performClick();
        activity.findViewById(R.id.shareSwitchDetails).performClick();
        TestApp.click(activity, R.id.btnShare);

        // The name must match the one the share screen writes the image to, spelling included.
        File image = new File(new File(activity.getFilesDir(), "images"), "myeartrining_screeshot.jpg");
        assertTrue(image.length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI uses the provider authority from resources. The read grant lets the
        // receiving app open it.
        assertEquals(activity.getString(R.string.socialshare_provider_authorities), uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void overviewBucketsSessionsPerDayAndPerWeekEndingOnSunday() throws Exception {
        MainActivity activity = TestApp.start();
        DBExercise exercise = StatsFixtures.intervalExercise(activity);
        StatsFixtures.session(activity, exercise, new Date(), 120, 3, 1);
        StatsFixtures.session(activity, exercise, StatsFixtures.daysAgo(8), 60, 2, 0);
        StatisticsPrefs.setStatisticsRangeClamped(activity, StatsDateRange.LAST_30_DAYS);
        StatisticsPrefs.setStatisticsGroupBy(activity, StatsGroupBy.DAYS);

        TestApp.click(activity, R.id.buttonStatistics);
        StatsFixtures.awaitLoaded(activity);
        List<LinearLayout> rows = bucketRows(activity);
        // One bucket per day for 30 days. Row 0 is today, row 8 is eight days ago, and an empty
        // day shows "---".
        assertEquals(30, rows.size());
        assertEquals("75% (3/4)", text(rows.get(0), R.id.textViewMiddle));
        assertEquals(AppUtils.formatDuration(120), text(rows.get(0), R.id.textViewRight));
        assertEquals("100% (2/2)", text(rows.get(8), R.id.textViewMiddle));
        assertEquals("---", text(rows.get(1), R.id.textViewRight));

        // group by weeks through the dialog: buckets end on Sundays
        activity.findViewById(R.id.btnGroupBy).performClick();
        TestApp.idle();
        chooseInDialog(R.id.radioGroupGroupBy, R.id.radioWeeks);
        assertEquals(StatsGroupBy.WEEKS, StatisticsPrefs.getStatisticsGroupBy(activity));
        rows = bucketRows(activity);
        // The current week plus one bucket closed by each Sunday among the 29 earlier days of the
        // range.
        assertEquals(1 + sundaysBeforeToday(29), rows.size());
        assertEquals("75% (3/4)", text(rows.get(0), R.id.textViewMiddle));
        // The session eight days ago sits one row further down for each Sunday passed since then.
        int olderRow = sundaysBeforeToday(8);
        assertEquals("100% (2/2)", text(rows.get(olderRow), R.id.textViewMiddle));
        assertEquals(AppUtils.formatDuration(60), text(rows.get(olderRow), R.id.textViewRight));
    }

    /** Sundays among the {@code days} days before today (each one closes a week bucket). */
    private static int sundaysBeforeToday(int days) {
        int n = 0;
        // Starts at 1, so today is never counted even when it is a Sunday. Today's week is row 0.
        for (int i = 1; i <= days; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -i);
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) n++;
        }
        return n;
    }

    @Test
    public void dateRangeKeepsItsDaysAndAllTimeNeedsPremium() throws Exception {
        MainActivity activity = TestApp.start();
        DBExercise exercise = StatsFixtures.intervalExercise(activity);
        DBExerciseResult sixDaysAgo = StatsFixtures.session(activity, exercise, StatsFixtures.daysAgo(6), 60, 1, 0);
        DBExerciseResult sevenDaysAgo = StatsFixtures.session(activity, exercise, StatsFixtures.daysAgo(7), 60, 1, 0);
        DBExerciseResult fortyDaysAgo = StatsFixtures.session(activity, exercise, StatsFixtures.daysAgo(40), 60, 1, 0);
        StatisticsPrefs.setStatisticsRangeClamped(activity, StatsDateRange.LAST_7_DAYS);

        TestApp.click(activity, R.id.buttonStatistics);
        StatsFixtures.awaitLoaded(activity);
        // 7 days: today and the 6 days before it
        ReportCache.Report report = ReportCache.getInstance().getReport(activity);
        // Seven days include today, so the range starts at the start of the day six days ago.
        assertEquals(AppUtils.startOfDay(StatsFixtures.daysAgo(6)), report.start);
        assertTrue(report.exerciseResults.containsKey(sixDaysAgo.getId()));
        assertFalse(report.exerciseResults.containsKey(sevenDaysAgo.getId()));
        assertEquals(7, report.countDays());

        // the menu item shows the range; its dialog switches to 30 days and reloads
        shadowOf(activity).clickMenuItem(R.id.menuitem_stats_date_range);
        TestApp.idle();
        chooseInDialog(R.id.radioGroupDateRange, R.id.radioLast30Days);
        StatsFixtures.awaitLoaded(activity);
        assertEquals(StatsDateRange.LAST_30_DAYS, StatisticsPrefs.getStatisticsRange(activity));
        report = ReportCache.getInstance().getReport(activity);
        assertTrue(report.exerciseResults.containsKey(sevenDaysAgo.getId()));
        assertFalse(report.exerciseResults.containsKey(fortyDaysAgo.getId()));

        // all time is premium: a free user gets the upgrade screen and keeps the range
        shadowOf(activity).clickMenuItem(R.id.menuitem_stats_date_range);
        TestApp.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The all-time label ends with the premium-only note in parentheses.
        assertTrue(((TextView) dialog.findViewById(R.id.radioAll)).getText().toString()
                .endsWith("(" + activity.getString(R.string.general_premium_only) + ")"));
        chooseInDialog(R.id.radioGroupDateRange, R.id.radioAll);
        // A free user picking all time gets the upgrade screen, and the stored range stays at 30
        // days.
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(StatsDateRange.LAST_30_DAYS, StatisticsPrefs.getStatisticsRange(activity));

        // without a lower bound the range starts at the earliest session
        StatisticsPrefs.setStatisticsRangeClamped(activity, StatsDateRange.ALL_TIME);
        // Cleared so that getReport builds a new report for the new range.
        ReportCache.getInstance().clear();
        report = ReportCache.getInstance().getReport(activity);
        // The start is the earliest session's own date, not the start of its day.
        assertEquals(fortyDaysAgo.getDate(), report.start);
        assertEquals(3, report.exerciseResults.size());
    }
}
