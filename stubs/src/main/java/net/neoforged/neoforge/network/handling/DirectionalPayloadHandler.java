// Stand-in for the host (NeoForge): a payload's handler on the client and its handler on the server.
package net.neoforged.neoforge.network.handling;

public record DirectionalPayloadHandler<T>(IPayloadHandler<T> clientSide, IPayloadHandler<T> serverSide) {}
