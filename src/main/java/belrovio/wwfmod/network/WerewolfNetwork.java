/*
 * Registers the mod's custom network payloads with NeoForge and holds the server-side handlers for
 * them, plus small helpers that build and send each payload. Client requests cover scripts (run,
 * stop), the typewriter's folder tree (save, create folder, delete, export), model station texture
 * and cuboid data, UI widget callbacks and canvas input. The server sends back script output,
 * library permissions, scriptable windows and canvas frames. Most block handlers follow one
 * pattern: check the player can reach the block, look up the block entity, change it, call
 * setChanged, then report through a "sys" ScriptOutputPacket. Creating files or folders and
 * exporting them costs a blank item from the inventory.
 */
package belrovio.wwfmod.network;

import belrovio.wwfmod.block.ModelStationBlockEntity;
import belrovio.wwfmod.block.TypewriterBlockEntity;
import belrovio.wwfmod.client.ClientScreenHelper;
import belrovio.wwfmod.config.WerewolfConfig;
import belrovio.wwfmod.filesystem.ImportHelper;
import belrovio.wwfmod.filesystem.WerewolfDirectory;
import belrovio.wwfmod.filesystem.WerewolfFile;
import belrovio.wwfmod.item.DirectoryItem;
import belrovio.wwfmod.item.FileItem;
import belrovio.wwfmod.item.WerewolfItems;
import belrovio.wwfmod.library.gui.CanvasManager;
import belrovio.wwfmod.library.gui.DrawCommand;
import belrovio.wwfmod.library.ui.ScriptableWindow;
import belrovio.wwfmod.library.ui.UICallbackStore;
import belrovio.wwfmod.network.packets.CanvasFramePacket;
import belrovio.wwfmod.network.packets.CanvasInputPacket;
import belrovio.wwfmod.network.packets.CloseScriptableUIPacket;
import belrovio.wwfmod.network.packets.CreateFolderPacket;
import belrovio.wwfmod.network.packets.DeleteFilePacket;
import belrovio.wwfmod.network.packets.ExportFilePacket;
import belrovio.wwfmod.network.packets.ExportFolderPacket;
import belrovio.wwfmod.network.packets.ImportFilePacket;
import belrovio.wwfmod.network.packets.LibraryPermPacket;
import belrovio.wwfmod.network.packets.OpenCanvasPacket;
import belrovio.wwfmod.network.packets.OpenScriptableUIPacket;
import belrovio.wwfmod.network.packets.RunScriptPacket;
import belrovio.wwfmod.network.packets.SaveFilePacket;
import belrovio.wwfmod.network.packets.SaveModelPacket;
import belrovio.wwfmod.network.packets.SaveTexturePacket;
import belrovio.wwfmod.network.packets.ScriptOutputPacket;
import belrovio.wwfmod.network.packets.StopScriptPacket;
import belrovio.wwfmod.network.packets.UICallbackPacket;
import belrovio.wwfmod.runtime.ScriptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * All packet registrations and send helpers.
 *
 * Server-side send:  PacketDistributor.sendToPlayer(serverPlayer, payload)
 * Client-side send:  PacketDistributor.sendToServer(payload)
 */
public class WerewolfNetwork {

    /** Subscribes to the mod event bus. */
    public static void register(IEventBus modEventBus) {
        // This must run before the mod bus posts RegisterPayloadHandlersEvent, or none of the
        // payloads below are registered.
        modEventBus.addListener(WerewolfNetwork::onRegisterPayloadHandlers);
    }

    /**
     * Each playToServer handler casts ctx.player() to ServerPlayer, since on that side the context
     * player is the sender's server player.
     */
    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // NeoForge takes this string as the registrar's version, which it compares between client
        // and server for these payloads.
        PayloadRegistrar reg = event.registrar("wwfmod");

        // ── Client → Server ──────────────────────────────────────────────────
        reg.playToServer(
            RunScriptPacket.TYPE,
            RunScriptPacket.STREAM_CODEC,
            (packet, ctx) -> handleRunScript(packet, (ServerPlayer) ctx.player())
        );
        // An ID that is not a valid UUID stops all of the sender's scripts rather than failing;
        // see handleStopScript.
        reg.playToServer(
            StopScriptPacket.TYPE,
            StopScriptPacket.STREAM_CODEC,
            (packet, ctx) -> handleStopScript(packet, (ServerPlayer) ctx.player())
        );
        // Saving may also create missing folders along the path and may cost a File item.
        reg.playToServer(
            SaveFilePacket.TYPE,
            SaveFilePacket.STREAM_CODEC,
            (packet, ctx) -> handleSaveFile(packet, (ServerPlayer) ctx.player())
        );
        // Only checks the import setting and the name; no content is written.
        reg.playToServer(
            ImportFilePacket.TYPE,
            ImportFilePacket.STREAM_CODEC,
            (packet, ctx) -> handleImportFile(packet, (ServerPlayer) ctx.player())
        );
        // Texture and model saves both target a ModelStationBlockEntity, not a typewriter.
        reg.playToServer(
            SaveTexturePacket.TYPE,
            SaveTexturePacket.STREAM_CODEC,
            (packet, ctx) -> handleSaveTexture(packet, (ServerPlayer) ctx.player())
        );
        reg.playToServer(
            SaveModelPacket.TYPE,
            SaveModelPacket.STREAM_CODEC,
            (packet, ctx) -> handleSaveModel(packet, (ServerPlayer) ctx.player())
        );
        // The folder path runs from the typewriter's root folder.
        reg.playToServer(
            CreateFolderPacket.TYPE,
            CreateFolderPacket.STREAM_CODEC,
            (packet, ctx) -> handleCreateFolder(packet, (ServerPlayer) ctx.player())
        );
        // One payload deletes either a file or a folder, chosen by its isDir flag.
        reg.playToServer(
            DeleteFilePacket.TYPE,
            DeleteFilePacket.STREAM_CODEC,
            (packet, ctx) -> handleDeleteFile(packet, (ServerPlayer) ctx.player())
        );
        // Both exports need a blank item of the matching kind, even for creative players.
        reg.playToServer(
            ExportFilePacket.TYPE,
            ExportFilePacket.STREAM_CODEC,
            (packet, ctx) -> handleExportFile(packet, (ServerPlayer) ctx.player())
        );
        reg.playToServer(
            ExportFolderPacket.TYPE,
            ExportFolderPacket.STREAM_CODEC,
            (packet, ctx) -> handleExportFolder(packet, (ServerPlayer) ctx.player())
        );

        // ── Server → Client ──────────────────────────────────────────────────
        // These handlers run on the CLIENT side. The lambda must not reference
        // server-only classes — ClientScreenHelper contains the client code.
        reg.playToClient(
            ScriptOutputPacket.TYPE,
            ScriptOutputPacket.STREAM_CODEC,
            (packet, ctx) -> ClientScreenHelper.handleScriptOutput(packet)
        );
        // Library permissions are computed by sendLibraryPerms on the server.
        reg.playToClient(
            LibraryPermPacket.TYPE,
            LibraryPermPacket.STREAM_CODEC,
            (packet, ctx) -> ClientScreenHelper.handleLibraryPerms(packet)
        );
        // The window definition travels whole inside the packet; later widget changes come back as
        // UICallbackPacket.
        reg.playToClient(
            OpenScriptableUIPacket.TYPE,
            OpenScriptableUIPacket.STREAM_CODEC,
            (packet, ctx) -> ClientScreenHelper.handleOpenScriptableUI(packet)
        );
        // Both ways: the server closes the window, and the client tells the server the player closed it.
        reg.playBidirectional(
            CloseScriptableUIPacket.TYPE,
            CloseScriptableUIPacket.STREAM_CODEC,
            new DirectionalPayloadHandler<>(
                (packet, ctx) -> ClientScreenHelper.handleCloseScriptableUI(packet),
                (packet, ctx) -> UICallbackStore.invokeEvent(packet.windowId(), "close")
            )
        );

        // ── Client → Server (UI callback) ──────────────────────────────────
        reg.playToServer(
            UICallbackPacket.TYPE,
            UICallbackPacket.STREAM_CODEC,
            (packet, ctx) -> handleUICallback(packet, (ServerPlayer) ctx.player())
        );

        // ── Server → Client (canvas) ──────────────────────────────────────
        reg.playToClient(
            OpenCanvasPacket.TYPE,
            OpenCanvasPacket.STREAM_CODEC,
            (packet, ctx) -> ClientScreenHelper.handleOpenCanvas(packet)
        );
        // Frames carry a list of DrawCommand for one canvas ID, sent from sendCanvasFrame.
        reg.playToClient(
            CanvasFramePacket.TYPE,
            CanvasFramePacket.STREAM_CODEC,
            (packet, ctx) -> ClientScreenHelper.handleCanvasFrame(packet)
        );

        // ── Client → Server (canvas input) ────────────────────────────────
        reg.playToServer(
            CanvasInputPacket.TYPE,
            CanvasInputPacket.STREAM_CODEC,
            (packet, ctx) -> handleCanvasInput(packet)
        );
    }

    // ── Server-side handlers ─────────────────────────────────────────────────

    /** True when the block is within the player's interaction range. */
    private static boolean canReach(ServerPlayer player, BlockPos pos) {
        // A null position fails here, so every handler that relies on this check ignores a packet
        // with no position. The 1.0 argument is passed as extra distance to the player's own
        // interaction check.
        return pos != null && player.canInteractWithBlock(pos, 1.0);
    }

    /**
     * All replies from these handlers use "sys" as the source name; err marks the line as an error
     * for the client.
     */
    private static void send(ServerPlayer p, String msg, boolean err) {
        PacketDistributor.sendToPlayer(p,
                new ScriptOutputPacket("sys", msg, err));
    }

    /**
     * Returns true for creative players; otherwise consumes one blank (holding
     * no exported file or folder) of the given item from the player's inventory.
     * If none is found, sends the error message and returns false.
     */
    private static boolean consumeItemOrCreative(ServerPlayer player,
                                                  net.minecraft.world.item.Item item,
                                                  String errorMsg) {
        // Creative players skip both the item search and the error message.
        if (player.isCreative()) return true;
        // Slots are scanned from index 0 upward, so the first matching stack in slot order is
        // used.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            // The item must match by identity, and a stack that already holds an exported file or
            // folder is never spent.
            if (!stack.isEmpty() && stack.getItem() == item
                    && !FileItem.hasFile(stack) && !DirectoryItem.hasDirectory(stack)) {
                // This shrinks the stack in place; a count of 1 leaves the slot empty.
                stack.shrink(1);
                return true;
            }
        }
        // Reached only when no slot matched, so the caller just returns on false.
        send(player, errorMsg, true);
        return false;
    }

    /**
     * Runs a script sent from the client, giving it a copy of the typewriter's files when that
     * block can be reached.
     */
    private static void handleRunScript(RunScriptPacket packet, ServerPlayer player) {
        ScriptManager manager = ScriptManager.getInstance();
        // With no ScriptManager the request is dropped and no reply is sent.
        if (manager == null) return;

        // The script text is cleaned before it runs, and the name passes through ensureExtension
        // so output is tagged with the final file name.
        String content  = ImportHelper.sanitizeContent(packet.scriptContent());
        String name     = ImportHelper.ensureExtension(packet.fileName());
        // Starts empty, so the script still runs, with no files, when the block is out of reach or
        // is not a typewriter.
        Map<String, String> fs = new HashMap<>();

        ServerLevel level = (ServerLevel) player.level();
        if (canReach(player, packet.typewriterPos())
                && level.getBlockEntity(packet.typewriterPos()) instanceof TypewriterBlockEntity be) {
            // The flattened entries are copied into this new map once, so files saved to the
            // typewriter later do not change what this run sees.
            fs.putAll(be.getFileSystem().getAllFilesFlat());
        }

        // The callback sends each message the script emits to this player as its own packet,
        // tagged with the script's name.
        manager.runScript(content, name, player, level, fs,
                msg -> {
                    // Errors are picked by prefix: "[RUNTIME ERROR] x" or "[PARSE" lines are
                    // flagged, while "[INFO] done" or "[WARN] y" are not.
                    boolean isError = msg.startsWith("[ERROR]") || msg.startsWith("[RUNTIME")
                            || msg.startsWith("[PARSE") || msg.startsWith("[LEX");
                    PacketDistributor.sendToPlayer(player,
                            new ScriptOutputPacket(name, msg, isError));
                });
    }

    /**
     * Stops one script by ID, or all of the player's scripts when the ID cannot be parsed.
     */
    private static void handleStopScript(StopScriptPacket packet, ServerPlayer player) {
        ScriptManager manager = ScriptManager.getInstance();
        if (manager == null) return;
        try {
            // UUID.fromString throws IllegalArgumentException for a string such as "all" or "",
            // which leads to the catch branch.
            UUID id = UUID.fromString(packet.scriptIdStr());
            // stopScript reports whether a script with this ID was running; false gives a warning,
            // not an error.
            boolean stopped = manager.stopScript(id);
            send(player, stopped ? "[INFO] Script stopped." : "[WARN] No script with that ID.", false);
        } catch (IllegalArgumentException e) {
            // The fallback stops only scripts listed for the sender's UUID.
            manager.getScriptsForPlayer(player.getUUID()).forEach(bg -> bg.stop());
            send(player, "[INFO] All scripts stopped.", false);
        }
    }

    /**
     * The name and raw content are checked before the block is looked up, so bad input is refused
     * even when the typewriter is out of reach.
     */
    private static void handleSaveFile(SaveFilePacket packet, ServerPlayer player) {
        if (!ImportHelper.isValidFileName(packet.fileName())) {
            send(player, "[ERROR] Invalid file name: " + packet.fileName(), true); return;
        }
        if (!ImportHelper.isValidContent(packet.content())) {
            send(player, "[ERROR] Content too large.", true); return;
        }
        ServerLevel level = (ServerLevel) player.level();
        // If the player cannot reach the block or it is not a typewriter, nothing is saved and no
        // reply is sent.
        if (canReach(player, packet.blockPos())
                && level.getBlockEntity(packet.blockPos()) instanceof TypewriterBlockEntity be) {
            WerewolfDirectory target = be.getFileSystem();
            // The first missing folder of the path and where it goes; it is added only once the save is allowed.
            WerewolfDirectory made = null, madeIn = null;
            String dirPath = packet.dirPath();
            if (dirPath != null && !dirPath.isBlank()) {
                // Empty segments are skipped, so "a//b/" walks the same folders as "a/b".
                for (String seg : dirPath.split("/")) {
                    if (seg.isBlank()) continue;
                    WerewolfDirectory sub = target.getSubDirectory(seg);
                    if (sub == null) {
                        sub = new WerewolfDirectory(seg);
                        if (made == null) { made = sub; madeIn = target; } else target.addSubDirectory(sub);
                    }
                    target = sub;
                }
            }
            // Creating a NEW file requires a File item in the player's inventory.
            // Overwriting an existing file is free.
            boolean isNew = !target.hasFile(packet.fileName());
            // If this check fails, the method returns before the held-back folder is attached, so
            // a refused save leaves no empty folders behind.
            if (isNew && !consumeItemOrCreative(player, WerewolfItems.FILE_ITEM.get(),
                    "[ERROR] Need a File item to create a new file.")) return;
            if (made != null) madeIn.addSubDirectory(made);

            // The stored content is sanitized here, after isValidContent checked the raw text.
            target.addFile(new WerewolfFile(packet.fileName(),
                    ImportHelper.sanitizeContent(packet.content())));
            // setChanged marks the block entity dirty so the edited tree is saved with the world.
            be.setChanged();
            send(player, "[INFO] File '" + packet.fileName() + "' saved.", false);
        }
    }

    /**
     * Creates one folder under an existing parent, costing a Directory item outside creative.
     */
    private static void handleCreateFolder(CreateFolderPacket packet, ServerPlayer player) {
        // The path runs from the root; its last segment names the new folder.
        String[] segs = packet.folderName().split("/");
        // String.split drops trailing empty strings, so "docs/" gives the name "docs", while an
        // empty path gives "" and is refused below.
        String name = segs[segs.length - 1].trim();
        // Allowed names are 1 to 32 characters of letters, digits, underscore or hyphen; only the
        // last segment is checked and trimmed.
        if (name.isBlank() || name.length() > 32 || !name.matches("[a-zA-Z0-9_\\-]+")) {
            send(player, "[ERROR] Invalid folder name.", true); return;
        }
        ServerLevel level = (ServerLevel) player.level();
        if (canReach(player, packet.typewriterPos())
                && level.getBlockEntity(packet.typewriterPos()) instanceof TypewriterBlockEntity be) {
            WerewolfDirectory fs = be.getFileSystem();
            // Example: "docs/new" walks into "docs" and then creates "new"; a single segment walks
            // nowhere and uses the root. Any missing step leaves fs null.
            for (int i = 0; i < segs.length - 1 && fs != null; i++) fs = fs.getSubDirectory(segs[i]);
            if (fs == null) {
                send(player, "[ERROR] Folder not found.", true); return;
            }
            // The existence check comes before the item is taken, so a duplicate name costs
            // nothing.
            if (fs.hasSubDirectory(name)) {
                send(player, "[ERROR] Folder '" + name + "' already exists.", true); return;
            }
            if (!consumeItemOrCreative(player, WerewolfItems.DIRECTORY_ITEM.get(),
                    "[ERROR] Need a Directory item to create a folder.")) return;
            fs.addSubDirectory(new WerewolfDirectory(name));
            be.setChanged();
            send(player, "[INFO] Folder '" + name + "' created.", false);
        }
    }

    /**
     * Removes a file or folder by path; no item is given back.
     */
    private static void handleDeleteFile(DeleteFilePacket packet, ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        if (canReach(player, packet.typewriterPos())
                && level.getBlockEntity(packet.typewriterPos()) instanceof TypewriterBlockEntity be) {
            // The path runs from the root; its last segment names the file or folder.
            WerewolfDirectory fs = be.getFileSystem();
            String[] segs = packet.path().split("/");
            // The last segment is not trimmed here, unlike in handleCreateFolder, so it must match
            // the stored name exactly.
            String name = segs[segs.length - 1];
            // Example: "a/b.txt" walks into "a" and then looks up "b.txt"; a missing "a" makes fs
            // null and gives "not found".
            for (int i = 0; i < segs.length - 1 && fs != null; i++) fs = fs.getSubDirectory(segs[i]);
            if (packet.isDir()) {
                if (fs == null || !fs.hasSubDirectory(name)) {
                    send(player, "[ERROR] Folder not found.", true); return;
                }
                fs.removeSubDirectory(name);
                send(player, "[INFO] Folder '" + packet.path() + "' deleted.", false);
            } else {
                if (fs == null || !fs.hasFile(name)) {
                    send(player, "[ERROR] File not found.", true); return;
                }
                fs.removeFile(name);
                send(player, "[INFO] File '" + packet.path() + "' deleted.", false);
            }
            // Reached only after a removal, since every not-found branch returns first.
            be.setChanged();
        }
    }

    /**
     * Copies a stored file onto a new File item for the player, spending one blank File item.
     */
    private static void handleExportFile(ExportFilePacket packet, ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        if (canReach(player, packet.typewriterPos())
                && level.getBlockEntity(packet.typewriterPos()) instanceof TypewriterBlockEntity be) {
            // The file is looked up by name alone with findFileRecursive, not by folder path.
            WerewolfFile file = be.getFileSystem().findFileRecursive(packet.fileName());
            if (file == null) {
                send(player, "[ERROR] File not found: " + packet.fileName(), true); return;
            }

            // Require a blank FILE_ITEM in inventory
            int slotToConsume = findBlankFileItemSlot(player);
            if (slotToConsume < 0) {
                send(player, "[ERROR] You need a blank File Item in your inventory to export. Craft one with 4 paper.", true);
                return;
            }

            // Consume the blank item
            player.getInventory().getItem(slotToConsume).shrink(1);

            ItemStack stack = new ItemStack(WerewolfItems.FILE_ITEM.get());
            // The new stack takes the found WerewolfFile through FileItem.setFile.
            FileItem.setFile(stack, file);
            // add returns false when the stack cannot be fully placed; the item is then dropped by
            // the player instead of lost.
            if (player.getInventory().add(stack)) {
                send(player, "[INFO] Exported '" + packet.fileName() + "' as FileItem.", false);
            } else {
                player.drop(stack, false);
                send(player, "[WARN] Inventory full, dropped '" + packet.fileName() + "' at your feet.", false);
            }
        }
    }

    /**
     * Same flow as handleExportFile, but for a folder and a blank Directory item.
     */
    private static void handleExportFolder(ExportFolderPacket packet, ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        if (canReach(player, packet.typewriterPos())
                && level.getBlockEntity(packet.typewriterPos()) instanceof TypewriterBlockEntity be) {
            // Looks up the folder by name through findSubDirectoryRecursive.
            WerewolfDirectory dir = be.getFileSystem().findSubDirectoryRecursive(packet.folderName());
            if (dir == null) {
                send(player, "[ERROR] Folder not found: " + packet.folderName(), true); return;
            }

            int slotToConsume = findBlankDirectoryItemSlot(player);
            if (slotToConsume < 0) {
                send(player, "[ERROR] You need a blank Directory Item in your inventory to export. Craft one with leather.", true);
                return;
            }
            // Spent before adding the new stack, as in handleExportFile, for the same slot reason.
            player.getInventory().getItem(slotToConsume).shrink(1);

            ItemStack stack = new ItemStack(WerewolfItems.DIRECTORY_ITEM.get());
            DirectoryItem.setDirectory(stack, dir);
            if (player.getInventory().add(stack)) {
                send(player, "[INFO] Exported folder '" + packet.folderName() + "' as DirectoryItem.", false);
            } else {
                // On a full inventory the filled item is dropped at the player instead.
                player.drop(stack, false);
                send(player, "[WARN] Inventory full, dropped folder '" + packet.folderName() + "' at your feet.", false);
            }
        }
    }

    /** Returns the slot index of a blank FILE_ITEM in the player's inventory, or -1. */
    private static int findBlankFileItemSlot(ServerPlayer player) {
        // Matches any FileItem subtype by instanceof, and returns the first blank slot in index
        // order.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (!s.isEmpty() && s.getItem() instanceof FileItem && !FileItem.hasFile(s)) return i;
        }
        return -1;
    }

    /**
     * Returns the first slot holding an empty DirectoryItem, or -1 when there is none.
     */
    private static int findBlankDirectoryItemSlot(ServerPlayer player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            // A stack that already holds a folder is skipped, so exported folders are never spent.
            if (!s.isEmpty() && s.getItem() instanceof DirectoryItem && !DirectoryItem.hasDirectory(s)) return i;
        }
        return -1;
    }

    /**
     * Checks an import request against the server setting and the file name, then sends a reply.
     */
    private static void handleImportFile(ImportFilePacket packet, ServerPlayer player) {
        // The config read can throw IllegalStateException; it is caught with nothing done, so
        // import counts as allowed then.
        try {
            if (!WerewolfConfig.ALLOW_FILE_IMPORT.get()) {
                send(player, "[ERROR] File import disabled on this server.", true); return;
            }
        } catch (IllegalStateException ignored) {}
        // Only the name is validated; the packet's content is never checked here.
        if (!ImportHelper.isValidFileName(packet.fileName())) {
            send(player, "[ERROR] Invalid file name.", true); return;
        }
        // Only validates the request; the content is not stored here.
        send(player, "[INFO] File '" + packet.fileName() + "' imported.", false);
    }

    /**
     * Replaces a model station's texture pixels and pushes the change to clients.
     */
    private static void handleSaveTexture(SaveTexturePacket packet, ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        if (canReach(player, packet.blockPos())
                && level.getBlockEntity(packet.blockPos()) instanceof ModelStationBlockEntity be) {
            // The whole pixel array from the packet replaces the stored one.
            be.setTexturePixels(packet.pixels());
            be.setChanged();
            // The old and new block states are the same since only block entity data changed;
            // UPDATE_CLIENTS makes the server send the update to clients.
            level.sendBlockUpdated(packet.blockPos(), be.getBlockState(), be.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Replaces a model station's cuboids with the list from the packet.
     */
    private static void handleSaveModel(SaveModelPacket packet, ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        if (canReach(player, packet.blockPos())
                && level.getBlockEntity(packet.blockPos()) instanceof ModelStationBlockEntity be) {
            // Clearing first means the packet holds the full model; an empty list removes every
            // cuboid.
            be.getCuboids().clear();
            // Each array must have at least six floats, read in order as addCuboid's six
            // arguments.
            packet.cuboids().forEach(c -> be.addCuboid(c[0], c[1], c[2], c[3], c[4], c[5]));
            be.setChanged();
        }
    }

    // ── Client-side convenience senders ──────────────────────────────────────

    public static void sendRunScript(String content, String fileName, BlockPos pos) {
        // Client side only: sendToServer uses the client's connection. Its result reaches
        // handleRunScript.
        PacketDistributor.sendToServer(new RunScriptPacket(content, fileName, pos));
    }

    public static void sendStopScript(String scriptId) {
        // The ID is sent as text, so a malformed one stops all the player's scripts.
        PacketDistributor.sendToServer(new StopScriptPacket(scriptId));
    }

    public static void sendSaveFile(BlockPos pos, String dirPath, String fileName, String content) {
        // dirPath may be null or blank to save into the typewriter's root folder.
        PacketDistributor.sendToServer(new SaveFilePacket(pos, dirPath, fileName, content));
    }

    public static void sendCreateFolder(BlockPos pos, String folderName) {
        // folderName is a full path from the root whose last segment is the new folder.
        PacketDistributor.sendToServer(new CreateFolderPacket(pos, folderName));
    }

    public static void sendDeleteFile(BlockPos pos, String path, boolean isDir) {
        // isDir picks whether the last path segment is deleted as a folder or as a file.
        PacketDistributor.sendToServer(new DeleteFilePacket(pos, path, isDir));
    }

    public static void sendExportFile(BlockPos pos, String fileName) {
        // fileName is a plain name, matched anywhere in the tree on the server.
        PacketDistributor.sendToServer(new ExportFilePacket(pos, fileName));
    }

    public static void sendExportFolder(BlockPos pos, String folderName) {
        // folderName is matched by name anywhere in the tree on the server.
        PacketDistributor.sendToServer(new ExportFolderPacket(pos, folderName));
    }

    public static void sendImportFile(String fileName, String content) {
        // The content is sent, but the server handler only validates the name.
        PacketDistributor.sendToServer(new ImportFilePacket(fileName, content));
    }

    public static void sendSaveTexture(BlockPos pos, int[] pixels) {
        // The array replaces the station's texture wholesale on the server.
        PacketDistributor.sendToServer(new SaveTexturePacket(pos, pixels));
    }

    public static void sendSaveModel(BlockPos pos, List<float[]> cuboids) {
        // Each float array holds one cuboid's six values, in addCuboid's order.
        PacketDistributor.sendToServer(new SaveModelPacket(pos, cuboids));
    }

    // ── UI callback handler (server-side) ───────────────────────────────────

    private static void handleUICallback(UICallbackPacket packet, ServerPlayer player) {
        // Update the widget value in the store so script can read it
        UICallbackStore.updateWidgetValue(packet.widgetId(), packet.value());

        // __sync__ means the script just wants to read the value later,
        // not to trigger an immediate callback execution
        if ("__sync__".equals(packet.callbackId())) return;

        // Execute the callback function in the script
        UICallbackStore.invoke(packet.callbackId(), List.of(
            belrovio.wwfmod.lang.interpreter.WerewolfValue.ofString(packet.widgetId()),
            belrovio.wwfmod.lang.interpreter.WerewolfValue.ofString(packet.value())
        ));
    }

    // ── ScriptableUI senders ──────────────────────────────────────────────

    /** Server sends a window definition to a specific player. */
    public static void sendOpenScriptableUI(ServerPlayer player, ScriptableWindow window) {
        // Sends the full window definition to the client that should open it.
        PacketDistributor.sendToPlayer(player, new OpenScriptableUIPacket(window));
    }

    /** Server closes a specific player's window. */
    public static void sendCloseScriptableUI(ServerPlayer player, String windowId) {
        // Lands in the client handler of the two-way close payload.
        PacketDistributor.sendToPlayer(player, new CloseScriptableUIPacket(windowId));
    }

    /** Client sends a window close to the server. */
    public static void sendCloseScriptableUI(String windowId) {
        // Lands in the server handler, which fires the window's "close" event with this ID.
        PacketDistributor.sendToServer(new CloseScriptableUIPacket(windowId));
    }

    /** Client sends a widget callback result to server. */
    public static void sendUICallback(String callbackId, String widgetId, String value) {
        // A callbackId of "__sync__" only stores the value on the server and runs no script
        // function.
        PacketDistributor.sendToServer(new UICallbackPacket(callbackId, widgetId, value));
    }

    /** Server pushes the set of library IDs allowed by config to the client. */
    public static void sendLibraryPerms(ServerPlayer player) {
        // Stays empty when there is no ScriptManager, so the client then gets an empty list.
        List<String> allowed = new ArrayList<>();
        ScriptManager manager = ScriptManager.getInstance();
        if (manager != null) {
            // Each registered library ID is checked against the config one by one, keeping
            // registry order.
            manager.getLibraryRegistry().getAll().forEach((id, lib) -> {
                try {
                    if (WerewolfConfig.isLibraryAllowed(id)) allowed.add(id);
                } catch (IllegalStateException e) {
                    allowed.add(id); // config not loaded yet, allow by default
                }
            });
        }
        // Sent even when empty, so the client always gets a list.
        PacketDistributor.sendToPlayer(player, new LibraryPermPacket(allowed));
    }

    // ── Canvas packet handlers ────────────────────────────────────────────────

    /** Runs on the server side. */
    private static void handleCanvasInput(CanvasInputPacket packet) {
        // The switch has no default branch, so an unknown input type is ignored.
        switch (packet.inputType()) {
            // For key input, p2 == 1 is passed as the boolean; any other value gives false.
            case "key"   -> CanvasManager.get().handleKey(packet.canvasId(), packet.key(), packet.p2() == 1);
            // Mouse input passes p1 to p3 as numbers and p4 == 1 as the boolean.
            case "mouse" -> CanvasManager.get().handleMouse(packet.canvasId(),
                    packet.p1(), packet.p2(), packet.p3(), packet.p4() == 1);
            // Lets the canvas manager react when the client closes the canvas.
            case "close" -> CanvasManager.get().handleClose(packet.canvasId());
        }
    }

    /** Server tells the client to open a canvas. */
    public static void sendOpenCanvas(ServerPlayer player, UUID canvasId,
                                       int w, int h, String title, boolean hideBg) {
        // w, h, title and hideBg go to the client screen as given, with no checks here.
        PacketDistributor.sendToPlayer(player,
                new OpenCanvasPacket(canvasId, w, h, title, hideBg));
    }

    /** Server sends a frame's draw commands to the client. */
    public static void sendCanvasFrame(ServerPlayer player, UUID canvasId,
                                        List<DrawCommand> cmds) {
        // One packet carries the whole command list for a single frame.
        PacketDistributor.sendToPlayer(player, new CanvasFramePacket(canvasId, cmds));
    }

    /** Client sends input to the server. */
    public static void sendCanvasInput(UUID canvasId, String type,
                                        int p1, int p2, int p3, int p4, String key) {
        // Unused number fields still travel in the packet; the server reads only those its input
        // type uses.
        PacketDistributor.sendToServer(
                new CanvasInputPacket(canvasId, type, p1, p2, p3, p4, key));
    }
}
