package de.maxhenkel.voicechat.api.events;

/** Stand-in for Simple Voice Chat's event on each outgoing microphone frame (960 samples, 48 kHz mono). */
public class MergeClientSoundEvent {
    private final short[] frame;

    public MergeClientSoundEvent(short[] frame) {
        this.frame = frame;
    }

    /** Adds the samples into the frame, kept within 16 bits. */
    public void mergeAudio(short[] audio) {
        for (int i = 0; i < frame.length && i < audio.length; i++) {
            frame[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, frame[i] + audio[i]));
        }
    }
}
