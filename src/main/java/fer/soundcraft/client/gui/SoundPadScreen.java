/*
 * Sound pad screen that draws a fixed toolbar (volume slider, play/pause, two audibility toggles
 * and a seek bar) above a scrollable three-column grid of sound buttons, each paired with a
 * favorite star. The widgets live in this screen's own lists and are not handed to the base class,
 * so rendering, click dispatch, dragging and scrolling are all routed by hand here. Actions go to
 * the shared SoundcraftClient.SOUNDBOARD, and labels are read back from it. The grid is rebuilt
 * from listAvailableFiles on init and after each favorite toggle, and button positions are
 * recomputed every frame from scrollOffset.
 */
package fer.soundcraft.client.gui;

import fer.soundcraft.client.SoundcraftClient;
import fer.soundcraft.client.sound.SoundboardManager;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class SoundPadScreen extends class_437 {
    private static final int GRID_BUTTON_WIDTH = 150;
    private static final int GRID_BUTTON_HEIGHT = 20;
    private static final int PADDING = 6;
    private static final int COLUMNS = 3;

    private static final int FAV_BUTTON_WIDTH = 20;
    private static final int FAV_GAP = 4;
    /**
     * The sound button, the gap and the star fill one 150-px cell: 150 - 20 - 4 = 126.
     */
    private static final int SOUND_BUTTON_WIDTH = GRID_BUTTON_WIDTH - FAV_BUTTON_WIDTH - FAV_GAP;

    /**
     * Grid content starts at TOOLBAR_HEIGHT + PADDING = 98; anything above that line is covered by
     * the toolbar background.
     */
    private static final int TOOLBAR_HEIGHT = 92;
    private static final int SEEK_BAR_HEIGHT = 12;

    private final List<class_339> toolbarButtons = new ArrayList<>();
    /**
     * soundButtons and favButtons run parallel to soundNames by index. The exception is an empty
     * soundNames, where soundButtons holds only the reload button and favButtons stays empty.
     */
    private final List<class_4185> soundButtons = new ArrayList<>();
    private final List<class_4185> favButtons = new ArrayList<>();
    private final List<String> soundNames = new ArrayList<>();

    private VolumeSlider volumeSlider;
    private class_4185 playPauseBtn;
    private class_4185 selfAudibleBtn;
    private class_4185 othersAudibleBtn;

    /**
     * Number of pixels the grid is shifted up. It is clamped to 0..maxScroll() on scroll and reset
     * to 0 whenever the grid is rebuilt.
     */
    private int scrollOffset = 0;
    /**
     * Set when a press lands on the seek bar and cleared on release; while it is set, drags seek
     * instead of going to the base class.
     */
    private boolean draggingSeek = false;

    /**
     * Seek bar rectangle, computed in buildToolbar and used both for drawing and for hit testing.
     */
    private int seekBarX;
    private int seekBarY;
    private int seekBarWidth;

    public SoundPadScreen() {
        super(class_2561.method_43470("Soundcraft"));
    }

    /**
     * Builds the toolbar first, then loads the file list and builds the grid; both builders center
     * their widgets on field_22789.
     */
    @Override
    protected void method_25426() {
        buildToolbar();
        reloadSoundList();
    }

    /**
     * Re-reads the names and rebuilds every grid button, discarding the old buttons and the scroll
     * position. The star action calls this so the cells follow the manager's current list.
     */
    private void reloadSoundList() {
        soundNames.clear();
        soundNames.addAll(SoundcraftClient.SOUNDBOARD.listAvailableFiles());
        buildSoundGrid();
    }

    private void buildToolbar() {
        toolbarButtons.clear();
        int y1 = 24;
        int y2 = 48;

        int btnW = 70;
        int gap = 6;
        // Four 70-px columns with three 6-px gaps give 280 + 18 = 298 px, centered. The slider
        // spans three columns (222 px) and play/pause takes the fourth.
        int totalW = (btnW * 4) + (gap * 3);
        int startX = (this.field_22789 - totalW) / 2;

        int sliderWidth = btnW * 3 + gap * 2;
        volumeSlider = new VolumeSlider(
                startX, y1, sliderWidth, 20,
                SoundcraftClient.SOUNDBOARD.getVolumeStep()
        );

        playPauseBtn = class_4185.method_46430(
                class_2561.method_43470("⏯"),
                b -> {
                    SoundcraftClient.SOUNDBOARD.togglePause();
                    refreshToolbarLabels();
                }
        ).method_46434(startX + sliderWidth + gap, y1, btnW, 20).method_46431();

        // The two toggles split the second row: (298 - 6) / 2 = 146 px each.
        int toggleW = (totalW - gap) / 2;
        selfAudibleBtn = class_4185.method_46430(
                class_2561.method_43470("Мне: Вкл"),
                b -> {
                    SoundcraftClient.SOUNDBOARD.setAudibleToSelf(!SoundcraftClient.SOUNDBOARD.isAudibleToSelf());
                    refreshToolbarLabels();
                }
        ).method_46434(startX, y2, toggleW, 20).method_46431();

        othersAudibleBtn = class_4185.method_46430(
                class_2561.method_43470("Другим: Вкл"),
                b -> {
                    SoundcraftClient.SOUNDBOARD.setAudibleToOthers(!SoundcraftClient.SOUNDBOARD.isAudibleToOthers());
                    refreshToolbarLabels();
                }
        ).method_46434(startX + toggleW + gap, y2, toggleW, 20).method_46431();

        toolbarButtons.add(volumeSlider);
        toolbarButtons.add(playPauseBtn);
        toolbarButtons.add(selfAudibleBtn);
        toolbarButtons.add(othersAudibleBtn);

        this.seekBarX = startX;
        // The seek bar sits 26 px below the second row, at y = 74 with these values.
        this.seekBarY = y2 + 26;
        this.seekBarWidth = totalW;

        // Replaces the texts given at construction with the manager's real state and sets the
        // slider position.
        refreshToolbarLabels();
    }

    /**
     * Called after toolbar actions, after grid clicks and on every frame; it only writes labels
     * and the slider value, never state in the manager.
     */
    private void refreshToolbarLabels() {
        SoundboardManager sb = SoundcraftClient.SOUNDBOARD;
        playPauseBtn.method_25355(class_2561.method_43470(sb.isPlaying() ? "⏸ Пауза" : "▶ Play"));
        selfAudibleBtn.method_25355(class_2561.method_43470("Мне: " + (sb.isAudibleToSelf() ? "Вкл" : "Выкл")));
        othersAudibleBtn.method_25355(class_2561.method_43470("Другим: " + (sb.isAudibleToOthers() ? "Вкл" : "Выкл")));
        // setStep does not call method_25344, so syncing the slider on every frame never pushes a
        // volume back into the manager.
        volumeSlider.setStep(sb.getVolumeStep());
    }

    // Maps the slider's 0..1 value onto volume steps 1..10.
    @Environment(EnvType.CLIENT)
    private static class VolumeSlider extends class_357 {
        /**
         * Passes the initial step converted to 0..1, then calls method_25346 so the label shows
         * the step before any drag.
         */
        VolumeSlider(int x, int y, int width, int height, int initialStep) {
            super(x, y, width, height, class_2561.method_43470(""), stepToValue(initialStep));
            method_25346();
        }

        void setStep(int step) {
            // Writes the value field directly and refreshes only the label, skipping method_25344,
            // so these outside syncs do not trigger setVolumeStep.
            this.field_22753 = stepToValue(step);
            method_25346();
        }

        int getStep() {
            return valueToStep(this.field_22753);
        }

        @Override
        protected void method_25346() {
            method_25355(class_2561.method_43470("Громкость: " + getStep() + "/10"));
        }

        @Override
        protected void method_25344() {
            // Runs when the slider value changes and sends the rounded step, so the manager only
            // ever receives whole steps from 1 to 10.
            SoundcraftClient.SOUNDBOARD.setVolumeStep(getStep());
        }

        private static double stepToValue(int step) {
            // Step 1 gives 0.0, step 10 gives 1.0, and step 5 gives 4/9 ≈ 0.444.
            return (step - 1) / 9.0;
        }

        private static int valueToStep(double value) {
            // Rounds to the nearest ninth: 0.444 * 9 = 4.0 gives step 5, and 0.5 * 9 = 4.5 rounds
            // to 5, giving step 6.
            return 1 + (int) Math.round(value * 9.0);
        }
    }

    private void buildSoundGrid() {
        soundButtons.clear();
        favButtons.clear();
        // Three 150-px cells with two 6-px gaps make 462 px, centered horizontally.
        int gridWidth = COLUMNS * GRID_BUTTON_WIDTH + PADDING * (COLUMNS - 1);
        int startX = (this.field_22789 - gridWidth) / 2;
        int gridTop = TOOLBAR_HEIGHT + PADDING;

        for (int i = 0; i < soundNames.size(); i++) {
            final String name = soundNames.get(i);
            int col = i % COLUMNS;
            int row = i / COLUMNS;
            int cellX = startX + col * (GRID_BUTTON_WIDTH + PADDING);
            // Rows are 26 px apart (20 + 6), so index 4 lands in column 1, row 1. This y ignores
            // scrollOffset, which repositionGrid applies each frame.
            int y = gridTop + row * (GRID_BUTTON_HEIGHT + PADDING);

            class_4185 btn = class_4185.method_46430(buttonLabel(name), b -> {
                SoundcraftClient.SOUNDBOARD.selectAndPlay(name);
                refreshToolbarLabels();
                refreshGridLabels();
            }).method_46434(cellX, y, SOUND_BUTTON_WIDTH, GRID_BUTTON_HEIGHT).method_46431();

            class_4185 favBtn = class_4185.method_46430(
                    favoriteLabel(name),
                    b -> {
                        // Toggling a favorite rebuilds the whole grid, so the clicked star and the
                        // list that holds it are replaced during the click itself.
                        SoundcraftClient.SOUNDBOARD.toggleFavorite(name);
                        reloadSoundList();
                    }
            ).method_46434(cellX + SOUND_BUTTON_WIDTH + FAV_GAP, y, FAV_BUTTON_WIDTH, GRID_BUTTON_HEIGHT).method_46431();

            soundButtons.add(btn);
            favButtons.add(favBtn);
        }

        // With no files, one wide reload button goes into soundButtons. favButtons stays empty,
        // and the index checks elsewhere skip this button.
        if (soundNames.isEmpty()) {
            class_4185 reload = class_4185.method_46430(
                    class_2561.method_43470("Нет .mp3 в config/soundcraft/sounds - обновить"),
                    b -> this.method_41843()
            ).method_46434((this.field_22789 - 300) / 2, gridTop, 300, GRID_BUTTON_HEIGHT).method_46431();
            soundButtons.add(reload);
        }

        // The buttons were just built at unscrolled positions, so the offset restarts at the top.
        scrollOffset = 0;
    }

    private class_2561 buttonLabel(String name) {
        // getCurrentName may return null; equals then simply yields false.
        boolean current = name.equals(SoundcraftClient.SOUNDBOARD.getCurrentName());
        boolean playing = current && SoundcraftClient.SOUNDBOARD.isPlaying();
        // The current sound gets ▶ while it plays and ⏸ otherwise; all other sounds get no prefix.
        String prefix = playing ? "▶ " : (current ? "⏸ " : "");
        return class_2561.method_43470(prefix + name);
    }

    private class_2561 favoriteLabel(String name) {
        return class_2561.method_43470(SoundcraftClient.SOUNDBOARD.isFavorite(name) ? "★" : "☆");
    }

    private void refreshGridLabels() {
        // Bounded by both sizes, so the lone reload button, which has no name, keeps its own
        // label.
        for (int i = 0; i < soundButtons.size() && i < soundNames.size(); i++) {
            soundButtons.get(i).method_25355(buttonLabel(soundNames.get(i)));
        }
        for (int i = 0; i < favButtons.size() && i < soundNames.size(); i++) {
            favButtons.get(i).method_25355(favoriteLabel(soundNames.get(i)));
        }
    }

    private int gridTop() {
        return TOOLBAR_HEIGHT + PADDING;
    }

    private int gridContentHeight() {
        // Example: 7 names give 3 rows, so 3 * 26 - 6 = 72 px. An empty list still counts one row
        // of 20 px, the height of the reload button.
        int rows = (int) Math.ceil(soundNames.size() / (double) COLUMNS);
        return Math.max(1, rows) * (GRID_BUTTON_HEIGHT + PADDING) - PADDING;
    }

    private int maxScroll() {
        // The visible height is the screen height minus the top 98 px and an 8-px bottom margin.
        // For example, 20 names (7 rows, 176 px) on a 240-px-high screen give 176 - 134 = 42.
        int visible = this.field_22790 - gridTop() - 8;
        return Math.max(0, gridContentHeight() - visible);
    }

    private void repositionGrid() {
        int gridWidth = COLUMNS * GRID_BUTTON_WIDTH + PADDING * (COLUMNS - 1);
        int startX = (this.field_22789 - gridWidth) / 2;
        int gridTop = gridTop();

        for (int i = 0; i < soundButtons.size(); i++) {
            class_4185 btn = soundButtons.get(i);
            // Indices past soundNames are skipped, which leaves the reload button at its built
            // position, unaffected by scrolling.
            if (i < soundNames.size()) {
                int col = i % COLUMNS;
                int row = i / COLUMNS;
                int cellX = startX + col * (GRID_BUTTON_WIDTH + PADDING);
                int y = gridTop + row * (GRID_BUTTON_HEIGHT + PADDING) - scrollOffset;
                btn.method_46421(cellX);
                btn.method_46419(y);

                if (i < favButtons.size()) {
                    class_4185 favBtn = favButtons.get(i);
                    favBtn.method_46421(cellX + SOUND_BUTTON_WIDTH + FAV_GAP);
                    favBtn.method_46419(y);
                }
            }
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The background call comes first. The grid is drawn next and the toolbar last, so the
        // toolbar panel paints over grid buttons scrolled beneath it.
        method_25420(context, mouseX, mouseY, delta);

        int gridTop = gridTop();

        // A clip reports running only once its own thread has started it, and a sound that ends
        // stops by itself, so the labels are read again each frame rather than only on clicks.
        refreshToolbarLabels();
        refreshGridLabels();
        repositionGrid();
        // The region runs from gridTop to the bottom edge. Buttons lying entirely above gridTop or
        // below the screen are also skipped outright.
        context.method_44379(0, gridTop, this.field_22789, this.field_22790);
        for (class_4185 btn : soundButtons) {
            if (btn.method_46427() + btn.method_25364() >= gridTop && btn.method_46427() <= this.field_22790) {
                btn.method_25394(context, mouseX, mouseY, delta);
            }
        }

        for (class_4185 btn : favButtons) {
            if (btn.method_46427() + btn.method_25364() >= gridTop && btn.method_46427() <= this.field_22790) {
                btn.method_25394(context, mouseX, mouseY, delta);
            }
        }
        context.method_44380();

        // A translucent dark strip over the toolbar area, drawn after the grid so that rows
        // scrolled upward vanish behind it.
        context.method_25294(0, 0, this.field_22789, gridTop, 0xE6101010);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 8, 0xFFFFFFFF);

        for (class_339 w : toolbarButtons) {
            w.method_25394(context, mouseX, mouseY, delta);
        }

        renderSeekBar(context, mouseX, mouseY);
    }

    private void renderSeekBar(class_332 context, int mouseX, int mouseY) {
        SoundboardManager sb = SoundcraftClient.SOUNDBOARD;
        float progress = sb.getProgressFraction();

        int trackBg = 0xFF2B2B2B;
        int trackFill = 0xFF55C1FF;

        context.method_25294(seekBarX, seekBarY, seekBarX + seekBarWidth, seekBarY + SEEK_BAR_HEIGHT, trackBg);
        // For example, progress 0.37 on a 298-px bar fills 110 px, and the label then reads the
        // name followed by 37%.
        int filled = (int) (seekBarWidth * progress);
        context.method_25294(seekBarX, seekBarY, seekBarX + filled, seekBarY + SEEK_BAR_HEIGHT, trackFill);

        String current = sb.getCurrentName();
        String label = current == null
                ? "Ничего не выбрано"
                : current + "  " + Math.round(progress * 100) + "%";
        context.method_27534(this.field_22793, class_2561.method_43470(label),
                this.field_22789 / 2, seekBarY + SEEK_BAR_HEIGHT + 4, 0xFFCCCCCC);
    }

    private boolean isOverSeekBar(double mouseX, double mouseY) {
        return mouseX >= seekBarX && mouseX <= seekBarX + seekBarWidth
                && mouseY >= seekBarY && mouseY <= seekBarY + SEEK_BAR_HEIGHT;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();

        // The seek bar is tested first, then the toolbar widgets, then the grid; the first hit
        // consumes the click.
        if (isOverSeekBar(mouseX, mouseY)) {
            draggingSeek = true;
            seekFromMouse(mouseX);
            return true;
        }

        for (class_339 w : toolbarButtons) {
            if (w.method_25402(click, doubled)) {
                if (w == volumeSlider) {
                    // Focused and dragging, so the screen hands the drag and the release on to it.
                    this.method_25395(w);
                    this.method_25398(true);
                }
                return true;
            }
        }

        // Grid buttons react only below gridTop, so rows scrolled under the toolbar ignore presses
        // there.
        if (mouseY >= gridTop()) {
            // Returning right after a hit matters: a star's action calls reloadSoundList, which
            // clears and refills favButtons while this loop is still iterating over it.
            for (class_4185 btn : favButtons) {
                if (btn.method_25402(click, doubled)) {
                    refreshGridLabels();
                    refreshToolbarLabels();
                    return true;
                }
            }

            for (class_4185 btn : soundButtons) {
                if (btn.method_25402(click, doubled)) {
                    refreshGridLabels();
                    refreshToolbarLabels();
                    return true;
                }
            }
        }

        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        // Only drags that began on the seek bar are handled here. Others, including the volume
        // slider drag set up in method_25402, go to the base class.
        if (draggingSeek) {
            seekFromMouse(click.comp_4798());
            return true;
        }

        return super.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (draggingSeek) {
            // Ends the seek drag and consumes the release so the base class never sees it.
            draggingSeek = false;
            return true;
        }

        return super.method_25406(click);
    }

    private void seekFromMouse(double mouseX) {
        // The fraction is not clamped here. mouseX at seekBarX + 149 on a 298-px bar gives 0.5,
        // while dragging past either end yields values below 0 or above 1.
        float fraction = (float) ((mouseX - seekBarX) / seekBarWidth);
        SoundcraftClient.SOUNDBOARD.seekTo(fraction);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (mouseY >= gridTop()) {
            // Each wheel step of 1.0 moves 18 px. Scrolling up (a positive amount) lowers the
            // offset, and the result is clamped to 0..maxScroll().
            scrollOffset -= (int) (verticalAmount * 18.0);
            scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
