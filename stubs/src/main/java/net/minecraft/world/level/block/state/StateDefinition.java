// Stand-in for the host (Minecraft): the properties a block's states carry.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final S any;

    private StateDefinition(S any) { this.any = any; }

    public S any() { return any; }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) values.put(p, p.getPossibleValues().get(0));
            return this;
        }

        /**
         * Builds one state, each property at its first value; Minecraft builds every combination.
         */
        @SuppressWarnings("unchecked")
        public StateDefinition<O, S> create() { return new StateDefinition<>((S) new BlockState((Block) owner, values)); }
    }
}
