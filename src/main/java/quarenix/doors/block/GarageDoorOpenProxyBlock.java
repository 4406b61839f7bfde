/*
 * Provides a block that has a flat open-panel shape and a FACING, and is placed where an open
 * door's panel reaches past the door's own block. Using or breaking it first finds its door
 * segment through GarageDoorLogic.findOpenProxyTarget. It then toggles that door or breaks that
 * segment on the door's behalf, and does nothing of its own when no target is found.
 */
package quarenix.doors.block;

import quarenix.doors.garage.GarageDoorLogic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stands under an open panel beyond the door's block; FACING is the door's open direction.
 */
public class GarageDoorOpenProxyBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public GarageDoorOpenProxyBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // It reuses the shape of an open top segment, so the overhead panel is solid along its
        // whole length.
        return GarageDoorBlock.OPEN_PANEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The lookup runs on both sides, so the client also answers PASS when no door is found,
        // and the interaction goes on to other handling.
        var target = GarageDoorLogic.findOpenProxyTarget(level, pos, state.getValue(FACING));
        if (target == null) return InteractionResult.PASS;

        if (!level.isClientSide()) {
            // The target's current state is read again here because toggleConnected works from the
            // door segment, not from the proxy.
            GarageDoorLogic.toggleConnected(level, target, level.getBlockState(target));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The target is looked up while the proxy is still in place, before the base break logic
        // runs.
        var target = GarageDoorLogic.findOpenProxyTarget(level, pos, state.getValue(FACING));
        if (!level.isClientSide() && target != null) {
            // Drops are asked for only outside creative, and this proxy's position is passed along
            // with the door segment's.
            GarageDoorLogic.breakDoorSegment(level, target, level.getBlockState(target), player, !player.isCreative(), pos);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
