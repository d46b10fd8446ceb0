# Prints the ESPS pitch frames of a sound file, one frame a line: pitch (Hz), probability of
# voicing, local root mean square measurement, peak normalized cross-correlation.
# usage: python3 pitch.py SOUNDFILE   (Debian: python3-tksnack; Snack needs a Tk display)
import sys
import tkinter
import tkSnack

root = tkinter.Tk()
root.withdraw()
tkSnack.initializeSnack(root)
sound = tkSnack.Sound(load=sys.argv[1])
for frame in sound.pitch(method='esps'):
    print(' '.join(str(value) for value in frame))
root.destroy()
