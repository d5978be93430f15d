package net.minecraft;

/** Stand-in for the game's SliderWidget: a value 0..1 that a click or a drag along the slider sets. */
public abstract class class_357 extends class_339 {
    /** value */
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    /** updateMessage */
    protected abstract void method_25346();

    /** applyValue */
    protected abstract void method_25344();

    @Override
    protected void onClick(double mouseX) {
        // Ручка шириной 8: её центр ходит от x + 4 до x + width - 4.
        field_22753 = Math.max(0.0, Math.min(1.0, (mouseX - (x + 4)) / (width - 8)));
        method_25344();
        method_25346();
    }

    /** mouseDragged: the value follows the pointer, as on a click. */
    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        onClick(click.comp_4798());
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(x, y, x + width, y + height, 0xFF2A2A2A);
        int handleX = x + (int) (field_22753 * (width - 8));
        context.method_25294(handleX, y, handleX + 8, y + height, 0xFFA0A0A0);
        drawMessage(context);
    }
}
