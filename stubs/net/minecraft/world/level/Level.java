// Stand-in for Minecraft's Level: a world held in maps keyed by immutable positions.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

public abstract class Level implements BlockGetter {
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blockStates = new HashMap<>();
    private final LevelChunk chunk = new LevelChunk();
    private final boolean isClientSide;
    private long gameTime;
    protected Level(boolean isClientSide) { this.isClientSide = isClientSide; }
    public boolean isClientSide() { return isClientSide; }
    public long getGameTime() { return gameTime; }
    /**
     * Always the empty registry access in this stub, where Minecraft returns the world's own
     * registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    /**
     * Every position gives the same single chunk here, unlike Minecraft, which returns the chunk
     * that holds the position.
     */
    public LevelChunk getChunkAt(BlockPos pos) { return chunk; }
    @Override public BlockState getBlockState(BlockPos pos) { return blockStates.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    @Override public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return chunk.getBlockEntities().get(pos); }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        chunk.getBlockEntities().put(blockEntity.getBlockPos(), blockEntity);
    }

    /**
     * No build-height check in this stub, while Minecraft returns false for a position outside the
     * world's height.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        var position = pos.immutable();
        var oldState = getBlockState(position);
        if (oldState.equals(state)) return false;
        blockStates.put(position, state);
        var blockEntities = chunk.getBlockEntities();
        if (!oldState.is(state.getBlock())) {
            blockEntities.remove(position);
            if (this instanceof ServerLevel serverLevel) oldState.affectNeighborsAfterRemoval(serverLevel, position, false);
            var blockEntity = state.getBlock() instanceof EntityBlock entityBlock ? entityBlock.newBlockEntity(position, state) : null;
            if (blockEntity != null) setBlockEntity(blockEntity);
        } else if (blockEntities.containsKey(position)) {
            blockEntities.get(position).setBlockState(state);
        }

        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(position, oldState, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            for (var direction : Direction.values()) {
                var neighborPos = position.relative(direction);
                getBlockState(neighborPos).handleNeighborChanged(this, neighborPos, oldState.getBlock(), null, false);
            }
        }
        return true;
    }

    /**
     * The movedByPiston flag is ignored and the block always becomes air, whereas Minecraft leaves
     * any fluid that was in the block.
     */
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); }

    public abstract void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    // Stand-in for redstone: only a redstone block beside the position gives a signal.
    public boolean hasNeighborSignal(BlockPos pos) {
        for (var direction : Direction.values()) if (getBlockState(pos.relative(direction)).is(Blocks.REDSTONE_BLOCK)) return true;
        return false;
    }

    public boolean addFreshEntity(Entity entity) { return entities.add(entity); }

    // One tick: the clock moves on, then each block entity ticks, over a copy as ticks change the world.
    protected void tickTimeAndBlockEntities() {
        gameTime++;
        for (var blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
            if (getBlockEntity(blockEntity.getBlockPos()) == blockEntity) tickBlockEntity(blockEntity, blockEntity.getType());
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(BlockEntity blockEntity, BlockEntityType<T> type) {
        var pos = blockEntity.getBlockPos();
        var state = getBlockState(pos);
        var ticker = state.getTicker(this, type);
        if (ticker != null) ticker.tick(this, pos, state, (T) blockEntity);
    }
}
