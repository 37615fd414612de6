// Stand-in for Simple Voice Chat's microphone processor, the mod's mixin target: each frame sets
// activating by voice activation (loud enough counts as speech), and a frame is sent while
// activating and not muted.
package de.maxhenkel.voicechat.voice.client;

public class MicrophoneProcessor {
    /** Voice activation threshold, as a root mean square level in dBFS. */
    private static final double ACTIVATION_LEVEL = -50.0D;

    private boolean activating;
    private volatile boolean muted;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean shouldTransmitAudio() {
        return activating && !muted;
    }

    public void process(short[] audio, boolean testing) {
        double sum = 0.0D;
        for (short sample : audio) {
            sum += (double) sample * sample;
        }
        double level = 20.0D * Math.log10(Math.sqrt(sum / Math.max(1, audio.length)) / Short.MAX_VALUE);
        activating = !muted && level >= ACTIVATION_LEVEL;
    }
}
