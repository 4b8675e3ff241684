// Stand-in for the host (Minecraft): chat colours and styles.
package net.minecraft;

public enum ChatFormatting {
    GOLD, GRAY, DARK_GRAY, AQUA, LIGHT_PURPLE, YELLOW
}
