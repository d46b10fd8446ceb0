# Prints the spectrogram of sound files, one after the other, as the stream that
# SpectrogramGifConverter reads: for each column (every PERSAMPLE samples) HEIGHT power values in
# dB, lowest frequency first, each line being the previous value less the current one, as an
# integer (the reader keeps the running total, so it gets the dB values back).
#   tclsh spectrogram.tcl HEIGHT PERSAMPLE START END FILE...
# START and END are sample positions in each file; an END of 0 or less counts back from its end.
package require snack
fconfigure stdout -buffering full
lassign $argv height persample start end
set fftlength [expr {2 * $height}]
set prev 0
foreach file [lrange $argv 4 end] {
    snack::sound s
    s read $file
    set last $end
    if {$last <= 0} {set last [expr {[s length] + $end}]}
    # silence after the end, so that the last columns' FFT windows stay inside the sound
    s length [expr {[s length] + $fftlength}]
    for {set column 0} {[set pos [expr {$start + int($column * $persample)}]] < $last} {incr column} {
        foreach value [s dBPowerSpectrum -start $pos -fftlength $fftlength] {
            set x [expr {round($value)}]
            puts [expr {$prev - $x}]
            set prev $x
        }
    }
    s destroy
}
