/*
 * Sets up an interval-singing exercise from a semicolon-separated parameter string: a direction, a
 * comma list of interval sizes, and an optional sensitivity and minimum-duration pair.
 * createQuestion picks one interval per question, with a random sign when the direction is zero.
 * getNotation writes a rest in the singing clef, then the interval's two notes on the question's
 * base pitch. getTypeLabel throws when no singing range is stored, returns a warning text when the
 * largest interval does not fit that range, and returns null when it does; the text methods turn
 * the same parameters into titles.
 */
package exercise;

import android.content.Context;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.Staff;

import answer.Interval;
import answer.TrainingItem;

import app.exercise.Exercise;
import app.exercise.IntervalDescriber;
import app.exercise.Question;
import app.settings.ClefPrefs;
import app.settings.TrainingSettings;
import app.notation.builder.NotationBuilder;
import app.util.AppUtils;
import music.Accidental;
import music.Clef;
import music.Pitch;

import java.util.ArrayList;
import java.util.List;

public class IntervalExercise2 extends Exercise {

	/**
	 * Sign picks the mode: positive is ascending, negative descending, and zero allows both,
	 * chosen per question.
	 */
	private final int direction;
	/**
	 * Comma-separated integers, each handed to Interval as its index; empty when the parameter
	 * string has no second field.
	 */
	public final String intervals; 
	/**
	 * Both stay null unless a third field exists; getSubText adds them to the subtitle only when
	 * both are set.
	 */
	public Integer sensitivityCents = null;
	public Integer minDurationPercent = null;
	
	public IntervalExercise2(DBExercise exercise) {
		super(exercise);
		
		// Example: "1;3,4,7" gives direction 1 and intervals "3,4,7", and the two tuning values
		// stay null.
		String [] s = exercise.getParams().split(";");
		
		direction = Integer.parseInt(s[0]);
		
		if (s.length > 1) {
			intervals = s[1];
		}
		else {
			intervals = "";
		}
		
		if (s.length > 2) {
			sensitivityCents = Integer.valueOf(s[2]);
			minDurationPercent = Integer.valueOf(s[3]);
		}
	}

	// Uses the sharp spelling unless the interval's upper note would then need more than one accidental
	public static Pitch pickIntervalNote(Question question, int baseNote) {
		Pitch basePitchA = Pitch.fromMidi(baseNote, Accidental.FLAT);
		Pitch basePitchB = Pitch.fromMidi(baseNote, Accidental.SHARP);
		Interval interval = (Interval)question.getChoice();
		// Only the sharp-spelled base is transposed, and the accidental on its upper note decides
		// which base spelling is returned.
		Pitch note2 = interval.transpose(basePitchB);

		// A note with no accidental counts as zero semitones in the range check below.
		int accn2 = (note2.accidental == null ? 0 : note2.accidental.getSemitones());

		if (accn2 > Accidental.SHARP.getSemitones() || accn2 < Accidental.FLAT.getSemitones()) {
			return basePitchA;
		}
		else {
			return basePitchB;
		}
	}
	
	/**
	 * Splits on commas and builds one Interval per entry, all with the same direction; an empty
	 * string yields a single empty entry, which Integer.parseInt rejects with
	 * NumberFormatException.
	 */
	public static List parseIntervals(String str, int direction) {
		List intervals = new ArrayList();
		
		String [] strs = str.split(",");
		
		for (String s : strs) {
			int idx = Integer.parseInt(s);
			Interval interval = new Interval(idx, direction);
			intervals.add(interval);
		}

		return intervals;
	}
	
	@Override
	public boolean hasPlayback() {
		return false;
	}
	
	public int getDirection() {
		return direction;	
	}
	
	@Override
	public String getTypeLabel(Context context) {
		int canonicr1 = TrainingSettings.getSingingRangeMin(context, -1);
		int canonicr2 = TrainingSettings.getSingingRangeMax(context, -1);
		
		if (canonicr1 == -1 || canonicr2 == -1) {
			throw new RuntimeException("canStartExercise must not be called before singing range is set");
		}
		
		// Width in semitones, e.g. a range of 48 to 60 gives 12.
		int canonicSingingRange = canonicr2 - canonicr1;
		
		String [] strs = intervals.split(",");
		
		// Largest listed interval; with "3,7,14" it ends at 14, which exceeds a 12-semitone range
		// and yields the warning.
		int maxInterval = 0;

		for (String s : strs) {
			int idx = Integer.parseInt(s);
			if (idx > maxInterval) {
				maxInterval = idx;
			}
		}
		
		if (maxInterval > canonicSingingRange) {
			return String.format("The range of this exercise is too wide. Both notes of the intervals have to be in your singing range. Please change your singing range to start this exercise. Your singing range is %d semitones and maximal interval in exercise has %d semitones.", canonicSingingRange, maxInterval);
		}
		else {
			return null;
		}
	}
	
	@Override
	public String getAnswerText(Context context, Question question, TrainingItem item) {
		return "";
	}

	@Override
	public String getSubText(Context context, boolean longForm) {
		String str = "";
		if (direction > 0) {
			if (longForm) { str += context.getResources().getString(R.string.interval_ascending_long); }
			else { str += context.getResources().getString(R.string.interval_ascending_short); }
		}
		else if (direction < 0) {
			if (longForm) { str += context.getResources().getString(R.string.interval_descending_long); }
			else { str += context.getResources().getString(R.string.interval_descending_short); }
		}
		else {
			if (longForm) { str += context.getResources().getString(R.string.interval_ascending_and_descending_long); }
			else { str += context.getResources().getString(R.string.interval_ascending_and_descending_short); }
		}
		
		if (sensitivityCents != null && minDurationPercent != null) {
			str += String.format(", sensitivity range = %d cents, min. duration = %d%%", sensitivityCents, minDurationPercent);
		}
		
		return str;
	}

	@Override
	public String getMainText(Context context, boolean longForm) {
		// The empty check avoids parseIntervals, which cannot parse an empty string; an empty list
		// gives an empty title.
		List intervals = this.intervals.length() == 0 ? new ArrayList() : parseIntervals(this.intervals, 0);
		
		if (intervals.size() == 0) {
			return "";
		}
		else {
			String str = IntervalDescriber.describeIntervals(this, longForm, intervals, context);
			
			return AppUtils.capitalize(str, false); 
		}
	}

	@Override
	public Question createQuestion(Context context, int level, int minChoices, int maxChoices) {
		int dir;
		if (direction == 0) {
			// When both directions are allowed, each question draws its own sign.
			dir = random.nextBoolean() ? -1 : 1;
		}
		else {
			dir = direction;
		}
		
		List intervals = parseIntervals(this.intervals, dir);
		Interval interval = (Interval)intervals.get(random.nextInt(intervals.size()));
		
		// The question holds a single choice, the picked interval.
		List choices = new ArrayList();
		choices.add(interval);
		
		return new Question(this, choices);
	}

	@Override
	public Staff getNotation(Context context, Question question) {
		// Notes come from the chosen interval and the base pitch stored in question.answer; the
		// first two are drawn after a leading rest in the user's singing clef.
		List notes = ((Interval)question.getChoice()).getNotes(question.answer, this);
				
		Clef clef = ClefPrefs.getSingingClef(context);
		
		NotationBuilder nb = new NotationBuilder();

		nb.createStaves(context, 1);
		
		nb.addRest(clef, 0);
		
		
		nb.addNote((Pitch) notes.get(0), null, false, true);
		nb.addNote((Pitch) notes.get(1), null, false, true);
		
		return nb.score;
	}

	@Override
	public int getAnswerTextSizeRes(Context context, Question question) {
		return R.dimen.training_fragment_input_buttons_text_size_large;
	}

	@Override
	public String getQuestionText(Context context, Question question) {
		return null;
	}

}
