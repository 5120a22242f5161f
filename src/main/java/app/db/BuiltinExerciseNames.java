/*
 * Maps the stored English title of a non-custom exercise to a string resource, so the name appears
 * in the device language. An exercise qualifies only if its custom flag is not 1, it has a title
 * and it has no course id. The title is then matched exactly inside the group for its training
 * type, which is compared by ordinal. Any exercise that fails a check, has another type, or whose
 * title is not listed yields null, so callers must handle null.
 */
package app.db;

import android.content.Context;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;

import app.exercise.Exercise.TrainingType;

public abstract class BuiltinExerciseNames {
    public static String getLocalizedTitle(Context ctx, DBExercise exercise) {
        // Only exercises whose custom flag is anything but 1 are looked up; a flag of 1 goes
        // straight to the final null.
        if(exercise.getCustom() != 1) {
            String title = exercise.getTitle();
            // A null title, or any course id at all, skips the lookup and returns null, so
            // exercises attached to a course are never translated here.
            if(title != null && exercise.getCourseId() == null) {
                // The training type is stored as a TrainingType ordinal, so reordering or
                // inserting enum constants would change which group a stored row falls into.
                if(exercise.getTrainingType() == TrainingType.CHORDS.ordinal()) {
                    // Matching uses equals, so it is exact and case-sensitive: "major and minor I"
                    // or a trailing space falls through to null.
                    if(exercise.getTitle().equals("Major and minor I")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_major_minor_1);
                    }

                    if(exercise.getTitle().equals("Major and minor II")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_major_minor_2);
                    }

                    // "Triads I" and "Triads II" also appear under CHORD_INVERSIONS with different
                    // resources, so the training-type check must come before the title comparison.
                    if(exercise.getTitle().equals("Triads I")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_triads_1);
                    }

                    if(exercise.getTitle().equals("Triads II")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_triads_2);
                    }

                    // "Basic 7ths" and "Advanced 7ths" each come in two numbered variants, and
                    // each maps to its own resource.
                    if(exercise.getTitle().equals("Basic 7ths I")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_sevenths_basic_1);
                    }

                    if(exercise.getTitle().equals("Basic 7ths II")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_sevenths_basic_2);
                    }

                    if(exercise.getTitle().equals("Advanced 7ths I")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_sevenths_adv_1);
                    }

                    if(exercise.getTitle().equals("Advanced 7ths II")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_sevenths_adv_2);
                    }

                    // A chord exercise whose title matches none of these nine leaves the group and
                    // reaches the null after the branches.
                    if(exercise.getTitle().equals("Extended chords")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_extended);
                    }
                }
                else if(exercise.getTrainingType() == TrainingType.SCALES.ordinal()) {
                    // Scale exercises have five known titles, and none is shared with another
                    // group.
                    if(exercise.getTitle().equals("Basic scales")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_scales_basic);
                    }

                    if(exercise.getTitle().equals("Major modes")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_scales_major_modes);
                    }

                    if(exercise.getTitle().equals("Melodic minor modes")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_scales_mel_minor_modes);
                    }

                    if(exercise.getTitle().equals("Harmonic minor modes")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_scales_herm_minor_modes);
                    }

                    if(exercise.getTitle().equals("Harmonic major modes")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_scales_harm_major_modes);
                    }
                }
                else if(exercise.getTrainingType() == TrainingType.CHORD_INVERSIONS.ordinal()) {
                    // The short titles "Major" and "Minor" are unique only within chord
                    // inversions; the same words under another type would not match here.
                    if(exercise.getTitle().equals("Major")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_inv_major);
                    }

                    if(exercise.getTitle().equals("Minor")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_inv_minor);
                    }

                    // Same text as the chord titles above, but this branch returns the
                    // inversion-specific resources.
                    if(exercise.getTitle().equals("Triads I")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_inv_triads1);
                    }

                    if(exercise.getTitle().equals("Triads II")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_inv_triads2);
                    }

                    // "7ths I" must match exactly; the chord group's "Basic 7ths I" is a different
                    // string and is not accepted here.
                    if(exercise.getTitle().equals("7ths I")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_inv_sevenths1);
                    }

                    if(exercise.getTitle().equals("7ths II")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_inv_sevenths2);
                    }
                }
                else if(exercise.getTrainingType() == TrainingType.CHORD_PROGRESSIONS.ordinal()) {
                    // Chord progression exercises use seven fixed titles; adding a built-in one
                    // needs a new comparison and resource here.
                    if(exercise.getTitle().equals("Two simple progressions")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_progs_two_simple_progs);
                    }

                    if(exercise.getTitle().equals("Random basic triads")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_progs_random_basic_triads);
                    }

                    if(exercise.getTitle().equals("Common chord progressions")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_progs_common_chord_progs);
                    }

                    if(exercise.getTitle().equals("Random triads")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_progs_random_triads);
                    }

                    if(exercise.getTitle().equals("Random sevenths")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_progs_random_sevenths);
                    }

                    if(exercise.getTitle().equals("Random triads in minor")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_progs_random_triads_in_minor);
                    }

                    if(exercise.getTitle().equals("Common turnarounds")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_chords_progs_common_turnarounds);
                    }
                }
                else if(exercise.getTrainingType() == TrainingType.THEORY_INTERVALS_IDENT.ordinal()) {
                    // Interval identification titles run from small intervals up to "Up to double
                    // octave", five in all.
                    if(exercise.getTitle().equals("Small intervals")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_theory_intervals_ident_small_intervals);
                    }

                    if(exercise.getTitle().equals("Basic intervals")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_theory_intervals_ident_basic_intervals);
                    }

                    if(exercise.getTitle().equals("Advanced intervals I")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_theory_intervals_ident_adv_intervals_1);
                    }

                    if(exercise.getTitle().equals("Advanced intervals II")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_theory_intervals_ident_adv_intervals_2);
                    }

                    if(exercise.getTitle().equals("Up to double octave")) {
                        return ctx.getResources().getString(R.string.builtin_exercise_theory_intervals_ident_double_octave);
                    }
                }

                // Reached by a handled type with an unlisted title, or by a type outside the five
                // groups checked above.
                return null;
            }

            // Reached when the title is null or a course id is present.
            return null;
        }

        // Reached when the custom flag equals 1.
        return null;
    }
}
