// Stand-in for the host (Minecraft): the keyboard's clipboard and the modifier keys held down.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";
    /** GLFW_MOD_* bits of the modifier keys held during the current input. */
    public int heldModifiers;

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }
}
