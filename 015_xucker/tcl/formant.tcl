# Prints Snack's formant frames of a sound file, one frame (10 ms) a line:
# F1 F2 F3 F4 B1 B2 B3 B4, in Hz.
#   tclsh formant.tcl FILE START END
# START and END are sample positions; an END of 0 or less counts back from the end of the sound.
package require snack
snack::sound s
s read [lindex $argv 0]
set start [lindex $argv 1]
set end [lindex $argv 2]
if {$end <= 0} {set end [expr {[s length] - 1 + $end}]}
if {$end > $start && ![catch {s formant -start $start -end $end} frames]} {
    foreach frame $frames {puts $frame}
}
