// Stand-in for the host (Minecraft): the narrator's sink; nothing here narrates.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
