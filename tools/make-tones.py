#!/usr/bin/env python3
"""Writes the app's note samples and metronome clicks into src/main/res/raw/ as plain generated tones.

octaveK_N.wav is MIDI note 36 + 12*(K-2) + (N-1) (C2..B6), the map in app.sound.SoundPlayerManager;
metronome_low.wav / metronome_hi.wav are the beat and accent clicks (app.sound.SampleLoader).
Format: WAV (RIFF, PCM), 44.1 kHz, 16-bit, stereo, whose sample data starts at byte 702: SampleLoader
skips 44 + 658 header bytes and reads the rest as interleaved samples, while SoundPool parses the header,
so a JUNK chunk pads the header to that length. Run from the repository root: python3 tools/make-tones.py
"""
import math
import os
import struct

RATE = 44100
DATA_START = 702
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "res", "raw")


def wav(samples):
    """Stereo 16-bit WAV bytes of the mono samples (floats in -1..1), data at byte DATA_START."""
    data = b"".join(struct.pack("<hh", v, v) for v in (int(round(s * 32767)) for s in samples))
    fmt = struct.pack("<HHIIHH", 1, 2, RATE, RATE * 4, 4, 16)
    junk = DATA_START - 12 - (8 + len(fmt)) - 8 - 8
    body = (b"WAVE" + b"fmt " + struct.pack("<I", len(fmt)) + fmt
            + b"JUNK" + struct.pack("<I", junk) + bytes(junk)
            + b"data" + struct.pack("<I", len(data)) + data)
    out = b"RIFF" + struct.pack("<I", len(body)) + body
    assert out.index(b"data") + 8 == DATA_START
    return out


def tone(freq, seconds, decay, peak=0.25, harmonics=(1.0, 0.5, 0.25)):
    """A plain tone with a few harmonics: 5 ms attack, exponential decay, 10 ms fade to silence at the end."""
    n = int(RATE * seconds)
    attack, release = int(RATE * 0.005), int(RATE * 0.01)
    norm = peak / sum(harmonics)
    res = []
    for i in range(n):
        t = i / RATE
        env = math.exp(-t / decay) * min(1.0, i / attack) * min(1.0, (n - i) / release)
        v = sum(a * math.sin(2 * math.pi * freq * (k + 1) * t) for k, a in enumerate(harmonics))
        res.append(norm * env * v)
    return res


def main():
    os.makedirs(OUT, exist_ok=True)
    for octave in range(2, 7):
        for n in range(1, 13):
            midi = 36 + 12 * (octave - 2) + (n - 1)
            freq = 440.0 * 2 ** ((midi - 69) / 12)
            with open(os.path.join(OUT, "octave%d_%d.wav" % (octave, n)), "wb") as f:
                f.write(wav(tone(freq, 1.0, 0.4)))
    for name, freq in (("metronome_low", 1000.0), ("metronome_hi", 2000.0)):
        with open(os.path.join(OUT, name + ".wav"), "wb") as f:
            f.write(wav(tone(freq, 0.06, 0.015, peak=0.4, harmonics=(1.0,))))


if __name__ == "__main__":
    main()
