// Stand-in for the host (Minecraft): a chat text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return new MutableComponent(""); }

    /** The loaded language's text for the key; the key itself where none names it. */
    static MutableComponent translatable(String key) { return new MutableComponent(net.minecraft.locale.Language.get(key)); }
}
