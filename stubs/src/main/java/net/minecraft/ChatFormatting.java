// Stand-in for Minecraft's chat formatting codes: only the colour the mod uses.
package net.minecraft;

public enum ChatFormatting {
    WHITE(0xFFFFFF);

    public final int color;

    ChatFormatting(int color) {
        this.color = color;
    }
}
