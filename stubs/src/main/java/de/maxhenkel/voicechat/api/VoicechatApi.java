package de.maxhenkel.voicechat.api;

import java.io.InputStream;

import de.maxhenkel.voicechat.api.mp3.Mp3Decoder;

/** Stand-in for Simple Voice Chat's API; standin.StandInVoicechat implements it. */
public interface VoicechatApi {
    /** Null when no decoder can be made for the stream. */
    Mp3Decoder createMp3Decoder(InputStream in);
}
