// Stand-in for Minecraft's LightCoordsUtil: the stand-in world has no light engine, so it has full sky light and no block light.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public final class LightCoordsUtil {
    private static final int FULL_SKY = 15 << 20;

    private LightCoordsUtil() {}
    public static int getLightCoords(BlockGetter level, BlockPos pos) { return FULL_SKY; }
}
