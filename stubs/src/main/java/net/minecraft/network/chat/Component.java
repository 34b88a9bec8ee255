// Stand-in for Minecraft's text component: text, a style and child components, flattened in order.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

public interface Component {

    String text();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return literal("");
    }

    default MutableComponent copy() {
        MutableComponent copy = literal(text()).setStyle(getStyle());
        getSiblings().forEach(sibling -> copy.append(sibling.copy()));
        return copy;
    }

    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((style, text) -> {
            out.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    /** Walks this component, then its children, each with its style merged onto its parent's; stops at a result. */
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> result = text().isEmpty() ? Optional.empty() : consumer.accept(style, text());
        for (Component sibling : getSiblings()) {
            if (result.isPresent()) break;
            result = sibling.visit(consumer, style);
        }
        return result;
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
