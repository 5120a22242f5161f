/*
 * Runs one ear-training or theory session as an Android fragment. showTraining opens it with an
 * exercise id and an input method, onCreate loads or restores the session, and onCreateView builds
 * the views and the answer input for that method. Each round runs startRound, which loads a
 * question, prepares its audio in numbered buffers of the shared track player and posts playback.
 * Answers come back from the input through onAnswered, checkAnswer or checkPartialAnswer, and all
 * of them go through recordAnswer, which accepts only the first answer of a round and saves the
 * result. Next, or auto-advance after a correct answer, starts the following round until roundNo
 * reaches questionCount; then showResults hands off. Round counters, the current question and the
 * saved result live in fields that survive view recreation and are written to the saved-instance
 * bundle.
 */
package training;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;

import answer.NoteArray;
import answer.RhythmAnswer;
import answer.TrainingItem;

import app.training.answer.AnswerInput;
import app.training.answer.ButtonAnswerView;
import app.training.answer.ChordProgressionAnswerView;
import app.training.answer.IntervalAnswerView;
import app.training.answer.NotationAnswerInput;
import app.training.answer.RhythmAnswerInput;
import app.training.answer.SequenceAnswerInput;

import com.calrilia.eartraining.MainActivity;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.training.pianoview.PianoController;
import com.calrilia.eartraining.training.pianoview.PianoView;
import com.calrilia.eartraining.training.pianoview.SmallScrollPianoView;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.NotationView;

import app.exercise.Exercise;
import app.exercise.ExerciseUtils;
import app.exercise.Question;

import app.db.ExerciseRepository;

import exercise.ChordProgressionExercise;
import exercise.MelodyExercise;
import exercise.MelodyExercise2;
import exercise.MelodyExercise3;
import exercise.RhythmExercise;
import exercise.ScaleExercise2;

import music.AnswerSequence;
import music.Pitch;
import music.TrainingNote;

import app.piano.PianoAnswerView;
import app.piano.PianoPracticeLauncher;

import app.settings.ExercisePrefs;
import app.settings.SettingsFragment;
import app.settings.TrainingSettings;

import app.songs.SongsFragment;

import app.sound.AudioTrackPlayer;
import app.sound.SoundPlayerManager;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Round state follows one convention throughout. roundNo counts rounds started, and 0 means the
 * first question is still loading. roundAnswer is null while the current round is unanswered. The
 * number of finished rounds is therefore roundNo when roundAnswer is set and roundNo - 1
 * otherwise.
 */
public class TrainingIdentFragment extends Fragment {

    /**
     * Builds the fragment with the exercise id and input method as arguments, logs the start and
     * swaps it into the main container on the back stack, so Back returns to the previous screen.
     * A null input method is replaced by the one TrainingSettings picks for the exercise.
     */
    public static void showTraining(FragmentActivity activity, Exercise exercise, SettingsFragment.InputMethod inputMethod) {
        // get the exercise id from the params
        long id = exercise.getDbExercise().getId();

        // open training question view and pass it the exercise info
        if (null == inputMethod) {
            inputMethod = TrainingSettings.getInputMethodForExercise(activity, exercise);
        }

        TrainingIdentFragment f = new TrainingIdentFragment();
        Bundle bundle = new Bundle();
        // Only the id goes into the arguments; onCreate reloads the exercise from it, so the
        // exercise object never passes through the bundle.
        bundle.putLong(SAVED_INSTANCE_STATE_EXERCISE_ID, id);
        bundle.putSerializable(SAVED_INSTANCE_STATE_INPUT_METHOD, inputMethod);
        f.setArguments(bundle);
        TrainingHelper.logTrainingStart(activity, exercise, inputMethod);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The tag lets the running session be found through the fragment manager.
        transaction.replace(R.id.main_fragment, f, "TrainingFragment");
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
    }

    public Exercise exercise;
    public Question question;
    /**
     * questionCount is the session length taken from ExercisePrefs. roundNo counts started rounds
     * and begins at 0 before the first question. correctCount counts rounds whose recorded answer
     * was CORRECT.
     */
    private int questionCount, roundNo, correctCount;
    /**
     * Verdict of the current round; null until recordAnswer accepts an answer, and set back to
     * null by startRound.
     */
    private AnswerState roundAnswer = null;
    private LinearLayout bottomButtons;

    /**
     * Start time of the whole session, kept across restores and passed to every saveResult call.
     */
    private Date exerciseDate;
    private TextView captionView;
    private TextView progressView;

    private PianoController pianoHelper;
    private ImageView volumeMutedView;

    protected NotationView notationView, notationView2;
    protected TextView notationView2Title;
    private AnswerInput answerView;

    private ProgressBar initProgressBar;

    private RelativeLayout rootLayout;

    private ImageButton playButton;
    protected ImageButton playAppregioButton, playRootButton, playTonalButton,  nextButton, submitButton, deleteButton;  // submit&delete for tonal melodies
    protected SmallScrollPianoView smallScrollPiano;

    private Date roundStartDate; // set on resume, the time since then is added to the result duration on pause

    /**
     * Database record for this session. It is null until the first answer is saved, then holds the
     * value saveResult returns, which is passed back in on the next save. Only its id goes into
     * the instance state.
     */
    private DBExerciseResult currentResult;
    private SettingsFragment.InputMethod inputMethod;

    /**
     * Per-choice tally of answers, fed by recordAnswer and handed to saveResult; replaced by the
     * serialized copy on restore.
     */
    private ResultReport resultReport;

    // State constants
    private static final String SAVED_INSTANCE_STATE_EXERCISE_ID = "SAVED_INSTANCE_STATE_EXERCISE_ID";
    /**
     * The round-tried key is written only when the saved round was already answered, so onCreate
     * checks for it before reading. The exercise-id and input-method keys serve both the launch
     * arguments and the saved state.
     */
    private static final String SAVED_INSTANCE_STATE_CURRECT_ROUND_TRIED = "SAVED_INSTANCE_STATE_CURRECT_ROUND_TRIED";
    private static final String SAVED_INSTANCE_STATE_CORRECT_COUNT = "SAVED_INSTANCE_STATE_CORRECT_COUNT";
    private static final String SAVED_INSTANCE_STATE_ROUND_NO = "SAVED_INSTANCE_STATE_ROUND_NO";
    private static final String SAVED_INSTANCE_STATE_CURRECT_QUESTION = "SAVED_INSTANCE_STATE_CURRECT_QUESTION";
    private static final String SAVED_INSTANCE_STATE_ANSWER_VIEW = "SAVED_INSTANCE_STATE_ANSWER_VIEW";
    private static final String SAVED_INSTANCE_STATE_ANSWER_HELPER = "SAVED_INSTANCE_STATE_ANSWER_HELPER";
    private static final String SAVED_INSTANCE_STATE_RESULT_REPORT = "SAVED_INSTANCE_STATE_RESULT_REPORT";
    private static final String SAVED_INSTANCE_STATE_INPUT_METHOD = "SAVED_INSTANCE_STATE_INPUT_METHOD";
    private static final String SAVED_INSTANCE_STATE_EXERCISE_DATE = "SAVED_INSTANCE_STATE_EXERCISE_DATE";
    private static final String SAVED_INSTANCE_DB_CURR_RESULT = "SAVED_INSTANCE_DB_CURR_RESULT";

    /**
     * Answer-input state kept by onDestroyView or read from the bundle. When non-null,
     * onCreateView rebuilds the input's choices and then restores this state into it.
     */
    private HashMap answerViewStates;
    /**
     * Piano entries serialized by PianoController; they are replayed after pianoHelper.init when
     * the view is recreated.
     */
    private String answerHelperState;

    String debugLog = "";

    /**
     * Within this class, answers are recorded only as CORRECT or WRONG; TIME_PASSED has its own
     * caption in updateCaption.
     */
    public enum AnswerState {
        CORRECT, WRONG, TIME_PASSED
    }

    // Models (views / user interaction)

    private void updateLayoutMargins() {
        // calculate and set how much margin we have for each element
        DisplayMetrics metrics = new DisplayMetrics();
        // Sizes are worked in dp: heightPixels / density, e.g. 1920 px at density 3.0 gives 640
        // dp, so the thresholds below (400, 300, 200 and so on) do not depend on the device.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float screenHeight = metrics.heightPixels / metrics.density;
        float screenWidth = metrics.widthPixels / metrics.density;

        int notationViewHeight = 0;
        int notationViewHeightDp = 0;
        boolean wideLayout = TrainingSettings.usesWideLayout(getActivity(), exercise);
        // set position for notation
        if (wideLayout) {
            // scrollTop and scrollMin take the preferred and minimum notation font sizes from
            // resources, in pixels.
            notationView.scrollTop = getResources().getDimensionPixelSize(R.dimen.training_fragment_notation_font_size_preferred);
            notationView.scrollMin = getResources().getDimensionPixelSize(R.dimen.training_fragment_notation_font_size_minimum);

            // Rhythm notation uses 80% of both sizes, e.g. 40 px preferred becomes 32 px.
            if (exercise.getType() == Exercise.TrainingType.RHYTHM_DICTATION) {
                // scale down for rhythm
                notationView.scrollTop *= 0.8F;
                notationView.scrollMin *= 0.8F;
            }
            // Staff height follows the step count. A count of 0 gives 80% of the one-staff height,
            // 1 gives the one-staff height, and anything more gives the two-staff height.
            int lineCount = exercise.getStepCount();
            if (lineCount == 0) {
                notationViewHeight =
                       (int) (getResources().getDimensionPixelSize(R.dimen.training_fragment_notation_view_height_one_staffline) * 0.8);
            } else if (lineCount == 1)
                notationViewHeight =
                        getResources().getDimensionPixelSize(R.dimen.training_fragment_notation_view_height_one_staffline);
            else notationViewHeight =
                    getResources().getDimensionPixelSize(R.dimen.training_fragment_notation_view_height_two_staffline);

            // The dp copy feeds the space calculations below. It stays 0 when notation is hidden,
            // so hidden notation takes no space in them.
            notationViewHeightDp =
                    AppUtils.pxToDp(notationViewHeight, getContext());

            notationView.getLayoutParams().height = (int) notationViewHeight;
        } else {
            // don't display notation
            notationView.setVisibility(View.GONE);
        }

        // Below 400 dp of height, the ad banner, the root padding and the action bar are removed
        // and no margins are computed.
        if (screenHeight < 400) {
            // hide the bottom banner
            ((MainActivity) getActivity()).hideAdBanner();
            // also remove padding from the main view
            rootLayout.setPadding(0,0,0,0);
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
        else if (SettingsFragment.InputMethod.PIANO == inputMethod) {
            // for piano we do some forced sizing
            // find out ideal piano height
            float pianoHeight = SettingsFragment.isPianoSizeLarge(getContext()) ?
                    500 : Math.min(300, screenWidth * 3 / 5);
            // Piano height in dp is 500 when the large-piano setting is on. Otherwise it is three
            // fifths of the screen width capped at 300, and never below 240; e.g. a width of 360
            // gives 216, which is raised to 240.
            pianoHeight = Math.max(240, pianoHeight);

            int topPadding = 62; // how much we have from the top (correct/wrong and buttons)
            int bottomPadding = 48; // how much we have in the bottom
            int adHeight = ((MainActivity)getActivity()).getAdHeight();
            int actionBarHeight = AppUtils.pxToDp(AppUtils.getActionBarHeight(getActivity()), getContext());
            // Leftover vertical dp after the piano and the fixed parts. For example, height 700,
            // piano 240, ad 50, action bar 56 and notation 100 give 700 - 240 - (62 + 50 + 56 +
            // 100 + 48) = 144.
            float margin = screenHeight - pianoHeight - (topPadding + adHeight + actionBarHeight + notationViewHeightDp +  bottomPadding);

            if (margin > 0) {
                RelativeLayout.LayoutParams bottomLayout = (RelativeLayout.LayoutParams) bottomButtons.getLayoutParams();

                // The leftover is split: half above the bottom buttons, a sixth below them and a
                // third above the piano, which adds up to the whole margin less integer-division
                // remainders. With no spare space the existing margins are left as they are.
                int marginPx = AppUtils.dpToPx((int)margin, getActivity());
                bottomLayout.topMargin = marginPx / 2;
                bottomLayout.bottomMargin = marginPx / 6;

                FrameLayout.LayoutParams pianoLayout = (FrameLayout.LayoutParams)
                        ((PianoAnswerView) answerView).pianoView.getLayoutParams();
                pianoLayout.topMargin = marginPx / 3;
            }
        } else {
            RelativeLayout.LayoutParams bottomLayout = (RelativeLayout.LayoutParams) bottomButtons.getLayoutParams();

            int topPadding = 62; // to fit correct/wrong and any answer
            int actionBarHeight = AppUtils.pxToDp(AppUtils.getActionBarHeight(getActivity()), getContext());
            int adHeight = ((MainActivity)getActivity()).getAdHeight();

            // Same idea for the other inputs: screen height minus ad, the button grid height for
            // the exercise's level count, notation, top padding and action bar.
            int margin = (int) screenHeight - (adHeight +
                    ButtonAnswerView.getHeightDp(getActivity(),
                            exercise.getLevelCount(getContext())) + notationViewHeightDp +
                            topPadding + actionBarHeight);

            // In wide layout, spare space over 300 dp enlarges the staff by 30% and over 200 dp by
            // 20%; e.g. a 120 px staff becomes 156 px or 144 px.
            if (margin > 300   ) {
                // enough space for bigger notation view
                if (wideLayout) {
                    notationView.getLayoutParams().height = (int) (notationViewHeight * 1.3);
                }
            } else if (margin > 200) {
                if (wideLayout) {
                    notationView.getLayoutParams().height = (int) (notationViewHeight * 1.2);
                }
            }

            // The bottom margin under the buttons steps down with spare space: 30 dp above 100, 5
            // dp above 80, otherwise none. The top margin is zero in every case.
            if (margin > 100) {
                bottomLayout.topMargin = AppUtils.dpToPx(0, getActivity());
                bottomLayout.bottomMargin = AppUtils.dpToPx(30, getActivity());
            } else if (margin > 80) {
                bottomLayout.topMargin = AppUtils.dpToPx(0, getActivity());
                bottomLayout.bottomMargin = AppUtils.dpToPx(5, getActivity());
            } else {
                bottomLayout.topMargin = AppUtils.dpToPx(0, getActivity());
                bottomLayout.bottomMargin = AppUtils.dpToPx(0, getActivity());
            }
        }
        // The second staff copies the first one's height and preferred size, so both staves draw
        // at the same scale.
        notationView2.getLayoutParams().height = notationView.getLayoutParams().height;
        notationView2.scrollTop = notationView.scrollTop;
    }


    /**
     * Shows the muted icon only when the media-stream volume is 0. Any exception from the audio
     * service lookup is logged instead of thrown.
     */
    private void updateVolumeIcon() {
        // check if the device is not on mute set icon accordingly
        try {
            AudioManager am = (AudioManager) getActivity()
                    .getSystemService(Context.AUDIO_SERVICE);
            int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

            if (volumeMutedView == null) return;
            if (0 == volume) {
                volumeMutedView.setVisibility(View.VISIBLE);
            } else {
                volumeMutedView.setVisibility(View.GONE);
            }
        }
        catch (Exception ex) {
            Analytics.getInstance(getContext()).logException(ex);
        }
    }

    /**
     * Shows progress and success rate. If the layout has a progress view, they go into it;
     * otherwise they go into the action-bar title and subtitle.
     */
    private void updateTitle() {
        // Rounds already finished: roundNo itself once the current round is answered, otherwise
        // roundNo - 1; e.g. in round 5 before answering, 4 rounds count.
        int prevRounds = roundAnswer != null ? roundNo : roundNo - 1;
        // With no finished rounds the rate shows 0 without calling percentage; otherwise
        // prevRounds and correctCount go to AppUtils.percentage.
        int successRate = prevRounds == 0 ? 0: AppUtils.percentage(prevRounds , correctCount);
        String questionCountText = TrainingHelper.questionCountText(getContext(), questionCount, prevRounds, roundNo);
        String successText = getString(R.string.stats_success_rate, successRate);
        if (null !=  progressView) {
            progressView.setText(questionCountText + "\n" + successText);
            getActivity().setTitle("Training");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        }
        else {
            getActivity().setTitle(questionCountText);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(successText);
        }

    }

    /**
     * Sets which control buttons show for the exercise type. For some types, the next and play
     * buttons also get wider or narrower side margins.
     */
    private void updateButtonVisibility() {
        // show / hide buttons depending on the exercise type

        if (roundNo == 0) {
            // Before the first round every button is INVISIBLE, which keeps its space in the row,
            // unlike GONE.
            nextButton.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            playAppregioButton.setVisibility(View.INVISIBLE);
            playRootButton.setVisibility(View.INVISIBLE);
            playTonalButton.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            return;
        }

        // Types not listed here keep whatever visibility they already had.
        switch (exercise.getType()) {
            case INTERVALS:
            case SCALES:
            case RHYTHM_DICTATION:
            case MELODIES:
                nextButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playAppregioButton.setVisibility(View.GONE);
                playRootButton.setVisibility(View.GONE);
                playTonalButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);

                // add bigger margins
                ((LinearLayout.LayoutParams) nextButton.getLayoutParams()).rightMargin = AppUtils.dpToPx(15, getActivity());
                ((LinearLayout.LayoutParams) playButton.getLayoutParams()).leftMargin = AppUtils.dpToPx(15, getActivity());
                break;
            case CHORD_PROGRESSIONS:
                nextButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playAppregioButton.setVisibility(View.GONE);
                playRootButton.setVisibility(View.GONE);
                playTonalButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                break;
            case CHORDS:
            case CHORD_INVERSIONS:
                nextButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playAppregioButton.setVisibility(View.VISIBLE);
                playRootButton.setVisibility(View.VISIBLE);
                playTonalButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                break;
            case TONAL_MELODIES:
                nextButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playAppregioButton.setVisibility(View.GONE);
                playRootButton.setVisibility(View.GONE);
                playTonalButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);

                // add some margin to next and play button
                ((LinearLayout.LayoutParams) nextButton.getLayoutParams()).rightMargin = AppUtils.dpToPx(5, getActivity());
                ((LinearLayout.LayoutParams) playButton.getLayoutParams()).leftMargin = AppUtils.dpToPx(5, getActivity());
                break;
            // Theory types have nothing to play, so only next is shown.
            case THEORY_INTERVALS_IDENT:
            case THEORY_INTERVAL_NUMBERS_IDENT:
            case THEORY_CHORDS_IDENT:
            case THEORY_SCALES_IDENT:
                nextButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                playAppregioButton.setVisibility(View.GONE);
                playRootButton.setVisibility(View.GONE);
                playTonalButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            break;
            case SOLFEGE_NOTE:
                nextButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playAppregioButton.setVisibility(View.GONE);
                playRootButton.setVisibility(View.GONE);
                playTonalButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);

                // add some margin to next and play button
                ((LinearLayout.LayoutParams) nextButton.getLayoutParams()).rightMargin = AppUtils.dpToPx(5, getActivity());
                ((LinearLayout.LayoutParams) playButton.getLayoutParams()).leftMargin = AppUtils.dpToPx(5, getActivity());
                break;
            case SOLFEGE_MELODY:
                nextButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playAppregioButton.setVisibility(View.GONE);
                playRootButton.setVisibility(View.GONE);
                playTonalButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);

                // add some margin to next and play button
                ((LinearLayout.LayoutParams) nextButton.getLayoutParams()).rightMargin = AppUtils.dpToPx(5, getActivity());
                ((LinearLayout.LayoutParams) playButton.getLayoutParams()).leftMargin = AppUtils.dpToPx(5, getActivity());
                break;
        }

    }

    /**
     * True for every type except the four theory identification types; audio is prepared and
     * played only when this holds.
     */
    private boolean isNotTheory() {
        return exercise.getType() != Exercise.TrainingType.THEORY_CHORDS_IDENT &&
        exercise.getType() != Exercise.TrainingType.THEORY_INTERVALS_IDENT &&
        exercise.getType() != Exercise.TrainingType.THEORY_SCALES_IDENT &&
        exercise.getType() != Exercise.TrainingType.THEORY_INTERVAL_NUMBERS_IDENT;
    }

    /**
     * Refreshes visibility first, then the enabled state from the round state.
     */
    private void updateButtons() {
        updateButtonVisibility();

        // next is enabled once the round is answered
        if (roundAnswer != null) {
            nextButton.setEnabled(true);
        } else
            nextButton.setEnabled(false);

        // check if submit and delete should be enabled
        if (exercise != null &&
                exercise.getType() == Exercise.TrainingType.TONAL_MELODIES) {
            // Tonal melodies are entered note by note on the piano, so this branch reads
            // pianoHelper. Delete needs at least one entered note. Submit needs exactly as many
            // entries as target notes; e.g. 3 of 4 keeps it disabled.
            if (roundAnswer != null) {
                // round finished - don't allow modification
                deleteButton.setEnabled(false);
                submitButton.setEnabled(false);
            } else {
                // activate delete if there's something to delete
                deleteButton.setEnabled(pianoHelper.answerNotes != null &&
                        pianoHelper.answerNotes.size() > 0);
                // activate submit only if the user entered as many notes as the answer has
                submitButton.setEnabled(pianoHelper.answerNotes != null &&
                        pianoHelper.answerNotes.size() == pianoHelper.targetNotes.size());
            }
        }
    }

    /**
     * Caption text depends on state. Before the first round it is the loading message. While the
     * round is unanswered it is the question text. After answering it is the verdict followed by
     * the answer text.
     */
    private void updateCaption() {
        if (roundNo == 0) {
            String loadingMessage = getResources().getString(R.string.training_caption_please_wait);
            captionView.setText(loadingMessage);
        } else {
            if (roundAnswer == null) {
                String questionText = exercise.getQuestionText(getActivity(), question);
                captionView.setText(questionText);
            } else {
                String caption = null;
                if (roundAnswer == AnswerState.CORRECT) {
                    caption = getResources().getString(
                            R.string.training_caption_correct);
                } else if (roundAnswer == AnswerState.WRONG) {
                    caption = getResources().getString(
                            R.string.training_caption_wrong);
                } else if (roundAnswer == AnswerState.TIME_PASSED) {
                    caption = "Time passed!";
                }
                if (null != caption) {
                    String answerText = exercise.getAnswerText(getActivity(), question, question.getChoice());
                    if (null != answerText && answerText.length() > 0) {
                        // A space separates verdict and answer text unless the answer text starts
                        // with a line break.
                        if (answerText.charAt(0) != '\n')
                            caption += " ";
                        caption += answerText;
                    }
                }

                captionView.setText(caption);
            }
            // The title updates only once a round has started.
            updateTitle();
        }
    }

    // Controller

    private long preloadChoices(boolean preloadOthers, boolean wholeSequence) {
        // Builds the audio of the question's choices into a reserved buffer slot if missing, then
        // plays it, returning the length playBuffer reports.
        long duration = 0;
        AudioTrackPlayer player = SoundPlayerManager.getInstance(getContext()).getTrackPlayer();
        // preload the choices if needed, then play them
        int idx =  preloadOthers ? -3: -2;
        // The buffer slot depends on the mode: -2 plain, -3 with preloadOthers, and 2 lower with
        // wholeSequence, so -4 or -5. These slots never collide with -1 (answer audio) or the
        // non-negative choice slots.
        if (wholeSequence) idx-=2;
        // Each slot is built once per question, because loadQuestion clears all buffers when a new
        // question arrives.
        if (!player.hasAudio(idx)) {
            List choiceNotes;
            // The scale comes from the concrete exercise class. Anything else is cast to
            // ChordProgressionExercise, so only these four exercise classes may reach here.
            if (exercise instanceof ScaleExercise2)
                choiceNotes = ExerciseUtils.buildAnswerOptions(
                        getContext(), exercise, question, ((ScaleExercise2)exercise).getScale(), preloadOthers, wholeSequence);
            else if (exercise instanceof MelodyExercise2)
                choiceNotes = ExerciseUtils.buildAnswerOptions(
                        getContext(), exercise, question, ((MelodyExercise2)exercise).getScale(), preloadOthers, wholeSequence);
            else if (exercise instanceof MelodyExercise3)
                choiceNotes = ExerciseUtils.buildAnswerOptions(
                        getContext(), exercise, question, ((MelodyExercise3)exercise).getScale(), preloadOthers, wholeSequence);
            else choiceNotes = ((ChordProgressionExercise) exercise).buildChordNotes(
                        getContext(), question, preloadOthers, wholeSequence);
            // Tempo comes from settings; the last flag tells the player whether the groups are
            // chords.
            player.prepareNoteGroups(idx, choiceNotes, TrainingSettings.getExerciseTempo(getContext(), exercise), exercise instanceof ChordProgressionExercise);
        }
        duration = player.playBuffer(null, idx);
        return duration;
    }

    /**
     * Prepares the question's audio into buffer slot choiceIndex. Rhythm dictation gets a tune;
     * other types get the notes of the chosen item on the answer pitch. Theory types get nothing.
     */
    private void preparePlayback() {
        if (!isNotTheory()) return;
        if (exercise.getType() == Exercise.TrainingType.RHYTHM_DICTATION) {
            RhythmAnswer rhythmAnswer = (RhythmAnswer) question.getChoice();
            SoundPlayerManager.getInstance(getContext()).getTrackPlayer().prepareTune(getActivity(),
                        question.choiceIndex, rhythmAnswer.sequence, TrainingSettings.getExerciseTempo(getContext(), exercise));
        }
        else {
            SoundPlayerManager.getInstance(getContext()).getTrackPlayer().prepareNotes(
                    getActivity(), question.choiceIndex,
                    question.answer, question.getChoice(), exercise, false);
        }
    }

    /**
     * Picks the answer input for the input method and wires it to this fragment. Every input other
     * than the piano hides the small scroll piano. Returns null when no method matches.
     */
    private AnswerInput createAnswerView() {
        if (SettingsFragment.InputMethod.PIANO.equals(inputMethod)) {
            PianoAnswerView result = new PianoAnswerView();
            result.attachFragment(this);
            PianoView p = result.pianoView;
            // The piano and the small scroll piano are linked both ways, and the piano reports to
            // pianoHelper and to this session.
            p.exercise = pianoHelper;
            p.session = this;
            p.setSmallScrollPiano(smallScrollPiano);
            smallScrollPiano.setPianoView(((PianoAnswerView) result).pianoView);
            return result;
        } else if (SettingsFragment.InputMethod.BUTTONS.equals(inputMethod)){
            if (exercise.getType() == Exercise.TrainingType.RHYTHM_DICTATION) {
                smallScrollPiano.setVisibility(View.GONE);
                RhythmAnswerInput result = new RhythmAnswerInput();
                result.setHost(this);
                return result;
            } else if (exercise.getType() == Exercise.TrainingType.THEORY_INTERVALS_IDENT) {
                smallScrollPiano.setVisibility(View.GONE);
                IntervalAnswerView result = new IntervalAnswerView();
                result.fragment = this;
                return result;
            }
            smallScrollPiano.setVisibility(View.GONE);
            ButtonAnswerView result = new ButtonAnswerView();
            result.setHost(this);
            return result;
        }
        else if (SettingsFragment.InputMethod.SOLFEGE_MELODY_BUTTONS.equals(inputMethod)) {
            smallScrollPiano.setVisibility(View.GONE);
            SequenceAnswerInput result = new SequenceAnswerInput();
            result.setHost(this);
            return result;
        } else if (SettingsFragment.InputMethod.CHORD_PROG_BUTTONS.equals(inputMethod)) {
            smallScrollPiano.setVisibility(View.GONE);
            ChordProgressionAnswerView result = new ChordProgressionAnswerView();
            result.setHost(this);
            return result;
        } else if (SettingsFragment.InputMethod.NOTATION.equals(inputMethod)) {
            NotationAnswerInput result = new NotationAnswerInput();
            result.setHost(this);
            smallScrollPiano.setVisibility(View.GONE);
            return result;
        }

        return null;
    }

    private void loadQuestion() {
        debugLog += "|G|";
        int notesCount = Integer.MAX_VALUE;

        // limit the length of chord progressions and melodies
        if (exercise.getType() == Exercise.TrainingType.CHORD_PROGRESSIONS ||
                exercise.getType() == Exercise.TrainingType.MELODIES)
            notesCount = 10;

        // notesCount MAX_VALUE puts no limit on the question; chord progressions and melodies are
        // capped at 10.
        question = exercise.nextQuestion(getActivity(), notesCount);

        // All buffers are cleared before preparing, so no slot keeps audio from the previous
        // question.
        SoundPlayerManager.getInstance(getContext()).getTrackPlayer().clearBuffers();
        // pre-prepare audio for the player
        preparePlayback();
        // Button, rhythm, solfege-sequence and chord-progression inputs get the new question's
        // choices here. Other inputs rely on answerView.reset in startRound.
        if (answerView instanceof ButtonAnswerView) {
            // prepare button answers
            ((ButtonAnswerView) answerView).setChoices(question.choices);
        } else if (answerView instanceof RhythmAnswerInput) {
            // prepare buttons
            RhythmAnswerInput rhythmAnswerInput = (RhythmAnswerInput) answerView;
            rhythmAnswerInput.populate(exercise);
        } else if (SettingsFragment.InputMethod.SOLFEGE_MELODY_BUTTONS.equals(inputMethod)) {
            // prepare buttons
            SequenceAnswerInput sequenceAnswer = (SequenceAnswerInput) answerView;
            // The casts tie SOLFEGE_MELODY_BUTTONS to MelodyExercise2 and CHORD_PROG_BUTTONS to
            // ChordProgressionExercise.
            sequenceAnswer.setup((MelodyExercise2) exercise, question);
        } else if (SettingsFragment.InputMethod.CHORD_PROG_BUTTONS.equals(inputMethod)) {
            // prepare buttons
            ChordProgressionAnswerView progressionAnswerView = (ChordProgressionAnswerView) answerView;
            progressionAnswerView.setup((ChordProgressionExercise)exercise, question);
        }
    }

    private void restartRound() {

        // Starts the next numbered round.
        startRound(true);

    }

    /**
     * If taskRound is true, the round number moves on; if false, a fresh question loads under the
     * same number. Both clear the round's answer.
     */
    private synchronized void startRound(boolean taskRound) {
        // start new round
        debugLog += "|N|";
        if (taskRound)roundNo++;
        roundAnswer = null;
        loadQuestion();

        // Piano input gets the target notes before updateButtons, which reads pianoHelper's note
        // lists for tonal melodies.
        if (null != pianoHelper) {
            pianoHelper.init(question.getChoice().
                    getNotes(question.answer, this.exercise));
        }

        updateButtons();
        answerView.reset(question.answer, question.getChoice(), exercise);

        if (exercise.getType() == Exercise.TrainingType.RHYTHM_DICTATION) {
            notationView2.setVisibility(View.GONE);
            notationView2Title.setVisibility(View.GONE);
        }

        // Tonal melodies force the piano visible; the cast needs PIANO input.
        if (exercise.getType() == Exercise.TrainingType.TONAL_MELODIES) {
            notationView2.setVisibility(View.GONE);
            notationView2Title.setVisibility(View.GONE);
            // display piano
            ((PianoAnswerView) answerView).pianoView.setVisibility(View.VISIBLE);
            smallScrollPiano.setVisibility(View.VISIBLE);
        }
        if (exercise.getType() != Exercise.TrainingType.SOLFEGE_NOTE) {
            exercise.getType();
        }

        updateCaption();

        // In wide layout the staff shows the new question's notation, replacing the previous
        // round's feedback.
        if (TrainingSettings.usesWideLayout(getActivity(), exercise)) {
            notationView.layout = exercise.getNotation(getContext(), question);
            notationView.invalidate();
        }

        // Posted to the current thread's looper, so the question plays after this round's UI work
        // has finished.
        new Handler().post(() -> onRoundReady());
    }

    private void onRoundReady() {
        // play the question of the new round
        playOrWait(true);
    }

    /**
     * Removes the last entered piano note and redraws the key notation. It is used for tonal
     * melodies, hence the MelodyExercise3 cast. With no entries nothing happens.
     */
    private synchronized void deleteLastNote() {
        // delete will just remove the last note..
        if (pianoHelper.answerNotes.size() < 1)
            return;

        pianoHelper.removeLastAnswer();

        // update displayed notation
        MelodyExercise3 melodyExercise3 = (MelodyExercise3)this.exercise;
        notationView.layout = melodyExercise3.buildKeyNotation(
                getContext(), question, pianoHelper.answerNotes);
        notationView.invalidate();
        updateButtons();
    }


    /**
     * Passes the number of finished rounds: roundNo if this round is answered, else roundNo - 1.
     */
    public void showResults() {
        TrainingHelper.finishTraining(this, exercise,
                currentResult,
                roundAnswer == null ?
                        roundNo -1: roundNo );
    }

    /**
     * Runs from the delayed auto-advance and does nothing when the fragment no longer has an
     * activity.
     */
    private void onAutoAdvance() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> advanceAfterPost());
        }
    }

    private void advanceAfterPost() {
        goToNext();
    }

    /**
     * Ignored until the round is answered. After the last round (roundNo equal to questionCount)
     * it shows results instead; e.g. with 10 questions, next after round 10 ends the session.
     */
    private synchronized void goToNext() {
        if (roundAnswer != null) {
            if (roundNo == questionCount) {
                showResults();
            }
            else {
                startRound(true);
            }
        }
    }

    /**
     * Play audio that represents right answer
     */
    private synchronized void playAnswerAudio() {
        // Buffer -1 holds the answer audio, built with the last flag set and played by the
        // arpeggio button. It is built once per question.
        SoundPlayerManager manager = SoundPlayerManager.getInstance(getContext());
        if (!manager.getTrackPlayer().hasAudio(-1)) {
            AudioTrackPlayer player = manager.getTrackPlayer();
            player.prepareNotes(getActivity(), -1,
                    question.answer, question.getChoice(), exercise, true);
        }
        manager.getTrackPlayer().playBuffer(null, -1);
    }

    private synchronized void playRoot() {
        SoundPlayerManager manager = SoundPlayerManager.getInstance(getContext());
        // Plays the single question pitch through the sound player rather than a buffer.
        manager.getSoundPlayer().playNote(question.answer);
    }

    private synchronized void playTonal() {
        // Plays the whole sequence without the others, from buffer slot -4.
        preloadChoices(false, true);
    }

    private synchronized void playQuestion() {
        // The false flag makes the melody types replay slot -3 instead of the full sequence.
        playOrWait(false);
    }

    private synchronized void submitAnswer() {
        // Correctness comes from the exercise comparing the entered piano notes. The choice index
        // is -1 because piano answers are not buttons. Afterwards, answer mode is switched off on
        // the piano.
        this.onAnswered(exercise.isCorrect(question, pianoHelper.answerNotes), pianoHelper.answerNotes, -1);
        ((PianoAnswerView)answerView).pianoView.answerMode = false;
    }

    /**
     * Plays the question audio; playChoices is true at round start and false for the play button.
     * Solfege notes and chord progressions play slot -5 each time. Solfege and tonal melodies play
     * -5 at round start and -3 on replay. Other types play slot choiceIndex, preparing it if
     * missing. Nothing plays without an activity or for theory types.
     */
    private void playOrWait(boolean playChoices) {
        if (null != getActivity()) {

            if (!isNotTheory()) return;

                if (exercise.getType() == Exercise.TrainingType.SOLFEGE_NOTE ||
                        exercise.getType() == Exercise.TrainingType.CHORD_PROGRESSIONS) {
                    // play every time..
                    preloadChoices(true, true);
                }
                else if (exercise.getType() == Exercise.TrainingType.SOLFEGE_MELODY ||
                        exercise.getType() == Exercise.TrainingType.TONAL_MELODIES) {
                    preloadChoices(true, playChoices);
                } else {

                    if (!SoundPlayerManager.getInstance(getContext()).getTrackPlayer().hasAudio(question.choiceIndex))
                        preparePlayback();

                    SoundPlayerManager.getInstance(getContext()).getTrackPlayer().
                            playBuffer(null, question.choiceIndex);
                }

        }

    }

    // user specific activity stuff

    public void onAnswered(boolean correct, List<Integer> pitches, int choiceIndex) {
        // Entry for inputs that answer with MIDI pitches, which are wrapped as a NoteArray and
        // recorded. Only for the round's first answer does the input show the correct and entered
        // notes. Tonal melodies are skipped there because their feedback is drawn in the notation.
        boolean advanced = false;
        AnswerState answerState = correct? AnswerState.CORRECT : AnswerState.WRONG;

        TrainingItem usersAnswer = new NoteArray(pitches);

        advanced = recordAnswer(answerState, usersAnswer);

        if ( advanced) {
            if (exercise.getType() != Exercise.TrainingType.TONAL_MELODIES)
                answerView.showAnswer(question.answer, exercise, question.getChoice().getNotes(question.answer, this.exercise), Pitch.fromMidiList(pitches), choiceIndex);
            showResultFeedback(answerState);
        }
    }

    @Override
    public void onResume() {
        // Margins are recomputed on every resume, once onCreateView has made the views.
        // roundStartDate starts the timed slice that onPause adds.
        super.onResume();

        Analytics.getInstance(getContext()).logScreen("TrainingIdentFragment");

        updateLayoutMargins();

        if (exercise != null) {
            roundStartDate = new Date();
        }
    }

    @Override
    public void onPause() {
        // Stops any playing audio, then adds the time since the last resume to the stored result.
        super.onPause();

        // stop any playing audio
        SoundPlayerManager.getInstance(getContext()).stop();

        // update round duration
        Date finishDate =   new Date();
        long dur = finishDate.getTime() - roundStartDate.getTime();

        // Milliseconds are truncated to seconds and added to the stored duration; e.g. 12,800 ms
        // becomes 12 s, added to a stored 30 s for 42, then written through the repository.
        // Nothing is written before the first answer creates currentResult.
        int seconds = (int)(dur / 1000);

        if (null != currentResult) {
            if (null != currentResult.getDuration()) {
                seconds += currentResult.getDuration();
            }

            currentResult.setDuration(seconds);

            ExerciseRepository.getInstance(getContext()).updateResult(currentResult);
        }

    }

    /**
     * Called with the notes entered so far. Melody dictation in wide layout prepends the answer
     * pitch as a TrainingNote, so the staff shows that note ahead of the entries. Tonal melodies
     * redraw the key notation and refresh submit and delete.
     */
    public void updateNotes(List notes) {

        if(TrainingSettings.usesWideLayout(getActivity(), exercise) && exercise.getType() == Exercise.TrainingType.MELODIES) {
            // prepend the answer note to the entered notes
            List result = new ArrayList<>(notes);
            result.add(0, new TrainingNote(question.answer.midiNumber()));
            MelodyExercise melodyExercise = (MelodyExercise) exercise;
            notationView.layout = melodyExercise.buildNotationFor(getContext(), question, result);
            notationView.invalidate();
        } else  if(exercise.getType() == Exercise.TrainingType.TONAL_MELODIES) {
            MelodyExercise3 melodyExercise = (MelodyExercise3) exercise;
            notationView.layout = melodyExercise.buildKeyNotation(getContext(), question, notes);
            notationView.invalidate();
            updateButtons();
        }
    }

    /**
     * Updates ui when volume button was pressed
     * @param keyCode code of the pressed key
     * @param event event trigger
     */
    public void onVolumeKey(int keyCode, KeyEvent event) {
        // The check is posted, so it reads the volume after the key has changed it.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // process the change later, so we know the final state
            Handler hand = new Handler();
            hand.post(new Runnable() {
                @Override
                public void run() {
                    updateVolumeIcon();
                }
            });
        }
    }

    public void checkPartialAnswer(List<music.Exercise> steps) {
        // while the entered steps are correct and not all are filled, only show them;
        // otherwise check the whole answer

        AnswerSequence sameRhythm = ((RhythmAnswer)question.getChoice()).sequence;

        // Compares entered steps with the target events position by position, stopping at the
        // first mismatch or at the end of the entries; e.g. a 4-event target with 2 matching
        // entries leaves stillCorrect true.
        boolean stillCorrect = true;
        for (int i = 0; i < sameRhythm.events.size(); i++) {
            AnswerSequence.Event event = sameRhythm.events.get(i);
            if (i < steps.size()) {
                stillCorrect = steps.get(i).equals(event.step);
                if (!stillCorrect) {
                    break;
                }
            } else {
                break;
            }
        }

        // build notation
        AnswerSequence newSequence = new AnswerSequence(sameRhythm.start);
        // The entries are rebuilt into a sequence with the target's start, so they can be drawn or
        // compared.
        newSequence.addSteps(steps);

        // If the entries still match and are incomplete, they are only drawn. A mismatch, or as
        // many steps as events or more, sends the whole sequence to checkAnswer. An empty entry
        // list counts as still matching.
        if (stillCorrect && steps.size() < sameRhythm.events.size()) {
            // show updated answer
            RhythmExercise rhythmExercise = (RhythmExercise)exercise;
            notationView.layout = rhythmExercise.buildNotationView(getContext(), newSequence);
            notationView.invalidate();

        } else {
            checkAnswer(new RhythmAnswer(newSequence));
        }

    }

    /**
     * Judges an answer by equality with the question's choice; ignored before the first round.
     */
    public void checkAnswer(TrainingItem usersAnswer) {
        if (roundNo == 0) return; // don't allow checking answers before the first round
        AnswerState answerState =
                (usersAnswer.equals(question.getChoice())) ?
                        AnswerState.CORRECT : AnswerState.WRONG;

        boolean advanced = recordAnswer(answerState, usersAnswer);


        // On the round's first answer the input marks it. The user's item is passed only when
        // wrong, and null when correct.
        if (advanced) {
            answerView.markAnswer(question.answer, question.getChoice(),
                    answerState == AnswerState.CORRECT ? null : usersAnswer);

            showResultFeedback(answerState);
        }

        // we haven't advanced -> answering already finished
        // play the chosen answer
        if (!advanced && isNotTheory()) {
            // Once the round is answered, further taps play the tapped choice for comparison. Its
            // buffer slot is its index in choices, prepared on first use. Items not among the
            // choices play nothing.
            int idx = question.choices.indexOf(usersAnswer);
            if (idx != -1) {
                AudioTrackPlayer player = SoundPlayerManager.getInstance(getContext()).getTrackPlayer();
                if (!player.hasAudio(idx)) {
                    // A NullPointerException during preparation is logged with the item label and
                    // the answer pitch, then rethrown.
                    try {
                        player.prepareNotes(getActivity(), idx, question.answer, usersAnswer, exercise, false);
                    } catch (NullPointerException ex) {
                        Analytics.getInstance(getContext()).logException(
                                new Exception("NPE|"+usersAnswer.getLabel(getContext(), exercise)+"|"+question.answer, ex)
                        );
                        throw ex;
                    }
                }
                player.playBuffer(null, idx);
            }
        }
    }

    private synchronized void showResultFeedback(AnswerState answerState) {
        // Notation feedback is drawn only in wide layout; the auto-advance check below runs in
        // every layout.
        if (TrainingSettings.usesWideLayout(getActivity(), exercise)) {
            // display feedback for the users answer
            if (exercise.getType() == Exercise.TrainingType.RHYTHM_DICTATION) {
                // For a wrong rhythm, the user's rhythm, built from the input's steps with the
                // exercise time signature, goes on the first staff. The correct rhythm goes on the
                // second, together with its title.
                if (answerState == AnswerState.WRONG) {
                    // if wrong answer open the notation view 2 and build the users answer there
                    RhythmExercise rhythmExercise = (RhythmExercise) exercise;
                    RhythmAnswerInput input = (RhythmAnswerInput) answerView;
                    AnswerSequence answerSequence = new AnswerSequence(rhythmExercise.timeSignature);
                    answerSequence.addSteps(input.userAnswer);
                    notationView2.setVisibility(View.VISIBLE);
                    notationView2Title.setVisibility(View.VISIBLE);
                    notationView.setVisibility(View.VISIBLE);
                    notationView.layout = rhythmExercise.buildNotationView(getContext(), answerSequence);
                    notationView2.layout = exercise.buildNotation(getContext(), question);
                } else {
                    // put the good answer on the first one
                    notationView.setVisibility(View.VISIBLE);
                    notationView.layout = exercise.buildNotation(getContext(), question);
                }
                notationView.invalidate();
                notationView2.invalidate();
            } else if (exercise.getType() == Exercise.TrainingType.TONAL_MELODIES) {
                notationView.setVisibility(View.VISIBLE);
                // For a wrong tonal melody the entered piano notes are drawn; for a correct one,
                // the correct notation.
                if (answerState == AnswerState.WRONG) {
                    MelodyExercise3 melodyExercise = (MelodyExercise3) exercise;
                    notationView.layout = melodyExercise.buildMelodyNotation(getContext(), question, pianoHelper.answerNotes);
                } else {
                    notationView.layout = exercise.buildNotation(getContext(), question);
                }
                notationView.invalidate();

            } else {
                // in other modes we can show the notation of the correct answer
                notationView.setVisibility(View.VISIBLE);
                notationView.layout = exercise.buildNotation(getContext(), question);
                notationView.invalidate();
            }
        }
        // Only a correct answer starts auto-advance, 500 ms later; after a wrong answer, the user
        // presses next.
        if (answerState == AnswerState.CORRECT) {
            if (SettingsFragment.isAutoAdvanceEnabled(getActivity())) {
                // delay before auto move to next question
                Handler h = new Handler();
                h.postDelayed(() -> onAutoAdvance(), 500);
            }
        }
    }

    /**
     * process user's answer, if already recorded - returns false
     * @param answerState state of the answer(correct, wrong)
     * @return true if the answer was recorded
     */
    private synchronized boolean recordAnswer(AnswerState answerState, TrainingItem usersAnswer) {

        // The first answer of a round wins. Later calls return false without touching counts, the
        // report or the saved result.
        if (null != roundAnswer) {
            // answering is already done
            return false;
        }

        roundAnswer = answerState;
        // The user's item is kept on the question, so it is saved with the question in instance
        // state.
        question.rule = usersAnswer;
        if (answerState == AnswerState.CORRECT) {
            correctCount++;
        }

        // record result in report
        resultReport.recordAnswer(question.getChoice(), (answerState == AnswerState.CORRECT), 1);

        // saveResult gets the existing record, and its return value replaces currentResult, so
        // every answer in the session goes through the same variable.
        currentResult = ExerciseRepository.getInstance(getContext())
                .saveResult(getActivity(), exercise.getDbExercise(), exerciseDate,
                        resultReport, currentResult);

        // With auto-advance on, a correct answer skips the button refresh here; the next round,
        // started 500 ms later, refreshes them. The caption still shows the verdict.
        if (answerState == AnswerState.WRONG || !SettingsFragment.isAutoAdvanceEnabled(getActivity()))
            updateButtons();

        updateCaption();

        return true;
    }

    private void setLoading(boolean loading) {
        // While loading, play and next are hidden (and, for chord types, the arpeggio and root
        // buttons) and the inputs are disabled. When loading ends they come back, then
        // updateCaption and updateButtons apply the per-type rules, which can hide buttons again.
        if (loading) {
            captionView.setText(getResources().getString(R.string.training_caption_please_wait));
            initProgressBar.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            if (exercise.getType() == Exercise.TrainingType.CHORDS ||
                    exercise.getType() == Exercise.TrainingType.CHORD_INVERSIONS) {
                playAppregioButton.setVisibility(View.INVISIBLE);
                playRootButton.setVisibility(View.INVISIBLE);
            }
            answerView.setEnabled(false);
            smallScrollPiano.setEnabled(false);
        } else {
            initProgressBar.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            if (exercise.getType() == Exercise.TrainingType.CHORDS ||
                    exercise.getType() == Exercise.TrainingType.CHORD_INVERSIONS) {
                playAppregioButton.setVisibility(View.VISIBLE);
                playRootButton.setVisibility(View.VISIBLE);
            }
            answerView.setEnabled(true);
            smallScrollPiano.setEnabled(true);
            smallScrollPiano.setEnabled(true);
            updateCaption();
            updateButtons();
        }
    }

    /**
     * The wait runs on a background thread, so the UI thread keeps drawing the progress bar.
     */
    private void showLoadingAndInit(boolean newRound) {
        // show progress and wait for the answer view on a separate thread
        setLoading(true);

        // start init on separate thread
        new Thread(() -> waitForInitAndShow(newRound), "MyInitWaitThread").start();
    }

    /**
     * Blocks until the sound player finishes its init, then polls the answer input every 50 ms
     * until it accepts answers; an interrupt only ends one sleep early. The result is posted to
     * the UI thread if an activity is still there.
     */
    private void waitForInitAndShow(boolean newRound) {
        // start loading
        SoundPlayerManager.getInstance(getContext()).getSoundPlayer().waitForInit();

        while (!answerView.isAnswerable()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                // ignore
            }
        }

        // initialization is ready - let the fragment know
        if (this.getActivity() != null) {
            getActivity().runOnUiThread(() -> onInitDone(newRound));
        }
    }

    private void onInitDone(boolean newRound) {
        // The fragment may have been removed during the wait; then nothing starts. Otherwise
        // newRound true starts the next numbered round, and false reloads under the same number.
        if (!isAdded() || isDetached()) return;

        // continue with exercise when loading is over
        setLoading(false);
        if (newRound)
            restartRound();
        else
            startRound(false);
    }

    // Android lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the training options menu.
        setHasOptionsMenu(true);

        // make it control the volume
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // A fresh report, replaced by the saved one on restore.
        resultReport = new ResultReport();

        if (savedInstanceState == null) {
            // On a fresh start, the exercise id and input method come from showTraining's
            // arguments and the session date is now.
            long id = getArguments().getLong(SAVED_INSTANCE_STATE_EXERCISE_ID);
            exercise =  Exercise.loadExercise(getContext(),id);
            inputMethod = (SettingsFragment.InputMethod) getArguments().
                    getSerializable(SAVED_INSTANCE_STATE_INPUT_METHOD);

            exerciseDate = new Date();
        } else {
            // restore state
            long id =
                    savedInstanceState.getLong(SAVED_INSTANCE_STATE_EXERCISE_ID);
            // On restore the exercise is reloaded by id, and the restored question is pointed at
            // this new instance.
            exercise = Exercise.loadExercise(getContext(),id);

            correctCount = savedInstanceState.
                    getInt(SAVED_INSTANCE_STATE_CORRECT_COUNT);
            roundNo = savedInstanceState.
                    getInt(SAVED_INSTANCE_STATE_ROUND_NO);
            if (savedInstanceState.
                    containsKey(SAVED_INSTANCE_STATE_CURRECT_ROUND_TRIED)) {
                this.roundAnswer = (AnswerState) savedInstanceState.
                        getSerializable(SAVED_INSTANCE_STATE_CURRECT_ROUND_TRIED);
            }

            question = (Question)savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_CURRECT_QUESTION);
            if (null != question) question.exercise = exercise;
            this.answerViewStates = (HashMap) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_ANSWER_VIEW);
            this.answerHelperState = savedInstanceState.getString(SAVED_INSTANCE_STATE_ANSWER_HELPER);
            this.resultReport = (ResultReport) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_RESULT_REPORT);
            this.inputMethod = (SettingsFragment.InputMethod) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_INPUT_METHOD);
            this.exerciseDate = (Date) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_EXERCISE_DATE);

            // Only the result id is kept in the bundle; the record itself is reloaded from the
            // repository.
            if (savedInstanceState.containsKey(SAVED_INSTANCE_DB_CURR_RESULT)) {
                // load previous result
                long id1 = savedInstanceState.getLong(SAVED_INSTANCE_DB_CURR_RESULT);
                currentResult = ExerciseRepository.getInstance(getContext()).loadResult(id1);
            }
        }

        // pianoHelper exists only for the PIANO input method, so code that uses it without a null
        // check must run only with piano input.
        if (SettingsFragment.InputMethod.PIANO.equals(inputMethod) ) {
            pianoHelper = new PianoController(this, exercise.hasPlayback());
        }

        // Session length comes from the per-exercise preferences and is read again on each create.
        questionCount = ExercisePrefs.getQuestionCount(getActivity(), exercise.getDbExercise());
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        if (item.getItemId() == R.id.menuitem_interval_songs) {
            // open interval songs screen

            SongsFragment rf = new SongsFragment();
            FragmentActivity activity = getActivity();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment, rf);

            transaction.addToBackStack(null);

            // Commit the transaction
            transaction.commit();
            return true;

        } else if (item.getItemId() == R.id.menuitem_practice_piano) {
            PianoPracticeLauncher.Companion.show(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu is cleared first, so only the training items show.
        menu.clear();
        menuInflater.inflate(R.menu.training_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.training_ident_fragment,
                container, false);

        // inject the views

        captionView =  (TextView) fragmentView.findViewById(R.id.textViewTrainingCaption);
        // findViewById returns null if the layout has no progress view; updateTitle then falls
        // back to the action bar.
        progressView =  (TextView) fragmentView.findViewById(R.id.txtProgress);
        volumeMutedView = (ImageView) fragmentView.findViewById(R.id.imageViewVolumeMuted);

        notationView = (NotationView) fragmentView.findViewById(R.id.notationView);
        notationView2 = (NotationView) fragmentView.findViewById(R.id.notationView2);


        playButton = (ImageButton) fragmentView.findViewById(R.id.btnPlay);

        playAppregioButton = (ImageButton) fragmentView.findViewById(R.id.btnPlayAppregio);
        playRootButton = (ImageButton) fragmentView.findViewById(R.id.btnPlayRoot);
        playTonalButton = (ImageButton) fragmentView.findViewById(R.id.btnPlayTonal);

        nextButton = (ImageButton) fragmentView.findViewById(R.id.btnNext);
        submitButton = (ImageButton) fragmentView.findViewById(R.id.btnSubmit);
        deleteButton = (ImageButton) fragmentView.findViewById(R.id.btnDelete);
        initProgressBar = fragmentView.findViewById(R.id.initProgressBar);
        rootLayout = (RelativeLayout) fragmentView.findViewById((R.id.trainingRootLayout));
        smallScrollPiano = ((SmallScrollPianoView) fragmentView.findViewById(R.id.smallScrollPianoView));
        bottomButtons = (LinearLayout) fragmentView.findViewById(R.id.layoutBottomButtons);
        notationView2Title = (TextView) fragmentView.findViewById(R.id.notationView2Title);


        playButton.setOnClickListener(v -> onPlayClick(v));

        nextButton.setOnClickListener(v -> onNextClick(v));

        playAppregioButton.setOnClickListener(v -> onPlayAppregioClick(v));

        playRootButton.setOnClickListener(v -> onPlayRootClick(v));

        playTonalButton.setOnClickListener(v -> onPlayTonalClick(v));

        submitButton.setOnClickListener(v -> onSubmitClick(v));

        deleteButton.setOnClickListener(v -> onDeleteClick(v));

        // Created after smallScrollPiano is found and after onCreate made pianoHelper, because
        // createAnswerView wires both.
        answerView = createAnswerView();
        FrameLayout container1 = (FrameLayout) rootLayout.findViewById(R.id.answerViewContainer);

        answerView.createView(container1);

        if (SettingsFragment.InputMethod.PIANO.equals(inputMethod)) {
            // After recreation with a question, the piano target is set again as startRound would,
            // and the saved entries are replayed on top.
            if (null != question && question.choiceIndex != -1) {
                // simulate what we do in start round
                pianoHelper.init(question.getChoice().getNotes(question.answer, exercise));
                pianoHelper.restoreAnswers(answerHelperState);
            }
        }

        updateButtonVisibility();

        // hide notation2 by default
        notationView2.setVisibility(View.GONE);
        notationView2Title.setVisibility(View.GONE);

        // Saved input state exists only after the view was destroyed or the fragment restored. The
        // input's choices are rebuilt first, then restoreState runs.
        if (answerViewStates != null) {
            if (inputMethod == SettingsFragment.InputMethod.SOLFEGE_MELODY_BUTTONS) {
                ((SequenceAnswerInput)answerView).setup((MelodyExercise2) exercise, question);
            } else if (inputMethod == SettingsFragment.InputMethod.CHORD_PROG_BUTTONS) {
                ((ChordProgressionAnswerView)answerView).setup((ChordProgressionExercise) exercise, question);
            } else if (exercise.getType() == Exercise.TrainingType.RHYTHM_DICTATION) {
                ((RhythmAnswerInput)answerView).populate((RhythmExercise)exercise);
            }
            answerView.restoreState(answerViewStates);
        }

        updateCaption();

        updateButtons();

        updateVolumeIcon();

        // On first entry the fragment waits for sound and input, then starts round 1. When it
        // comes back mid-session, the current round is kept and the controls are re-enabled.
        if (roundNo == 0) {
            showLoadingAndInit(true);
        } else {
            setLoading(false);
        }
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // Keeps piano entries and input state in fields, so a recreated view and
        // onSaveInstanceState can still use them.
        super.onDestroyView();

        // save the piano state
        if (null != pianoHelper) {
            answerHelperState = pianoHelper.serializeAnswers();
        }

        this.answerViewStates = answerView.saveState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Live state from the answer input and pianoHelper is preferred, with the kept copies as
        // fallback. The result is saved by id only.
        super.onSaveInstanceState(outState);
        outState.putLong(SAVED_INSTANCE_STATE_EXERCISE_ID, exercise.getDbExercise().getId());
        outState.putInt(SAVED_INSTANCE_STATE_CORRECT_COUNT, correctCount);
        outState.putInt(SAVED_INSTANCE_STATE_ROUND_NO, roundNo);
        if (this.roundAnswer != null) {
            outState.putSerializable(SAVED_INSTANCE_STATE_CURRECT_ROUND_TRIED, roundAnswer);
        }
        outState.putSerializable(SAVED_INSTANCE_STATE_CURRECT_QUESTION, question);
        if (null != answerView) {
            outState.putSerializable(SAVED_INSTANCE_STATE_ANSWER_VIEW, answerView.saveState());
        } else if (null != answerViewStates) {
            outState.putSerializable(SAVED_INSTANCE_STATE_ANSWER_VIEW, answerViewStates);
        }
        if (null != pianoHelper) {
            outState.putString(SAVED_INSTANCE_STATE_ANSWER_HELPER, pianoHelper.serializeAnswers());
        } else if (null != answerHelperState) {
            outState.putString(SAVED_INSTANCE_STATE_ANSWER_HELPER, answerHelperState);
        }
        outState.putSerializable(SAVED_INSTANCE_STATE_RESULT_REPORT, resultReport);
        outState.putSerializable(SAVED_INSTANCE_STATE_INPUT_METHOD, inputMethod);
        outState.putSerializable(SAVED_INSTANCE_STATE_EXERCISE_DATE, exerciseDate);
        if (null != currentResult) {
            outState.putLong(SAVED_INSTANCE_DB_CURR_RESULT, currentResult.getId());
        }
    }

    // ui events

    private void onPlayClick(View v) {
        // Each click handler forwards to the matching synchronized action method.
        playQuestion();
    }

    private void onDeleteClick(View v) {
        deleteLastNote();
    }

    private void onSubmitClick(View v) {
        submitAnswer();
    }

    private void onPlayTonalClick(View v) {
        playTonal();
    }

    private void onPlayRootClick(View v) {
        playRoot();
    }

    private void onPlayAppregioClick(View v) {
        playAnswerAudio();
    }

    private void onNextClick(View v) {
        // Next has no effect until the round is answered, which goToNext checks.
        goToNext();
    }

}
