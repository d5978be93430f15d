package net.minecraft;

/** Stand-in for the game's Element: what a screen hands on to its focused widget. */
public interface class_364 {
    /** mouseDragged, mouseReleased */
    default boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return false;
    }

    default boolean method_25406(class_11909 click) {
        return false;
    }
}
