package belrovio.wwfmod.block;

import belrovio.wwfmod.filesystem.FileSerializer;
import belrovio.wwfmod.filesystem.WerewolfDirectory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the typewriter's script files. The network handlers change the returned directory in place
 * and then call setChanged().
 */
public class TypewriterBlockEntity extends BlockEntity {

    /** Root of the file tree; never null. Same root name as the IDE's fallback. */
    private WerewolfDirectory fileSystem = new WerewolfDirectory("Scripts");

    public TypewriterBlockEntity(BlockPos pos, BlockState state) {
        super(WerewolfBlocks.TYPEWRITER_BE.get(), pos, state);
    }

    /** The live root directory; changes to it are saved after setChanged(). */
    public WerewolfDirectory getFileSystem() { return fileSystem; }

    // ── NBT ──────────────────────────────────────────────────────────────────

    /** The client's copy gets the saved data, when it first sees the block and on sendBlockUpdated. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("fileSystem", FileSerializer.serializeDirectory(fileSystem));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without a saved tree keeps the current (empty) root.
        if (tag.contains("fileSystem")) {
            fileSystem = FileSerializer.deserializeDirectory(tag.getCompound("fileSystem"));
        }
    }
}
