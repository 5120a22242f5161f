/*
 * Builds melody-dictation questions from a parameter string of the form
 * "noteCount;intervals;direction". createQuestion splits the MIDI range into room above and below
 * the starting note according to direction, then calls generateMelody up to 100 times until a
 * random step sequence fits. The melody it finds is the question's only choice; if none fits, it
 * throws. The notation methods pick a clef from the melody's notes through getStaff and draw the
 * whole melody, an arbitrary MIDI list, or the starting pitch with a question mark.
 */
package exercise;

import android.content.Context;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.Staff;

import answer.Interval;
import answer.IntervalSteps;
import answer.TrainingItem;

import app.exercise.Exercise;
import app.exercise.IntervalDescriber;
import app.exercise.KeyFactory;
import app.exercise.Question;
import app.notation.TextSymbol;

import app.notation.builder.NotationBuilder;

import music.Clef;
import music.Pitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MelodyExercise extends Exercise {
	/**
	 * Step sizes a melody may use, drawn uniformly for each step.
	 */
	private final int[] intervals;
	private final int direction; //1: ascending, -1: descending, 0: ascending and descending
	/**
	 * Number of steps; the melody has noteCount + 1 notes, as getMainText shows.
	 */
	private final int noteCount;

	
	public MelodyExercise(DBExercise dbEx) {
		super(dbEx);
		
		String[] tok = dbEx.getParams().split(";");
		this.noteCount = Integer.parseInt(tok[0]);
		
		String[] intTok = tok[1].split(",");
		// A single number n means sizes 1 to n, so "4" gives {1,2,3,4} and an empty field gives
		// none. Several tokens are taken literally, so "2,5" gives {2,5}.
		if(intTok.length == 1) {
			int intervalSetSize = tok[1].length() > 0 ? Integer.parseInt(tok[1]) : 0;
			this.intervals = new int[intervalSetSize];
			for(int i = 0; i < intervals.length; i++) {
				intervals[i] = i + 1;
			}
		}
		else {
			this.intervals = new int[intTok.length];
			int i = 0;
			for(String intTokI: intTok) {
				intervals[i++] = Integer.parseInt(intTokI);
			}
		}
		
		direction = Integer.parseInt(tok[2]);
	}

	
	//returns null if a melody leaves the available range
	private IntervalSteps generateMelody(Random random, int availableRestUp, int availableRestDown) {
		int[] steps = new int[noteCount];
		IntervalSteps melody = null;
		for(int noteIndex = 0; noteIndex < noteCount; noteIndex++) {
			// An empty interval set makes Random.nextInt throw.
			steps[noteIndex] = intervals[random.nextInt(intervals.length)];
			if(direction == 0) {
				steps[noteIndex] = random.nextBoolean() ? steps[noteIndex] : -steps[noteIndex];
			}
			else {
				steps[noteIndex] = steps[noteIndex] * direction;
			}
			
			melody = new IntervalSteps(steps);
			// The span is checked after each step, while the later entries of steps are still 0.
			boolean validUp = melody.getSpan(this, true) <= availableRestUp;
			boolean validDown = melody.getSpan(this, false) <= availableRestDown;
			if(!validUp || !validDown) {
				// With a fixed direction a step cannot be flipped, so any overflow abandons the
				// attempt.
				if(direction != 0) {
					return null;
				}
				//flip the direction of the step that left the range
				steps[noteIndex] = -steps[noteIndex];
				melody = new IntervalSteps(steps);
				// The attempt is abandoned if even the flipped step leaves the range.
				if(melody.getSpan(this, true) > availableRestUp || melody.getSpan(this, false) > availableRestDown) {
					return null;
				}
			}
 		}
		// With noteCount 0 the loop never runs, so this returns null and createQuestion throws
		// after its trials.
		return melody;
	}

	
	private Clef getStaff(Question question) {
		List notes = ((IntervalSteps) question.getChoice()).getNotes(question.answer, this);
		return KeyFactory.INSTANCE.clefFor(notes);
	}
	
	
	@Override
	public boolean hasPlayback() {
		return true;
	}
	
	public int getDirection() {
		return direction;
	}
	
	public List getIntervals() {
		List ints = new ArrayList();
		for(int i: intervals) {
			ints.add(new Interval(i, 0));
		}
		return ints;
	}
	
	public int getNoteCount() {
		return noteCount;
	}
	
	/**
	 * Draws a given MIDI list using the clef of the question's melody, so both drawings share a
	 * staff type.
	 */
	public Staff buildNotationFor(Context context, Question question, List midiList) {
		List pitches = Pitch.fromMidiList(midiList);
		Clef staffType = getStaff(question);
		NotationBuilder builder = NotationBuilder.createWithOptions(context, staffType, null, 1.0f);
		for(Object pitch: pitches) {
		    builder.addNote((Pitch) pitch, null, false, true);
		}
		TextSymbol qMarkSymbol = new TextSymbol(1.5f, "?");
		builder.score.addElementAt(qMarkSymbol, 0);
		return builder.score;
	}
	
	@Override
	public int getLevelCount(Context context) {
		// Fixed at six regardless of the parameters.
		return 6;
	}
	
	@Override
	public Staff buildNotation(Context context, Question question) {
		IntervalSteps intSteps = (IntervalSteps) question.getChoice();
		List notes = intSteps.getNotes(question.answer, this);
		Clef staffType = getStaff(question);
		NotationBuilder builder = NotationBuilder.createWithOptions(context, staffType, null, 1.0f);
		for(Object note: notes) {
		    builder.addNote((Pitch) note, null, false, true);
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
	public int getAnswerTextSizeRes(Context context, Question question) {
		return R.dimen.training_fragment_input_buttons_text_size_small;
	}
	
	@Override
	public String getAnswerText(Context context, Question question, TrainingItem trainingItem) {
		return "";
	}
	
	@Override
	public String getSubText(Context context, boolean longVersion) {
		String result = "";
		String intervalsStr = IntervalDescriber.describeIntervals(this, false, getIntervals(), context);
		result += String.format(context.getResources().getString(R.string.melody_possible_intervals), intervalsStr);
		return result;
	}
	
	@Override
	public String getMainText(Context context, boolean longVersion) {
		String result = "";
		// noteCount counts steps, so the note count shown is one more.
		result += String.format(context.getResources().getString(R.string.melody_notes), noteCount + 1);
		result += " ";
		if(direction == 1) {
			if(longVersion) {
				result += context.getResources().getString(R.string.ascending_long);
			}
			else {
				result += context.getResources().getString(R.string.ascending_short);
			}
		}
		else if(direction == -1) {
			if(longVersion) {
				result += context.getResources().getString(R.string.descending_long);
			}
			else {
				result += context.getResources().getString(R.string.descending_short);
			}
		}
		else if(longVersion) {
			result += context.getResources().getString(R.string.ascending_and_descending_long);
		}

		return result;
	}

	@Override
	public Question createQuestion(Context context, int step, int fromMidi, int toMidi) {
		// From 60 to 72 the range is 12. Direction 0 gives 6 up and 6 down, and a range of 13
		// gives 6 up and 7 down. Direction 1 puts the whole range upward.
		int midiRange = toMidi - fromMidi; 
		int availableRestUp = 0, availableRestDown = 0; //available at the begin of the melody to fit all notes in
		
		if(direction == 1) {
			availableRestUp = midiRange;
		}
		else if(direction == -1) {
			availableRestDown = midiRange;
		}
		else {
			availableRestUp = midiRange / 2;
			availableRestDown = midiRange - availableRestUp;
		}
		
		IntervalSteps melody = null;
		for(int trials = 0; trials < 100; trials++) {
			melody = generateMelody(random, availableRestUp, availableRestDown);
			if(melody != null) {
				break;
			}
		}
		List melodies = new ArrayList();
		if(melody == null) {
			// The message includes the parameters that produced no fitting melody.
			throw new RuntimeException("err mel=null " + dbExercise.getParams());
		}

		melodies.add(melody);
		return new Question(this, melodies);
	}
	
	@Override
	public String getQuestionText(Context context, Question question) {
		return context.getResources().getString(R.string.training_caption_melodies);
	}

}
