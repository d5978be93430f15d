package net.fabricmc.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for Fabric's marker of client-only code; the stand-in game is the client. */
@Retention(RetentionPolicy.CLASS)
public @interface Environment {
    EnvType value();
}
