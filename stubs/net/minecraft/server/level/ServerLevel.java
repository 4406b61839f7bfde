// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    public ServerLevel() { super(false); }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public void tick(BooleanSupplier hasTimeLeft) { tickTimeAndBlockEntities(); }
    @Override public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { chunkSource.blockChanged(pos); }
    public Iterable<Entity> getAllEntities() { return entities; }
}
