package net.minecraft;

/** Stand-in for the game's InputUtil: only the key type that the mod names. */
public class class_3675 {
    public enum class_307 {
        /** KEYSYM: the key's code is a GLFW key. */
        field_1668
    }
}
