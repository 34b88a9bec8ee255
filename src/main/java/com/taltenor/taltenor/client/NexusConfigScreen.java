/*
 * Settings screen that cycles the shared NexusConfig values with two buttons, saving after every
 * click, and returns to the screen it was opened from.
 */
package com.taltenor.taltenor.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class NexusConfigScreen extends Screen {

    private final Screen parent;

    public NexusConfigScreen(Screen parent) {
        super(Component.literal("NexusTiers Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // This is the same singleton the tag code reads, so a click takes effect on the next tag
        // lookup without reopening anything.
        NexusConfig cfg = NexusConfig.get();

        int centerX = this.width / 2;
        int btnW = 220;
        int btnX = centerX - btnW / 2;
        // Buttons sit on a 28-pixel grid starting 40 above centre. For a height of 240 they land
        // at 80, 108 and 164, with the third row left empty and the title drawn at 50.
        int y = this.height / 2 - 40;
        int gap = 28;

        this.addRenderableWidget(Button.builder(modeLabel(cfg), btn -> {
            cfg.mode = cfg.mode.next();
            cfg.save();
            // The label is rebuilt from the new value because the button keeps the text it was
            // built with.
            btn.setMessage(modeLabel(cfg));
        }).bounds(btnX, y, btnW, 20).build());

        this.addRenderableWidget(Button.builder(placementLabel(cfg), btn -> {
            cfg.placement = cfg.placement.next();
            cfg.save();
            btn.setMessage(placementLabel(cfg));
        }).bounds(btnX, y + gap, btnW, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Done"), btn -> onClose())
                .bounds(btnX, y + gap * 3, btnW, 20).build());
    }

    private static Component modeLabel(NexusConfig cfg) {
        return Component.literal("Show Tier: " + cfg.mode.display());
    }

    private static Component placementLabel(NexusConfig cfg) {
        return Component.literal("Placement: " + cfg.placement.display());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(this.font, this.title, this.width / 2, this.height / 2 - 70, -1);
    }

    @Override
    public void onClose() {
        // When the screen was opened with a null parent, as the chat command does, this closes to
        // no screen.
        this.minecraft.gui.setScreen(this.parent);
    }
}
