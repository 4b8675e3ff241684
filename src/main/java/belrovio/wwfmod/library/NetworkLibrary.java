/*
 * Lets a script running on a Computer block learn its address, list peer addresses and send
 * packets to one peer or to all of them. Every call that needs the machine goes through exec,
 * which throws when the context has no executing computer. Packets are never handed over as they
 * are: deliverPacket builds a fresh PacketObject per recipient, stamps the sender's address and
 * passes it to PacketDispatcher.
 */
package belrovio.wwfmod.library;

import belrovio.wwfmod.block.ComputerBlockEntity;
import belrovio.wwfmod.event.PacketDispatcher;
import belrovio.wwfmod.lang.interpreter.Environment;
import belrovio.wwfmod.lang.interpreter.NativeObjectWrapper;
import belrovio.wwfmod.lang.interpreter.WerewolfRuntimeException;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.api.WerewolfLibrary;
import belrovio.wwfmod.library.network.PacketObject;
import belrovio.wwfmod.network.NetworkManager;
import belrovio.wwfmod.runtime.ScriptContext;

import java.util.ArrayList;
import java.util.List;

public class NetworkLibrary implements WerewolfLibrary {
    @Override public String getId() { return "network"; }

    @Override
    public void inject(String alias, Environment env, ScriptContext ctx) {
        env.define(alias, WerewolfValue.ofNative(new NetworkNamespace(ctx)));
    }

    public static class NetworkNamespace extends NativeObjectWrapper {
        private final ScriptContext ctx;
        NetworkNamespace(ScriptContext c) { ctx = c; }

        /**
         * Guards every address and peer operation; newPacket is the only call that works without a
         * computer.
         */
        private ComputerBlockEntity exec() {
            ComputerBlockEntity e = ctx.getExecutor();
            if (e == null) throw new WerewolfRuntimeException(
                "network library only works on a Computer block (not from typewriter).");
            return e;
        }

        @Override
        public WerewolfValue getField(String field) {
            // address is the only readable field; any other field name is a script error rather
            // than null.
            return switch (field) {
                case "address" -> WerewolfValue.ofString(exec().getAddress());
                default -> throw new WerewolfRuntimeException("network has no field '" + field + "'");
            };
        }

        @Override
        public WerewolfValue callMethod(String method, List<WerewolfValue> args) {
            return switch (method) {
                case "address" -> WerewolfValue.ofString(exec().getAddress());

                case "peers" -> {
                    List<WerewolfValue> out = new ArrayList<>();
                    // Peers come from NetworkManager relative to this computer, and only their
                    // addresses are returned.
                    for (ComputerBlockEntity peer : NetworkManager.get().findPeers(exec())) {
                        out.add(WerewolfValue.ofString(peer.getAddress()));
                    }
                    yield WerewolfValue.ofList(out);
                }

                case "newPacket" -> WerewolfValue.ofNative(new PacketObject());

                case "send" -> {
                    String addr = args.get(0).asString();
                    // The packet type is checked before exec, so a bad argument is reported even
                    // off a computer.
                    if (!args.get(1).isNative() || !(args.get(1).asNative() instanceof PacketObject packet)) {
                        throw new WerewolfRuntimeException("network.send: 2nd argument must be a packet");
                    }
                    ComputerBlockEntity me = exec();
                    ComputerBlockEntity peer = NetworkManager.get().findPeerByAddress(me, addr);
                    // An unknown address yields false without sending; yield ends the switch here,
                    // so delivery is skipped.
                    if (peer == null) yield WerewolfValue.ofBool(false);
                    deliverPacket(me, peer, packet);
                    yield WerewolfValue.ofBool(true);
                }

                case "broadcast" -> {
                    if (!args.get(0).isNative() || !(args.get(0).asNative() instanceof PacketObject packet)) {
                        throw new WerewolfRuntimeException("network.broadcast: argument must be a packet");
                    }
                    ComputerBlockEntity me = exec();
                    // count equals the number of peers delivered to; with no peers, 0 is returned
                    // and nothing is sent.
                    int count = 0;
                    for (ComputerBlockEntity peer : NetworkManager.get().findPeers(me)) {
                        deliverPacket(me, peer, packet);
                        count++;
                    }
                    yield WerewolfValue.ofInt(count);
                }

                default -> throw new WerewolfRuntimeException("network has no method '" + method + "'");
            };
        }

        private void deliverPacket(ComputerBlockEntity sender, ComputerBlockEntity peer, PacketObject src) {
            // Deliver a copy of the packet stamped with the sender's address
            PacketObject copy = new PacketObject();
            // The from address comes from the sending computer and is not copied from the source
            // packet.
            copy.setFromAddress(sender.getAddress());
            copy.setName(src.getName());
            copy.setValueDirect(src.getValue());
            // Copy all headers too
            copy.getHeaders().putAll(src.getHeaders());
            PacketDispatcher.dispatch(sender, peer, copy);
        }
    }
}
