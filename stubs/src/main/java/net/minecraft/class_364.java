package net.minecraft;

/** Stand-in for the game's Element: what a screen hands a drag on to. */
public interface class_364 {
    /** mouseDragged */
    default boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return false;
    }
}
