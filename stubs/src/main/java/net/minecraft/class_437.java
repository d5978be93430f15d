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
    /** focused, dragging */
    private class_364 focused;
    private boolean dragging;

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

    /** setFocused, setDragging */
    public void method_25395(class_364 element) {
        this.focused = element;
    }

    public void method_25398(boolean dragging) {
        this.dragging = dragging;
    }

    /** mouseClicked: a plain screen takes none, nor mouseScrolled below. */
    public boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }

    /** mouseDragged, mouseReleased: while dragging, a drag goes to the focused element; a release ends it. */
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return dragging && focused != null && focused.method_25403(click, offsetX, offsetY);
    }

    public boolean method_25406(class_11909 click) {
        dragging = false;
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
