/*
 * Generates random rhythm dictation questions from a semicolon-separated parameter string of note
 * durations, rest durations, bar count and time signature; buildParams and joinParams write that
 * same layout. Each question comes from generateExercise. It keeps adding random entries to an
 * AnswerSequence until they fill exactly barCount bars, undoing any step the sequence rejects and
 * never placing two rest-list entries in a row. createQuestion retries that generator up to 1000
 * times. The notation methods lay out the result on a single staff with the time signature, no
 * barlines and a note size that shrinks as the event count grows.
 */
package exercise;

import android.content.Context;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.Staff;

import answer.RhythmAnswer;
import answer.TrainingItem;

import app.exercise.Exercise;
import app.exercise.Question;
import app.math.Multiplier;
import app.notation.builder.NotationBuilder;
import app.util.AppUtils;
import music.Accidental;
import music.Degree;
import music.AnswerSequence;
import music.NoteDuration;
import music.NoteValue;
import music.Pitch;
import music.TiedNote;
import music.Meter;

import java.util.ArrayList;
import java.util.List;

public class RhythmExercise extends Exercise {

	/**
	 * Fixed Degree used for every element note, so only durations vary.
	 */
	public static final Degree defaultDuration = Degree.A;
	public final int barCount;
	public final Meter timeSignature;
	public final List elements;
	public final List rests;
	
	public RhythmExercise(DBExercise exercise) {
		super(exercise);
		String [] s = exercise.getParams().split(";");
		
		// An empty field becomes no entries; splitting "" would otherwise give one empty code.
		String [] elements = (s[0].length() == 0 ? new String [] {} : s [0].split(","));
		String [] rests = (s[1].length() == 0 ? new String [] {} : s [1].split(","));
		
		this.elements = new ArrayList();
		this.rests = new ArrayList();
		
		for (String el : elements) {
			NoteDuration nd = NoteDuration.fromCode(el);
			// Only durations whose NoteValue ordinal is at or past WHOLE's are kept; others are
			// dropped without notice.
			if (nd.noteValue.ordinal() >= NoteValue.WHOLE.ordinal()) {
				this.elements.add(nd);
			}
		}

		for (String el : rests) {
			NoteDuration nd = NoteDuration.fromCode(el);
			if (nd.noteValue.ordinal() >= NoteValue.WHOLE.ordinal()) {
				this.rests.add(nd);
			}
		}
		
		this.barCount = Integer.parseInt(s[2]);
		
		int num = Integer.parseInt(s[3]);
		int denom = Integer.parseInt(s[4]);
		timeSignature = new Meter(num, denom);
	}

	/**
	 * Writes elements;rests;barCount;numerator;denominator, the layout the constructor reads,
	 * using each duration's toCode.
	 */
	public static String buildParams(List elements, List rests, int barCount, Meter timeSignature) {
		String [] elementNames = new String [elements.size()];
		String [] restNames = new String [rests.size()];
		
		for (int i = 0; i < elements.size(); i++) {
			elementNames[i] = ((NoteDuration)elements.get(i)).toCode();
		}
		
		for (int i = 0; i < rests.size(); i++) {
			restNames[i] = ((NoteDuration)rests.get(i)).toCode();
		}
		
			
		String elementsSer = AppUtils.joinArray(elementNames, ",");
		String restsSer = AppUtils.joinArray(restNames, ",");
		
		String s = "";
		s += elementsSer + ";";
		s += restsSer + ";";
		s += barCount + ";";
		s += timeSignature.numerator + ";";
		s += timeSignature.denominator;
		
		return s;
	}
	
	public static String joinParams(String [] elements, String [] rests, int barCount, int timeSigNumerator, int timeSigDenominator) {
		
		
		String elementsSer = AppUtils.joinArray(elements, ",");
		String restsSer = AppUtils.joinArray(rests, ",");
		
		String s = "";
		s += elementsSer + ";";
		s += restsSer + ";";
		s += barCount + ";";
		s += timeSigNumerator + ";";
		s += timeSigDenominator;
 
		
		return s;
	}

	@Override
	public boolean hasPlayback() {
		return false;
	}
	
	private List createElementNotes()
	{
		List notes = new ArrayList();
		for (Object o : elements) {
			// Every element shares the degree, the accidental and the 4 argument, so notes differ
			// only in duration.
			notes.add(new Pitch(defaultDuration, 4, Accidental.NATURAL, (NoteDuration) o, false));
		}
		
		return notes;
	}

	private List createRestNotes()
	{
		List notes = new ArrayList();
		for (Object o : rests) {
			notes.add(new TiedNote((NoteDuration) o, false));
		}
		
		return notes;
	}

	/**
	 * Element notes come first, then rest notes.
	 */
	public List createAllNotes()
	{
		List steps = new ArrayList();
		steps.addAll(createElementNotes());
		steps.addAll(createRestNotes());
		
		return steps;
	}
	
	private RhythmAnswer generateExercise() {
		int bc = timeSignature.numerator;
		int cn = timeSignature.denominator;
		// Target length is the bar's fraction times the bar count, e.g. 3/4 over 2 bars gives 6/4.
		Multiplier maxDuration = new Multiplier(bc, cn).multiplyByInteger(barCount);
		AnswerSequence measure = new AnswerSequence(timeSignature);
		
		boolean nextTied = false;
		int k = 0;
		// At most 1000 draws, stopping early once the total reaches the target.
		while (k < 1000 && measure.total().compareTo(maxDuration) < 0) {
			List steps;
			
			// After an accepted rest-list entry, the next draw comes only from the element notes.
			if (nextTied) {
				steps = createElementNotes();
			}
			else {
				steps = createAllNotes();
			}
			
			music.Exercise step = (music.Exercise)steps.get(random.nextInt(steps.size()));
			measure.addStep(step);
			
			// A step the sequence reports as invalid is removed and does not change nextTied.
			if (!measure.isValid()) {
				measure.removeLast();
			}
			else {
				nextTied = step instanceof TiedNote;
			}
			
			k++;
		}
		
		// Only an exact fill counts; a shorter sequence after 1000 draws gives null.
		if (measure.total().compareTo(maxDuration) == 0) {
			return new RhythmAnswer(measure);
		}
		
		return null;
	}

	public Staff buildNotationView(Context context, AnswerSequence measure)
	{
		NotationBuilder nb = new NotationBuilder();
		Staff staff = nb.createSingleStaff(context);
		
		// Under 10 events keeps full size, 10 to 19 scales to 0.6, and 20 or more to 0.5.
		if (measure.events.size() < 10) {
			staff.settings.noteScale = 1f;
		}
		else if (measure.events.size() < 20) {
			staff.settings.noteScale = 0.6f;
		}
		else {
			staff.settings.noteScale = 0.5f;
		}
		staff.settings.showBarlines = false;
		
		// Position 0 receives the time signature, which is given to addClef.
		nb.addClef(timeSignature, 0);
		
		nb.addElements(measure, true, true);
		
		return nb.score;
	}

	@Override
	public String getAnswerText(Context context, Question question, TrainingItem item) {
		return "";
	}

	@Override
	public int getLevelCount(Context context) {
		return 1;
	}

	@Override
	public Staff buildNotation(Context context, Question question) {
		
		RhythmAnswer answer = (RhythmAnswer)question.getChoice();

		NotationBuilder nb = new NotationBuilder();
		Staff staff = nb.createSingleStaff(context);
		
		if (answer.sequence.events.size() < 10) {
			staff.settings.noteScale = 1f;
		}
		else if (answer.sequence.events.size() < 20) {
			staff.settings.noteScale = 0.6f;
		}
		else {
			staff.settings.noteScale = 0.5f;
		}
		staff.settings.showBarlines = false;
		
		nb.addClef(timeSignature, 0);
		// Same layout as buildNotationView, except that the third addElements flag is false here.
		nb.addElements(answer.sequence, true, false);

		
		return nb.score;
	}

	@Override
	public String getSubText(Context context, boolean longForm) {
		String s = "";
		s += context.getResources().getQuantityString(R.plurals.rhythm_exercise_bars, barCount, barCount);
		s += ", ";
		s += timeSignature.numerator + "/" + timeSignature.denominator;
		s += context.getResources().getString(R.string.rhythm_exercise_time_sig);

		return s;
	}

	@Override
	public String getMainText(Context context, boolean longForm) {
		String s = "";
		
		List elementNotes = createElementNotes();
		List elementNames = new ArrayList();
		
		for (Object o : elementNotes) {
			Pitch step = (Pitch)o;
			
			elementNames.add(step.duration.getDisplayName(context) + context.getResources().getString(R.string.rhythm_exercise_title_elements_suffix));
		}
		
		// Names are joined with commas and the localized 'and' before the last one.
		s += AppUtils.joinWithFinalSeparator(elementNames, ", ", " " + context.getResources().getString(R.string.general_and)+ " ");
		s += context.getResources().getString(R.string.rhythm_exercise_title_notes);
		
		List restNotes = createRestNotes();
		// The rest clause is added only when the rest list is non-empty.
		if (restNotes.size() > 0) {
			s += ", ";
			List restNames = new ArrayList();
			
			for (Object o : restNotes) {
				TiedNote step = (TiedNote)o;
				
				restNames.add(step.duration.getDisplayName(context) + context.getResources().getString(R.string.rhythm_exercise_title_elements_suffix));
			}
			
			s += AppUtils.joinWithFinalSeparator(restNames, ", ", " " + context.getResources().getString(R.string.general_and)+ " ");
			s += context.getResources().getString(R.string.rhythm_exercise_title_rests);	
		}
		
		return AppUtils.capitalize(s, false);
	}

	@Override
	public int getStepCount() {
		return 0;
	}

	@Override
	public Question createQuestion(Context context, int level, int minChoices, int maxChoices) {
		List elements = new ArrayList();

		// Up to 1000 generator runs; if every one returns null, the question gets an empty choice
		// list.
		for (int i = 0; i < 1000; i++) {
			RhythmAnswer e = generateExercise();
			if (e != null) {
				elements.add(e);
				break;
			}
		}
		
		return new Question(this, elements);
	}

	@Override
	public Staff getNotation(Context context, Question question) {
		
		// An empty sequence, so the view shows only the staff and time signature.
		AnswerSequence m = new AnswerSequence(timeSignature);
		return buildNotationView(context, m);
		
	}

	@Override
	public int getAnswerTextSizeRes(Context context, Question question) {
		return R.dimen.training_fragment_input_buttons_text_size_small;
	}

	@Override
	public String getQuestionText(Context context, Question question) {
		return context.getResources().getString(R.string.training_caption_rhythm_dict);
	}

}
