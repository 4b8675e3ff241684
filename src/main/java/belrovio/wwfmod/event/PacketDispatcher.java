package belrovio.wwfmod.event;

import belrovio.wwfmod.block.ComputerBlockEntity;
import belrovio.wwfmod.block.NetworkMonitorBlockEntity;
import belrovio.wwfmod.lang.interpreter.WerewolfValue;
import belrovio.wwfmod.library.network.PacketObject;
import belrovio.wwfmod.runtime.BackgroundScript;
import belrovio.wwfmod.runtime.ScriptManager;

import java.util.Map;
import java.util.UUID;

/**
 * Central dispatch for network packets between Computer BEs.
 *
 * TWO distinct notification paths:
 *
 *   GUI LOG (nodeId = peer computer) — iterate all loaded monitors;
 *      every monitor that can see the peer computer receives the entry.
 *
 *   SCRIPT EVENT (PacketReceiveEvent) — iterate all background scripts.
 *      A live script receives the event iff its executor IS the peer computer.
 *      No monitor involvement here.
 */
public class PacketDispatcher {

    /**
     * Dispatch a packet with an optional sender for GUI-only attribution.
     *
     * @param sender Optional sender CBE for GUI logging (may be null)
     * @param peer   The recipient (destination or responder) computer
     * @param packet The packet object
     */
    public static void dispatch(ComputerBlockEntity sender,
            ComputerBlockEntity peer, PacketObject packet) {
        // ── GUI log ───────────────────────────────────────────────────────────
        for (NetworkMonitorBlockEntity mon : NetworkMonitorBlockEntity.getAllMonitors()) {
            // Only monitors that can see the peer log the packet. The sender may be null and is
            // passed on unchanged for attribution.
            if (mon.canSeeComputer(peer)) {
                mon.logPacket(sender, peer, packet);
            }
        }

        // ── Script event ──────────────────────────────────────────────────────
        ScriptManager mgr = ScriptManager.getInstance();
        // The GUI log above has already run, so monitors still record packets when no script
        // manager exists.
        if (mgr == null)
            return;

        // One wrapped value is built once and shared by every matching script rather than built
        // per script.
        WerewolfValue eventValue = WerewolfValue.ofNative(packet);
        for (Map.Entry<UUID, BackgroundScript> entry : mgr.getAllBackgroundScripts().entrySet()) {
            BackgroundScript bs = entry.getValue();
            // Dead scripts are skipped before their handle and context are read.
            if (!bs.isAlive())
                continue;
            ComputerBlockEntity bsExecutor = bs.getHandle().getContext().getExecutor();
            // This is a reference comparison, so only the exact same block entity instance
            // matches, not another one at an equal position.
            if (bsExecutor == peer) {
                bs.dispatchEvent("PacketReceiveEvent", eventValue);
            }
        }
    }

    /**
     * Dispatch without a sender.
     */
    public static void dispatch(ComputerBlockEntity peer, PacketObject packet) {
        dispatch(null, peer, packet);
    }
}
