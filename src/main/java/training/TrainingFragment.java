/*
 * Runs a sung-interval drill: each round plays a starting note, the user sings the note an
 * interval away, and the detected pitch decides whether the round is correct. State moves from
 * LISTENING to ANSWERING to ANSWERED. startNewRound creates a question and plays its note;
 * beginAnswering starts a 100 ms poller; onPitch fills the shared sample arrays; and
 * pollAnswerProgress calls evaluateAnswer once 1200 ms of unbroken input has built up.
 * evaluateAnswer grades the samples, saves the running ResultReport through ExerciseRepository and
 * switches the screen to a chart and a live tuner. Executor tasks run on their own threads, so
 * view work goes through runOnUiThread, and sample access shares the pitchSamples lock with
 * onPitch.
 */
package training;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.training.SingFreqChartView;
import com.calrilia.eartrainingpro.R;
import com.calrilia.guitartuner.modes.tuner.TunerIndicatorView;
import com.calrilia.notationlib.NotationView;

import answer.Interval;
import app.analytics.Analytics;
import app.db.ExerciseRepository;
import app.exercise.Exercise;
import app.exercise.Question;
import app.pitch.PitchDetector;
import app.settings.SettingsFragment;
import app.settings.TrainingSettings;
import app.sound.SoundPlayer;
import app.sound.SoundPlayerManager;
import app.songs.SongsFragment;
import app.util.AppUtils;
import app.piano.PianoPracticeLauncher;
import exercise.IntervalExercise2;
import app.pitch2.ValueScaler;
import music.Pitch;
import app.settings.ExercisePrefs;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TrainingFragment extends Fragment implements PitchDetector.PitchListener {

    /**
     * LISTENING offers the starting note, ANSWERING collects sung pitches, and ANSWERED shows the
     * grade and feeds the tuner instead of the sample buffer.
     */
    public enum TrainingState {
        LISTENING, ANSWERING, ANSWERED;
    }

    /**
     * How long after a playback starts the recording flag keeps onPitch from sampling; also how
     * long the tuner label stays "n/a" after a replay.
     */
    private static final long RECORDING_DELAY_MS = 3000;
    /**
     * Span of input, measured from the first kept sample, after which the poller triggers grading.
     */
    private static final long ANSWERING_LIMIT_MS = 1200;
    /**
     * Leading span of input cut off by discardOldSamples before grading.
     */
    private static final long MINIMUM_ANSWERING_TIME_MS = 200;
    /**
     * If the newest sample is older than this when the poller runs, the buffer is emptied and the
     * progress timer starts over.
     */
    private static final long NO_INPUT_TIMEOUT = 50;
    private TrainingState state = TrainingState.LISTENING;
    private IntervalExercise2 exercise;
    private Question question;
    private int correctCount;
    private int roundNo;
    /**
     * Null means the current round has not been graded yet; advanceRound, updateTitle and finish
     * all branch on that.
     */
    private Boolean lastAnswerCorrect;
    private int lastAccuracy;
    private Date exerciseDate;
    private int totalRounds;
    private float tolerance;
    private float passRatio;
    private ResultReport resultReport;
    private DBExerciseResult exerciseResult;
    /**
     * Parallel with sampleTimes. sampleCount is the index of the last filled slot, so -1 means
     * empty and the number of samples is sampleCount + 1. This array is also the lock object that
     * onPitch and pollAnswerProgress share.
     */
    private float[] pitchSamples = new float[100000];
    private long[] sampleTimes = new long[100000];
    private int sampleCount =  0;
    /**
     * True while the question note is inside its RECORDING_DELAY_MS window; onPitch ignores input
     * while it is set, so the played note is not sampled as the answer.
     */
    private boolean recording = false;
    private Date resumedAt;

    private ScheduledExecutorService feedbackExecutor;
    private ScheduledFuture feedbackFuture;
    private ScheduledExecutorService tunerExecutor;
    private ScheduledFuture tunerResetFuture;
    private ScheduledExecutorService progressExecutor;

    private SoundPlayer.StreamHandle playbackSubscription;
    private PitchDetector pitchSource;

    // UI elements
    private NotationView notationView;
    private TextView progressText;
    private TextView answerInstructions;
    private ProgressBar answerProgress;
    private TextView captionText;
    private SingFreqChartView singChart;
    private TunerIndicatorView tunerIndicator;
    private TextView tunerCaption;
    private Button startButton;
    private TextView listeningInstructions;
    private Button playAgainButton;
    private TextView resultDetails;
    private Button replayButton;
    private Button nextButton;
    private Button playAnswerButton;

    /**
     * -1 rather than 0 because onPitch writes at sampleCount + 1, so the next sample lands in slot
     * 0.
     */
    private void resetSamples() {
        sampleCount =  -1;
    }

    /**
     * Drops every sample taken within MINIMUM_ANSWERING_TIME_MS of the first one and shifts the
     * rest to the front. For example, times 0, 100, 200 and 300 give a threshold of 200, so the
     * loop stops at index 3, that one sample moves to slot 0, and sampleCount goes from 3 to 0.
     */
    private void discardOldSamples() {
        long cutThreshold = sampleTimes[0] + MINIMUM_ANSWERING_TIME_MS;
        int nextGoodSampleIdx = -1;
        // Slot 0 always meets the condition, since its time equals the base of the threshold, so
        // at least the first sample is dropped.
        do {
            nextGoodSampleIdx++;
        } while (sampleTimes[nextGoodSampleIdx] <= cutThreshold);

        // Uses <= because sampleCount is an index of the last sample, not a count.
        for (int i = nextGoodSampleIdx; i <= sampleCount; i++) {
            pitchSamples[i - nextGoodSampleIdx] = pitchSamples[i];
            sampleTimes[i - nextGoodSampleIdx] = sampleTimes[i];
        }
        sampleCount -= nextGoodSampleIdx;
    }

    private void createQuestion() {
        question = exercise.nextQuestion(getActivity(), 1);
    }

    private void clearTunerText() {
        tunerIndicator.noteName = null;
        tunerIndicator.invalidate();
    }

    private void clearTunerTextOnUiThread() {
        getActivity().runOnUiThread(this::clearTunerText);
    }

    private void clearTunerStatus() {
        tunerIndicator.noteName = null;
        tunerIndicator.invalidate();
    }

    private void clearTunerStatusOnUiThread() {
        getActivity().runOnUiThread(this::clearTunerStatus);
    }

    private void enterAnsweringState() {
        state = TrainingState.ANSWERING;
        refreshViews();
    }

    private void onReplayClicked(View view) {
        replayQuestion();
    }

    private void onNextClicked(View view) {
        advanceRound();
    }

    private void onPlayAnswerClicked(View view) {
        playAnswer();
    }

    private void onStartClicked(View view) {
        beginAnswering(false);
    }

    private void onPlayAgainClicked(View view) {
        playAgain();
    }

    private void invalidateTuner() {
        tunerIndicator.invalidate();
    }

    private void stopRecordingFlag() {
        recording = false;
    }

    private void invalidateChart() {
        singChart.invalidate();
    }

    private void updateAnswerProgress(int progress) {
        setAnswerProgress(progress);
    }

    /**
     * Runs every 100 ms on progressExecutor. It turns the age of the current run of samples into a
     * 0 to 100 progress value and hands grading to the UI thread when the limit is reached.
     * Exceptions are logged instead of thrown, because an exception escaping a periodic task would
     * cancel its later runs.
     */
    private void pollAnswerProgress() {
        try {
            if (pitchSource == null) {
                return;
            }
            if (state != TrainingState.ANSWERING) {
                return;
            }
            long percentage;
            synchronized (pitchSamples) {
                // Needs at least two samples, that is, indexes 0 and 1, before progress is
                // measured.
                if (sampleCount < 1)
                    return;
                long nowMs = System.currentTimeMillis();
                // Singing must be continuous: a pause longer than NO_INPUT_TIMEOUT empties the
                // buffer, so the next sample starts a new run from zero progress.
                if (nowMs - sampleTimes[sampleCount] > NO_INPUT_TIMEOUT) {
                    sampleCount = -1;//no recent input, reset the counter
                    percentage = 0;
                } else {
                    long elapsed = nowMs - sampleTimes[0];

                    //interpolate
                    percentage = elapsed * 100 / ANSWERING_LIMIT_MS;
                    if (percentage >= 100) {
                        getActivity().runOnUiThread(this::onAnswerTimeout);
                        // Shutting down the scheduled pool cancels the periodic task, so
                        // evaluateAnswer is queued once per answer; startProgressPolling makes a
                        // new pool for the next one.
                        progressExecutor.shutdown();
                    }
                }
            }
            int finalPercentage = (int) percentage;
            getActivity().runOnUiThread(() -> updateAnswerProgress(finalPercentage));

        } catch (Exception e) {
            Log.e("answerProgressScheduler", e.toString());
            Analytics.getInstance(getContext()).logException(e);
        }
    }

    private void onAnswerTimeout() {
        evaluateAnswer();
    }

    /**
     * Touches views directly, so it is only invoked through refreshViews on the UI thread.
     */
    private void updateViewsForState() {

        if (state == TrainingState.LISTENING) {
            singChart.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            answerInstructions.setVisibility(View.GONE);
            answerProgress.setVisibility(View.GONE);
            tunerCaption.setVisibility(View.GONE);
            tunerIndicator.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            playAgainButton.setVisibility(View.VISIBLE);
            listeningInstructions.setVisibility(View.VISIBLE);

            resultDetails.setVisibility(View.GONE);
            replayButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            playAnswerButton.setVisibility(View.GONE);
            notationView.setVisibility(View.VISIBLE);
        } else if (state == TrainingState.ANSWERING) {
            singChart.setVisibility(View.GONE);
            progressText.setVisibility(View.VISIBLE);
            answerInstructions.setVisibility(View.VISIBLE);
            answerProgress.setVisibility(View.VISIBLE);
            tunerCaption.setVisibility(View.GONE);
            tunerIndicator.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            playAgainButton.setVisibility(View.GONE);
            listeningInstructions.setVisibility(View.GONE);

            resultDetails.setVisibility(View.GONE);
            replayButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            playAnswerButton.setVisibility(View.GONE);
            notationView.setVisibility(View.VISIBLE);
        } else {//TrainingState.ANSWERED
            singChart.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.GONE);
            answerInstructions.setVisibility(View.GONE);
            answerProgress.setVisibility(View.GONE);
            tunerCaption.setVisibility(View.VISIBLE);
            tunerIndicator.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            playAgainButton.setVisibility(View.GONE);
            listeningInstructions.setVisibility(View.GONE);

            resultDetails.setVisibility(View.VISIBLE);
            replayButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            playAnswerButton.setVisibility(View.VISIBLE);
            notationView.setVisibility(View.GONE);
        }
    }

    /**
     * Synchronized on the fragment, like beginAnswering and startRecording, so a round reset
     * cannot interleave with their state and playback changes. Passing false reruns the current
     * round number with a new question.
     */
    private synchronized void startNewRound(boolean nextRound) {
        if (nextRound) {
            roundNo++;
        }
        lastAnswerCorrect = null;
        resetSamples();
        setAnswerProgress(0);
        state = TrainingState.LISTENING;
        createQuestion();
        updateCaption();
        refreshViews();
        updateTitle();
        notationView.layout = exercise.getNotation(getContext(), question);
        notationView.invalidate();
        // Defers playback to a later message on this thread's looper, after the question, caption
        // and notation have been set up.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                startRecording();
            }
        });
    }

    /**
     * Taps that arrive before the current round is graded are ignored. The session ends after the
     * round numbered totalRounds is answered.
     */
    private void advanceRound() {
        if (lastAnswerCorrect == null) {
            return;
        }

        if (roundNo == totalRounds) {
            finish();
        } else {
            startNewRound(true);
        }
    }

    private void playAgain() {
        startRecording();
    }

    /**
     * Plays the target note of the current question, shows "n/a" on the tuner meanwhile, and
     * schedules the label to clear after RECORDING_DELAY_MS.
     */
    private void playAnswer() {
        // Cancels a pending label reset from an earlier replay so it cannot clear the label set
        // below early.
        if (tunerExecutor != null) {
            tunerResetFuture.cancel(false);
            tunerExecutor.shutdown();
        }
        tunerIndicator.noteName = "n/a";
        tunerIndicator.invalidate();

        // The target is the question's interval transposed from the starting note, the same pitch
        // evaluateAnswer grades against.
        Pitch answerPitch = ((Interval) question.getChoice()).transpose(question.answer);
        SoundPlayerManager.getInstance(getContext()).getSoundPlayer().playNote(answerPitch);
        tunerExecutor =  Executors.newScheduledThreadPool(1);
        tunerResetFuture = tunerExecutor.schedule(TrainingFragment.this::clearTunerTextOnUiThread, RECORDING_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Replays the starting note after grading; startRecording sets the recording flag again,
     * though in ANSWERED state onPitch only drives the tuner.
     */
    private void replayQuestion() {
        if (tunerExecutor != null) {
            tunerResetFuture.cancel(false);
            tunerExecutor.shutdown();
        }
        tunerIndicator.noteName = "n/a";
        tunerIndicator.invalidate();

        startRecording();
        tunerExecutor =  Executors.newScheduledThreadPool(1);
        tunerResetFuture = tunerExecutor.schedule(TrainingFragment.this::clearTunerStatusOnUiThread, RECORDING_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Switches to ANSWERING and starts the progress poller. A repeat tap while answering is
     * ignored unless force is set, which onCreateView uses to resume an answer that was in
     * progress before the fragment was recreated.
     */
    private void beginAnswering(boolean force) {
        synchronized (this) {
            if (force || state != TrainingState.ANSWERING) {
                int delay = 0;
                // If the question note is still inside its window, it is cut off and the state
                // change waits 100 ms. The recording flag itself stays set until its own timer
                // clears it, so samples are only kept after that.
                if (recording) {
                    SoundPlayerManager.getInstance(getContext()).getSoundPlayer().stopNote(playbackSubscription);
                    delay = 100;
                }

                // A one-shot pool: shutdown lets the already scheduled delayed task run and then
                // frees the thread.
                ScheduledExecutorService recordingDelayer = Executors.newScheduledThreadPool(1);
                recordingDelayer.schedule(this::enterAnsweringState, delay, TimeUnit.MILLISECONDS);
                recordingDelayer.shutdown();
                startProgressPolling();
            }
        }
    }

    /**
     * Restarts the RECORDING_DELAY_MS window: any pending flag clear is cancelled, the previous
     * stream is stopped, and the starting note is played with its handle kept for a later
     * stopNote.
     */
    private void startRecording() {
        synchronized (this) {
            if (feedbackExecutor != null) {
                feedbackFuture.cancel(false);
                feedbackExecutor.shutdown();
            }
            recording = true;
            SoundPlayerManager.getInstance(getContext()).getSoundPlayer().stopNote(playbackSubscription);
            playbackSubscription = SoundPlayerManager.getInstance(getContext()).getSoundPlayer().playNote(question.answer);

            feedbackExecutor = Executors.newScheduledThreadPool(1);
            feedbackFuture = feedbackExecutor.schedule(TrainingFragment.this::stopRecordingFlag, RECORDING_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Grades the collected samples once the poller reaches the limit, then records the result and
     * shows the ANSWERED screen. It trims the leading samples first, so a late-starting or
     * unsteady first 200 ms does not count.
     */
    private void evaluateAnswer() {
        discardOldSamples();

        Pitch correctAnswer = ((Interval) question.getChoice()).transpose(question.answer);
        // tolerance is in MIDI units, that is semitones, so the accepted band is the target note
        // plus or minus tolerance, converted to frequencies. For example, a tolerance of 0.5
        // accepts pitches within 50 cents of the target.
        float minCorrect = ValueScaler.midiToFrequency(correctAnswer.midiNumber() - tolerance, 440.0f);
        float maxCorrect = ValueScaler.midiToFrequency(correctAnswer.midiNumber() + tolerance, 440.0f);

        // Here sampleCount is the last index, not the count. For example, passRatio 0.7 with
        // indexes 0 to 9 gives round(6.3) = 6, so 7 in-band samples out of 10 grade the round
        // correct, with an accuracy of 7 * 100 / 10 = 70.
        int minRequiredPassSamples = Math.round(passRatio * sampleCount);
        int passCount = 0;

        for (int i = 0; i <= sampleCount; i++) {
            float singSamplePitch = pitchSamples[i];
            if (singSamplePitch > minCorrect && singSamplePitch < maxCorrect) {
                passCount++;
            }
        }
        lastAnswerCorrect = passCount >= minRequiredPassSamples;
        // Adds 1 to turn the last index into a sample count, so the result is the percentage of
        // samples that fell inside the band.
        lastAccuracy = passCount * 100 / (sampleCount + 1);
        state = TrainingState.ANSWERED;

        // Passes the band limits along with the samples so the chart can show the accepted range.
        singChart.setData(pitchSamples, sampleTimes, sampleCount, minCorrect, maxCorrect);

        recordRoundResult();

        refreshViews();
        updateCaption();
        updateTitle();
        getActivity().runOnUiThread(TrainingFragment.this::invalidateChart);
    }

    /**
     * Counts the round toward the title's success rate and adds it to the report under the
     * question's interval. The whole report is then saved with the exercise's start date.
     */
    private void recordRoundResult() {
        if (lastAnswerCorrect) {
            correctCount++;
        }
        resultReport.recordAnswer(question.getChoice(), lastAnswerCorrect, 1);
        // The returned record is kept and passed back on the next save, and onPause and finish use
        // it for the duration and the result screen.
        exerciseResult = ExerciseRepository.getInstance(getContext()).saveResult(getActivity(),
                exercise.getDbExercise(), exerciseDate, resultReport, exerciseResult);
    }

    /**
     * A previous poller is stopped with shutdownNow first, so only one pool ever polls at a time.
     * The first poll runs immediately.
     */
    private void startProgressPolling() {
        if (progressExecutor != null) {
            progressExecutor.shutdownNow();
        }
        progressExecutor = Executors.newScheduledThreadPool(1);
        progressExecutor.scheduleAtFixedRate(TrainingFragment.this::pollAnswerProgress, 0, 100, TimeUnit.MILLISECONDS);
    }

    private void startFirstRound() {
        startNewRound(true);
    }

    /**
     * Builds the fragment with only the exercise id in its arguments; onCreate reloads the
     * exercise from it. The transaction is added to the back stack so finishTraining can pop back
     * to the previous screen.
     */
    public static void launch(FragmentActivity fragmentActivity, Exercise exercise) {
        Fragment fragment = new TrainingFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(PARAM_EXERCISE_ID_KEY, exercise.getDbExercise().getId());
        fragment.setArguments(bundle);
        TrainingHelper.logTrainingStart(fragmentActivity, exercise, SettingsFragment.InputMethod.BUTTONS);
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_fragment, fragment, "TrainingFragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    public static final String PARAM_EXERCISE_ID_KEY = "SAVED_INSTANCE_STATE_EXERCISE_ID";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVED_INSTANCE_STATE_STATE = "SAVED_INSTANCE_STATE_STATE";
    private static final String SAVED_INSTANCE_STATE_CORRECT_COUNT = "SAVED_INSTANCE_STATE_CORRECT_COUNT";
    private static final String SAVED_INSTANCE_STATE_ROUND_NO = "SAVED_INSTANCE_STATE_ROUND_NO";
    private static final String SAVED_INSTANCE_STATE_CURRECT_ANSWER_CORRECT = "SAVED_INSTANCE_STATE_CURRECT_ANSWER_CORRECT";
    private static final String SAVED_INSTANCE_STATE_ANSWER_ACCURACY = "SAVED_INSTANCE_STATE_ANSWER_ACCURACY";
    private static final String SAVED_INSTANCE_STATE_CURRECT_QUESTION = "SAVED_INSTANCE_STATE_CURRECT_QUESTION";
    private static final String SAVED_INSTANCE_STATE_RESULT_REPORT = "SAVED_INSTANCE_STATE_RESULT_REPORT";
    private static final String SAVED_INSTANCE_DB_CURR_RESULT = "SAVED_INSTANCE_DB_CURR_RESULT";
    private static final String SAVED_INSTANCE_STATE_EXERCISE_DATE = "SAVED_INSTANCE_STATE_EXERCISE_DATE";

    /**
     * On first creation, loads the exercise and stamps the session start date. On recreation,
     * restores the progress counters, the current question, the report and the database record
     * from the saved Bundle. In both cases the grading settings are then read from ExercisePrefs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Replaced by the saved report when one exists, so a fresh session starts with an empty
        // report.
        resultReport = new ResultReport();
        if (savedInstanceState == null) {
            Long exerciseId = getArguments().getLong(PARAM_EXERCISE_ID_KEY);
            exercise = (IntervalExercise2) Exercise.loadExercise(getContext(), exerciseId);
            exerciseDate = new Date();
        } else {
            Long exerciseId = savedInstanceState.getLong(PARAM_EXERCISE_ID_KEY);
            exercise = (IntervalExercise2) Exercise.loadExercise(getContext(), exerciseId);
            state = (TrainingState) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_STATE);
            correctCount = savedInstanceState.getInt(SAVED_INSTANCE_STATE_CORRECT_COUNT);
            roundNo = savedInstanceState.getInt(SAVED_INSTANCE_STATE_ROUND_NO);
            if (savedInstanceState.containsKey(SAVED_INSTANCE_STATE_CURRECT_ANSWER_CORRECT)) {
                lastAnswerCorrect = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_CURRECT_ANSWER_CORRECT);
            }
            lastAccuracy = savedInstanceState.getInt(SAVED_INSTANCE_STATE_ANSWER_ACCURACY);
            question = (Question) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_CURRECT_QUESTION);
            resultReport = (ResultReport) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_RESULT_REPORT);
            exerciseDate = (Date) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_EXERCISE_DATE);

            if (savedInstanceState.containsKey(SAVED_INSTANCE_DB_CURR_RESULT)) {
                Long exerciseResultId = savedInstanceState.getLong(SAVED_INSTANCE_DB_CURR_RESULT);
                exerciseResult = ExerciseRepository.getInstance(getContext()).loadResult(exerciseResultId);
            }
        }

        // Both preferences are stored as hundredths: a range of 50 becomes 0.5 semitone of
        // tolerance, and a minimum time of 70 becomes a pass ratio of 0.7.
        tolerance = ExercisePrefs.getSingingSensitivityRange(getContext(), exercise) / 100f;
        passRatio = ExercisePrefs.getSingingSensitivityMinTime(getContext(), exercise) / 100f;
        totalRounds = ExercisePrefs.getQuestionCount(getActivity(), exercise.getDbExercise());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.training_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuitem_interval_songs) {
            SongsFragment songsFragment = new SongsFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_fragment, songsFragment);
            ft.addToBackStack(null);
            ft.commit();
            return true;
        }
        if (item.getItemId() == R.id.menuitem_practice_piano) {
            PianoPracticeLauncher.Companion.show(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.training_sing_fragment, container, false);
        captionText = view.findViewById(R.id.textViewTrainingCaption);
        progressText = view.findViewById(R.id.textViewAnswerProgress);
        answerProgress = view.findViewById(R.id.progressAnswer);
        singChart = view.findViewById(R.id.singChart);
        tunerCaption = view.findViewById(R.id.tunerIndicatorCaption);
        tunerIndicator = view.findViewById(R.id.tunerIndicator);
        startButton = view.findViewById(R.id.btnStartSinging);
        listeningInstructions = view.findViewById(R.id.txtListeningInstructions);
        answerInstructions = view.findViewById(R.id.txtAnswerInstructions);
        playAgainButton = view.findViewById(R.id.btnPlayAgain);
        resultDetails = view.findViewById(R.id.txtResultDetails);
        replayButton = view.findViewById(R.id.btnReplayQuestion);
        nextButton = view.findViewById(R.id.btnNext);
        playAnswerButton = view.findViewById(R.id.btnPlayAnswer);
        notationView = view.findViewById(R.id.notationView);

        replayButton.setOnClickListener(this::onReplayClicked);
        nextButton.setOnClickListener(this::onNextClicked);
        playAnswerButton.setOnClickListener(this::onPlayAnswerClicked);
        startButton.setOnClickListener(this::onStartClicked);
        playAgainButton.setOnClickListener(this::onPlayAgainClicked);
        answerProgress.setMax(100);

        notationView.scrollTop = getResources().getDimensionPixelSize(R.dimen.training_fragment_notation_font_size_preferred);
        notationView.scrollMin = getResources().getDimensionPixelSize(R.dimen.training_fragment_notation_font_size_minimum);

        resetSamples();
        pitchSource = PitchDetector.getInstance(getContext());
        pitchSource.setListener(this);
        pitchSource.smoother.gapMs = 200;

        // roundNo is 0 only on a fresh session, because startNewRound(true) raises it to 1. A
        // restored session just rebuilds the views for its saved state.
        if (roundNo == 0) {
            startFirstRound();
        } else {
            refreshViews();
            updateCaption();
            updateTitle();
        }
        // Sample arrays are not saved, so an answer interrupted by recreation restarts its poller
        // with an empty buffer.
        if (state == TrainingState.ANSWERING) {
            beginAnswering(true);
        }
        return view;
    }

    private void setAnswerProgress(int progress) {
        answerProgress.setProgress(progress);
        progressText.setText("Progress: " + progress + "%");
    }

    /**
     * count is the number of graded rounds. For example, roundNo 3 not yet answered gives 2, and
     * the success rate is 0 until at least one round is graded.
     */
    private void updateTitle() {
        int count = (lastAnswerCorrect != null ? roundNo : roundNo - 1);
        int successRate = count == 0 ? 0 : AppUtils.percentage(count, correctCount);
        String title = TrainingHelper.questionCountText(getContext(), totalRounds, count, roundNo);
        String subtitle = getString(R.string.stats_success_rate, successRate);
        getActivity().setTitle(title);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Fills the texts for the current state. After grading, the caption shows Correct or Wrong,
     * and the details give the interval, its start and target note names and the accuracy, with
     * "only" added for a wrong answer that was partly in tune.
     */
    private void updateCaption() {
        if (state == TrainingState.LISTENING) {
            listeningInstructions.setText("Listen to the played note and try to imagine the requested interval " +
                    "starting on that note. If you are confident, hit the button below and sing the second note of the interval.\n\n" +
                    "Interval starts at " + question.answer.toLocalizedNameWithOctave(null));
        } else if (state == TrainingState.ANSWERED) {
            captionText.setText(lastAnswerCorrect ? "Correct" : "Wrong");

            Interval currentInterval = (Interval)question.getChoice();
            Pitch destinationPitch = currentInterval.transpose(question.answer);
            String captionCorrectAnswer = AppUtils.capitalize(currentInterval.describe(getContext(), false, currentInterval.getHalftones() > 0, false), true) + "\n"
                    + "from " + question.answer.toLocalizedNameWithOctave(null) + " is " + destinationPitch.toLocalizedNameWithOctave(null) + ".";
            captionCorrectAnswer += "\n" + "You were accurate " + ((!lastAnswerCorrect && lastAccuracy > 0) ? "only " : "") + lastAccuracy + "% of time.";
            resultDetails.setText(captionCorrectAnswer);
        }

        if (state == TrainingState.LISTENING || state == TrainingState.ANSWERING) {
            Interval currentInterval = (Interval)question.getChoice();
            String qualityInstruction = currentInterval.describe(getContext(), false, currentInterval.getHalftones() > 0, false);
            captionText.setText(AppUtils.capitalize(qualityInstruction, true));
        }
    }

    /**
     * Safe to call from executor threads: the view update is always posted through runOnUiThread.
     */
    private void refreshViews() {
        getActivity().runOnUiThread(this::updateViewsForState);
    }

    /**
     * Passes the number of graded rounds, counted the same way as in updateTitle.
     */
    public void finish() {
        TrainingHelper.finishTraining(this, exercise, exerciseResult, lastAnswerCorrect != null ? roundNo : roundNo - 1);
    }

    /**
     * Stops pitch detection and adds the seconds since onResume to the stored duration, so time
     * across several pause and resume cycles adds up in one record. With no saved record yet, the
     * elapsed time is not stored.
     */
    @Override
    public void onPause() {
        super.onPause();

        pitchSource.stop();

        Date end = new Date();
        int duration = (int) ((end.getTime() - resumedAt.getTime()) / 1000);
        if (exerciseResult != null) {
            if (exerciseResult.getDuration() != null) {
                duration += exerciseResult.getDuration();
            }
            exerciseResult.setDuration(duration);
            ExerciseRepository.getInstance(getContext()).updateResult(exerciseResult);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreen("TrainingSingFragment");

        // Pitch detection restarts on every resume and is stopped again in onPause.
        pitchSource.start2();
        if (exercise != null) {
            resumedAt = new Date();
        }
    }

    /**
     * Saves enough to rebuild the session: the exercise id, the state, the counters, the current
     * question, the report and the id of the saved record.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(PARAM_EXERCISE_ID_KEY, exercise.getDbExercise().getId());
        outState.putSerializable(SAVED_INSTANCE_STATE_STATE, state);
        outState.putInt(SAVED_INSTANCE_STATE_CORRECT_COUNT, correctCount);
        outState.putInt(SAVED_INSTANCE_STATE_ROUND_NO, roundNo);
        // Written only when graded; onCreate checks containsKey, so an ungraded round comes back
        // as null instead of false.
        if (lastAnswerCorrect != null) {
            outState.putSerializable(SAVED_INSTANCE_STATE_CURRECT_ANSWER_CORRECT, lastAnswerCorrect);
        }
        outState.putInt(SAVED_INSTANCE_STATE_ANSWER_ACCURACY, lastAccuracy);
        outState.putSerializable(SAVED_INSTANCE_STATE_CURRECT_QUESTION, question);
        outState.putSerializable(SAVED_INSTANCE_STATE_EXERCISE_DATE, exerciseDate);
        outState.putSerializable(SAVED_INSTANCE_STATE_RESULT_REPORT, resultReport);

        if (exerciseResult != null) {
            outState.putLong(SAVED_INSTANCE_DB_CURR_RESULT, exerciseResult.getId());
        }
    }

    /**
     * Handles each detected frequency. While answering, it appends the pitch and its time under
     * the pitchSamples lock, outside the played note's window. After grading, it drives the tuner
     * indicator instead.
     */
    @Override
    public void onPitch(float pitch) {
        if (state == TrainingState.ANSWERING) {
            // Slot sampleCount + 1 is written before the counter is incremented; both happen
            // inside the lock, so the poller never sees a counter ahead of its data.
            if (!recording) {
                synchronized (pitchSamples) {
                    pitchSamples[sampleCount + 1] = pitch;
                    sampleTimes[sampleCount + 1] = System.currentTimeMillis();
                    sampleCount++;
                }
            }
        } else if (state == TrainingState.ANSWERED) {
            float exactMidiNr = ValueScaler.frequencyToMidi(pitch, TrainingSettings.getReferencePitch());
            int nearestMidiNr = Math.round(exactMidiNr);
            // The offset in cents from the nearest equal-tempered note is log2(pitch /
            // nearestFreq) * 1200. For example, a pitch a quarter tone above a note gives a ratio
            // of 2^(1/24) and 50 cents.
            int centsIrrelevant = (int) Math.round(Math.log(pitch / ValueScaler.midiToFrequency(nearestMidiNr, TrainingSettings.getReferencePitch())) / Math.log(2) * 1200);
            tunerIndicator.setPitch(exactMidiNr, nearestMidiNr, pitch, centsIrrelevant);
            getActivity().runOnUiThread(this::invalidateTuner);
        }
    }
}
