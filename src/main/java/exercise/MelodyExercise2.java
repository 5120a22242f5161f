/*
 * Builds a melodic dictation exercise: the parameter string names a base scale, a list of solfège
 * tones, a note count and optional note-name and tonal-center indexes. tryGenerate draws a melody
 * from those tones with no tone repeated back to back. It then picks a key pitch low enough that
 * the highest tone still fits both the requested note range and the player's range around the
 * tonal center. The key is stored in question.answer and, together with the scale, feeds the key
 * signature, the clef choice and the key description used in the question and answer texts.
 * getNotation shows a staff with a question mark, while buildNotation draws the melody's notes.
 */
package exercise;

import android.content.Context;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.Staff;

import answer.MelodyAnswer;
import answer.ScaleAnswer;
import answer.SolfegeNoteAnswer;
import answer.TrainingItem;

import app.exercise.Exercise;
import app.exercise.KeyFactory;
import app.exercise.NoteRange;
import app.exercise.Question;
import app.exercise.TonalCenter;
import app.notation.TextSymbol;
import app.settings.ExercisePrefs;
import app.settings.ExercisePrefs.TonalNoteNames;
import app.sound.SoundPlayerManager;
import app.notation.builder.NotationBuilder;
import music.Clef;
import music.KeySignature;
import music.Pitch;
import music.Intervals.Direction;
import music.ScaleTypes;

import java.util.ArrayList;
import java.util.List;

public class MelodyExercise2 extends Exercise {

	private final String scaleParams;
	private final String toneParams;
	public final int noteCount;
	public final Integer noteNameSystem;
	public final Integer tonalCenter;
	
	public MelodyExercise2(DBExercise exercise) {
		super(exercise);

		// Fields are scale;tones;noteCount;noteNameSystem;tonalCenter; the first three are
		// required, and an empty fourth field means the stored preference is used.
		String [] s = exercise.getParams().split(";");
		
		scaleParams = s[0];
		toneParams = s[1];
		noteCount = Integer.parseInt(s[2]);
		
		if (s.length > 3 && s[3].length() > 0) {
			noteNameSystem = Integer.parseInt(s[3]);
		}
		else {
			noteNameSystem = null;
		}
		
		if (s.length > 4) {
			tonalCenter = Integer.parseInt(s[4]);
		}
		else {
			tonalCenter = null;
		}
	}

	public static String describeKey(Pitch keyPitch, ScaleAnswer scale) {
		// The key is called minor only when the scale equals the sixth entry of
		// ScaleTypes.majorScales; every other scale is described as major.
		String key = "key is " + keyPitch.toLocalizedName(null) + (scale.equals(ScaleTypes.majorScales.get(5)) ? " minor" : " major");
		
		return key;
	}
	
	private KeySignature createMelodyContext(Question question) {

		KeySignature keySig = new KeySignature(getScale(), question.answer);
		return keySig;
	}
	
	/**
	 * Returns the clef KeyFactory picks for the melody's notes on the current key, not a staff.
	 */
	private Clef buildStaff(Question question) {
		
		List bams = ((MelodyAnswer)question.getChoice()).getNotes(question.answer, this);
		
		return KeyFactory.INSTANCE.clefFor(bams);
	}
	
	public ScaleAnswer getScale() {
		// Only the first scale in scaleParams is used; parseScales splits on 'I'.
		return (ScaleAnswer)ScaleExercise.parseScales(scaleParams, Direction.ASCENDING).get(0);
	}
	
	public List getTones() {
		return ScaleExercise2.parseNoteList(toneParams);
	}

	public TonalCenter getTonalCenter(Context context) {
		// A stored index wins over the preference; either way it indexes TonalCenter.values() by
		// ordinal.
		int center = tonalCenter != null ? tonalCenter : ExercisePrefs.getTonalContextTypeIndex(context);
        return TonalCenter.values()[center];
    }

	public TonalNoteNames getNoteNameSystem(Context context) {
		if (noteNameSystem == null) {
			return ExercisePrefs.getToneNames(context);
		}
		else {
			return TonalNoteNames.values()[noteNameSystem];
		}
	}
	
	public boolean isMinorScale() {
		return getScale().startsWithFourth();
	}
	
	@Override
	public Question tryGenerate(Context context, int level, NoteRange noteRange) {
		int maxTone = 0;
		
		List tones = new ArrayList();
		
		for (Object o : getTones()) {
			SolfegeNoteAnswer tone = (SolfegeNoteAnswer)o;
			tones.add(tone);
			
			// maxTone is the highest tone above the key, and room for it is kept at the top of the
			// key range.
			if (tone.semitones() > maxTone) {
				maxTone = tone.semitones();
			}
		}
		
		
		List steps = new ArrayList();
		
		for (int i = 0; i < noteCount; i++) {
			// Each step draws from a fresh copy of all tones, so removing the previous tone leaves
			// the tone list itself unchanged; this needs at least two tones whenever noteCount
			// exceeds one.
			List step = new ArrayList(tones);
			
			// avoid repeating the previous tone
			if (i > 0) {
				step.remove(steps.get(steps.size() - 1));
			}
			
			SolfegeNoteAnswer answer = (SolfegeNoteAnswer)step.get(random.nextInt(step.size()));

			steps.add(answer);
		}
		
		MelodyAnswer melody = new MelodyAnswer(steps);
		
		List elements = new ArrayList();
		elements.add(melody);

		TonalCenter tonalCenter = getTonalCenter(context);
		
		int spanAbove = tonalCenter.spanAbove(getScale());
		int spanBelow = tonalCenter.spanBelow(getScale());
		
		int a1 = noteRange.getLowBound();
		int a2 = noteRange.getHighBound();

		// The player's range is narrowed by how far the tonal center extends below and above the
		// key for this scale.
		int b1 = SoundPlayerManager.minNote + spanBelow;
		int b2 = SoundPlayerManager.maxNote - spanAbove;
		
		int minNote = Math.max(a1, b1);
		int maxNote =  Math.min(a2, b2);
		
		// Keys are drawn from minNote up to maxNote minus maxTone. Example: minNote 50, maxNote 70
		// and maxTone 7 give nextInt(14), so keys run 50 to 63 and the top tone is at most 70; the
		// bound must stay positive.
		int keyMidi = minNote + random.nextInt(maxNote - minNote + 1 - maxTone); 
		
		
		
		// The scale's startsWithFourth flag, also reported by isMinorScale, selects how the key
		// pitch is spelled.
		Pitch key = Pitch.fromMidiByKey(keyMidi, getScale().startsWithFourth());
		Question question = new Question(this, elements);
		question.answer = key;
		
		return question;
	}

	@Override
	public boolean hasPlayback() {
		return true;
	}

	@Override
	public String getAnswerText(Context context, Question question, TrainingItem item) {
		return "\n(" + describeKey(question.answer, getScale()) + ")";
	}

	@Override
	public Staff buildNotation(Context context, Question question) {
		MelodyAnswer answer = (MelodyAnswer)question.getChoice();
		List steps = answer.getNotes(question.answer, this);
		
		NotationBuilder nb = NotationBuilder.createWithOptions(context, buildStaff(question), createMelodyContext(question), 1f);
		
		for (int i = 0; i < steps.size(); i++) {
			Pitch bam = (Pitch)steps.get(i);
			
			nb.addNote(bam, null);
		}

		return nb.score;
	}

	@Override
	public String getSubText(Context context, boolean longForm) {
		String str = context.getResources().getString(R.string.solfege_melody_used_tones) + ": ";
		
		for (Object o : ScaleExercise2.parseNoteList(toneParams)) {
			SolfegeNoteAnswer solNote = (SolfegeNoteAnswer)o;
			str += solNote.format(context, this, null) + ", ";
		}
		
		// Drops the trailing ", " left by the loop.
		str = str.substring(0, str.length() - 2);

		if (noteNameSystem != null) {
			str += ". Note names: ";
			TonalNoteNames tonalNoteNames = TonalNoteNames.values()[noteNameSystem];
			str += context.getResources().getString(tonalNoteNames.labelResId);
		}
		
		if (tonalCenter != null) {
			str += ". Tonal center: ";
			TonalCenter tonalCenterStr = TonalCenter.values()[tonalCenter];
			str += context.getResources().getString(tonalCenterStr.stringId);
		}
		
		return str;
	}

	@Override
	public String getMainText(Context context, boolean longForm) {
		String str = "";
		str += noteCount + " " + context.getResources().getString(R.string.solfege_melody_notes_in) + " ";
		str += getScale().format(context, this, null).toLowerCase() + " ";
		str += context.getResources().getString(R.string.solfege_base_scale);
		
		return str; 
	}

	@Override
	public Staff getNotation(Context context, Question question) {
		NotationBuilder nb = NotationBuilder.createWithOptions(context, buildStaff(question), createMelodyContext(question), 1f);
		
		// Only a question mark is placed at the start of the staff, so the melody's notes are not
		// shown in this notation.
		TextSymbol symbol = new TextSymbol(1.5f, "?");
		
		nb.score.addElementAt(symbol, 0);
		
		return nb.score;
	}

	@Override
	public int getAnswerTextSizeRes(Context context, Question question) {
		return R.dimen.training_fragment_input_buttons_text_size_large;
	}

	@Override
	public String getQuestionText(Context context, Question question) {
		String str = "";
		str += "What melody do you hear?\n";
		str += "(" + describeKey(question.answer, getScale()) + ")";
		
		return str;
	}
}
