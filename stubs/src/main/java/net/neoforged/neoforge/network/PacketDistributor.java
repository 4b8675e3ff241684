// Stand-in for the host (NeoForge): sends a payload across; it is encoded with its codec, decoded, and handled on the other side.
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Registration;

public final class PacketDistributor {
    /** Host: the player whose client runs in this process (the acting player). */
    public static Supplier<ServerPlayer> clientPlayer = () -> null;

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        deliver(PayloadRegistrar.TO_SERVER, payload, clientPlayer.get(), "server");
    }

    /** Only the acting player's client runs here; payloads for other players' clients are not shown. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player == clientPlayer.get()) deliver(PayloadRegistrar.TO_CLIENT, payload, player, "client");
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<ResourceLocation, Registration<?>> handlers,
            CustomPacketPayload payload, Player player, String side) {
        ResourceLocation id = payload.type().id();
        Registration<T> reg = (Registration<T>) handlers.get(id);
        if (reg == null) {
            System.out.println("[host] no " + side + " handler for payload " + id);
            return;
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        reg.codec().encode(buf, (T) payload);
        T decoded = reg.codec().decode(buf);
        if (buf.readableBytes() > 0) System.out.println("[host] payload " + id + " left " + buf.readableBytes() + " bytes unread");
        buf.release();
        reg.handler().handle(decoded, () -> player);
    }
}
