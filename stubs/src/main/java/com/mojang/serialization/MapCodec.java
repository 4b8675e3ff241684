// Stand-in for the host (DataFixerUpper): a block codec, here only the block factory it was made from.
package com.mojang.serialization;

import java.util.function.Function;

public class MapCodec<A> {
    private final Function<?, A> factory;

    public MapCodec(Function<?, A> factory) { this.factory = factory; }

    public Function<?, A> factory() { return factory; }
}
