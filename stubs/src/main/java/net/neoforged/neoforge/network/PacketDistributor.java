// Stand-in for the host (NeoForge).
package net.neoforged.neoforge.network;

public class PacketDistributor  {
}
