// Stand-in for Minecraft's GUI drawing: records the text drawn and where, instead of rendering it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {

    private final List<Map.Entry<Integer, String>> texts = new ArrayList<>();

    public void centeredText(Font font, Component text, int x, int y, int color) {
        texts.add(Map.entry(y, text.getString()));
    }

    /** The texts drawn, top to bottom. */
    public List<String> texts() {
        return texts.stream().sorted(Map.Entry.comparingByKey()).map(Map.Entry::getValue).toList();
    }
}
