package fer.soundcraft.client.sound;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.mp3.Mp3Decoder;

import fer.soundcraft.Soundcraft;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Управляет воспроизведением звуков из папки
 * {@code <fabric config>/soundcraft/sounds}.
 *
 * <p>Воспроизведение раздельное для «для меня» (обычный {@link Clip}) и «для всех
 * слышащих» (короткие PCM-фреймы, которые подмешиваются в исходящий
 * поток Simple Voice Chat через {@code pullNextFrameForOthers}). Оба пути читают
 * один и тот же декодированный buffer.
 *
 * <p>Декодирование mp3 идёт через API Simple Voice Chat
 * ({@link de.maxhenkel.voicechat.api.mp3.Mp3Decoder}). Все звуки декодируются
 * и ресемплируются до 48 кГц моно 16-бит — единого формата для {@link Clip}
 * и нашего потока.
 */
@Environment(EnvType.CLIENT)
public class SoundboardManager {

    /**
     * Both the local Clip and the outgoing voice frames use this rate, one mono sample per frame.
     */
    public static final int SAMPLE_RATE = 48_000;
    public static final int MIN_VOLUME_STEP = 1;
    public static final int MAX_VOLUME_STEP = 10;
    private static final int DEFAULT_VOLUME_STEP = 6;

    private VoicechatApi api;
    private final Map<String, short[]> decodedCache = new HashMap<>();

    private PlaybackTrack current;
    /** Шаг громкости (1..10). Одинаковый для SVC-потока и локального {@link Clip}. */
    private int volumeStep = DEFAULT_VOLUME_STEP;
    private boolean audibleToSelf = true;
    private boolean audibleToOthers = true;

    /** Избранное, переживает перезапуск. */
    private Set<String> favorites;

    public Path soundsFolder() {
        // Called on every listing and decode. A creation failure is only logged, and the path is
        // returned anyway.
        Path p = FabricLoader.getInstance().getConfigDir().resolve("soundcraft").resolve("sounds");
        try {
            Files.createDirectories(p);
        } catch (IOException e) {
            Soundcraft.LOGGER.error("Could not create soundcraft sounds folder", e);
        }
        return p;
    }

    /** Вызывается {@link fer.soundcraft.client.integration.svc.SoundcraftVoicechatPlugin}. */
    public void setApi(VoicechatApi api) {
        this.api = api;
    }

    public boolean isApiReady() {
        return api != null;
    }

    /** Имена всех mp3 в папке, без расширения, избранные — наверху. */
    public List<String> listAvailableFiles() {
        ensureFavoritesLoaded();
        Path folder = soundsFolder();
        // Null when the folder cannot be read; that case yields an empty list. The extension match
        // ignores case.
        File[] files = folder.toFile().listFiles((d, n) -> n.toLowerCase(Locale.ROOT).endsWith(".mp3"));
        List<String> names = new ArrayList<>();
        if (files != null) {
            for (File f : files) names.add(stripExtension(f.getName()));
        }
        // Favorites sort before everything else, then names in String order. With favorites {"b"},
        // the names a, b, c come out as b, a, c.
        names.sort(Comparator.<String>comparingInt(n -> favorites.contains(n) ? 0 : 1)
                .thenComparing(Comparator.naturalOrder()));
        return names;
    }

    private static String stripExtension(String fileName) {
        int i = fileName.lastIndexOf('.');
        // Only the last extension is removed, and a name without a dot is kept whole.
        return i == -1 ? fileName : fileName.substring(0, i);
    }

    // -- избранное --------------------------------------------------------------
    // Хранится построчно в config/soundcraft/favorites.txt — по имени без .mp3.

    private Path favoritesFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("soundcraft").resolve("favorites.txt");
    }

    private void ensureFavoritesLoaded() {
        // Favorites are loaded lazily once. After a read error the set stays empty and the file is
        // not read again.
        if (favorites != null) return;
        favorites = new HashSet<>();
        Path file = favoritesFile();
        if (Files.exists(file)) {
            try {
                for (String line : Files.readAllLines(file)) {
                    String trimmed = line.trim();
                    if (!trimmed.isEmpty()) favorites.add(trimmed);
                }
            } catch (IOException e) {
                Soundcraft.LOGGER.error("Could not read soundcraft favorites", e);
            }
        }
    }

    private void saveFavorites() {
        try {
            Path file = favoritesFile();
            Files.createDirectories(file.getParent());
            // Writes one name per line in HashSet order. Order on disk does not matter because
            // listing sorts.
            Files.write(file, favorites);
        } catch (IOException e) {
            Soundcraft.LOGGER.error("Could not save soundcraft favorites", e);
        }
    }

    public boolean isFavorite(String name) {
        ensureFavoritesLoaded();
        return favorites.contains(name);
    }

    /** Добавляет в избранное / убирает; тут же пишет на диск. */
    public void toggleFavorite(String name) {
        ensureFavoritesLoaded();
        // Adds the name only if remove found nothing to take out.
        if (!favorites.remove(name)) favorites.add(name);
        saveFavorites();
    }

    // -- Воспроизведение ---------------------------------------------------------

    /**
     * Воспроизвести файл (или, если тот же трек уже выбран, поставить на паузу
     * либо снять паузу), не трогая {@link #volumeStep} и {@link #audibleToSelf}.
     *
     * @param name имя без расширения (имена, возвращаемые {@link #listAvailableFiles()})
     */
    public void selectAndPlay(String name) {
        // Choosing the track that is already current pauses or resumes it instead of restarting;
        // only a track that has played to the end starts again (see togglePause).
        if (current != null && current.name.equals(name)) {
            togglePause();
            return;
        }
        // Stops the old track before decoding, so a failed decode leaves no track current.
        stopCurrent();
        try {
            // Decoded audio is cached for the session. If the mapping function throws, nothing is
            // cached and the next selection retries.
            short[] samples = decodedCache.computeIfAbsent(name, this::decodeByNameUnchecked);
            Clip clip = createClip(samples);
            current = new PlaybackTrack(name, samples, clip);
            // Gain is set before start so the first samples already play at the chosen level.
            applyVolumeAndMute();
            clip.start();
        } catch (Exception e) {
            Soundcraft.LOGGER.error("Could not play '{}'", name, e);
        }
    }

    /** Приостановить или продолжить текущий трек: {@code Clip} сохраняет позицию. */
    public void togglePause() {
        if (current == null) return;
        // Stopping a Clip keeps its position, so the next start resumes there.
        if (current.clip.isRunning()) {
            current.clip.stop();
        } else {
            // A track that has played to the end starts again from the beginning.
            if (current.clip.getFramePosition() >= current.samples.length) current.clip.setFramePosition(0);
            current.clip.start();
        }
    }

    /** Полностью остановить текущий трек и освободить ресурсы. */
    public void stopCurrent() {
        if (current != null) {
            current.clip.stop();
            current.clip.close();
            // Once this is null, pullNextFrameForOthers returns null and nothing more is sent.
            current = null;
        }
    }

    /**
     * @param step шаг громкости {@link #MIN_VOLUME_STEP}..{@link #MAX_VOLUME_STEP},
     *             применяется и к локальному {@link Clip}, и к SVC-потоку ({@link #pullNextFrameForOthers}).
     */
    public void setVolumeStep(int step) {
        // Out-of-range steps are clamped, for example 15 becomes 10 and 0 becomes 1.
        this.volumeStep = clampStep(step);
        applyVolumeAndMute();
    }

    public int getVolumeStep() {
        return volumeStep;
    }

    private static int clampStep(int step) {
        return Math.max(MIN_VOLUME_STEP, Math.min(MAX_VOLUME_STEP, step));
    }

    /** Преобразует шаг 1..10 в линейный коэффициент 0.1..1.0. */
    private static float gainForStep(int step) {
        return (float) step / MAX_VOLUME_STEP;
    }

    public void setAudibleToSelf(boolean value) {
        this.audibleToSelf = value;
        applyVolumeAndMute();
    }

    public void setAudibleToOthers(boolean value) {
        // No gain update is needed here because the outgoing stream reads this flag on every
        // frame.
        this.audibleToOthers = value;
    }

    /**
     * Перейти к позиции, выраженной долей длины трека в {@code [0, 1]}. Отрицательные
     * значения зажимаются в 0, а {@code >1} — в 1, так что можно безопасно вызывать
     * из ползунка. Если трек играл, воспроизведение продолжается с новой позиции.
     */
    public void seekTo(float fraction) {
        if (current == null || current.samples.length == 0) return;
        fraction = Math.max(0f, Math.min(1f, fraction));
        // Mono audio makes sample index and frame index equal. For example, 0.5 of 96000 samples
        // gives frame 48000, which is 1 s.
        int frame = (int) (fraction * current.samples.length);
        boolean wasRunning = current.clip.isRunning();
        // The clip is stopped around the jump and restarted only if it was running before.
        current.clip.stop();
        current.clip.setFramePosition(frame);
        if (wasRunning) {
            current.clip.start();
        }
    }

    /** Текущая позиция в {@code [0, 1]} или 0, если трека нет. */
    public float getProgressFraction() {
        if (current == null || current.samples.length == 0) return 0f;
        return (float) current.clip.getFramePosition() / current.samples.length;
    }

    public boolean isPlaying() {
        return current != null && current.clip.isRunning();
    }

    public String getCurrentName() {
        return current == null ? null : current.name;
    }

    public boolean isAudibleToSelf() {
        return audibleToSelf;
    }

    public boolean isAudibleToOthers() {
        return audibleToOthers;
    }

    public boolean hasCurrentTrack() {
        return current != null;
    }

    /**
     * Берёт следующий кадр PCM для подмешивания в исходящий микрофонный поток SVC,
     * начиная с текущей позиции {@link Clip}. Возвращает {@code null}, когда ничего
     * не играет, когда выключено «слышно другим» или когда трек доиграл до конца.
     */
    public short[] pullNextFrameForOthers(int frameSize) {
        PlaybackTrack track = current;
        // The track is read once so all checks and copies use the same track even if current is
        // replaced meanwhile. A paused clip sends nothing.
        if (track == null || !audibleToOthers || !track.clip.isRunning()) return null;

        // The Clip position drives the outgoing stream, so both paths stay in step, including
        // after a seek.
        int pos = track.clip.getFramePosition();
        if (pos >= track.samples.length) {
            // трек закончился
            return null;
        }
        short[] chunk = new short[frameSize];
        // A short last chunk leaves the rest zero, which is silence. With 500 samples left of 960,
        // the last 460 are zeros.
        int toCopy = Math.min(frameSize, track.samples.length - pos);
        // Step 6 gives a gain of 0.6.
        float gain = gainForStep(volumeStep);
        for (int i = 0; i < toCopy; i++) {
            int amplified = Math.round(track.samples[pos + i] * gain);
            // Keeps the value within the 16-bit range before the cast.
            chunk[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, amplified));
        }
        return chunk;
    }

    // -- Внутреннее ----------------------------------------------------------------

    private void applyVolumeAndMute() {
        if (current == null) return;
        try {
            FloatControl gain = (FloatControl) current.clip.getControl(FloatControl.Type.MASTER_GAIN);
            // Muting for self only lowers the local Clip; outgoing frames use volumeStep alone.
            // The mute uses 0.0001 (-80 dB) because log10(0) is negative infinity.
            float linear = audibleToSelf ? gainForStep(volumeStep) : 0.0001f;
            // Step 6 gives 20·log10(0.6) ≈ -4.4 dB, and step 10 gives 0 dB.
            float db = (float) (20.0 * Math.log10(Math.max(linear, 0.0001f)));
            // The value is kept inside the control's range, because -80 dB may lie below some
            // lines' minimum.
            db = Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db));
            gain.setValue(db);
        } catch (IllegalArgumentException ignored) {
            // если линия не поддерживает master gain — оставим как есть
        }
    }

    private short[] decodeByNameUnchecked(String name) {
        try {
            // The list matches .mp3 in any case, so the file is found the same way.
            File[] found = soundsFolder().toFile().listFiles((d, n) ->
                    n.toLowerCase(Locale.ROOT).endsWith(".mp3") && stripExtension(n).equals(name));
            File file = found != null && found.length > 0 ? found[0] : soundsFolder().resolve(name + ".mp3").toFile();
            return decodeMp3(file);
        } catch (IOException e) {
            // Wrapped unchecked so this can serve as the computeIfAbsent mapping function.
            throw new RuntimeException(e);
        }
    }

    private short[] decodeMp3(File file) throws IOException {
        if (api == null) {
            throw new IOException("Simple Voice Chat API ещё не готов - подождите пару секунд после захода в мир");
        }
        try (InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
            Mp3Decoder decoder = api.createMp3Decoder(in);
            if (decoder == null) {
                throw new IOException("SVC не смог создать mp3-декодер для " + file.getName());
            }
            short[] decoded = decoder.decode();
            AudioFormat format = decoder.getAudioFormat();
            return resampleTo48kMono(decoded, format);
        }
    }

    /**
     * Преобразует PCM из mp3 в 48 кГц моно 16-бит через {@link AudioSystem}.
     * Если такое преобразование не поддерживается, байты читаются без изменений.
     */
    private short[] resampleTo48kMono(short[] samples, AudioFormat sourceFormat) throws IOException {
        boolean bigEndian = sourceFormat.isBigEndian();
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            short s = samples[i];
            // The byte order must match sourceFormat, because the stream below is declared in that
            // format.
            if (bigEndian) {
                bytes[i * 2]     = (byte) (s >> 8);
                bytes[i * 2 + 1] = (byte) s;
            } else {
                bytes[i * 2]     = (byte) s;
                bytes[i * 2 + 1] = (byte) (s >> 8);
            }
        }
        AudioFormat target = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);
        // Each short is one sample of one channel. For example, 2000 stereo shorts make 1000
        // frames.
        long frameLength = samples.length / Math.max(1, sourceFormat.getChannels());
        try (AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(bytes), sourceFormat, frameLength)) {
            // if the conversion is not supported, `in` is used directly
            try (AudioInputStream converted = AudioSystem.isConversionSupported(target, sourceFormat)
                    ? AudioSystem.getAudioInputStream(target, in) : in) {
                byte[] outBytes = converted.readAllBytes();
                // An odd trailing byte, if any, is dropped.
                short[] result = new short[outBytes.length / 2];
                for (int i = 0; i < result.length; i++) {
                    // Little-endian assembly. The low byte is masked so sign extension cannot
                    // overwrite the high byte, which carries the sign.
                    result[i] = (short) (outBytes[i * 2] & 0xff | (outBytes[i * 2 + 1] << 8));
                }
                return result;
            }
        }
    }

    private Clip createClip(short[] samples) throws LineUnavailableException {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            // Little-endian, matching the format below that sets bigEndian to false.
            bytes[i * 2]     = (byte) samples[i];
            bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
        }
        AudioFormat format = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);
        Clip clip = AudioSystem.getClip();
        clip.open(format, bytes, 0, bytes.length);
        return clip;
    }

    @Environment(EnvType.CLIENT)
    private static class PlaybackTrack {
        final String name;
        final short[] samples;
        final Clip clip;

        PlaybackTrack(String name, short[] samples, Clip clip) {
            this.name = name;
            this.samples = samples;
            this.clip = clip;
        }
    }
}
