/*
 * Drives connected garage doors: a breadth-first search gathers matching panels (same block and
 * facing) touching the origin, and toggle or redstone calls push one open flag to every block
 * entity found. Panels stacked vertically form columns whose top panel, flagged TOP, stands for
 * the column; the proxy, hitbox and shape helpers act only when handed that top and otherwise
 * return at once. While a column is open, proxy blocks lie horizontally beside its top, opposite
 * the facing, one per lower panel, and the find methods map a proxy back to its top and panel.
 * Removing a panel clears proxies, then re-flags and re-syncs the split columns above and below.
 */
package quarenix.doors.garage;

import quarenix.doors.Coaltraindoors;
import quarenix.doors.block.GarageDoorBlock;
import quarenix.doors.block.GarageDoorOpenProxyBlock;
import quarenix.doors.blockentity.GarageDoorBlockEntity;

import java.util.ArrayDeque;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class GarageDoorLogic {
    /**
     * Animation length scales with column height, so a three-panel column takes 3 × 10 = 30 ticks.
     */
    public static final int TICKS_PER_PANEL = 10;
    public static final int OPEN_HITBOX_DELAY_TICKS = 20;

    /**
     * Bounds both the flood fill in collectConnectedPositions and the walk from a proxy back
     * toward its door.
     */
    private static final int MAX_CONNECTED_DOORS = 256;
    private static final int HITBOX_UPDATE_FLAGS = 10;

    private GarageDoorLogic() {
    }

    /**
     * Opens every connected door if any one is not fully open, judging each against its own
     * column's animation length; only when all are fully open are they all closed. Nothing happens
     * when no block entity is found.
     */
    public static void toggleConnected(Level world, BlockPos origin, BlockState originState) {
        var doors = collectDoorEntities(world, origin, originState);
        if (doors.isEmpty()) return;

        boolean shouldOpen = false;
        for (var door : doors) {
            if (!door.isFullyOpen(getAnimationLengthTicks(world, door.getBlockPos(), door.getBlockState()))) {
                shouldOpen = true;
                break;
            }
        }
        setConnectedOpen(doors, shouldOpen);
    }

    /**
     * Any connected panel with a neighbor signal powers the whole group; positions are collected
     * once and reused for the entity lookup, so the signal check and the doors set cover the same
     * panels.
     */
    public static void syncRedstone(Level world, BlockPos origin, BlockState originState) {
        var connectedPositions = collectConnectedPositions(world, origin, originState);
        boolean powered = false;
        for (var connectedPos : connectedPositions) {
            if (world.hasNeighborSignal(connectedPos)) {
                powered = true;
                break;
            }
        }
        setConnectedOpen(collectDoorEntities(world, connectedPositions), powered);
    }

    /**
     * Facing is not compared here, so any facing of the same block matches.
     */
    public static boolean isMatchingDoor(BlockState state, Block block) {
        return state.is(block) && state.hasProperty(GarageDoorBlock.FACING);
    }

    /**
     * Also demands equal facing, which keeps doors facing other ways out of the same column or
     * connected group.
     */
    public static boolean isMatchingDoor(BlockState candidate, BlockState reference) {
        return isMatchingDoor(candidate, reference.getBlock())
                && candidate.getValue(GarageDoorBlock.FACING) == reference.getValue(GarageDoorBlock.FACING);
    }

    /**
     * Walks up while the block above matches; the origin itself is not checked, so a non-door
     * origin is returned as its own top.
     */
    public static BlockPos getTopOfColumn(BlockGetter world, BlockPos origin, BlockState originState) {
        var cursor = origin.mutable();
        while (isMatchingDoor(world.getBlockState(cursor.relative(Direction.UP)), originState)) {
            cursor.move(Direction.UP);
        }
        return cursor.immutable();
    }

    /**
     * Counts downward from the top, starting at 1 for the top itself, so the result is never below
     * 1; panels at y 64, 65 and 66 give height 3.
     */
    public static int getColumnHeight(BlockGetter world, BlockPos origin, BlockState originState) {
        var top = getTopOfColumn(world, origin, originState);
        int height = 1;
        var cursor = top.mutable();
        while (isMatchingDoor(world.getBlockState(cursor.relative(Direction.DOWN)), originState)) {
            height++;
            cursor.move(Direction.DOWN);
        }
        return height;
    }

    public static int getAnimationLengthTicks(BlockGetter world, BlockPos origin, BlockState originState) {
        return getColumnHeight(world, origin, originState) * TICKS_PER_PANEL;
    }

    /**
     * Open panels extend away from the facing side, which is where proxies are placed.
     */
    public static Direction getOpenDirection(Direction facing) {
        return facing.getOpposite();
    }

    /**
     * Clears first so stale proxies go away, then places one proxy per panel below the top at
     * depths 1 to height−1; height 3 places two. Only air or an existing proxy is replaced, so
     * where another block is in the way that spot gets no proxy.
     */
    public static void syncOpenProxyColumn(Level world, BlockPos origin, BlockState originState) {
        var top = getTopOfColumn(world, origin, originState);
        if (!top.equals(origin)) return;

        clearOpenProxyColumn(world, origin, originState);

        int height = getColumnHeight(world, top, originState);
        var openDirection = getOpenDirection(originState.getValue(GarageDoorBlock.FACING));
        for (int depth = 1; depth < height; depth++) {
            var proxyPos = top.relative(openDirection, depth);
            var desiredState = Coaltraindoors.GARAGE_DOOR_OPEN_PROXY.get().defaultBlockState()
                    .setValue(GarageDoorOpenProxyBlock.FACING, openDirection);
            var currentState = world.getBlockState(proxyPos);
            if (!currentState.equals(desiredState)
                    && (currentState.isAir() || currentState.is(Coaltraindoors.GARAGE_DOOR_OPEN_PROXY.get()))) {
                world.setBlock(proxyPos, desiredState, HITBOX_UPDATE_FLAGS);
            }
        }
    }

    public static void clearOpenProxyColumn(Level world, BlockPos origin, BlockState originState) {
        var top = getTopOfColumn(world, origin, originState);
        if (!top.equals(origin)) return;

        int height = getColumnHeight(world, top, originState);
        // Both the facing side and the opposite side are swept, wherever proxies were placed, and
        // past the height while proxies facing that way go on, as a taller column left them.
        for (var direction : new Direction[] {
                originState.getValue(GarageDoorBlock.FACING),
                originState.getValue(GarageDoorBlock.FACING).getOpposite()
        }) {
            var proxyState = Coaltraindoors.GARAGE_DOOR_OPEN_PROXY.get().defaultBlockState()
                    .setValue(GarageDoorOpenProxyBlock.FACING, direction);
            // Within the height, any proxy is removed whatever its facing; beyond it the loop
            // stops at the first block that is not a proxy with exactly this facing.
            for (int depth = 1; depth < height || world.getBlockState(top.relative(direction, depth)).equals(proxyState); depth++) {
                var proxyPos = top.relative(direction, depth);
                if (world.getBlockState(proxyPos).is(Coaltraindoors.GARAGE_DOOR_OPEN_PROXY.get())) {
                    world.setBlock(proxyPos, Blocks.AIR.defaultBlockState(), HITBOX_UPDATE_FLAGS);
                }
            }
        }
    }

    /**
     * Sends each panel's unchanged state as both old and new so listeners refresh it without any
     * state change; the walk stops at the first non-matching block below.
     */
    public static void refreshDoorColumnShapes(Level world, BlockPos origin, BlockState originState) {
        var top = getTopOfColumn(world, origin, originState);
        if (!top.equals(origin)) return;

        var cursor = top.mutable();
        while (isMatchingDoor(world.getBlockState(cursor), originState)) {
            var state = world.getBlockState(cursor);
            world.sendBlockUpdated(cursor, state, state, HITBOX_UPDATE_FLAGS);
            cursor.move(Direction.DOWN);
        }
    }

    /**
     * Writes HITBOX_OPEN only where it differs, so a column that already matches triggers no block
     * updates.
     */
    public static void setDoorColumnHitboxOpen(Level world, BlockPos origin, BlockState originState, boolean hitboxOpen) {
        var top = getTopOfColumn(world, origin, originState);
        if (!top.equals(origin)) return;

        var cursor = top.mutable();
        while (isMatchingDoor(world.getBlockState(cursor), originState)) {
            var state = world.getBlockState(cursor);
            if (state.getValue(GarageDoorBlock.HITBOX_OPEN) != hitboxOpen) {
                world.setBlock(cursor, state.setValue(GarageDoorBlock.HITBOX_OPEN, hitboxOpen), HITBOX_UPDATE_FLAGS);
            }
            cursor.move(Direction.DOWN);
        }
    }

    /**
     * Steps from the proxy back toward the door, passing over air and other proxies, and returns
     * the first top panel whose open direction equals the given one; any other block, including a
     * lower panel, ends the search with null.
     */
    public static BlockPos findOpenProxyController(BlockGetter world, BlockPos proxyPos, Direction openDirection) {
        var towardDoor = openDirection.getOpposite();
        var cursor = proxyPos.mutable();
        for (int depth = 0; depth < MAX_CONNECTED_DOORS; depth++) {
            cursor.move(towardDoor);
            var candidate = world.getBlockState(cursor);
            if (isMatchingDoor(candidate, Coaltraindoors.GARAGE_DOOR.get())
                    && candidate.getValue(GarageDoorBlock.TOP)
                    && getOpenDirection(candidate.getValue(GarageDoorBlock.FACING)) == openDirection) {
                return cursor.immutable();
            }
            if (!candidate.isAir() && !candidate.is(Coaltraindoors.GARAGE_DOOR_OPEN_PROXY.get())) {
                break;
            }
        }
        return null;
    }

    /**
     * Depth d from the top maps to the panel d blocks below it. For a top at z=10 opening NORTH
     * and a proxy at z=8, depth is 2 and the target is two below the top. Vertical directions give
     * −1 and thus null, as does a spot below that holds no garage door.
     */
    public static @Nullable BlockPos findOpenProxyTarget(BlockGetter world, BlockPos proxyPos, Direction openDirection) {
        var controllerPos = findOpenProxyController(world, proxyPos, openDirection);
        if (controllerPos == null) return null;

        // Horizontal distance from the column top maps to the panel that far below it
        int depth = switch (openDirection) {
            case NORTH -> controllerPos.getZ() - proxyPos.getZ();
            case SOUTH -> proxyPos.getZ() - controllerPos.getZ();
            case EAST -> proxyPos.getX() - controllerPos.getX();
            case WEST -> controllerPos.getX() - proxyPos.getX();
            default -> -1;
        };
        if (depth < 1) return null;

        var targetPos = controllerPos.below(depth);
        return isMatchingDoor(world.getBlockState(targetPos), Coaltraindoors.GARAGE_DOOR.get()) ? targetPos : null;
    }

    /**
     * The first matching block found walking down from the top gets TOP true and every later one
     * false; only changed states are written, with the client update flag.
     */
    public static void refreshColumnTops(Level world, BlockPos origin, BlockState originState) {
        var top = getTopOfColumn(world, origin, originState);
        var cursor = top.mutable();
        boolean first = true;
        while (isMatchingDoor(world.getBlockState(cursor), originState)) {
            var state = world.getBlockState(cursor);
            if (state.getValue(GarageDoorBlock.TOP) != first) {
                world.setBlock(cursor, state.setValue(GarageDoorBlock.TOP, first), Block.UPDATE_CLIENTS);
            }
            first = false;
            cursor.move(Direction.DOWN);
        }
    }

    /**
     * Proxies are cleared only when no matching door remains above the removed spot, since
     * clearOpenProxyColumn acts only on a top; the pieces left above and below are then re-synced.
     */
    public static void handleDoorSegmentRemoved(Level world, BlockPos removedPos, BlockState removedState) {
        clearOpenProxyColumn(world, removedPos, removedState);
        refreshAdjacentDoorColumns(world, removedPos, removedState);
    }

    public static void breakDoorSegment(Level world, BlockPos targetPos, BlockState targetState,
                                        @Nullable Player player, boolean dropItem, BlockPos dropPos) {
        // Proxies are cleared from the column's top before the block is removed, while the column
        // is still whole and its full height can be measured.
        clearOpenProxyColumn(world, getTopOfColumn(world, targetPos, targetState), targetState);
        if (dropItem) {
            Block.popResource(world, dropPos, new ItemStack(Coaltraindoors.GARAGE_DOOR_ITEM.get()));
        }
        // The air write is skipped if the spot no longer holds a matching door, but the neighbors
        // are still refreshed.
        if (isMatchingDoor(world.getBlockState(targetPos), targetState)) {
            world.setBlock(targetPos, Blocks.AIR.defaultBlockState(), HITBOX_UPDATE_FLAGS);
        }
        refreshAdjacentDoorColumns(world, targetPos, targetState);
    }

    /**
     * Null when there is no block entity or it is of another type.
     */
    public static GarageDoorBlockEntity getDoorEntity(BlockGetter world, BlockPos pos) {
        return world.getBlockEntity(pos) instanceof GarageDoorBlockEntity blockEntity ? blockEntity : null;
    }

    /**
     * Up is checked before down, and the first matching neighbor ends the search even if it has no
     * door entity, giving null.
     */
    public static GarageDoorBlockEntity getVerticalNeighbor(BlockGetter world, BlockPos pos, BlockState state) {
        for (var direction : new Direction[] { Direction.UP, Direction.DOWN }) {
            var neighborPos = pos.relative(direction);
            if (isMatchingDoor(world.getBlockState(neighborPos), state)) {
                return getDoorEntity(world, neighborPos);
            }
        }
        return null;
    }

    /**
     * Flood fills over all six directions through panels of the same block and facing; the origin
     * is always in the result, door or not, and insertion order puts it first. The 256 cap is
     * checked only between expansions, so a last expansion can push the set a few past it.
     */
    public static Set<BlockPos> collectConnectedPositions(BlockGetter world, BlockPos origin, BlockState originState) {
        var visited = new LinkedHashSet<BlockPos>();
        var queue = new ArrayDeque<BlockPos>();
        queue.add(origin);
        visited.add(origin.immutable());

        while (!queue.isEmpty() && visited.size() < MAX_CONNECTED_DOORS) {
            var current = queue.removeFirst();
            for (var direction : Direction.values()) {
                var neighborPos = current.relative(direction);
                if (visited.contains(neighborPos)) continue;
                if (!isMatchingDoor(world.getBlockState(neighborPos), originState)) continue;

                var immutableNeighbor = neighborPos.immutable();
                visited.add(immutableNeighbor);
                queue.addLast(immutableNeighbor);
            }
        }

        return visited;
    }

    private static Set<GarageDoorBlockEntity> collectDoorEntities(Level world, BlockPos origin, BlockState originState) {
        return collectDoorEntities(world, collectConnectedPositions(world, origin, originState));
    }

    /**
     * Positions without a garage door block entity are skipped, so the set can be smaller than the
     * positions given.
     */
    private static Set<GarageDoorBlockEntity> collectDoorEntities(Level world, Set<BlockPos> positions) {
        var doors = new LinkedHashSet<GarageDoorBlockEntity>();
        for (var position : positions) {
            var blockEntity = getDoorEntity(world, position);
            if (blockEntity != null) {
                doors.add(blockEntity);
            }
        }
        return doors;
    }

    private static void setConnectedOpen(Set<GarageDoorBlockEntity> doors, boolean open) {
        for (var door : doors) {
            door.setOpen(open);
        }
    }

    /**
     * Removing a panel can leave one piece above and one below the removed spot; each matching
     * piece is refreshed on its own.
     */
    private static void refreshAdjacentDoorColumns(Level world, BlockPos removedPos, BlockState removedState) {
        for (var direction : new Direction[] { Direction.UP, Direction.DOWN }) {
            var neighborPos = removedPos.relative(direction);
            var neighborState = world.getBlockState(neighborPos);
            if (isMatchingDoor(neighborState, removedState)) {
                refreshDoorColumnAfterSegmentRemoved(world, neighborPos, neighborState);
            }
        }
    }

    /**
     * Re-flags TOP first, then reads the top's state again so the new top is used. The open hitbox
     * needs both OPEN and HITBOX_OPEN; removing the second panel of an open four-panel column
     * leaves a one-panel piece above, which ends with no proxies, and a two-panel piece below
     * whose new top gets one.
     */
    private static void refreshDoorColumnAfterSegmentRemoved(Level world, BlockPos origin, BlockState originState) {
        refreshColumnTops(world, origin, originState);

        var top = getTopOfColumn(world, origin, originState);
        var topState = world.getBlockState(top);
        // Covers an origin that is itself no longer a matching door.
        if (!isMatchingDoor(topState, originState)) return;

        var topBlockEntity = getDoorEntity(world, top);
        boolean openHitbox = topState.getValue(GarageDoorBlock.OPEN)
                && topState.getValue(GarageDoorBlock.HITBOX_OPEN);
        if (topBlockEntity != null) {
            topBlockEntity.setOpenHitboxActive(openHitbox);
        }
        if (openHitbox) {
            syncOpenProxyColumn(world, top, topState);
        } else {
            clearOpenProxyColumn(world, top, topState);
        }
    }
}
