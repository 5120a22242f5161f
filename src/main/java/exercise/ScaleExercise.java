/*
 * Builds scale-recognition questions from a parameter string holding an optional direction and a
 * list of scales separated by the letter I. createQuestion fixes a direction for the whole
 * question, parses every scale with it and lets shrinkRandomly pick the choices for the level. The
 * correct scale's notes on the key pitch in question.answer decide the clef through KeyFactory,
 * and both the question staff and the answer staff use it.
 */
package exercise;

import android.content.Context;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.Staff;

import answer.ScaleAnswer;
import answer.TrainingItem;

import app.exercise.Exercise;
import app.exercise.KeyFactory;
import app.exercise.Question;
import app.notation.builder.NotationBuilder;
import music.Clef;
import music.Pitch;
import music.Intervals.Direction;

import java.util.ArrayList;
import java.util.List;

public class ScaleExercise extends Exercise {

	private final int direction;
	private final String scaleParams;
	
	public ScaleExercise(DBExercise exercise) {
		super(exercise);
		
		// With a ';', the first field is the direction and the second the scales; with no ';', the
		// whole string is the scale list and the direction defaults to ascending (1).
		String [] s = exercise.getParams().split(";");
		
		if (s.length > 1) {
			direction = Integer.parseInt(s[0]);
			
			if (s.length > 1) {
				scaleParams = s[1];
			}
			else {
				scaleParams = "";
			}
		}
		else {
			direction = 1;			
			scaleParams = s[0];
		}
	}

	public static List parseScales(String str, Direction direction) {
		List scales = new ArrayList();
		
		// Scales are separated by the letter 'I', not by commas.
		String [] strs = str.split("I");
		
		for (String s : strs) {
			ScaleAnswer scale = ScaleAnswer.parse(s);
			// Each parsed scale is rebuilt from its intervals so every result carries the
			// requested direction.
			ScaleAnswer newScale = new ScaleAnswer(scale.getIntervals(false), direction);
			scales.add(newScale);
		}

		
		return scales;
	}
	
	private Clef createScaleStaff(Question question) {
		ScaleAnswer scale = (ScaleAnswer)question.getChoice();
		
		List notes = scale.getNotes(question.answer, this);
		
		return KeyFactory.INSTANCE.clefFor(notes);
	}
	
	@Override
	public boolean hasPlayback() {
		return false;
	}
	
	public int getDirection() {
		return direction;	
	}
	
	@Override
	public String getAnswerText(Context context, Question question, TrainingItem item) {
		String str = item.getLabel(context, this);
		// A null or empty label gives an empty answer text instead of the formatted caption.
		if (str != null && str.length() > 0) {
			return context.getResources().getString(R.string.training_caption_correct_answer_detail_scales, str);
		}
		else {
			return "";
		}
	}

	@Override
	public int getLevelCount(Context context) {
		// One level per listed scale, counted in ascending form since direction does not change
		// the count.
		return parseScales(scaleParams, Direction.ASCENDING).size();
	}

	@Override
	public Staff buildNotation(Context context, Question question) {
		ScaleAnswer scale = (ScaleAnswer)question.getChoice();
		
		List notes = scale.getNotes(question.answer, this);

		// Uses the same clef as the question staff, chosen from the correct scale's notes.
		NotationBuilder nb = NotationBuilder.createWithOptions(context, createScaleStaff(question), null, 1f);
		
		for (Pitch pitch : (List<Pitch>) notes) {
			nb.addNote(pitch, null, false, true);
		}
		
		return nb.score;
	}

	@Override
	public String getSubText(Context context, boolean longForm) {
		String str = "";
		if (direction > 0) {
			if (longForm) { str += context.getResources().getString(R.string.ascending_long); }
			else { str += context.getResources().getString(R.string.ascending_short); }
		}
		else if (direction < 0) {
			if (longForm) { str += context.getResources().getString(R.string.descending_long); }
			else { str += context.getResources().getString(R.string.descending_short); }
		}
		else {
			if (longForm) { str += context.getResources().getString(R.string.ascending_and_descending_long); }
			else { str += context.getResources().getString(R.string.ascending_and_descending_short); }
		}
		
		return str;
	}

	@Override
	public String getMainText(Context context, boolean longForm) {
		String str = "";
		
		List scales = parseScales(scaleParams, Direction.ASCENDING);

		for (Object o : scales) {
			ScaleAnswer scale = (ScaleAnswer)o;

			str += scale.format(context, this, null) + ", ";
		}
		
		// Drops the trailing ", "; the length check keeps an empty result from being cut.
		if (str.length() > 0) { str = str.substring(0, str.length() - 2); }
		
		return str; 
	}

	@Override
	public Question createQuestion(Context context, int level, int minChoices, int maxChoices) {
		Direction dir;
		// Direction 0 picks ascending or descending at random, once per question, so all choices
		// share it.
		if (direction == 0) {
			dir = (random.nextBoolean() ? Direction.ASCENDING : Direction.DESCENDING);
		}
		else if (direction > 0) {
			dir = Direction.ASCENDING;
		}
		else {
			dir = Direction.DESCENDING;
		}

		List scales = parseScales(scaleParams, dir);
		
		scales = shrinkRandomly(scales, level);
		
		return new Question(this, scales);
	}

	@Override
	public Staff getNotation(Context context, Question question) {
		// Only the clef chosen from the correct scale is passed on, so the scale's notes are not
		// added here.
		return KeyFactory.INSTANCE.notationFor(context, createScaleStaff(question));
	}

	@Override
	public int getAnswerTextSizeRes(Context context, Question question) {
		return R.dimen.training_fragment_input_buttons_text_size_small;
	}

	@Override
	public String getQuestionText(Context context, Question question) {
		return context.getResources().getString(R.string.training_caption_scales);
	}
}
