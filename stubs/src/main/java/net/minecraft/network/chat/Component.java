// Stand-in for the host (Minecraft): a chat text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return new MutableComponent(""); }

    /** No language files here: a translatable text shows its key. */
    static MutableComponent translatable(String key) { return new MutableComponent(key); }
}
