# Shows the spectrogram of a sound file in a 640x480 window whose top left corner is at X,Y,
# just below the RepeatRecorder window, and stays open until it is closed or its process ended.
# usage: python3 spectrogram.py SOUNDFILE X Y WIDTH HEIGHT
#   (WIDTH and HEIGHT are the RepeatRecorder window's; Debian: python3-tksnack, needs a Tk display)
import sys
import tkinter
import tkSnack

root = tkinter.Tk()
tkSnack.initializeSnack(root)
root.title('spectrogram')
root.geometry('640x480+%d+%d' % (int(sys.argv[2]), int(sys.argv[3])))
sound = tkSnack.Sound(load=sys.argv[1])
canvas = tkSnack.SnackCanvas(root, width=640, height=480, highlightthickness=0)
canvas.pack()
canvas.create_spectrogram(0, 0, sound=sound, width=640, height=480)
root.mainloop()
