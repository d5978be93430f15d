/*
 * Each test works a manager of its own, or a fresh one, straight through its methods rather than
 * through the pad. Together they check clamping, favourites saved to disk, the end of a clip in
 * voice frames, and failed plays. The shared reset still runs first, and the test that empties the
 * sounds folder puts the files back in finally.
 */
package fer.soundcraft;

import static fer.soundcraft.TestGame.FILES;
import static fer.soundcraft.TestGame.GAME;
import static fer.soundcraft.TestGame.SOUNDS;
import static fer.soundcraft.TestGame.click;
import static fer.soundcraft.TestGame.gridLabels;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fer.soundcraft.client.sound.SoundboardManager;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules and error paths under the jobs, on managers of their own. */
class RulesTest {
    private final SoundboardManager sb = new SoundboardManager();

    @BeforeEach
    void reset() {
        TestGame.reset();
        // Without the voice chat API a manager cannot play, as the manager made in the failure
        // test shows.
        sb.setApi(GAME.voicechat);
    }

    @Test
    void favourites_comeFirstAndAreReadBackByANewManager() {
        sb.toggleFavorite("tone");
        SoundboardManager next = new SoundboardManager();
        // A fresh manager reads the favourites file, so this order proves the toggle was saved.
        assertEquals(List.of("tone", "Chord", "broken"), next.listAvailableFiles());
        next.toggleFavorite("tone");
        assertEquals(List.of("Chord", "broken", "tone"), new SoundboardManager().listAvailableFiles());
    }

    @Test
    void volumeStep_isClampedToOneToTen() {
        sb.setVolumeStep(15);
        assertEquals(10, sb.getVolumeStep());
        sb.setVolumeStep(0);
        assertEquals(1, sb.getVolumeStep());
    }

    @Test
    void frameForOthers_isPaddedAtTheEndAndNullPastIt() throws InterruptedException {
        sb.selectAndPlay("tone");
        short[] last = null;
        // This pulls a frame every 2 ms for up to 6 s, keeping the last non-null one, and stops at
        // the first null after a frame has been seen, which is the end of the clip.
        for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; Thread.sleep(2)) {
            short[] frame = sb.pullNextFrameForOthers(960);
            if (frame == null && last != null) break;
            if (frame != null) last = frame;
        }
        assertNotNull(last);
        // The final frame is padded with zeros to the full 960 samples, so its last sample is 0.
        assertEquals(0, last[959]);
        assertNull(sb.pullNextFrameForOthers(960));
        sb.stopCurrent();
    }

    @Test
    void play_failsWithAnErrorAndNoCurrentSound() {
        SoundboardManager early = new SoundboardManager();
        early.selectAndPlay("tone");
        assertFalse(early.hasCurrentTrack());
        assertTrue(TestGame.log().contains("API ещё не готов"));

        sb.selectAndPlay("Chord");
        assertTrue(sb.hasCurrentTrack());
        // A file that fails to play also drops the track that was playing before it.
        sb.selectAndPlay("broken");
        assertFalse(sb.hasCurrentTrack());
        assertTrue(TestGame.log().contains("Could not play 'broken'"));
    }

    @Test
    void emptyFolder_reloadButtonReadsItAgain() throws IOException {
        Path aside = SOUNDS.resolveSibling("aside");
        TestGame.moveAll(SOUNDS, aside, FILES);
        try {
            TestGame.reset();
            assertEquals(List.of("Нет .mp3 в config/soundcraft/sounds - обновить"), gridLabels());
        } finally {
            TestGame.moveAll(aside, SOUNDS, FILES);
        }
        click("Нет .mp3 в config/soundcraft/sounds - обновить");
        assertEquals(List.of("Chord", "broken", "tone"), gridLabels());
    }
}
