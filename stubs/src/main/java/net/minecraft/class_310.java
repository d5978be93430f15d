package net.minecraft;

/** Stand-in for the game's MinecraftClient: the open screen and the window's scaled size. */
public class class_310 {
    /** currentScreen */
    public class_437 field_1755;
    private final int width;
    private final int height;
    private final class_327 textRenderer = new class_327();

    public class_310(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** setScreen: a new screen gets the window's size and its init runs. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.init(textRenderer, width, height);
        }
    }
}
