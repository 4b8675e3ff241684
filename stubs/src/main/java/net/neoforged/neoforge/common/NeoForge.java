// Stand-in for the host (NeoForge).
package net.neoforged.neoforge.common;

public class NeoForge  {
}
