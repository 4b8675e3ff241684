// Stand-in for the host (Minecraft): a chat text with appended parts and styles.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> styles = new ArrayList<>();

    MutableComponent(String text) { this.text = text == null ? "null" : text; }

    public MutableComponent append(Component part) { siblings.add(part); return this; }

    public MutableComponent append(String part) { return append(Component.literal(part)); }

    public MutableComponent withStyle(ChatFormatting... formats) { styles.addAll(List.of(formats)); return this; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text);
        c.siblings.addAll(siblings);
        c.styles.addAll(styles);
        return c;
    }

    /**
     * This stub gives the plain text, unlike Minecraft, whose toString prints the component's
     * structure rather than its text.
     */
    @Override public String toString() { return getString(); }
}
