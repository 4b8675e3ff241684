// Stand-in for the host (NeoForge).
package net.neoforged.fml;

public class ModContainer  {
}
