/*
 * Drives a garage door block through CLOSED, OPENING, OPEN and CLOSING, moving its animation
 * counter one step per tick and saving and syncing that state to clients. setOpen starts a
 * transition. Opening sets the block's OPEN property and, on the top block of the column,
 * schedules a game time. Once that time passes, tick calls activateOpenHitbox to switch the column
 * to its open hitbox and proxy blocks. Closing clears those first. Each server tick also syncs or
 * clears the proxy column to match openHitboxActive. Every change goes out through blockChanged,
 * which uses getUpdateTag and getUpdatePacket.
 */
package quarenix.doors.blockentity;

import quarenix.doors.Coaltraindoors;
import quarenix.doors.block.GarageDoorBlock;
import quarenix.doors.garage.GarageDoorAnimationState;
import quarenix.doors.garage.GarageDoorLogic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class GarageDoorBlockEntity extends BlockEntity {
    private GarageDoorAnimationState animationState = GarageDoorAnimationState.CLOSED;
    private int animationTicks;
    private boolean openHitboxActive;
    /**
     * -1 means no activation is pending; a value of zero or more is the game time at which tick
     * switches the open hitbox on.
     */
    private long openHitboxActivationTime = -1;

    public GarageDoorBlockEntity(BlockPos pos, BlockState state) {
        super(Coaltraindoors.GARAGE_DOOR_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Static entry point with the ticker's argument shape; it just forwards to the instance tick.
     */
    public static void tick(Level world, BlockPos pos, BlockState state, GarageDoorBlockEntity blockEntity) {
        blockEntity.tick(world, pos, state);
    }

    public GarageDoorAnimationState getAnimationState() {
        return animationState;
    }

    /**
     * The CLOSED state is not enough on its own; the counter must also be zero.
     */
    public boolean isVisiblyClosed() {
        return animationState == GarageDoorAnimationState.CLOSED && animationTicks == 0;
    }

    public boolean isFullyOpen(int maxAnimationTicks) {
        return animationState == GarageDoorAnimationState.OPEN && animationTicks >= maxAnimationTicks;
    }

    public boolean usesOpenHitbox() {
        return openHitboxActive;
    }

    /**
     * Interpolates between ticks in the direction of motion, for example 10 ticks while OPENING
     * with tickDelta 0.5 gives 10.5, or 9.5 while CLOSING, clamped to 0 through max, so 20 plus
     * 0.5 with max 20 stays 20.
     */
    public float getRenderAnimationTicks(float tickDelta, int maxAnimationTicks) {
        float renderedTicks = animationTicks;
        if (animationState == GarageDoorAnimationState.OPENING) {
            renderedTicks += tickDelta;
        } else if (animationState == GarageDoorAnimationState.CLOSING) {
            renderedTicks -= tickDelta;
        }
        return Math.max(0.0F, Math.min(maxAnimationTicks, renderedTicks));
    }

    public void setOpen(boolean open) {
        GarageDoorAnimationState nextState = open
                ? GarageDoorAnimationState.OPENING
                : GarageDoorAnimationState.CLOSING;
        // Asking to open while OPENING or OPEN, or to close while CLOSING or CLOSED, does nothing,
        // so repeated signals do not reschedule the hitbox.
        if (animationState == nextState || open && animationState == GarageDoorAnimationState.OPEN
                || !open && animationState == GarageDoorAnimationState.CLOSED) {
            return;
        }

        // Captured before the flag is cleared below, so column shapes are reverted only if the
        // open hitbox had actually been switched on.
        boolean hitboxWasActive = openHitboxActive;
        // On the server, closing removes the proxy column and restores the closed hitbox before
        // the state flips to CLOSING.
        if (!open && level != null && !level.isClientSide()) {
            GarageDoorLogic.clearOpenProxyColumn(level, worldPosition, getBlockState());
            GarageDoorLogic.setDoorColumnHitboxOpen(level, worldPosition, getBlockState(), false);
        }
        animationState = nextState;
        if (open) {
            openHitboxActive = false;
            // OPEN is set as soon as opening starts, but it is cleared only when tick finishes
            // closing.
            setBlockOpenProperty(true);
            scheduleOpenHitboxActivationTime();
        } else {
            openHitboxActive = false;
            openHitboxActivationTime = -1;
        }
        if (hitboxWasActive && level != null) {
            GarageDoorLogic.setDoorColumnHitboxOpen(level, worldPosition, getBlockState(), false);
            GarageDoorLogic.refreshDoorColumnShapes(level, worldPosition, getBlockState());
        }
        setChanged();
        sync();
    }

    public void copyAnimationFrom(GarageDoorBlockEntity other) {
        animationState = other.animationState;
        animationTicks = other.animationTicks;
        openHitboxActive = other.openHitboxActive;
        openHitboxActivationTime = other.openHitboxActivationTime;
        // The OPEN property is derived rather than copied: it is true unless the source is CLOSED
        // with zero ticks.
        setBlockOpenProperty(
                other.animationState != GarageDoorAnimationState.CLOSED
                        || other.animationTicks > 0
        );
        setChanged();
        sync();
    }

    public void activateOpenHitbox() {
        // Runs only on the server, only while OPENING or OPEN, and only once, because the flag set
        // below makes later calls fall through.
        if (level != null && !level.isClientSide()
                && animationState != GarageDoorAnimationState.CLOSING
                && animationState != GarageDoorAnimationState.CLOSED
                && !openHitboxActive) {
            openHitboxActive = true;
            // Clearing the scheduled time stops tick from firing this again.
            openHitboxActivationTime = -1;
            GarageDoorLogic.setDoorColumnHitboxOpen(level, worldPosition, getBlockState(), true);
            GarageDoorLogic.syncOpenProxyColumn(level, worldPosition, getBlockState());
            GarageDoorLogic.refreshDoorColumnShapes(level, worldPosition, getBlockState());
            setChanged();
            sync();
        }
    }

    /**
     * Unlike activateOpenHitbox, this flips only the flag and does not touch the column's hitbox
     * or proxy blocks.
     */
    public void setOpenHitboxActive(boolean openHitboxActive) {
        if (this.openHitboxActive != openHitboxActive) {
            this.openHitboxActive = openHitboxActive;
            if (openHitboxActive) {
                openHitboxActivationTime = -1;
            }
            setChanged();
            sync();
        }
    }

    private void tick(Level world, BlockPos pos, BlockState state) {
        int maxAnimationTicks = GarageDoorLogic.getAnimationLengthTicks(world, pos, state);
        // The length is read again every tick, and the counter is clamped into 0 through max so a
        // changed length keeps it in range, for example 30 becomes 20 when max is 20.
        animationTicks = Math.max(0, Math.min(maxAnimationTicks, animationTicks));

        // Progress within a phase is neither marked dirty nor sent; only reaching OPEN or CLOSED
        // triggers the save and sync at the end.
        boolean synced = false;
        if (animationState == GarageDoorAnimationState.OPENING) {
            // With max 20, 19 goes to 20, and the state becomes OPEN in the same tick.
            animationTicks = Math.min(animationTicks + 1, maxAnimationTicks);
            if (animationTicks >= maxAnimationTicks) {
                animationState = GarageDoorAnimationState.OPEN;
                synced = true;
            }
        } else if (animationState == GarageDoorAnimationState.CLOSING) {
            animationTicks = Math.max(animationTicks - 1, 0);
            // While closing, the hitbox flag and any pending activation are held off on every
            // tick.
            openHitboxActive = false;
            openHitboxActivationTime = -1;
            if (animationTicks <= 0) {
                animationState = GarageDoorAnimationState.CLOSED;
                // The OPEN property is cleared only once the counter reaches zero.
                setBlockOpenProperty(false);
                synced = true;
            }
        } else if (animationState == GarageDoorAnimationState.OPEN) {
            animationTicks = maxAnimationTicks;
        } else {
            openHitboxActive = false;
            openHitboxActivationTime = -1;
        }

        // The scheduled switch fires on the server, on the column's top block, while OPENING or
        // OPEN and not yet active, once game time reaches the stored time.
        if (!world.isClientSide()
                && !openHitboxActive
                && openHitboxActivationTime >= 0
                && animationState != GarageDoorAnimationState.CLOSING
                && animationState != GarageDoorAnimationState.CLOSED
                && GarageDoorLogic.getTopOfColumn(world, pos, state).equals(pos)
                && world.getGameTime() >= openHitboxActivationTime) {
            activateOpenHitbox();
        }

        // Runs every server tick, so the proxy column keeps matching openHitboxActive however the
        // flag changed.
        if (!world.isClientSide()) {
            if (usesOpenHitbox()) {
                GarageDoorLogic.syncOpenProxyColumn(world, pos, state);
            } else {
                GarageDoorLogic.clearOpenProxyColumn(world, pos, state);
            }
        }

        if (synced) {
            setChanged();
            sync();
        }
    }

    private void scheduleOpenHitboxActivationTime() {
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            // Only the top block of the column schedules the hitbox switch, one second after opening starts
            if (GarageDoorLogic.getTopOfColumn(level, worldPosition, state).equals(worldPosition)) {
                openHitboxActivationTime = level.getGameTime() + GarageDoorLogic.OPEN_HITBOX_DELAY_TICKS;
            }
        }
    }

    /**
     * Does nothing on the client or without a level; on the server, blockChanged queues a resend,
     * and clients receive it through getUpdatePacket.
     */
    private void sync() {
        if (level instanceof ServerLevel serverWorld) {
            serverWorld.getChunkSource().blockChanged(worldPosition);
        }
    }

    private void setBlockOpenProperty(boolean open) {
        if (level == null) {
            return;
        }

        BlockState state = getBlockState();
        // Skips the write when the block is no longer a GarageDoorBlock or the property already
        // matches.
        if (!(state.getBlock() instanceof GarageDoorBlock) || state.getValue(GarageDoorBlock.OPEN) == open) {
            return;
        }

        // UPDATE_CLIENTS sends the new state to clients without the neighbour-update flag.
        level.setBlock(worldPosition, state.setValue(GarageDoorBlock.OPEN, open), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(ValueOutput nbt) {
        super.saveAdditional(nbt);
        // Saved by enum name; loadAdditional maps an unknown name back to CLOSED.
        nbt.putString("animation_state", animationState.name());
        nbt.putInt("animation_ticks", animationTicks);
        nbt.putBoolean("open_hitbox_active", openHitboxActive);
        nbt.putLong("open_hitbox_activation_time", openHitboxActivationTime);
    }

    @Override
    protected void loadAdditional(ValueInput nbt) {
        super.loadAdditional(nbt);
        try {
            animationState = GarageDoorAnimationState.valueOf(nbt.getStringOr("animation_state", GarageDoorAnimationState.CLOSED.name()));
        } catch (IllegalArgumentException ignored) {
            animationState = GarageDoorAnimationState.CLOSED;
        }
        // Not clamped here; the first tick clamps it to the current animation length.
        animationTicks = nbt.getIntOr("animation_ticks", 0);
        openHitboxActive = nbt.getBooleanOr("open_hitbox_active", false);
        openHitboxActivationTime = nbt.getLongOr("open_hitbox_activation_time", -1);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive only the custom fields written by saveAdditional.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
