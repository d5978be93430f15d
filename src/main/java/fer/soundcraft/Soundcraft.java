/*
 * Common entry point for the mod: it defines the soundcraft ID and the shared logger, and its
 * initialization only logs a message.
 */
package fer.soundcraft;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Soundcraft implements ModInitializer {
    public static final String MOD_ID = "soundcraft";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Soundcraft common init");
    }
}
