package de.maxhenkel.voicechat.api.mp3;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;

/** Stand-in for Simple Voice Chat's mp3 decoder. */
public interface Mp3Decoder {
    /** All 16-bit samples, channels interleaved. */
    short[] decode() throws IOException;

    /** The format of those samples: their real rate and channels. */
    AudioFormat getAudioFormat();
}
