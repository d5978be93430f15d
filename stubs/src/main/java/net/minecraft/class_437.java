package net.minecraft;

/** Stand-in for the game's Screen: title, size, init and the input hooks a screen overrides. */
public class class_437 {
    /** title */
    protected final class_2561 field_22785;
    /** width, height */
    protected int field_22789;
    protected int field_22790;
    /** textRenderer */
    protected class_327 field_22793;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Как init(client, width, height) в игре: размер и шрифт, затем init(). */
    public void init(class_327 textRenderer, int width, int height) {
        this.field_22793 = textRenderer;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    /** init */
    protected void method_25426() {
    }

    /** clearAndInit */
    protected void method_41843() {
        method_25426();
    }

    /** renderBackground: dims the world behind the screen. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    /** render */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** mouseClicked, mouseDragged, mouseReleased, mouseScrolled: a plain screen takes none. */
    public boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }

    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return false;
    }

    public boolean method_25406(class_11909 click) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }
}
