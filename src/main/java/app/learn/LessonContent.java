/*
 * Builds, for each topic, the ordered list of items that the catalog exposes. Teaching lessons are
 * assembled from text, image, interval and chord parts, and exercise entries that name a stored
 * exercise by numeric id sit between them. Each method creates fresh objects on every call and
 * returns a new ArrayList whose order is exactly the order of the add calls at its end.
 * LessonCatalog's static initializer calls all three methods once and rejects duplicate keys
 * within a list, so every key added in one method must differ from the others in that method.
 */
package app.learn;

import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.List;

public abstract class LessonContent
{
    /**
     * Returns 19 items for the simple-intervals topic. Creating a lesson object alone has no
     * effect; it reaches the catalog only once it is added to lst below.
     */
    static List<LessonCatalog.LessonItem> simpleIntervalLessons()
    {
        // The intro is text only: five string resources shown in the listed order.
        LessonCatalog.Lesson introLesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_simple_intro_title, "intro",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_intro_text0),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_intro_text1),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_intro_text2),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_intro_text3),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_intro_text4)
        );

        // Text and images alternate here, and every ImagePart pairs a drawable with the same
        // dimension resource. The trailing SpacerPart carries no data and is simply the last
        // element of the parts array.
        LessonCatalog.Lesson theoryLesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_simple_theory_title, "theory",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_theory_text0),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_theory_text1),
                new LessonCatalog.Lesson.ImagePart(R.drawable.intervals_types_en, R.dimen.learn_image_notation_height_1),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_theory_text2),
                new LessonCatalog.Lesson.ImagePart(R.drawable.intervals_numbersall_en, R.dimen.learn_image_notation_height_1),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_theory_text3),
                new LessonCatalog.Lesson.ImagePart(R.drawable.intervals_asc_en, R.dimen.learn_image_notation_height_1),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_theory_text4),
                new LessonCatalog.Lesson.ImagePart(R.drawable.intervals_major_minor_en, R.dimen.learn_image_notation_height_1),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_theory_text5),
                new LessonCatalog.Lesson.ImagePart(R.drawable.intervals_dim_aug_en, R.dimen.learn_image_notation_height_1),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_theory_text6),
                new LessonCatalog.Lesson.SpacerPart()
        );
        
        // IntervalPart values are semitone counts, so this lesson lists 0, 5, 7 and 12 in rising
        // order, where 12 is a full octave. The text parts before and after them keep their
        // positions in the parts array.
        LessonCatalog.Lesson pallLesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_simple_Pall_title, "Pall",
            new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_Pall_text1),
            new LessonCatalog.Lesson.IntervalPart(0),
            new LessonCatalog.Lesson.IntervalPart(5),
            new LessonCatalog.Lesson.IntervalPart(7),
            new LessonCatalog.Lesson.IntervalPart(12),
            new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_Pall_text2),
            new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_Pall_text3),
            new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_Pall_text4)
        );
        // Exercise entries carry only a title, a key and an exercise id. The id is what
        // loadExercise passes to the repository, so it must match an exercise stored there.
        LessonCatalog.ExerciseLesson pallExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_simple_Pall_ex, "ePall", 34);
        // Single-part lesson; the exercise entries after it are separate list items, not parts of
        // this lesson.
        LessonCatalog.Lesson psingLesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_simple_Psing_title, "Psing",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_Psing_text1)
        );
        LessonCatalog.ExerciseLesson p1sExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_simple_P1s_ex, "eP1s", 35);
        LessonCatalog.ExerciseLesson p8sExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_simple_P8s_ex, "eP8s", 36);
        LessonCatalog.ExerciseLesson pallSExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_simple_PallS_ex, "ePallS", 37);
        // Two interval parts, 3 and 4 semitones and one semitone apart, sit between the two text
        // parts.
        LessonCatalog.Lesson m3M3Lesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_simple_m3M3_title, "m3M3",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_m3M3_text1),
                new LessonCatalog.Lesson.IntervalPart(3),
                new LessonCatalog.Lesson.IntervalPart(4),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_m3M3_text2)
        );
        // Ids do not follow list order (6 and 7 here come after 34 to 37 above), so an id cannot
        // be derived from an item's position.
        LessonCatalog.ExerciseLesson m3M3Exercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_simple_m3M3_ex, "em3M3", 6);
        LessonCatalog.ExerciseLesson m3M3sExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_simple_m3M3s_ex, "em3M3s", 7);
        // Same shape as the previous pair lesson, using 1 and 2 semitones.
        LessonCatalog.Lesson m2M2Lesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_simple_m2M2_title, "m2M2",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_m2M2_text1),
                new LessonCatalog.Lesson.IntervalPart(1),
                new LessonCatalog.Lesson.IntervalPart(2),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_m2M2_text2)
        );
        LessonCatalog.ExerciseLesson m2M2Exercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_simple_m2M2_ex, "em2M2", 8);
        LessonCatalog.ExerciseLesson m2M2sExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_simple_m2M2s_ex, "em2M2s", 9);
        // Text-only lesson followed by two exercise entries.
        LessonCatalog.Lesson toP5Lesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_simple_toP5_title, "toP5",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_toP5_text));
        // Paired entries need not have adjacent ids: this one uses 44 and the next uses 12.
        LessonCatalog.ExerciseLesson toP5Exercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_simple_toP5_ex, "etoP5", 44);
        LessonCatalog.ExerciseLesson toP5sExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_simple_toP5s_ex, "etoP5s", 12);
        LessonCatalog.Lesson melToM3Lesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_simple_melToM3_title, "melToM3",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_simple_melToM3_text));
        LessonCatalog.ExerciseLesson emelToM3Exercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_simple_emelToM3_ex, "emelToM3", 43);
        
        // The add order below is the list order, so moving an add call moves the item in the
        // returned list. Keys need not follow any pattern as long as they stay unique within this
        // list.
        List<LessonCatalog.LessonItem> lst = new ArrayList<>();
        lst.add(introLesson);
        lst.add(theoryLesson);
        lst.add(pallLesson);
        lst.add(pallExercise);
        lst.add(psingLesson);
        lst.add(p1sExercise);
        lst.add(p8sExercise);
        lst.add(pallSExercise);
        lst.add(m3M3Lesson);
        lst.add(m3M3Exercise);
        lst.add(m3M3sExercise);
        lst.add(m2M2Lesson);
        lst.add(m2M2Exercise);
        lst.add(m2M2sExercise);
        lst.add(toP5Lesson);
        lst.add(toP5Exercise);
        lst.add(toP5sExercise);
        lst.add(melToM3Lesson);
        lst.add(emelToM3Exercise);
        return lst;
    }
    
    /**
     * Returns 22 items. Its "intro" key repeats the one in simpleIntervalLessons, which the
     * catalog allows because keys are compared only inside one topic.
     */
    static List<LessonCatalog.LessonItem> advancedIntervalLessons()
    {
        LessonCatalog.Lesson introLesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_adv_intro_title, "intro",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_adv_intro_text));
        // Interval parts of 8 and 9 semitones.
        LessonCatalog.Lesson m6M6Lesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_adv_m6M6_title, "m6M6",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_adv_m6M6_text1),
                new LessonCatalog.Lesson.IntervalPart(8),
                new LessonCatalog.Lesson.IntervalPart(9),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_adv_m6M6_text2)
        );
        LessonCatalog.ExerciseLesson m6M6Exercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_adv_m6M6_ex, "em6M6", 13);
        LessonCatalog.ExerciseLesson m6M6sExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_adv_m6M6s_ex, "em6M6s", 14);
        // Uses 10 and 11 semitones, the largest intervals below an octave in this topic before the
        // compound lesson.
        LessonCatalog.Lesson m7M7Lesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_adv_m7M7_title, "m7M7",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_adv_m7M7_text1),
                new LessonCatalog.Lesson.IntervalPart(10),
                new LessonCatalog.Lesson.IntervalPart(11),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_adv_m7M7_text2)
        );
        LessonCatalog.ExerciseLesson m7M7Exercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_adv_m7M7_ex, "em7M7", 15);
        LessonCatalog.ExerciseLesson m7M7sExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_adv_m7M7s_ex, "em7M7s", 16);
        LessonCatalog.Lesson melm3M3P4Lesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_adv_melm3M3P4_title, "melm3M3P4",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_adv_melm3M3P4_text));
        LessonCatalog.ExerciseLesson melm3M3P4AscExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_adv_melm3M3P4asc_ex, "emelm3M3P4asc", 31);
        LessonCatalog.ExerciseLesson melm3M3P4DescExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_adv_melm3M3P4desc_ex, "emelm3M3P4desc", 32);
        // A single interval part of 6 semitones, exactly half of 12.
        LessonCatalog.Lesson ttLesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_adv_TT_title, "TT",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_adv_TT_text1),
                new LessonCatalog.Lesson.IntervalPart(6),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_adv_TT_text2)
        );
        LessonCatalog.ExerciseLesson ttExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_adv_TT_ex, "eTT", 17);
        LessonCatalog.ExerciseLesson ttsExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_adv_TTs_ex, "eTTs", 38);
        LessonCatalog.Lesson toP8Lesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_adv_toP8_title, "toP8",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_adv_toP8_text));
        LessonCatalog.ExerciseLesson toP8Exercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_adv_toP8_ex, "etoP8", 20);
        LessonCatalog.ExerciseLesson toP8sExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_adv_toP8s_ex, "etoP8s", 21);
        // Text-only lesson; the two exercises after it use ids 39 and 19.
        LessonCatalog.Lesson harmLesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_adv_harm_title, "harm",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_adv_harm_text));
        LessonCatalog.ExerciseLesson harmToP5Exercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_adv_harmToP5_ex, "eharmToP5", 39);
        LessonCatalog.ExerciseLesson harmToP8Exercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_adv_harmToP8_ex, "eharmToP8", 19);
        // Seven interval parts of 13 to 19 semitones, that is, one octave plus 1 through 7
        // semitones; for example, 13 = 12 + 1.
        LessonCatalog.Lesson compoundLesson = new LessonCatalog.Lesson(R.string.learn_lesson_intervals_adv_compound_title, "compound",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_intervals_adv_compound_text),
                new LessonCatalog.Lesson.IntervalPart(13),
                new LessonCatalog.Lesson.IntervalPart(14),
                new LessonCatalog.Lesson.IntervalPart(15),
                new LessonCatalog.Lesson.IntervalPart(16),
                new LessonCatalog.Lesson.IntervalPart(17),
                new LessonCatalog.Lesson.IntervalPart(18),
                new LessonCatalog.Lesson.IntervalPart(19)
        );
        LessonCatalog.ExerciseLesson compoundExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_adv_compound_ex, "eCompound", 40);
        LessonCatalog.ExerciseLesson compoundHExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_intervals_adv_compoundH_ex, "eCompoundH", 41);
        
        // As in the other methods, this add sequence alone fixes the order of the returned list.
        List<LessonCatalog.LessonItem> lst = new ArrayList<>();
        lst.add(introLesson);
        lst.add(m6M6Lesson);
        lst.add(m6M6Exercise);
        lst.add(m6M6sExercise);
        lst.add(m7M7Lesson);
        lst.add(m7M7Exercise);
        lst.add(m7M7sExercise);
        lst.add(melm3M3P4Lesson);
        lst.add(melm3M3P4AscExercise);
        lst.add(melm3M3P4DescExercise);
        lst.add(ttLesson);
        lst.add(ttExercise);
        lst.add(ttsExercise);
        lst.add(toP8Lesson);
        lst.add(toP8Exercise);
        lst.add(toP8sExercise);
        lst.add(harmLesson);
        lst.add(harmToP5Exercise);
        lst.add(harmToP8Exercise);
        lst.add(compoundLesson);
        lst.add(compoundExercise);
        lst.add(compoundHExercise);
        return lst;
    }
    
    /**
     * Returns 13 items. Chord parts are described by an interval spec string and an inversion, and
     * their labels are plain strings passed in directly rather than looked up from string
     * resources.
     */
    static List<LessonCatalog.LessonItem> chordLessons()
    {
        // Four chords, all in root position (inversion 0), each spec written in the same form as
        // the example on ChordPart.
        LessonCatalog.Lesson triadsLesson = new LessonCatalog.Lesson(R.string.learn_lesson_chords_triads_title, "triads",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_chords_triads_text1),
                new LessonCatalog.Lesson.ChordPart("M3P5", 0, "Major triad"),
                new LessonCatalog.Lesson.ChordPart("m3P5", 0, "Minor triad"),
                new LessonCatalog.Lesson.ChordPart("m3d5", 0, "Diminished triad"),
                new LessonCatalog.Lesson.ChordPart("M3A5", 0, "Augmented triad"),
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_chords_triads_text2)
        );
        // Two exercise entries follow the triad lesson, ordered as added below rather than by id
        // (42 comes before 24).
        LessonCatalog.ExerciseLesson triadsMinMajExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_chords_triadsMinMaj_ex, "eMinMaj", 42);
        LessonCatalog.ExerciseLesson triadsExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_chords_triads_ex, "eTriads", 24);
        // Each of the two specs appears three times, with inversions 0, 1 and 2, following the
        // 0-to-N rule documented on ChordPart.
        LessonCatalog.Lesson triadInvLesson = new LessonCatalog.Lesson(R.string.learn_lesson_chords_triadinv_title, "triadInv",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_chords_triadinv_text1),
                new LessonCatalog.Lesson.ChordPart("M3P5", 0, "Major triad - root pos."),
                new LessonCatalog.Lesson.ChordPart("M3P5", 1, "Major triad - 1st inv."),
                new LessonCatalog.Lesson.ChordPart("M3P5", 2, "Major triad - 2nd inv."),
                new LessonCatalog.Lesson.ChordPart("m3P5", 0, "Minor triad - root pos."),
                new LessonCatalog.Lesson.ChordPart("m3P5", 1, "Minor triad - 1st inv."),
                new LessonCatalog.Lesson.ChordPart("m3P5", 2, "Minor triad - 2nd inv.")
        );
        // Only the keys "eInvTriads" and "eTriadsWithInv" need to differ; the suffixes 1 and 2 in
        // the variable names play no role.
        LessonCatalog.ExerciseLesson triadInvExercise1 = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_chords_triadinv_ex1, "eInvTriads", 25);
        LessonCatalog.ExerciseLesson triadInvExercise2 = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_chords_triadinv_ex2, "eTriadsWithInv", 26);
        // Each spec here has one more interval than the triad specs above.
        LessonCatalog.Lesson dom7Lesson = new LessonCatalog.Lesson(R.string.learn_lesson_chords_seventh_dom7_title, "dom7",
                new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_chords_seventh_dom7_text1),
                new LessonCatalog.Lesson.ChordPart("M3P5m7", 0, "Dominant seventh"),
                new LessonCatalog.Lesson.ChordPart("M3P5M7", 0, "Major seventh")
        );
        LessonCatalog.ExerciseLesson dom7Exercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_chords_seventh_dom7_ex1, "eDom7", 27);
        LessonCatalog.Lesson min7Lesson = new LessonCatalog.Lesson(R.string.learn_lesson_chords_seventh_min7_title, "min7",
            new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_chords_seventh_min7_text1),
            new LessonCatalog.Lesson.ChordPart("m3P5m7", 0, "Minor seventh"),
            new LessonCatalog.Lesson.ChordPart("m3P5M7", 0, "Minor major seventh")
        );
        LessonCatalog.ExerciseLesson min7Exercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_chords_seventh_min7_ex1, "eMin7", 28);
        // As elsewhere outside the triad-inversion lesson, every chord part here uses inversion 0.
        LessonCatalog.Lesson other7Lesson = new LessonCatalog.Lesson(R.string.learn_lesson_chords_seventh_other_title, "other7",
            new LessonCatalog.Lesson.TextPart(R.string.learn_lesson_chords_seventh_other_text1),
            new LessonCatalog.Lesson.ChordPart("m3d5m7", 0, "Half-diminnished seventh"),
            new LessonCatalog.Lesson.ChordPart("m3d5d7", 0, "Diminished seventh"),
            new LessonCatalog.Lesson.ChordPart("M3A5M7", 0, "Augmented major")
        );
        LessonCatalog.ExerciseLesson other7Exercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_chords_seventh_other_ex1, "eOther7", 29);
        // This last entry has no lesson of its own before it; it is appended as the final item of
        // the list.
        LessonCatalog.ExerciseLesson allExercise = new LessonCatalog.ExerciseLesson(R.string.learn_lesson_chords_seventh_all_ex1, "eAll7", 30);
        
        List<LessonCatalog.LessonItem> lst = new ArrayList<>();
        lst.add(triadsLesson);
        lst.add(triadsMinMajExercise);
        lst.add(triadsExercise);
        lst.add(triadInvLesson);
        lst.add(triadInvExercise1);
        lst.add(triadInvExercise2);
        lst.add(dom7Lesson);
        lst.add(dom7Exercise);
        lst.add(min7Lesson);
        lst.add(min7Exercise);
        lst.add(other7Lesson);
        lst.add(other7Exercise);
        lst.add(allExercise);
        return lst;
    }
}
