package net.minecraft;

/** Stand-in for the game's ClickableWidget: a box with a message that takes clicks inside it. */
public abstract class class_339 implements class_364 {
    protected int x;
    protected int y;
    protected final int width;
    protected final int height;
    protected class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** What a click inside the widget does. */
    protected abstract void onClick(double mouseX);

    /** mouseClicked */
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        if (mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        onClick(mouseX);
        return true;
    }

    /** render: a box with the message centred in it. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(x, y, x + width, y + height, 0xFF5A5A5A);
        drawMessage(context);
    }

    protected void drawMessage(class_332 context) {
        context.method_27534(null, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    /** setMessage, setX, setY, getY, getHeight */
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public int method_46427() {
        return y;
    }

    public int method_25364() {
        return height;
    }
}
