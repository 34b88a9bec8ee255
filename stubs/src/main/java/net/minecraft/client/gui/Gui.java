// Stand-in for Minecraft's GUI holder: the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {

    private final Minecraft minecraft;
    public Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // Fixed size here; Minecraft passes the scaled window size.
        if (screen != null) screen.init(minecraft, 427, 240);
    }
}
