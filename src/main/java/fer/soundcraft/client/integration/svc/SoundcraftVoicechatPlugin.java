/*
 * Connects the soundboard to Simple Voice Chat: initialization hands it the voice chat API its mp3
 * decoding needs, and each outgoing-sound merge event pulls one frame from it to mix into the
 * microphone stream.
 */
package fer.soundcraft.client.integration.svc;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MergeClientSoundEvent;

import fer.soundcraft.Soundcraft;
import fer.soundcraft.client.SoundcraftClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Хук в Simple Voice Chat: подмешивает звук саундборда в исходящий
 * микрофонный поток.
 */
@Environment(EnvType.CLIENT)
public class SoundcraftVoicechatPlugin implements VoicechatPlugin {

    @Override
    public String getPluginId() {
        return "soundcraft";
    }

    @Override
    public void initialize(VoicechatApi api) {
        SoundcraftClient.SOUNDBOARD.setApi(api);
        Soundcraft.LOGGER.info("Soundcraft hooked into Simple Voice Chat (mp3 decoder ready)");
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MergeClientSoundEvent.class, this::onMergeClientSound);
    }

    private void onMergeClientSound(MergeClientSoundEvent event) {
        // 960 samples at the soundboard's 48 kHz rate is 20 ms of mono audio.
        short[] frame = SoundcraftClient.SOUNDBOARD.pullNextFrameForOthers(960);
        // Null means nothing is running, sharing with others is off, or the track ended, so
        // nothing is merged.
        if (frame == null) return;
        event.mergeAudio(frame);
    }
}
