package net.minecraft;

/** Stand-in for the game's ButtonWidget: a click runs its press action. */
public class class_4185 extends class_339 {
    public interface PressAction {
        void onPress(class_4185 button);
    }

    private final PressAction onPress;

    private class_4185(int x, int y, int width, int height, class_2561 message, PressAction onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder */
    public static Builder method_46430(class_2561 message, PressAction onPress) {
        return new Builder(message, onPress);
    }

    @Override
    protected void onClick(double mouseX) {
        onPress.onPress(this);
    }

    public static class Builder {
        private final class_2561 message;
        private final PressAction onPress;
        /**
         * Dimensions left unset stay 0 here, so the built button takes no clicks; the game's
         * builder defaults to 150 by 20.
         */
        private int x, y, width, height;

        private Builder(class_2561 message, PressAction onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** dimensions */
        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build */
        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
