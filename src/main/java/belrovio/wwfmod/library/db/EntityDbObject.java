package belrovio.wwfmod.library.db;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * EntityDB: stores data in an entity's PersistentData under key "wwf_db".
 */
public class EntityDbObject extends DbObject {

    public EntityDbObject(Entity entity) {
        super(
            () -> entity.getPersistentData().contains("wwf_db")
                    ? entity.getPersistentData().getCompound("wwf_db")
                    : new CompoundTag(),
            () -> { /* PersistentData is saved with the entity NBT */ }
        );
        // Attach the compound now so the getter returns the stored tag instead of a detached new
        // one. Otherwise writes would not persist.
        if (!entity.getPersistentData().contains("wwf_db")) {
            entity.getPersistentData().put("wwf_db", new CompoundTag());
        }
    }
}
