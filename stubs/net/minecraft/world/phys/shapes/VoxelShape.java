// Stand-in for Minecraft's VoxelShape.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public final class VoxelShape {
    /**
     * Holds at most one box, unlike Minecraft's shapes.
     */
    private final @Nullable AABB box;
    VoxelShape(@Nullable AABB box) { this.box = box; }
    public boolean isEmpty() { return box == null; }
    public AABB bounds() { if (box == null) throw new UnsupportedOperationException("No bounds for empty shape."); return box; }
}
