/*
 * Drives the mods as a game session would, but from typed commands: entrypoints and English lang
 * files are loaded once, and ticks run only after each command or during wait, where the real
 * client ticks 20 times a second on its own.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.maxhenkel.voicechat.api.VoicechatPlugin;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11909;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Stand-in for Minecraft with Fabric Loader and Simple Voice Chat: loads the mods' entrypoints
 * from fabric.mod.json, runs client ticks, and takes a player's input as typed commands.
 */
public class StandInGame {
    /** A 1920 x 1080 window at GUI scale 4. */
    public static final int WIDTH = 480;
    public static final int HEIGHT = 270;
    private static final int KEY_ESCAPE = 256;

    public final class_310 client = new class_310(WIDTH, HEIGHT);
    public final StandInVoicechat voicechat = new StandInVoicechat();
    private final Path gameDir;
    private final PrintStream out;
    private final Map<String, String> lang = new HashMap<>();
    private double mouseX, mouseY;

    public StandInGame(Path gameDir, PrintStream out) {
        this.gameDir = gameDir;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        StandInGame game = new StandInGame(Path.of("run"), System.out);
        game.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && game.command(line); ) {
        }
        game.stop();
        // Линии javax.sound держат свои потоки; игра закрывается целиком.
        System.exit(0);
    }

    /** As Fabric Loader, then Simple Voice Chat: main, client and voicechat entrypoints. */
    public void start() throws Exception {
        FabricLoader.getInstance().gameDir = gameDir;
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(new Gson().fromJson(r, JsonObject.class));
            }
        }
        for (JsonObject mod : mods) {
            for (Object e : entrypoints(mod, "main")) ((ModInitializer) e).onInitialize();
        }
        for (JsonObject mod : mods) {
            for (Object e : entrypoints(mod, "client")) ((ClientModInitializer) e).onInitializeClient();
            readLang(mod.get("id").getAsString());
        }
        for (JsonObject mod : mods) {
            for (Object e : entrypoints(mod, "voicechat")) {
                VoicechatPlugin plugin = (VoicechatPlugin) e;
                plugin.initialize(voicechat);
                plugin.registerEvents(voicechat);
            }
        }
        voicechat.start();
        // Как экран «Управление»: категория, действие, клавиша.
        for (class_304 binding : KeyBindingHelper.BINDINGS) {
            out.println("Controls: " + translate(binding.category.name()) + " / "
                    + translate(binding.translationKey) + ": " + (char) binding.code);
        }
    }

    private static List<Object> entrypoints(JsonObject mod, String key) throws Exception {
        List<Object> list = new ArrayList<>();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has(key)) {
            for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                // Entrypoint values are read only as plain class names; Fabric Loader also accepts
                // an object with an adapter and a value, which getAsString would reject here.
                list.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return list;
    }

    private void readLang(String modId) throws IOException {
        // Only en_us.json under the mod's own id is read, with no other language and no resource
        // packs, unlike the game's resource manager.
        InputStream in = getClass().getClassLoader().getResourceAsStream("assets/" + modId + "/lang/en_us.json");
        if (in == null) return;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            new Gson().fromJson(r, JsonObject.class).entrySet()
                    .forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
        }
    }

    private String translate(String key) {
        return lang.getOrDefault(key, key);
    }

    /** Runs one command line, then a client tick; false on quit. */
    public boolean command(String line) throws Exception {
        String[] a = line.trim().split("\\s+");
        class_437 screen = client.field_1755;
        switch (a[0]) {
            case "" -> { }
            case "key" -> key(a[1].equalsIgnoreCase("ESCAPE") ? KEY_ESCAPE : Character.toUpperCase(a[1].charAt(0)));
            case "click", "drag", "release", "scroll" -> {
                double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]);
                class_11909 click = new class_11909(x, y);
                if (screen != null) {
                    switch (a[0]) {
                        case "click" -> screen.method_25402(click, false);
                        case "drag" -> screen.method_25403(click, x - mouseX, y - mouseY);
                        case "release" -> screen.method_25406(click);
                        default -> screen.method_25401(x, y, 0, Double.parseDouble(a[3]));
                    }
                }
                mouseX = x;
                mouseY = y;
            }
            case "wait" -> {
                long end = System.currentTimeMillis() + Long.parseLong(a[1]);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(Math.min(50, Math.max(1, end - System.currentTimeMillis())));
                    tick();
                }
            }
            case "shot" -> shot(new File(a[1]));
            case "quit" -> {
                return false;
            }
            default -> out.println("Unknown command: " + line
                    + " (key NAME, click X Y, drag X Y, release X Y, scroll X Y AMOUNT, wait MS, shot FILE, quit)");
        }
        tick();
        return true;
    }

    /** A key goes to the open screen (ESCAPE closes it), or else to the bindings on that key. */
    private void key(int code) {
        if (client.field_1755 != null) {
            if (code == KEY_ESCAPE) client.method_1507(null);
            return;
        }
        for (class_304 binding : KeyBindingHelper.BINDINGS) {
            if (binding.code == code) binding.press();
        }
    }

    /** End of a client tick, then a frame drawn, as the game draws one after each tick. */
    public void tick() {
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners) {
            listener.onEndTick(client);
        }
        // The real client draws frames on its own render loop, many per tick; here exactly one
        // frame follows each tick, into an image that is then dropped.
        render(new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB));
    }

    /** The game is paused while the open screen asks for it. */
    public boolean paused() {
        return client.field_1755 != null && client.field_1755.method_25421();
    }

    /** Draws the open screen; null when none is open. */
    public class_332 render(BufferedImage image) {
        class_437 screen = client.field_1755;
        if (screen == null) return null;
        class_332 context = new class_332(image);
        // A flat fill takes the place of the world the game draws behind a screen.
        context.method_25294(0, 0, WIDTH, HEIGHT, 0xFF3C5A28);
        screen.method_25394(context, (int) mouseX, (int) mouseY, 0f);
        return context;
    }

    private void shot(File file) throws IOException {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        class_332 context = render(image);
        if (context == null) {
            out.println("No screen open");
            return;
        }
        ImageIO.write(image, "png", file);
        out.println(client.field_1755.getClass().getSimpleName() + (paused() ? ", game paused" : ", game runs")
                + " -> " + file);
        for (class_332.DrawnText t : context.texts) {
            out.printf("  %-40s at (%d, %d) #%08X%n", '"' + t.string() + '"', t.x(), t.y(), t.color());
        }
    }

    /** Ends the session: the voice chat writes what it sent to voice-out.wav. */
    public void stop() throws IOException {
        out.println(voicechat.stop(gameDir.resolve("voice-out.wav")));
    }
}
