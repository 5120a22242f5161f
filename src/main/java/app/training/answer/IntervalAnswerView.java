/*
 * Lets the user answer an interval question by tapping one interval-number button and one quality
 * button, in either order, and passes the pair to the owning fragment for checking. createView
 * inflates the button grid, labels the buttons from index-aligned tables and wires their clicks.
 * selectInterval and selectQuality share selectedInterval and selectedQuality, and use each
 * button's tag to mark choices that do not fit the other half's pick. When both halves are set the
 * answer is submitted, and taps are ignored until reset clears the selection; markAnswer then
 * colours the buttons. fragment and extendedIntervals must be set before createView, which must
 * run before reset or markAnswer.
 */
package app.training.answer;

import training.TrainingIdentFragment;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.calrilia.eartrainingpro.R;

import answer.IntervalAnswer;
import answer.TrainingItem;

import app.exercise.Exercise;

import music.Interval;
import music.Pitch;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntervalAnswerView implements AnswerInput {

    /**
     * numberLabels[i] labels the button for intervalNumbers.get(i), and createView gives
     * intervalButtons[i] both, so these tables and the button arrays must keep one order; the
     * short layout uses only the first seven entries, second to octave.
     */
    private static final int[] numberLabels = { R.string.exercise_activity_interval_buttons_number_2, R.string.exercise_activity_interval_buttons_number_3, R.string.exercise_activity_interval_buttons_number_4,
            R.string.exercise_activity_interval_buttons_number_5, R.string.exercise_activity_interval_buttons_number_6, R.string.exercise_activity_interval_buttons_number_7,
            R.string.exercise_activity_interval_buttons_number_8,
            R.string.exercise_activity_interval_buttons_number_9, R.string.exercise_activity_interval_buttons_number_10, R.string.exercise_activity_interval_buttons_number_11,
            R.string.exercise_activity_interval_buttons_number_12,
            R.string.exercise_activity_interval_buttons_number_13, R.string.exercise_activity_interval_buttons_number_14, R.string.exercise_activity_interval_buttons_number_15 };
    private static final List intervalNumbers = Arrays.asList( Interval.IntervalNumber.SECOND,
            Interval.IntervalNumber.THIRD,
            Interval.IntervalNumber.FOURTH,
            Interval.IntervalNumber.FIFTH,
            Interval.IntervalNumber.SIXTH,
            Interval.IntervalNumber.SEVENTH,
            Interval.IntervalNumber.OCTAVE,
            Interval.IntervalNumber.NINTH,
            Interval.IntervalNumber.TENTH,
            Interval.IntervalNumber.ELEVENTH,
            Interval.IntervalNumber.TWELFTH,
            Interval.IntervalNumber.THIRTEENTH,
            Interval.IntervalNumber.FOURTEENTH,
            Interval.IntervalNumber.FIFTEENTH );

    /**
     * Same index alignment as the number tables: qualityLabels[i], intervalQualities.get(i) and
     * qualityButtons[i] all stand for one quality, ordered diminished, minor, perfect, major,
     * augmented.
     */
    private static final int[] qualityLabels = { R.string.exercise_activity_interval_buttons_quality_d, R.string.exercise_activity_interval_buttons_quality_m,
            R.string.exercise_activity_interval_buttons_quality_P, R.string.exercise_activity_interval_buttons_quality_M, R.string.exercise_activity_interval_buttons_quality_A };
    private static final List intervalQualities = Arrays.asList( Interval.Quality.DIMINISHED, Interval.Quality.MINOR, Interval.Quality.PERFECT, Interval.Quality.MAJOR,
            Interval.Quality.AUGMENTED );


    /**
     * Read by createView to build the button arrays and by selectQuality to choose which buttons
     * to light; changing it after createView leaves the arrays for the old layout while
     * selectQuality switches sets.
     */
    boolean extendedIntervals = false;
    private Button minorButton, perfectButton, majorButton, diminishedButton, augmentedButton;
    /**
     * In the extended layout altOctaveButton sits at index 6 and so carries the octave label and
     * value, while octaveButton at index 7 carries the ninth; in the short layout octaveButton is
     * index 6 and holds the octave.
     */
    private Button secondButton, thirdButton, fourthButton, fifthButton, sixthButton, seventhButton, octaveButton, altOctaveButton, tenthButton, eleventhButton, twelfthButton, thirteenthButton,
            fourteenthButton, fifteenthButton, hiddenButton;
    private Button[] allButtons;
    private Button[] qualityButtons;
    private Button[] intervalButtons;
    /**
     * Both null means nothing is picked; both non-null means the answer has already been
     * submitted.
     */
    private Interval.IntervalNumber selectedInterval;
    private Interval.Quality selectedQuality;
    /**
     * Only a null versus non-null tag is ever tested, so this one shared object serves as the
     * marker for a button that does not fit.
     */
    private static final Boolean falseTag = false;

    public TrainingIdentFragment fragment;

    /**
     * Keeps the key and base note of the question's current choice and puts the picked interval in
     * its place before handing it to the fragment.
     */
    private void submitAnswer() {
        Interval.IntervalNumber number = selectedInterval;
        Interval.Quality quality = selectedQuality;
        IntervalAnswer a = (IntervalAnswer) fragment.question.getChoice();
        IntervalAnswer choice = new IntervalAnswer( a.key, new Interval( number, quality ), a.baseNote );
        fragment.checkAnswer( choice );
    }

    private boolean isSelectionComplete() {
        return selectedInterval != null && selectedQuality != null;
    }

    private void onIntervalClicked(final int i, final View v) {
        selectInterval( i );
    }

    private void selectInterval(final int i) {
        // After a submit both halves are set, so further taps do nothing until reset.
        if( isSelectionComplete() ) {
            return;
        }
        // an interval that does not fit the chosen quality starts a new selection
        if( selectedQuality == null || intervalButtons[i].getTag() == null ) {
        } else {
            selectedQuality = null;
        }

        selectedInterval = (Interval.IntervalNumber) intervalNumbers.get( i );
        // Dims every interval button and clears all their tags before lighting the tapped one.
        for( Button button : intervalButtons ) {
            setIntervalButtonState( button, false, false );
        }
        setIntervalButtonState( intervalButtons[i], true, false );

        // With no quality held, every quality tag is rewritten here, so selectQuality later reads
        // fresh tags.
        if( selectedQuality == null ) {
            for( Button button : qualityButtons ) {
                setQualityButtonState( button, true, false );
            }
            // A perfectable number dims and tags minor and major; any other dims and tags perfect,
            // while diminished and augmented stay lit in both cases.
            if( selectedInterval.isPerfectable() ) {
                setQualityButtonState( minorButton, false, true );
                setQualityButtonState( majorButton, false, true );
            } else {
                setQualityButtonState( perfectButton, false, true );
            }
        } else {
            // The tapped number was untagged, so it fits the held quality and the pair is
            // complete.
            submitAnswer();
        }
    }

    private void onQualityClicked(final int i, final View v) {
        selectQuality( i );
    }

    private void selectQuality(final int i) {
        if( isSelectionComplete() ) {
            return;
        }
        // a quality that does not fit the chosen interval starts a new selection
        if( selectedInterval == null || qualityButtons[i].getTag() == null ) {
        } else {
            selectedInterval = null;
        }

        // Dims every quality button and clears their tags before lighting the tapped one.
        selectedQuality = (Interval.Quality) intervalQualities.get( i );
        for( Button button : qualityButtons ) {
            setQualityButtonState( button, false, false );
        }
        setQualityButtonState( qualityButtons[i], true, false );

        if( selectedInterval == null ) {
            // Example in the short layout: tapping P dims and tags all seven numbers and relights
            // fourth, fifth and octave untagged; tapping fifth then submits FIFTH with PERFECT,
            // while tapping second finds a tag, clears the quality and starts over with second.
            if( selectedQuality == Interval.Quality.PERFECT ) {
                for( Button button : intervalButtons ) {
                    setIntervalButtonState( button, false, true );
                }
                setIntervalButtonState( fourthButton, true, false );
                setIntervalButtonState( fifthButton, true, false );
                if( extendedIntervals ) {
                    setIntervalButtonState( altOctaveButton, true, false );
                    setIntervalButtonState( eleventhButton, true, false );
                    setIntervalButtonState( twelfthButton, true, false );
                    setIntervalButtonState( fifteenthButton, true, false );
                } else {
                    setIntervalButtonState( octaveButton, true, false );
                }
            } else if( selectedQuality == Interval.Quality.MAJOR || selectedQuality == Interval.Quality.MINOR ) {
                for( Button button : intervalButtons ) {
                    setIntervalButtonState( button, true, false );
                }
                setIntervalButtonState( fourthButton, false, true );
                setIntervalButtonState( fifthButton, false, true );
                if( extendedIntervals ) {
                    setIntervalButtonState( altOctaveButton, false, true );
                    setIntervalButtonState( eleventhButton, false, true );
                    setIntervalButtonState( twelfthButton, false, true );
                    setIntervalButtonState( fifteenthButton, false, true );
                } else {
                    setIntervalButtonState( octaveButton, false, true );
                }
            } else {
                // Diminished and augmented leave every number open and untagged.
                for( Button button : intervalButtons ) {
                    setIntervalButtonState( button, true, false );
                }
            }
        } else {
            // An interval is still held here, so the pair is submitted.
            if( qualityButtons[i].getTag() == null ) {
                submitAnswer();
            }
        }
    }

    /**
     * active chooses the lit or the inactive drawable; impossibleTag marks the button as unfit for
     * the other group's current pick, which a later tap on it reads to restart the selection.
     */
    private void setIntervalButtonState(final Button b, final boolean active, final boolean impossibleTag) {
        if( active ) {
            b.setBackgroundResource( R.drawable.exercise_answer_button_intervals_number );
        } else {
            b.setBackgroundResource( R.drawable.exercise_answer_button_inactive );
        }
        b.setTag( impossibleTag ? falseTag : null );
    }

    private void setQualityButtonState(final Button b, final boolean active, final boolean impossibleTag) {
        if( active ) {
            b.setBackgroundResource( R.drawable.exercise_answer_button_intervals_quality );
        } else {
            b.setBackgroundResource( R.drawable.exercise_answer_button_inactive );
        }
        b.setTag( impossibleTag ? falseTag : null );
    }

    @Override
    public HashMap saveState() {
        // Returns null and restoreState ignores its map, so a half-made selection is not carried
        // over.
        return null;
    }

    @Override
    public void showAnswer(final Pitch pitch, final Exercise exercise, final List askForItems, final List wrongAnswerItems, final int exerciseInputIndex) {
        // Every call throws, so callers must not use this input to show an answer.
        throw new RuntimeException( "NOT AVAILABLE" );
    }

    @Override
    public boolean isAnswerable() {
        return true;
    }

    @Override
    public void createView(final FrameLayout answerLayout) {
        // Needs fragment to be set and attached to an activity.
        View v = LayoutInflater.from( fragment.getActivity() ).inflate( R.layout.answerview_interval_buttons, null, false );
        answerLayout.addView( v );

        minorButton = v.findViewById( R.id.button11 );
        perfectButton = v.findViewById( R.id.button12 );
        majorButton = v.findViewById( R.id.button13 );
        diminishedButton = v.findViewById( R.id.button21 );
        augmentedButton = v.findViewById( R.id.button23 );

        secondButton = v.findViewById( R.id.button31 );
        thirdButton = v.findViewById( R.id.button32 );
        fourthButton = v.findViewById( R.id.button33 );
        fifthButton = v.findViewById( R.id.button41 );
        sixthButton = v.findViewById( R.id.button42 );
        seventhButton = v.findViewById( R.id.button43 );

        altOctaveButton = v.findViewById( R.id.button51 );
        octaveButton = v.findViewById( R.id.button52 );
        tenthButton = v.findViewById( R.id.button53 );

        eleventhButton = v.findViewById( R.id.button61 );
        twelfthButton = v.findViewById( R.id.button62 );
        thirteenthButton = v.findViewById( R.id.button63 );

        fourteenthButton = v.findViewById( R.id.button71 );
        fifteenthButton = v.findViewById( R.id.button72 );
        hiddenButton = v.findViewById( R.id.button73 );

        if( !extendedIntervals ) {
            // only the intervals up to the octave are shown
            altOctaveButton.setVisibility( View.INVISIBLE );
            // INVISIBLE keeps the space of these two buttons in their rows, while GONE collapses
            // the rows below.
            tenthButton.setVisibility( View.INVISIBLE );
            eleventhButton.setVisibility( View.GONE );
            twelfthButton.setVisibility( View.GONE );
            thirteenthButton.setVisibility( View.GONE );
            fourteenthButton.setVisibility( View.GONE );
            fifteenthButton.setVisibility( View.GONE );
            hiddenButton.setVisibility( View.GONE );
        }

        // Must follow the order of intervalQualities so that index i maps back to the right
        // quality.
        qualityButtons = new Button[] { diminishedButton, minorButton, perfectButton, majorButton, augmentedButton };
        if( extendedIntervals ) {
            allButtons = new Button[] { minorButton, perfectButton, majorButton, diminishedButton, augmentedButton, secondButton, thirdButton, fourthButton, fifthButton, sixthButton,
                    seventhButton, altOctaveButton, octaveButton, tenthButton, eleventhButton, twelfthButton, thirteenthButton, fourteenthButton, fifteenthButton };
            intervalButtons = new Button[] { secondButton, thirdButton, fourthButton, fifthButton, sixthButton, seventhButton, altOctaveButton, octaveButton, tenthButton, eleventhButton,
                    twelfthButton, thirteenthButton, fourteenthButton, fifteenthButton };
        } else {
            allButtons = new Button[] { minorButton, perfectButton, majorButton, diminishedButton, augmentedButton, secondButton, thirdButton, fourthButton, fifthButton, sixthButton,
                    seventhButton, octaveButton };
            intervalButtons = new Button[] { secondButton, thirdButton, fourthButton, fifthButton, sixthButton, seventhButton, octaveButton };
        }

        for( int i = 0; i < intervalButtons.length; i++ ) {
            // The lambda can only capture an effectively final copy, since i keeps changing.
            int finalI = i;
            intervalButtons[i].setText( numberLabels[i] );
            // A fixed small size for now; reset later applies the size the exercise asks for.
            intervalButtons[i].setTextSize( TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimensionPixelSize( R.dimen.training_fragment_input_buttons_text_size_small ) );
            intervalButtons[i].setOnClickListener( (v0) -> onIntervalClicked( finalI, v0 ) );
        }

        for( int i = 0; i < qualityButtons.length; i++ ) {
            int finalI = i;
            qualityButtons[i].setText( qualityLabels[i] );
            qualityButtons[i].setTextSize( TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimensionPixelSize( R.dimen.training_fragment_input_buttons_text_size_small ) );
            qualityButtons[i].setOnClickListener( (v0) -> onQualityClicked( finalI, v0 ) );
        }
    }

    @Override
    public void restoreState(final Map<String, Object> dataMap) {

    }

    @Override
    public void markAnswer(final Pitch pitch, final TrainingItem askForItem, final TrainingItem wrongAnswerItem) {
        // Dims every button first so only the two pairs below stand out.
        for( Button i : allButtons ) {
            i.setBackgroundResource( R.drawable.exercise_answer_button_inactive );
        }
        Interval.IntervalNumber correctInterval = ( (IntervalAnswer) fragment.question.getChoice() ).interval.number;
        Interval.IntervalNumber wrongInterval = ( (IntervalAnswer) fragment.question.rule ).interval.number;
        Interval.Quality correctQuality = ( (IntervalAnswer) fragment.question.getChoice() ).interval.quality;
        Interval.Quality wrongQuality = ( (IntervalAnswer) fragment.question.rule ).interval.quality;
        // Positions in intervalNumbers and intervalQualities are used directly as indexes into
        // intervalButtons and qualityButtons, relying on the alignment kept in createView.
        int correctIntervalIndex = intervalNumbers.indexOf( correctInterval );
        int wrongIntervalIndex = intervalNumbers.indexOf( wrongInterval );
        int correctQualityIndex = intervalQualities.indexOf( correctQuality );
        int wrongQualityIndex = intervalQualities.indexOf( wrongQuality );

        intervalButtons[correctIntervalIndex].setBackgroundResource( R.drawable.exercise_answer_button_correct );
        qualityButtons[correctQualityIndex].setBackgroundResource( R.drawable.exercise_answer_button_correct );
        // When both pairs share a button, it keeps the correct colour.
        if( wrongIntervalIndex != correctIntervalIndex ) {
            intervalButtons[wrongIntervalIndex].setBackgroundResource( R.drawable.exercise_answer_button_incorrect );
        }
        if( wrongQualityIndex != correctQualityIndex ) {
            qualityButtons[wrongQualityIndex].setBackgroundResource( R.drawable.exercise_answer_button_incorrect );
        }
    }

    @Override
    public void reset(final Pitch pitch, final TrainingItem askFor, final Exercise exercise) {
        // Clearing both halves makes taps live again; tags are left as they are, but each group's
        // tags are read only after a pick in the other group has rewritten them.
        selectedInterval = null;
        selectedQuality = null;
        // In the short layout allButtons leaves out the hidden extended buttons, so they stay
        // hidden.
        for( Button i : allButtons ) {
            i.setVisibility( View.VISIBLE );
            i.setEnabled( true );
        }

        // The exercise picks a dimension resource for this question, which is then turned into
        // pixels for every button.
        int resSize = exercise.getAnswerTextSizeRes( fragment.getContext(), fragment.question );
        int ltrSize = fragment.getContext().getResources().getDimensionPixelSize( resSize );
        for( Button i : intervalButtons ) {
            i.setTextSize( TypedValue.COMPLEX_UNIT_PX, ltrSize );
            i.setBackgroundResource( R.drawable.exercise_answer_button_intervals_number );
        }

        for( Button i : qualityButtons ) {
            i.setTextSize( TypedValue.COMPLEX_UNIT_PX, ltrSize );
            i.setBackgroundResource( R.drawable.exercise_answer_button_intervals_quality );
        }
    }

    @Override
    public void setEnabled(final boolean isEnabled) {
        // nothing to do
    }
}
