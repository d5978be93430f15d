/*
 * Each test drives the game as a player would, by keys, clicks on drawn labels and timed waits,
 * then checks the client's shared soundboard manager, the voice chat frames or the drawn screen.
 * All tests share one running game, so the reset before each one stops playback, restores settings
 * and reopens the pad. Tests that add files to the sounds folder reset again so the pad reads the
 * folder anew, and they delete those files in finally so later tests see only the usual three
 * sounds.
 */
package fer.soundcraft;

import static fer.soundcraft.TestGame.GAME;
import static fer.soundcraft.TestGame.SOUNDS;
import static fer.soundcraft.TestGame.click;
import static fer.soundcraft.TestGame.command;
import static fer.soundcraft.TestGame.gridLabels;
import static fer.soundcraft.TestGame.peak;
import static fer.soundcraft.TestGame.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fer.soundcraft.client.SoundcraftClient;
import fer.soundcraft.client.gui.SoundPadScreen;
import fer.soundcraft.client.sound.SoundboardManager;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test a job of the mod, used through the stand-in game as a player uses it. */
class JobsTest {
    /**
     * This is the same manager the pad drives, and it is kept across tests; only the reset puts
     * its playback and settings back.
     */
    private static final SoundboardManager SB = SoundcraftClient.SOUNDBOARD;

    @BeforeEach
    void reset() {
        TestGame.reset();
    }

    @Test
    void load_logsInitLine() {
        assertTrue(TestGame.log().contains("Soundcraft common init"));
    }

    @Test
    void clientStart_bindsPAndCreatesTheSoundsFolder() {
        assertTrue(TestGame.out().contains("Controls: Soundcraft / Open Sound Pad: P"));
        // The count is zero because the client init runs inside start, before the three mp3 files
        // are copied in.
        assertTrue(TestGame.log().contains("Soundcraft client init - 0 .mp3 file(s) found in " + SOUNDS));
    }

    @Test
    void voicechatHook_givesDecodingAndTheVoiceFrames() {
        assertTrue(SB.isApiReady());
        click("tone");
        // The clip plays on its own thread, so the wait lets it have samples ready before a frame
        // is pulled.
        command("wait 200");
        assertTrue(peak(GAME.voicechat.sendFrame()) > 0);
    }

    @Test
    void openPad_pOpensItWhenNoScreenIsOpen() {
        command("key ESCAPE");
        assertNull(GAME.client.field_1755);
        command("key P");
        class_437 pad = GAME.client.field_1755;
        assertInstanceOf(SoundPadScreen.class, pad);
        assertFalse(GAME.paused());
        command("key P");
        // A second P while the pad is open keeps the same screen instead of opening a new one.
        assertSame(pad, GAME.client.field_1755);

        class_437 other = new class_437(class_2561.method_43470("other")) {
        };
        GAME.client.method_1507(other);
        // This queues a press on the first registered binding directly, and the tick takes it;
        // with another screen open, the press must not replace that screen.
        KeyBindingHelper.BINDINGS.get(0).press();
        GAME.tick();
        assertSame(other, GAME.client.field_1755);
    }

    @Test
    void soundList_oneButtonPerMp3() throws IOException {
        // A file that is not an mp3 must get no button, and the reset makes the pad list the
        // folder again. Chord.MP3 still counts, so the extension is matched without regard to
        // case.
        Files.writeString(SOUNDS.resolve("notes.txt"), "not a sound");
        try {
            TestGame.reset();
            assertEquals(List.of("Chord", "broken", "tone"), gridLabels());
        } finally {
            Files.delete(SOUNDS.resolve("notes.txt"));
        }
    }

    @Test
    void playSound_clickPlaysPausesAndResumes() {
        click("tone");
        assertTrue(SB.isPlaying());
        // The current sound's label carries ▶ while it plays and ⏸ while it is paused, and
        // clicking the label switches between the two.
        click("▶ tone");
        assertFalse(SB.isPlaying());
        float pausedAt = SB.getProgressFraction();
        click("⏸ tone");
        assertTrue(SB.isPlaying());
        assertTrue(SB.getProgressFraction() >= pausedAt);
        text("▶ tone");

        click("Chord");
        // This waits up to 40 times 50 ms for Chord to end; clicking its label after the end must
        // start it again.
        for (int i = 0; i < 40 && SB.isPlaying(); i++) command("wait 50");
        click("⏸ Chord");
        assertTrue(SB.isPlaying());
    }

    @Test
    void playPauseButton_togglesTheCurrentSound() {
        click("tone");
        // The toolbar button names the action it will take: ⏸ Пауза while playing, ▶ Play while
        // paused.
        click("⏸ Пауза");
        assertFalse(SB.isPlaying());
        click("▶ Play");
        assertTrue(SB.isPlaying());
        text("⏸ Пауза");
    }

    @Test
    void volumeSlider_stepsFromOneToTen() {
        // Clicks at x 312 and x 92 give steps 10 and 1, and a drag to x 150 gives 3.
        command("click 312 34");
        assertEquals(10, SB.getVolumeStep());
        text("Громкость: 10/10");
        command("click 92 34");
        assertEquals(1, SB.getVolumeStep());
        text("Громкость: 1/10");
        command("drag 150 34");
        assertEquals(3, SB.getVolumeStep());
        command("release 150 34");
        // After the release the drag no longer reaches the slider, so the step stays 3.
        command("drag 300 34");
        assertEquals(3, SB.getVolumeStep());
    }

    @Test
    void selfToggle_mutesForThePlayerOnly() {
        click("Мне: Вкл");
        assertFalse(SB.isAudibleToSelf());
        assertTrue(SB.isAudibleToOthers());
        click("Мне: Выкл");
        assertTrue(SB.isAudibleToSelf());
    }

    @Test
    void othersToggle_stopsAndRestartsSending() {
        click("tone");
        command("wait 200");
        click("Другим: Вкл");
        // With others off, the frame sent is all zeros; turning it back on resumes sending the
        // clip.
        assertEquals(0, peak(GAME.voicechat.sendFrame()));
        click("Другим: Выкл");
        assertTrue(peak(GAME.voicechat.sendFrame()) > 0);
    }

    @Test
    void seekBar_clickAndDragJump() {
        text("Ничего не выбрано");
        click("tone");
        click("▶ tone");
        // A click at x 240, the middle of the bar, seeks to half, and the label shows the name and
        // 50%.
        command("click 240 80");
        assertEquals(0.5f, SB.getProgressFraction(), 0.01f);
        text("tone  50%");
        // The drag at y 200 is below the bar yet still moves it to x 314, which is 0.75; after the
        // release, the drag back to x 120 must leave it there.
        command("drag 314 200");
        command("release 314 200");
        command("drag 120 80");
        assertEquals(0.75f, SB.getProgressFraction(), 0.01f);
    }

    @Test
    void favourites_starMovesASoundToTheTopAndIntoTheFile() throws IOException {
        TestGame.clickStarOf("tone");
        assertEquals(List.of("tone", "Chord", "broken"), gridLabels());
        assertEquals(List.of("tone"), Files.readAllLines(SOUNDS.resolveSibling("favorites.txt")));
        TestGame.clickStarOf("tone");
        assertEquals(List.of("Chord", "broken", "tone"), gridLabels());
    }

    @Test
    void scroll_wheelMovesATallGridUnderTheToolbar() throws IOException {
        List<String> extra = new ArrayList<>();
        for (int i = 10; i < 28; i++) {
            extra.add("x" + i + ".mp3");
            Files.copy(SOUNDS.resolve("broken.mp3"), SOUNDS.resolve("x" + i + ".mp3"));
        }
        try {
            TestGame.reset();
            int y = text("x10").y();
            command("scroll 240 50 -1");
            assertEquals(y, text("x10").y());
            command("scroll 240 150 -3");
            // 21 sounds: 7 rows of 26 less a gap, 176 high in 164, so the grid scrolls 12 at most.
            assertEquals(y - 12, text("x10").y());
            // Chord, in the top row, is no longer among the grid's labels once the grid is
            // scrolled up.
            assertFalse(gridLabels().contains("Chord"));
            command("scroll 240 150 1");
            assertEquals(y, text("x10").y());
        } finally {
            for (String name : extra) Files.delete(SOUNDS.resolve(name));
        }
    }

    @Test
    void voice_framesCarryTheSoundAtTheVolumeWhilePlaying() {
        command("click 312 34");
        click("tone");
        command("wait 200");
        short[] loud = GAME.voicechat.sendFrame();
        command("click 190 34");
        assertEquals(5, SB.getVolumeStep());
        short[] half = GAME.voicechat.sendFrame();
        // Step 5 against step 10 must halve the peak, within 5% of the loud peak.
        assertEquals(peak(loud) / 2.0, peak(half), peak(loud) * 0.05);
        // 440 Hz at 48 kHz crosses zero about 17.6 times in 960 samples.
        int crossings = 0;
        for (int i = 1; i < loud.length; i++) if ((loud[i - 1] < 0) != (loud[i] < 0)) crossings++;
        assertEquals(17.6, crossings, 1.5);

        click("⏸ Пауза");
        assertEquals(0, peak(GAME.voicechat.sendFrame()));
        click("▶ Play");
        // This waits up to 5 s for the tone to end; once it has ended, the frames are silent
        // again.
        for (int i = 0; i < 100 && SB.isPlaying(); i++) command("wait 50");
        assertEquals(0, peak(GAME.voicechat.sendFrame()));
    }

    @Test
    void draw_titleToolbarAndSeekBarFill() {
        click("tone");
        click("▶ tone");
        command("click 240 80");
        BufferedImage image = new BufferedImage(480, 270, BufferedImage.TYPE_INT_ARGB);
        List<class_332.DrawnText> texts = GAME.render(image).texts;
        assertTrue(texts.contains(new class_332.DrawnText("Soundcraft", 240, 8, 0xFFFFFFFF)));
        assertTrue(texts.contains(new class_332.DrawnText("tone  50%", 240, 90, 0xFFCCCCCC)));
        assertTrue(texts.contains(new class_332.DrawnText("▶ Play", 354, 30, 0xFFFFFFFF)));
        // At 50% the seek fill covers x 100 but not x 380, which keeps the bar's background
        // colour.
        assertEquals(0xFF55C1FF, image.getRGB(100, 80));
        assertEquals(0xFF2B2B2B, image.getRGB(380, 80));
    }
}
