package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card (these machines have none): registered in
 * META-INF/services/javax.sound.sampled.spi.MixerProvider, it offers the one {@link StubMixer},
 * whose lines play into the WAV file of the system property {@code xucker.sound.output} and
 * record from the WAV file of {@code xucker.sound.input}.
 */
public class StubMixerProvider extends MixerProvider {
    private static final StubMixer MIXER = new StubMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { StubMixer.INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || StubMixer.INFO.equals(info)) {
            return MIXER;
        }
        throw new IllegalArgumentException("no such mixer: " + info);
    }
}
