/*
 * Builds interval-identification questions from a parameter string of the form "direction;harmonic
 * flag;comma-separated halftone counts". createQuestion settles on a concrete direction, turns the
 * halftone list into Interval choices and hands them to shrinkRandomly together with the step.
 * buildNotation draws the answer interval as a chord or as two successive notes, and getNotation
 * shows only the starting pitch next to a question mark. Both choose their clef through getStaff
 * from the interval's notes. The text methods describe the configured interval set and the
 * harmonic, melodic and direction setting.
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
import app.exercise.KeyFactory;
import app.exercise.Question;
import app.notation.TextSymbol;
import app.util.AppUtils;

import app.notation.builder.NotationBuilder;

import music.Clef;
import music.Pitch;

import java.util.ArrayList;
import java.util.List;

public class IntervalExercise extends Exercise {
	private final int direction;
	private final boolean harmonic;
	/**
	 * Empty when the parameters have only two fields.
	 */
	private final String intervalParams; //only halftones
	
	public IntervalExercise(DBExercise dbEx) {
		super(dbEx);
		
		String[] p = dbEx.getParams().split(";");
		direction = Integer.parseInt(p[0]);
		// Harmonic only when the second field is exactly 1.
		harmonic = Integer.parseInt(p[1]) == 1;
		if(p.length > 2) {
			intervalParams = p[2];
		}
		else {
			intervalParams = "";
		}
	}
	
	
	/**
	 * Every token becomes an Interval with the same direction. The string must be non-empty: ""
	 * splits into one empty token, and Integer.parseInt throws on it.
	 */
	public static List parseIntervals(String halftones, int direction) {
		List intervals = new ArrayList();
		
		for(String h: halftones.split(",")) {
			int halfToneInt = Integer.parseInt(h);
			intervals.add(new Interval(halfToneInt, direction));
		}
		
		return intervals;
	}
	
	public static List getAllIntervals() {
		// Halftones 0 to 24, which gives 25 intervals reaching two octaves.
		return parseIntervals("0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24", 0);
	}
	
	public static List getSimpleIntervals() {
		// Halftones 1 to 12, which gives the 12 intervals within one octave.
		return parseIntervals("1,2,3,4,5,6,7,8,9,10,11,12", 0);
	}
	
	/**
	 * Picks the clef from the notes of the chosen interval, starting at the answer pitch.
	 */
	private Clef getStaff(Question question) {
		Interval interval = (Interval) question.getChoice();
		List notes = interval.getNotes(question.answer, this);
		return KeyFactory.INSTANCE.clefFor(notes);
	}
	
	public static boolean isSingleInterval(Question question) {
		// True only for interval exercises whose chosen interval has 0 halftones.
		boolean result = question.exercise.getType() == TrainingType.INTERVALS;
		if(result) {
			Interval interval = (Interval) question.getChoice();
			result = interval.getHalftones() == 0;
		}
		return result;
	}
	
	
	@Override
	public boolean hasPlayback() {
		return false;
	}
	
	public int getDirection() {
		return direction;
	}
	
	public boolean hasLargeInterval(Context context) {
		List<Interval> intervals = parseIntervals(intervalParams, 1);
		for(Interval interval: intervals) {
			// Anything over 12 halftones is wider than an octave, so "5,14" returns true.
			if(interval.getHalftones() > 12) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isHarmonic() {
		return harmonic;
	}
	
	@Override
	public int getLevelCount(Context context) {
		return parseIntervals(intervalParams, 0).size();
	}
	
	@Override
	public Staff buildNotation(Context context, Question question) {
		Interval interval = (Interval) question.getChoice();
		List notes = interval.getNotes(question.answer, this);
		Clef staffType = getStaff(question);
		NotationBuilder builder = NotationBuilder.create(context, staffType);
		// Harmonic draws both notes at once; melodic draws the first and then the second note.
		if(harmonic) {
			builder.addChord(notes, null, 0.5f);
		}
		else {
		    builder.addNote((Pitch) notes.get(0), null, false, true);
			builder.addNote((Pitch) notes.get(1), null, false, true);
		}
		return builder.score;
	}
	
	
	@Override
	public Staff getNotation(Context context, Question question) {
		Clef staffType = getStaff(question);
		NotationBuilder builder = NotationBuilder.create(context, staffType);
		builder.addNote(question.answer, null, false, true);
		TextSymbol qMarkSymbol = new TextSymbol(1.5f, "?");
		builder.score.addElementAt(qMarkSymbol, 0);
		return builder.score;
	}
	
	@Override
	public String getAnswerText(Context context, Question question, TrainingItem trainingItem) {
		String currentAnswer = trainingItem.getLabel(context, this);
		// A null or empty label yields an empty answer text.
		if(currentAnswer != null && currentAnswer.length() > 0) {
			String answerIntro = context.getResources().getString(R.string.training_caption_correct_answer_detail_intervals, currentAnswer);
			return answerIntro;
		}
		return "";		
	}
	
	@Override
	public int getAnswerTextSizeRes(Context context, Question question) {
		// Up to four choices get the large button text; five or more get the small one.
		int size = question.choices.size() <= 4 ? R.dimen.training_fragment_input_buttons_text_size_large : R.dimen.training_fragment_input_buttons_text_size_small;
		return size;
	}

	
	@Override
	public String getSubText(Context context, boolean longVersion) {
		String result = "";
		if(harmonic) {
			if(longVersion) {
				result += context.getResources().getString(R.string.intervals_harmonic_long);
			}
			else {
				result += context.getResources().getString(R.string.intervals_harmonic_short);
			}
		}
		else {
			if(longVersion) {
				result += context.getResources().getString(R.string.intervals_melodic_long);
			}
			else {
				result += context.getResources().getString(R.string.intervals_melodic_short);
			}
		}
		// Direction is shown only for melodic intervals, and direction 0 adds nothing. A short
		// melodic ascending exercise reads "<melodic short>, <ascending short>".
		if(!harmonic) {
			if(direction > 0) {
				result += ", ";
				if(longVersion) {
					result += context.getResources().getString(R.string.interval_ascending_long);
				}
				else {
					result += context.getResources().getString(R.string.interval_ascending_short);
				}
			}
			else if(direction < 0) {
				result += ", ";
				if(longVersion) {
					result += context.getResources().getString(R.string.interval_descending_long);
				}
				else {
					result += context.getResources().getString(R.string.interval_descending_short);
				}
			}
		}
		return result;

	}
	
	@Override
	public String getMainText(Context context, boolean longVersion) {
		// Guards parseIntervals from the empty string, which it cannot parse.
		List intervals = intervalParams.length() == 0 ? new ArrayList() : parseIntervals(intervalParams, 0);
		if(intervals.size() == 0) {
			return "";
		}
		
		return AppUtils.capitalize(IntervalDescriber.describeIntervals(this, longVersion, intervals, context), false);

	}
	
	@Override
	public String getQuestionText(Context context, Question question) {
		return context.getResources().getString(R.string.training_caption_intervals_ident);
	}

	@Override
	public Question createQuestion(Context context, int step, int fromMidi, int toMidi) {
		// Melodic exercises with direction 0 pick -1 or 1 at random for each question; harmonic
		// ones always use 1.
		int actualDirection = direction;
		if(!harmonic) {
			if (actualDirection == 0) {
				actualDirection = random.nextBoolean() ? -1 : 1;
			}
		}
		else {
			actualDirection = 1;
		}
		List intervals = parseIntervals(intervalParams, actualDirection);
		// The full interval list and the step are passed to the inherited shrinkRandomly, whose
		// result becomes the choices.
		intervals = shrinkRandomly(intervals, step);
		return new Question(this, intervals);
	}
}
