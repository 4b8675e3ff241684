/*
 * Holds a model station's editable model data: a 16×16 ARGB texture, a list of cuboid boxes and a
 * resource name. Every mutator checks its index or length, writes the field and then calls
 * setChanged, which marks the block entity as needing to be saved. saveAdditional and
 * loadAdditional map these three fields to the NBT keys "resourceName", "texture" and "cuboids".
 * getUpdateTag and getUpdatePacket reuse the same save, so a client receives exactly the data the
 * server stores.
 */
package belrovio.wwfmod.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ModelStationBlockEntity extends BlockEntity {

    /** 16×16 ARGB pixel colors in row-major order (index = y*16 + x). */
    private int[] texturePixels = new int[256];

    /** Cuboids as float[] {x, y, z, width, height, depth}. */
    private final List<float[]> cuboids = new ArrayList<>();

    /**
     * Stays "custom" until setResourceName runs, but loadAdditional overwrites it with an empty
     * string when the saved tag has no "resourceName" key.
     */
    private String resourceName = "custom";

    public ModelStationBlockEntity(BlockPos pos, BlockState state) {
        super(WerewolfBlocks.MODEL_STATION_BE.get(), pos, state);
        Arrays.fill(texturePixels, 0);
    }

    // ── Texture ──────────────────────────────────────────────────────────────

    public int[] getTexturePixels() { return texturePixels; }

    /**
     * Coordinates outside 0–15 are ignored, and setChanged is not called for them. For example,
     * (3, 2) writes index 2*16+3 = 35.
     */
    public void setPixel(int x, int y, int argb) {
        if (x >= 0 && x < 16 && y >= 0 && y < 16) {
            texturePixels[y * 16 + x] = argb;
            setChanged();
        }
    }

    /**
     * An out-of-range read returns 0, which is the same value a cleared pixel holds.
     */
    public int getPixel(int x, int y) {
        if (x < 0 || x >= 16 || y < 0 || y >= 16) return 0;
        return texturePixels[y * 16 + x];
    }

    /**
     * An array of any length other than 256 is ignored. The clone means later edits to the
     * caller's array do not change this texture.
     */
    public void setTexturePixels(int[] pixels) {
        if (pixels.length == 256) {
            this.texturePixels = pixels.clone();
            setChanged();
        }
    }

    /**
     * Fills the current array in place, so an array already returned by getTexturePixels also
     * becomes all zeros.
     */
    public void clearTexture() {
        Arrays.fill(texturePixels, 0);
        setChanged();
    }

    // ── Cuboids ──────────────────────────────────────────────────────────────

    public List<float[]> getCuboids() { return cuboids; }

    /**
     * Sizes and positions are not checked. The new cuboid's index equals the list size before the
     * call.
     */
    public void addCuboid(float x, float y, float z, float w, float h, float d) {
        cuboids.add(new float[]{x, y, z, w, h, d});
        setChanged();
    }

    /**
     * Removing an entry shifts every later cuboid down by one index, so any index held elsewhere
     * for those cuboids goes stale.
     */
    public void removeCuboid(int index) {
        if (index >= 0 && index < cuboids.size()) {
            cuboids.remove(index);
            setChanged();
        }
    }

    /**
     * Puts in a new array rather than changing the old one, so an array read earlier through
     * getCuboids keeps its old values.
     */
    public void updateCuboid(int i, float x, float y, float z, float w, float h, float d) {
        if (i >= 0 && i < cuboids.size()) {
            cuboids.set(i, new float[]{x, y, z, w, h, d});
            setChanged();
        }
    }

    // ── Resource name ────────────────────────────────────────────────────────

    public String getResourceName() { return resourceName; }

    public void setResourceName(String n) {
        this.resourceName = n;
        setChanged();
    }

    // ── NBT ──────────────────────────────────────────────────────────────────

    /** The client's copy gets the saved data, when it first sees the block and on sendBlockUpdated. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }

    /**
     * ClientboundBlockEntityDataPacket.create takes its payload from getUpdateTag, so the packet
     * carries the full saved state.
     */
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("resourceName", resourceName);

        // Copies the 256 pixels into a separate array before it is handed to the tag.
        int[] stored = new int[256];
        System.arraycopy(texturePixels, 0, stored, 0, 256);
        tag.putIntArray("texture", stored);

        ListTag cuboidList = new ListTag();
        for (float[] c : cuboids) {
            CompoundTag ct = new CompoundTag();
            ct.putFloat("x", c[0]); ct.putFloat("y", c[1]); ct.putFloat("z", c[2]);
            ct.putFloat("w", c[3]); ct.putFloat("h", c[4]); ct.putFloat("d", c[5]);
            cuboidList.add(ct);
        }
        tag.put("cuboids", cuboidList);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        resourceName = tag.getString("resourceName");

        if (tag.contains("texture")) {
            int[] arr = tag.getIntArray("texture");
            // A missing array or one that is not 256 long leaves the current texture unchanged. A
            // valid array from the tag is used directly, without a copy.
            if (arr.length == 256) texturePixels = arr;
        }

        // Clears the list first so that loading replaces the cuboids instead of adding to them.
        cuboids.clear();
        // getList returns an empty list when the key is missing or holds a different tag type, and
        // that case leaves no cuboids.
        ListTag cuboidList = tag.getList("cuboids", Tag.TAG_COMPOUND);
        for (int i = 0; i < cuboidList.size(); i++) {
            CompoundTag ct = cuboidList.getCompound(i);
            // Any coordinate key missing from an entry reads as 0.
            cuboids.add(new float[]{
                ct.getFloat("x"), ct.getFloat("y"), ct.getFloat("z"),
                ct.getFloat("w"), ct.getFloat("h"), ct.getFloat("d")
            });
        }
    }
}
