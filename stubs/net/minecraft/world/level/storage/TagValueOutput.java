// Stand-in for Minecraft's TagValueOutput.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public final class TagValueOutput extends CompoundTag {
    /**
     * The reporter and lookup are ignored here.
     */
    public static TagValueOutput createWithContext(ProblemReporter problemReporter, HolderLookup.Provider lookup) { return new TagValueOutput(); }
    public CompoundTag buildResult() { return this; }
}
