// Stand-in for the host (NeoForge).
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar  {
}
