// Stand-in for Minecraft's ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    public ClientLevel() { super(true); }
    public void tick(BooleanSupplier hasTimeLeft) { tickTimeAndBlockEntities(); }

    @Override public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {} // nothing to redraw
}
