// Stand-in for Minecraft's TagValueInput.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput {
    private TagValueInput() {}
    /**
     * Returns the tag itself, and the reporter and lookup are ignored.
     */
    public static ValueInput create(ProblemReporter problemReporter, HolderLookup.Provider lookup, CompoundTag input) { return input; }
}
