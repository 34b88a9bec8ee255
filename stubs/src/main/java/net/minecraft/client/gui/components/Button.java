// Stand-in for Minecraft's button widget.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Button {

    private final OnPress onPress;
    private Component message;
    private int x, y, width, height;

    private Button(Component message, OnPress onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(new Button(message, onPress));
    }

    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public void onPress() { onPress.onPress(this); }

    public void extractRenderState(GuiGraphicsExtractor graphics, Font font) {
        graphics.centeredText(font, message, x + width / 2, y + (height - 8) / 2, -1);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public record Builder(Button button) {

        public Builder bounds(int x, int y, int width, int height) {
            button.x = x;
            button.y = y;
            button.width = width;
            button.height = height;
            return this;
        }

        /**
         * Returns the same Button on every call, where Minecraft's builder makes a new one each
         * time.
         */
        public Button build() { return button; }
    }
}
