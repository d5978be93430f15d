package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's DrawContext: draws onto a BufferedImage and keeps each text it drew.
 * Colours are 0xAARRGGBB for fills and text alike; alpha 0 draws nothing.
 */
public class class_332 {
    /** A text as drawn: the string, its centre x, its top y and its colour. */
    public record DrawnText(String string, int x, int y, int color) {
    }

    public final List<DrawnText> texts = new ArrayList<>();
    private final Graphics2D g;

    public class_332(BufferedImage image) {
        g = image.createGraphics();
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 8));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        if (color >>> 24 == 0) return;
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** enableScissor, disableScissor */
    public void method_44379(int x1, int y1, int x2, int y2) {
        g.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void method_44380() {
        g.setClip(null);
    }

    /** drawCenteredTextWithShadow: a text outside the scissor is not drawn. */
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        if (color >>> 24 == 0 || (g.getClip() != null && !g.getClip().contains(centerX, y))) return;
        String s = text.getString();
        FontMetrics metrics = g.getFontMetrics();
        int x = centerX - metrics.stringWidth(s) / 2;
        int baseline = y + metrics.getAscent();
        // Тень — тот же цвет, в четыре раза темнее, на пиксель ниже и правее.
        g.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
        g.drawString(s, x + 1, baseline + 1);
        g.setColor(new Color(color, true));
        g.drawString(s, x, baseline);
        texts.add(new DrawnText(s, centerX, y, color));
    }
}
