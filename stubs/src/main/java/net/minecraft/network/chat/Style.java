// Stand-in for Minecraft's text style: only the colour, compared by value.
package net.minecraft.network.chat;

public record Style(TextColor color) {

    public static final Style EMPTY = new Style(null);

    public Style withColor(TextColor color) {
        return new Style(color);
    }

    /** This style over a parent's: what this style leaves unset comes from the parent. */
    public Style applyTo(Style parent) {
        return color == null ? parent : this;
    }
}
