/*
 * Implements one garage door segment whose state holds its facing, an open flag, a separate
 * open-hitbox flag and whether it is its column's top. Placing, using, redstone changes and
 * removal all go to GarageDoorLogic, which works on connected segments; use and redstone reach it
 * only on the server. The GarageDoorBlockEntity holds the animation and is ticked through
 * getTicker. The collision and outline shape is chosen from HITBOX_OPEN, TOP and FACING alone,
 * never from OPEN.
 */
package quarenix.doors.block;

import quarenix.doors.Coaltraindoors;
import quarenix.doors.blockentity.GarageDoorBlockEntity;
import quarenix.doors.garage.GarageDoorLogic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * One door segment; the block entity renderer draws every panel from the column's top.
 */
public class GarageDoorBlock extends Block implements EntityBlock {
    /**
     * Taken from the placer's horizontal looking direction; segments with different facings do not
     * join one column.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /**
     * Kept apart from OPEN because getShape reads only this flag, so the shape can change at a
     * different time from OPEN.
     */
    public static final BooleanProperty HITBOX_OPEN = BooleanProperty.create("hitbox_open");
    /**
     * Defaults to true, so a lone segment counts as its column's top until refreshColumnTops says
     * otherwise.
     */
    public static final BooleanProperty TOP = BooleanProperty.create("top");

    // Closed: 3/16 thick and centred, as drawn. Open: flat in the top 3/16.
    private static final VoxelShape Z_AXIS_PANEL = Block.box(0.0, 0.0, 6.5, 16.0, 16.0, 9.5);
    private static final VoxelShape X_AXIS_PANEL = Block.box(6.5, 0.0, 0.0, 9.5, 16.0, 16.0);
    /**
     * Package-private so the proxy block can give its own position exactly the same flat shape.
     */
    static final VoxelShape OPEN_PANEL = Block.box(0.0, 13.0, 0.0, 16.0, 16.0, 16.0);

    public GarageDoorBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(HITBOX_OPEN, false)
                .setValue(TOP, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, HITBOX_OPEN, TOP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack itemStack) {
        // The tops are refreshed before the animation is copied. Copying from a vertical neighbour
        // lets a segment added to a moving column join its motion: a segment placed under a column
        // that has ticked 5 starts at 5 ticks too.
        GarageDoorLogic.refreshColumnTops(level, pos, state);
        var door = GarageDoorLogic.getDoorEntity(level, pos);
        var neighbor = GarageDoorLogic.getVerticalNeighbor(level, pos, state);
        if (door != null && neighbor != null) {
            door.copyAnimationFrom(neighbor);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Both sides return SUCCESS, but only the server toggles the connected doors.
        if (!level.isClientSide()) {
            GarageDoorLogic.toggleConnected(level, pos, state);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        if (!level.isClientSide()) {
            // Runs on every neighbour update, for example when a redstone block is placed beside
            // any segment of the group.
            GarageDoorLogic.syncRedstone(level, pos, state);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Called on the server after this segment is gone, so GarageDoorLogic can fix up the rest
        // of the column and its proxies.
        GarageDoorLogic.handleDoorSegmentRemoved(level, pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Closed: a vertical panel on the facing's axis. Open: in a 3-high column, only the top
        // segment keeps OPEN_PANEL (minY 13/16), and the two below have no shape at all.
        if (!state.getValue(HITBOX_OPEN)) {
            return state.getValue(FACING).getAxis() == Direction.Axis.X ? X_AXIS_PANEL : Z_AXIS_PANEL;
        }
        return state.getValue(TOP) ? OPEN_PANEL : Shapes.empty();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GarageDoorBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns no ticker for any other type; the double cast only narrows the method reference
        // to the caller's T.
        if (type != Coaltraindoors.GARAGE_DOOR_BLOCK_ENTITY.get()) return null;
        return (BlockEntityTicker<T>) (BlockEntityTicker<GarageDoorBlockEntity>) GarageDoorBlockEntity::tick;
    }
}
