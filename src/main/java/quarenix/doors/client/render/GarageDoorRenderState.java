/*
 * Carries facing, animation ticks and per-block light (top first) from extraction to drawing; an
 * empty light array draws nothing.
 */
package quarenix.doors.client.render;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public final class GarageDoorRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public float animationTicks;
    public int[] segmentLights = new int[0];
}
