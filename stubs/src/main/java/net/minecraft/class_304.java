package net.minecraft;

/** Stand-in for the game's KeyBinding: a lang key, a key code, a category and the presses not yet taken. */
public class class_304 {
    public final String translationKey;
    public final int code;
    public final class_11900 category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
    }

    /** Игра отдаёт сюда нажатие клавиши {@link #code}. */
    public void press() {
        timesPressed++;
    }

    /** wasPressed: true once per press not yet taken. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** Stand-in for KeyBinding.Category; its name is the lang key of the category. */
    public record class_11900(String name) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900("key.category." + id.namespace() + "." + id.path());
        }
    }
}
