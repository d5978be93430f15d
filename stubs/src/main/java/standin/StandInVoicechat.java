/*
 * Offers the parts of the voice chat API that plugins call here and records each outgoing frame,
 * so that stop can count the frames and save them.
 */
package standin;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MergeClientSoundEvent;
import de.maxhenkel.voicechat.api.mp3.Mp3Decoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Stand-in for Simple Voice Chat on the client: its API (mp3 decoding with JLayer), the plugin's
 * event registration, and a microphone that sends a silent 20 ms frame every 20 ms through
 * MergeClientSoundEvent and keeps each frame as sent.
 */
public class StandInVoicechat implements VoicechatApi, EventRegistration {
    private static final int FRAME_SIZE = 960;
    private static final AudioFormat VOICE_FORMAT = new AudioFormat(48_000, 16, 1, true, false);

    private final List<Consumer<MergeClientSoundEvent>> mergeListeners = new CopyOnWriteArrayList<>();
    /** Все отправленные кадры по порядку. */
    private final List<short[]> sent = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService microphone;

    @Override
    public Mp3Decoder createMp3Decoder(InputStream in) {
        try {
            Bitstream bitstream = new Bitstream(in);
            Header first = bitstream.readFrame();
            return first == null ? null : new JLayerDecoder(bitstream, first);
        } catch (JavaLayerException e) {
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void registerEvent(Class<T> eventClass, Consumer<T> listener) {
        // Listeners for any other event class are dropped, where Simple Voice Chat would call them
        // for their events.
        if (eventClass == MergeClientSoundEvent.class) {
            mergeListeners.add((Consumer<MergeClientSoundEvent>) listener);
        }
    }

    /** One microphone frame: silence, with what the listeners merge into it. */
    public short[] sendFrame() {
        // Each frame starts as silence, where the real client fills it from the microphone.
        short[] frame = new short[FRAME_SIZE];
        MergeClientSoundEvent event = new MergeClientSoundEvent(frame);
        for (Consumer<MergeClientSoundEvent> listener : mergeListeners) listener.accept(event);
        sent.add(frame);
        return frame;
    }

    public void start() {
        microphone = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "voicechat-microphone");
            t.setDaemon(true);
            return t;
        });
        microphone.scheduleAtFixedRate(this::sendFrame, 20, 20, TimeUnit.MILLISECONDS);
    }

    /** Stops the microphone and writes all it sent as a 48 kHz mono 16-bit WAV. */
    public String stop(Path wav) throws IOException {
        microphone.shutdownNow();
        List<short[]> frames = new ArrayList<>(sent);
        byte[] bytes = new byte[frames.size() * FRAME_SIZE * 2];
        int withSound = 0;
        for (int f = 0; f < frames.size(); f++) {
            short[] frame = frames.get(f);
            boolean sound = false;
            for (int i = 0; i < FRAME_SIZE; i++) {
                int at = (f * FRAME_SIZE + i) * 2;
                bytes[at] = (byte) frame[i];
                bytes[at + 1] = (byte) (frame[i] >> 8);
                sound |= frame[i] != 0;
            }
            if (sound) withSound++;
        }
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), VOICE_FORMAT,
                (long) frames.size() * FRAME_SIZE), AudioFileFormat.Type.WAVE, wav.toFile());
        return frames.size() + " voice frame(s) sent, " + withSound + " with sound -> " + wav;
    }

    /** Decodes every frame of the stream with JLayer, from the first header on. */
    private static class JLayerDecoder implements Mp3Decoder {
        private final Bitstream bitstream;
        private final Header first;
        private final AudioFormat format;

        JLayerDecoder(Bitstream bitstream, Header first) {
            this.bitstream = bitstream;
            this.first = first;
            int channels = first.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
            this.format = new AudioFormat(first.frequency(), 16, channels, true, false);
        }

        @Override
        public short[] decode() throws IOException {
            Decoder decoder = new Decoder();
            short[] out = new short[1 << 16];
            int length = 0;
            try {
                for (Header h = first; h != null; h = bitstream.readFrame()) {
                    SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(h, bitstream);
                    int n = buffer.getBufferLength();
                    if (length + n > out.length) out = Arrays.copyOf(out, Math.max(out.length * 2, length + n));
                    System.arraycopy(buffer.getBuffer(), 0, out, length, n);
                    length += n;
                    bitstream.closeFrame();
                }
            } catch (JavaLayerException e) {
                throw new IOException("mp3: " + e.getMessage(), e);
            }
            return Arrays.copyOf(out, length);
        }

        @Override
        public AudioFormat getAudioFormat() {
            return format;
        }
    }
}
