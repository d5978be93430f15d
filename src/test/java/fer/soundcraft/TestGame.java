/*
 * Starts the game once per test run, in a fresh directory under target with the three test mp3
 * files in its sounds folder, and gives the tests helpers on top of it. Text lookups render a
 * fresh image each time and search the texts drawn. Clicks aim at those texts, so tests name what
 * they click rather than giving coordinates. The standard error log and the game's own output are
 * both kept in buffers for checks.
 */
package fer.soundcraft;

import static org.junit.jupiter.api.Assertions.fail;

import fer.soundcraft.client.SoundcraftClient;
import fer.soundcraft.client.sound.SoundboardManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_332;

import standin.StandInGame;

/** The stand-in game with the mod, started once for all tests in its own directory under target/. */
final class TestGame {
    static final Path DIR = Path.of("target", "test-game");
    static final Path SOUNDS = DIR.resolve("config/soundcraft/sounds");
    static final List<String> FILES = List.of("Chord.MP3", "broken.mp3", "tone.mp3");
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    /**
     * This is set in the static initializer, so the first use of this class starts the game, once
     * for the whole JVM.
     */
    static final StandInGame GAME = start();

    private TestGame() {
    }

    private static StandInGame start() {
        try {
            if (Files.exists(DIR)) {
                try (Stream<Path> old = Files.walk(DIR)) {
                    // Reverse order deletes each file before the folder that holds it.
                    old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            // Лог slf4j-simple идёт в System.err: его копия остаётся для проверок.
            PrintStream err = System.err;
            System.setErr(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    err.write(b);
                    LOG.write(b);
                }
            }, true, StandardCharsets.UTF_8));
            StandInGame game = new StandInGame(DIR, new PrintStream(OUT, true, StandardCharsets.UTF_8));
            game.start();
            // The files are copied after start, so the client init sees an empty folder.
            for (String name : FILES) {
                Files.copy(TestGame.class.getResourceAsStream("/sounds/" + name), SOUNDS.resolve(name));
            }
            return game;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String log() {
        return LOG.toString(StandardCharsets.UTF_8);
    }

    static String out() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    static void command(String line) {
        try {
            GAME.command(line);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Nothing playing, default settings, and the pad opened anew by P. */
    static void reset() {
        SoundboardManager sb = SoundcraftClient.SOUNDBOARD;
        sb.stopCurrent();
        sb.setVolumeStep(6);
        sb.setAudibleToSelf(true);
        sb.setAudibleToOthers(true);
        // Escape closes any open screen first, so P opens a new pad that reads the folder again.
        command("key ESCAPE");
        command("key P");
    }

    static List<class_332.DrawnText> texts() {
        return GAME.render(new BufferedImage(StandInGame.WIDTH, StandInGame.HEIGHT, BufferedImage.TYPE_INT_ARGB)).texts;
    }

    /**
     * When no text matches exactly, this fails the test and lists every text that was drawn.
     */
    static class_332.DrawnText text(String string) {
        return texts().stream().filter(t -> t.string().equals(string)).findFirst()
                .orElseGet(() -> fail("not drawn: " + string + " in " + texts()));
    }

    /** The grid's sound labels from the top, stars left out. */
    static List<String> gridLabels() {
        // Texts at y 98 and below belong to the grid; the toolbar and the seek bar lie above it.
        return texts().stream().filter(t -> t.y() >= 98 && !t.string().matches("[★☆]"))
                .map(class_332.DrawnText::string).toList();
    }

    static void click(String label) {
        class_332.DrawnText t = text(label);
        // The drawn y is the text's top, so 4 pixels down lands inside its 8-pixel line.
        command("click " + t.x() + " " + (t.y() + 4));
        // Клип начинает играть в своём потоке чуть позже.
        command("wait 100");
    }

    /** The star button stands 77 to the right of its sound's label. */
    static void clickStarOf(String name) {
        class_332.DrawnText t = text(name);
        command("click " + (t.x() + 77) + " " + (t.y() + 4));
    }

    static int peak(short[] frame) {
        int peak = 0;
        // Math.abs works on the int, so -32768 gives 32768 without overflow.
        for (short s : frame) peak = Math.max(peak, Math.abs(s));
        return peak;
    }

    static void moveAll(Path from, Path to, List<String> names) throws IOException {
        Files.createDirectories(to);
        for (String name : names) Files.move(from.resolve(name), to.resolve(name));
    }
}
