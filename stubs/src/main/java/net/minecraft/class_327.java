package net.minecraft;

/** Stand-in for the game's TextRenderer: the screen holds one; {@link class_332} draws the text. */
public class class_327 {
}
