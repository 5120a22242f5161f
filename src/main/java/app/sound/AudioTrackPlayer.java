/*
 * Renders notes, chords, melodic lines and metronome-backed tunes into 16-bit stereo PCM at 44100
 * Hz, then plays a chosen buffer through a static-mode AudioTrack. Each prepare method renders
 * into a SoundBuffer that getBuffer caches per audio id, so a later render for the same id reuses
 * and overwrites it. playBuffer then copies that buffer's samples into a new track. Note samples
 * come from SampleLoader and are summed with 16-bit clamping by mixNotes and mixInto. The prepare,
 * play, stop and clear methods all lock this instance, so rendering and playback of a shared
 * buffer never interleave.
 */
package app.sound;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.analytics.Analytics;
import app.settings.SettingsFragment;
import app.settings.TrainingSettings;

import answer.MelodicLine;
import answer.TrainingItem;

import app.exercise.Exercise;

import exercise.ChordInversionExercise;
import exercise.ChordSequenceExercise;
import exercise.IntervalExercise;

import music.AnswerSequence;
import music.Meter;
import music.Pitch;
import music.TiedNote;
import music.TrainingNote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioTrackPlayer
{
    //region constants
    final int sampleRate = 44100;
    final int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Samples are interleaved left/right shorts, so one frame is channelCount × bytesPerSample = 4
     * bytes, which is why playBuffer rounds byte sizes to multiples of 4.
     */
    final int channelCount = 2;
    final int bytesPerSample = 2;
    //endregion

    //region .ctor
    AudioTrackPlayer(Context _context, SoundPlayerManager _manager)
    {
        context = _context;
        manager = _manager;
        buffers = new HashMap<>();
    }
    //endregion

    //region private members
    private AudioTrack track;
    private final Context context;
    private SoundPlayerManager manager;
    /**
     * Keyed by audio id; values are SoundBuffer instances created on first use by getBuffer and
     * reused by every later render for that id.
     */
    private Map buffers;
    //endregion

    //region Data type wrappers
    private static class SoundBuffer
    {
        /**
         * length counts the valid shorts; a reused array can be longer than length, so readers go
         * by length. samples is null until allocate first runs.
         */
        private short[] samples;
        private int length;

        static int getLength(SoundBuffer buffer) {
            return buffer.length;
        }

        static short[] getSamples(SoundBuffer buffer) {
            return buffer.samples;
        }

        static void setLength(SoundBuffer buffer, int _length) {
            buffer.length = _length;
        }

        /**
         * A large-enough array is reused and zeroed so earlier audio does not bleed into the new
         * render; a new array is already all zeros, so either way the result is silence ready for
         * mixing.
         */
        void allocate(int _length) {
            if (samples == null || samples.length < _length)
                this.samples = new short[_length];
            else
                Arrays.fill(samples, (short) 0);

            this.length = _length;
        }
    }
    //endregion

    //region private methods

    private void writeNotes(Integer noteId, List<TrainingNote> noteRanges)
    {
        // All notes go into one group with bpm 0, so renderGroups mixes them into a single chord
        // and sizes the buffer to the mixed sample length.
        List<List<TrainingNote>> noteGroups = new ArrayList<>();
        noteGroups.add(noteRanges);
        renderGroups(getBuffer(noteId), noteGroups, 0, false);
    }

    private void writeSequence(Integer sequenceId, List<TrainingNote> noteRanges, int bpm)
    {
        List<List<TrainingNote>> noteGroups = new ArrayList<>();
        // One group per note with a positive bpm gives one note per beat, in list order.
        for (TrainingNote range : noteRanges)
        {
            List<TrainingNote> group = new ArrayList<>();
            group.add(range);
            noteGroups.add(group);
        }

        renderGroups(getBuffer(sequenceId), noteGroups, bpm, false);
    }

    private void renderTune(SoundBuffer buffer, AnswerSequence measure, int bpm)
    {
        //METRONOME
        short[] metronome = renderMetronome(bpm, measure.start);

        // metronome is counted in shorts; doubling gives bytes, the unit the offsets below use
        // until they are halved back into sample indexes.
        int metronomeLength = metronome.length * 2;

        //MELODY
        //calculate the total number of samples needed in the buffer based on the measure's length
        int perBar = Math.round((sampleRate * 60f) / ((float)bpm / measure.start.denominator));
        // Bytes = duration × perBar frames × 2 channels × 2 bytes, plus the one-bar metronome
        // lead-in. A total of 1 in 4/4 at 120 bpm gives 88200 × 4 = 352800, plus 352800 metronome
        // bytes = 705600 bytes, allocated as 352800 shorts.
        int bufferDataLength = measure.total().multiplyByInteger(perBar).intValue() * channelCount * bytesPerSample + metronomeLength;
        buffer.allocate(bufferDataLength/2); //convert to samples

        //render the metronome first
        mixInto(SoundBuffer.getSamples(buffer), metronome, 0);

        //render each melody note next
        for (AnswerSequence.Event event : (List<AnswerSequence.Event>) measure.events)
        {
            // Tied continuations get no samples of their own.
            if (event.step instanceof TiedNote)
                continue;

            Pitch pitch = (Pitch) event.step;

            //check that this note will be able to be played
            if (!SoundPlayerManager.noteResources.containsKey(pitch.midiNumber()))
                Analytics.getInstance(context).logException(new Exception("MESoundPlayer.getAudioData(tune) - note out of range"));

            //determine the note length and its byte offset in the buffer
            int notePosition = pitch.getLength().multiplyByInteger(perBar).intValue() * channelCount * bytesPerSample;
            // notePosition holds the note's duration in bytes and is handed to SampleLoader with
            // the midi number; nextPosition is the event's start in bytes, pushed past the
            // metronome bar. A start of 1/4 at 120 bpm in 4/4 gives 22050 × 4 + 352800 = 441000
            // bytes, which is mixed in at short index 220500.
            int nextPosition = event.start.multiplyByInteger(perBar).intValue() * channelCount * bytesPerSample + metronomeLength;

            //obtain an array of samples from the note
            short[] sourceSamples = SampleLoader.readSamplesFromMap(context, pitch.midiNumber(), notePosition);

            int length = sourceSamples.length;
            // The last 1470 shorts (735 stereo frames, about 17 ms) are scaled linearly toward
            // zero; where length - i = 735, the sample is halved.
            for (int i=0; i< length; i++)
            {
                //fade out the end of the sample to prevent "digital click" noise in the recording
                if (sourceSamples.length - i < 1470) {
                    sourceSamples[i] = (short) (sourceSamples[i] * ((float) (length - i) / 1470));
                }
            }

            //mix the samples into the buffer
            mixInto(SoundBuffer.getSamples(buffer), sourceSamples, nextPosition/2); //convert to samples
        }
    }

    /**
     * Each group of simultaneous notes is laid in after the previous one. With bpm > 0, each group
     * gets one beat, and syncNoteRef gives the first group two, so the buffer is sized up front.
     * With bpm 0, nothing is sized here and the first group's mixed length sets the size. Because
     * dataIndex then never advances, every group writes from index 0.
     */
    private void renderGroups(SoundBuffer buffer, List<List<TrainingNote>> noteGroups, int bpm, boolean syncNoteRef)
    {
        int totalSamples = 0;
        int bars = 1;
        boolean initialized = false;
        if (bpm > 0) {
            // Shorts per beat across both channels, in integer arithmetic: at 80 bpm, 44100 × 60 /
            // 80 = 33075 frames, so 66150 shorts.
            totalSamples = sampleRate * 60 / bpm * channelCount;
            if (syncNoteRef) {
                bars = 2;
            }
            // One beat per group, plus one extra beat for the doubled first group when syncNoteRef
            // is set; allocate zeroes the buffer, so a beat whose sample is shorter ends in
            // silence.
            buffer.allocate(totalSamples * noteGroups.size() + (syncNoteRef ? totalSamples : 0));
            initialized = true;
        }

        int dataIndex = 0;
        for (int i=0; i < noteGroups.size(); i++) {
            int barSize = totalSamples;
            if (i==0 && syncNoteRef)
            {
                barSize = totalSamples * bars;
            }

            List<TrainingNote> noteRanges = noteGroups.get(i);
            List<Integer> notes = new ArrayList<>(noteRanges.size());
            for (TrainingNote pitch2 : noteRanges)
            {
                if (!SoundPlayerManager.noteResources.containsKey(pitch2.midi))
                    Analytics.getInstance(context).logException(new Exception("MESoundPlayer - note out of range"));

                notes.add(pitch2.midi);
            }
            // An empty group becomes barSize zeros, a rest. mixNotes is reached only with at least
            // one note, since it returns the first note's array.
            short[] bytes = noteRanges.size() == 0 ? new short[barSize] : mixNotes(context, notes);
            int bytesPerBar = bytes.length;
            // With bpm > 0 the copy is capped at the beat, cutting longer samples; with bpm 0,
            // barSize is 0 and the whole mixed sample is copied.
            if (barSize > 0 && barSize < bytesPerBar)
                bytesPerBar = barSize;
            if (!initialized) {
                buffer.allocate(bytesPerBar);
                initialized = true;
            }
            for (int j = 0; j < bytesPerBar; j++) {
                //fade out the end of the sample to prevent "digital click" noise in the recording
                int samplesRemaining = bytesPerBar - j;
                // Fades the last 500 shorts (250 frames, under 6 ms) of the copied part so a cut
                // sample does not click; the mixed array is changed in place before it is copied.
                if (samplesRemaining < 500) {
                    bytes[j] = (short)(bytes[j] * ((float)samplesRemaining/500));
                }

                SoundBuffer.getSamples(buffer)[dataIndex + j] = bytes[j];
            }
            // Advances by a full beat even when the sample was shorter, which keeps later groups
            // on the beat grid.
            dataIndex += barSize;
        }
    }

    private SoundBuffer getBuffer(Integer id)
    {
        // A new buffer has null samples and length 0 until allocate runs on it.
        if (!buffers.containsKey(id)) {
            SoundBuffer buffer = new SoundBuffer();
            buffers.put(id, buffer);
            return buffer;
        }
        else
            return ((SoundBuffer)buffers.get(id));
    }

    private short[] renderMetronome(int bpm, Meter timeSignature) {
        //METRONOME
        //calculate the number of samples per beat
        int samplesPerBeat = Math.round(60f / bpm * sampleRate);
        // Each frame is two shorts, so at 120 bpm a beat is 22050 frames and 44100 shorts.
        samplesPerBeat *= 2; //two channels

        //create a new sample array for the metronome drawing from the sample files
        short[] metronome = new short[timeSignature.numerator * samplesPerBeat];

        short[] beat = SampleLoader.readMetronomeSamples(context, 0, samplesPerBeat * 2);
        short[] accented = SampleLoader.readMetronomeSamples(context, 1, samplesPerBeat * 2);
        // Sample 1 sounds on the first beat of the bar and sample 0 on the rest; each is mixed in
        // at the start of its beat, giving one bar of numerator beats.
        for (int i = 0; i < timeSignature.numerator; i++) {
            short[] source = i == 0 ? accented : beat;

            //render to the metronome array
            mixInto(metronome, source, i * samplesPerBeat);
        }

        return metronome;
    }

    /**
     * Sums every note's samples element by element over the shortest sample's length, clamping
     * each sum to the 16-bit range. The result is written into the first note's array, which is
     * returned; past minLength, that array keeps the first note's own samples.
     */
    private static short[] mixNotes(Context context, List<Integer> notes) {
        short[][] list = new short[notes.size()][];
        int minLength = Integer.MAX_VALUE;
        for (int i = 0; i < notes.size(); i++) {
            list[i] = SampleLoader.readSamplesById(context, notes.get(i));
            if (list[i].length < minLength)
                minLength = list[i].length;
        }

        int maxByte = 32767;
        int minByte = -32768;
        for (int j = 0; j < minLength; j++) {
            int sum = 0;
            for (int i = 0; i < list.length; i++) {
                sum += list[i][j];
            }
            if (sum > maxByte)
                sum = maxByte;
            if (sum < minByte)
                sum = minByte;
            // Writing into list[0] inside the loop is harmless because index j of it is read only
            // in the same iteration.
            list[0][j] = (short) sum;
        }
        return list[0];
    }

    /**
     * Adds other into dest from position with 16-bit clamping, so overlapping sounds sum rather
     * than overwrite; dest must hold position + other.length shorts. Example: 30000 + 5000 is
     * stored as 32767.
     */
    private static void mixInto(short[] dest, short[] other, int position)
    {
        int maxByte = 32767;
        int minByte = -32768;
        for (int j = 0; j < other.length; j++) {
            int sum = dest[position + j] + other[j];
            if (sum > maxByte)
                sum = maxByte;
            if (sum < minByte)
                sum = minByte;
            dest[position + j] = (short) sum;
        }
    }

    private void fillBuffer(Context context, Integer audioId, Pitch tonic, TrainingItem item, Exercise exercise, boolean syncNoteRef)
    {
        // Tempo comes from settings per exercise and matters only for melodic lines and
        // one-note-per-beat sequences; chords played together ignore it.
        int bpm = TrainingSettings.getExerciseTempo(context, exercise);
        if (item instanceof MelodicLine) {
            List noteRanges = ((MelodicLine) item).getIntRanges(tonic);
            // getIntRanges already returns a list of note groups, each rendered as one beat.
            renderGroups(getBuffer(audioId), noteRanges, bpm, false);
        }
        else {
            // Root before chord: the chord is rendered at bpm 0 into a scratch buffer and the
            // tonic alone into another at a fixed 80 bpm. That makes the tonic exactly one beat of
            // 66150 shorts, and both are copied end to end into the id's buffer.
            if (exercise instanceof ChordSequenceExercise && SettingsFragment.isChordRootSeparate(context))
            {
                List<List<TrainingNote>> tonicNotes = new ArrayList<>();
                tonicNotes.add(TrainingNote.fromNotes(item.getNotes(tonic, exercise))); //the chord notes
                SoundBuffer tonicBuffer = new SoundBuffer();
                renderGroups(tonicBuffer, tonicNotes, 0, false);

                //render the chord root as a separate note played before the chord
                List<List<TrainingNote>> chordRootList = new ArrayList<>();
                List<TrainingNote> chordRootNotes = new ArrayList<>();
                chordRootNotes.add(new TrainingNote(tonic.midiNumber()));
                chordRootList.add(chordRootNotes);
                SoundBuffer renderedRoot = new SoundBuffer();
                renderGroups(renderedRoot, chordRootList, 80, false);

                // Sized to exactly the root's length plus the chord's, root first; allocate zeroes
                // the reused buffer before the copies.
                getBuffer(audioId).allocate(SoundBuffer.getLength(renderedRoot) + SoundBuffer.getLength(tonicBuffer));

                for (int i=0; i<SoundBuffer.getLength(renderedRoot); i++)
                {
                    SoundBuffer.getSamples(getBuffer(audioId))[i] = SoundBuffer.getSamples(renderedRoot)[i];
                }

                for (int i=0; i<SoundBuffer.getLength(tonicBuffer); i++)
                {
                    SoundBuffer.getSamples(getBuffer(audioId))[SoundBuffer.getLength(renderedRoot) + i] = SoundBuffer.getSamples(tonicBuffer)[i];
                }
            }
            else
            {
                List<Pitch> notes = item.getNotes(tonic, exercise);
                List<TrainingNote> noteRanges = new ArrayList<>();
                noteRanges.addAll(TrainingNote.fromNotes(notes));

                //play all the notes together or one after another
                boolean playUpwardThenDownward = false;
                // A true flag sends the notes to writeNotes, which plays them together; false
                // spaces them one per beat. Interval exercises follow isHarmonic, and
                // chord-sequence and chord-inversion exercises play together unless syncNoteRef is
                // set. Any other exercise type plays the notes in sequence.
                if (exercise instanceof IntervalExercise) {
                    playUpwardThenDownward = ((IntervalExercise)exercise).isHarmonic();
                }
                else if (exercise instanceof ChordSequenceExercise) {
                    playUpwardThenDownward = !syncNoteRef;
                }
                else if (exercise instanceof ChordInversionExercise)
                    playUpwardThenDownward = syncNoteRef ? false : true;


                if (playUpwardThenDownward)
                    writeNotes(audioId, noteRanges);
                else
                    writeSequence(audioId, noteRanges, bpm);
            }
        }
    }
    //endregion

    //region Public methods
    public void clearBuffers() {
        // Keeps every buffer and its array but zeroes them and sets length 0, so hasAudio reports
        // false for each id until it is rendered again.
        synchronized (this) {
            for (SoundBuffer buffer : (Collection<SoundBuffer>)buffers.values()) {
                SoundBuffer.setLength(buffer, 0);
                Arrays.fill(SoundBuffer.getSamples(buffer), (short)0);
            }
        }
    }

    public boolean hasAudio(Integer audioId) {
        // An id never requested, or requested but not rendered, or cleared, has length 0 and
        // reports no audio.
        SoundBuffer buffer = (SoundBuffer)buffers.get(audioId);
        if (buffer == null) {
            return false;
        }
        return SoundBuffer.getLength(buffer) > 0;
    }

    public long playBuffer(AudioSink audioSink, Integer audioId)
    {
        synchronized(this) {
            //release the previous audioTrack
            if (track != null) {
                // Only one track exists at a time; the previous one is released here even if it is
                // still playing, since stopTrack stops it without releasing it.
                track.release();
            }

            //compute the buffer size
            int minBuffer = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            // Buffer length in shorts, doubled into bytes, the unit AudioTrack's buffer size uses.
            int minLength = SoundBuffer.getLength(getBuffer(audioId)) * 2;
            // Holds milliseconds: bytes / 2 channels / 2 bytes gives frames, then × 1000 / 44100.
            // 705600 bytes gives 176400 frames and 4000 ms.
            int calcSeconds = minLength / channelCount / 2 * 1000 / sampleRate; //length in milliseconds

            //check if the length of the buffer is less than the minimum available
            if (minLength < minBuffer) {
                Analytics.getInstance(context).logCustom(Analytics.warningLevel, "MESoundPlayer",
                        "buffSizeInBytes=" + minLength + "minBuffSize=" + minBuffer +
                                "|sampleRate=" + sampleRate + "channelConfig=" + channelConfig);

                //the minLength should be greater than zero or skip
                if (minLength != 0)
                    minLength = minBuffer;
            }

            // Each stereo 16-bit frame is 4 bytes, so the size is rounded down to whole frames;
            // for example, 1002 becomes 1000.
            if (minLength % 4 != 0) {
                Analytics.getInstance(context).logException(new Exception("Wrong buffSizeInBytes" +
                                " detail: buffSizeInBytes=" + minLength + ", minBuffSize=" + minBuffer));
                //round down to nearest multiple of 4
                minLength = ((int)(minLength/4)) * 4;
            }

            //initialize and play
            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
                    minLength, AudioTrack.MODE_STATIC);

            //dispose the audioTrack if not initialized and retry once
            if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                Analytics.getInstance(context).logCustom(Analytics.warningLevel, "MESoundPlayer", "audioTrack uninitialized" +
                        " buffSizeInBytes=" + minLength);

                // One retry after a 200 ms pause; the failed track is released before the second
                // construction.
                try {
                    Thread.sleep(200);
                    track.release();
                } catch (java.lang.Exception e) {
                    Analytics.getInstance(context).logException(new Exception( "error in uninitialized audioTrack handling"));
                }

                track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                        audioFormat, minLength, AudioTrack.MODE_STATIC);

                if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                    Analytics.getInstance(context).logCustom(Analytics.warningLevel, "MESoundPlayer",
                            "audioTrack uninitialized - after try2 uninitialized");
                    // Returning 0 tells the caller nothing was played; the uninitialized track
                    // stays in track and is released on the next call.
                    return 0;
                }
                else {
                    Analytics.getInstance(context).logCustom(Analytics.warningLevel, "MESoundPlayer",
                            "audioTrack uninitialized - after try2 ok");
                }
            }


            // The count passed is minLength/2 shorts, which equals the byte size in shorts, the
            // full static buffer.
            // A length raised to the minimum buffer is padded with silence.
            short[] samples = SoundBuffer.getSamples(getBuffer(audioId));
            // Arrays.copyOf makes a longer array, so the cached buffer keeps its own length; a
            // null array from an id never rendered becomes all zeros.
            if (samples == null || samples.length < minLength / 2)
                samples = samples == null ? new short[minLength / 2] : Arrays.copyOf(samples, minLength / 2);
            track.write(samples, 0, minLength/channelCount);

            track.play();
            // The duration was computed before the size was raised to the minimum, so a short
            // buffer padded with silence still reports its own length.
            return calcSeconds;
        }
    }

    public void prepareNotes(Context context, Integer audioId, Pitch tonic, TrainingItem item, Exercise exercise, boolean syncNoteRef)
    {
        synchronized(this) {
            // The prepare methods lock the same monitor as playBuffer, so a render never runs
            // while a buffer is being written to a track.
            fillBuffer(context, audioId, tonic, item, exercise, syncNoteRef);
        }
    }

    public void prepareTune(Context context, Integer audioId, AnswerSequence measure, int bpm) {
        synchronized (this) {
            renderTune(getBuffer(audioId), measure, bpm);
        }
    }

    public void prepareNoteGroups(Integer audioId, List<List<Pitch>> noteGroups, int bpm, boolean syncNoteRef) {
        synchronized (this) {
            // Only the midi number of each pitch is kept; each inner list becomes one beat, and
            // the first is doubled when syncNoteRef is set.
            List<List<TrainingNote>> range = new ArrayList<>();
            for (List<Pitch> group : noteGroups) {
                List<TrainingNote> list = new ArrayList<TrainingNote>();
                for(Pitch p : group) {
                    list.add(new TrainingNote(p.midiNumber()));
                }
                range.add(list);
            }
            renderGroups(getBuffer(audioId), range, bpm, syncNoteRef);
        }
    }

    public void stopTrack()
    {
        synchronized(this) {
            //stop the audioTrack
            if (track != null) {
                track.stop();
            }
        }
    }
    //endregion

    //region AudioSink
    public interface AudioSink {}
    //endregion
}
