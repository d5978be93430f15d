/*
 * Client entry point that holds the one shared SoundboardManager, registers the P key binding for
 * the sound pad, and opens the pad from an end-of-tick listener. At startup it logs the count that
 * listAvailableFiles returns and the soundsFolder path. SoundPadScreen later reads and drives this
 * same SOUNDBOARD instance.
 */
package fer.soundcraft.client;

import fer.soundcraft.Soundcraft;
import fer.soundcraft.client.gui.SoundPadScreen;
import fer.soundcraft.client.sound.SoundboardManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class SoundcraftClient implements ClientModInitializer {
    /**
     * Static and created when the class loads, so every SoundPadScreen instance drives the same
     * manager, and its state survives closing and reopening the pad.
     */
    public static final SoundboardManager SOUNDBOARD = new SoundboardManager();

    private static final class_304.class_11900 CATEGORY = class_304.class_11900.method_74698(
            class_2960.method_60655(Soundcraft.MOD_ID, "main"));

    private static class_304 openSoundPadKey;

    @Override
    public void onInitializeClient() {
        openSoundPadKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.soundcraft.open_soundpad",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_P,
                CATEGORY
        ));

        ClientTickEvents.END_CLIENT_TICK.register(new ClientTickEvents.EndTick() {
            @Override
            public void onEndTick(class_310 client) {
                // The while loop consumes every press queued since the last tick. The null check
                // opens a screen only while field_1755 is empty, so several presses queued in one
                // tick yield a single pad.
                while (openSoundPadKey.method_1436()) {
                    if (client.field_1755 == null) {
                        client.method_1507(new SoundPadScreen());
                    }
                }
            }
        });

        Soundcraft.LOGGER.info("Soundcraft client init - {} .mp3 file(s) found in {}",
                SOUNDBOARD.listAvailableFiles().size(), SOUNDBOARD.soundsFolder());
    }
}
