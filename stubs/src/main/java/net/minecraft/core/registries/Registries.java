// Stand-in for the host (Minecraft).
package net.minecraft.core.registries;

public class Registries  {
}
