/*
 * Drives an ExampleHost through the same text commands that its main loop reads. The tests check
 * registration, how columns form, opening and closing timing, hitboxes, proxies, breaking and
 * drops, save and load, client sync, rendering and data generation. Each test instance gets a
 * fresh host with fresh levels, but the registries and renderers are set up once per process. The
 * door column stands at x 0 and z 0 from y 64 up, and open panels add proxies at z 1, 2 and so on;
 * all host output is discarded.
 */
package quarenix.doors;

import static org.junit.jupiter.api.Assertions.*;
import static quarenix.doors.block.GarageDoorBlock.*;
import static quarenix.doors.garage.GarageDoorAnimationState.*;
import static quarenix.doors.garage.GarageDoorLogic.*;

import quarenix.doors.block.GarageDoorBlock;
import quarenix.doors.blockentity.GarageDoorBlockEntity;
import quarenix.doors.client.render.GarageDoorBlockEntityRenderer;
import quarenix.doors.garage.GarageDoorAnimationState;

import host.ExampleHost;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

import org.junit.jupiter.api.Test;

class GarageDoorTest {
    private static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());
    /**
     * The sprite lookup returns null, which is enough to construct a renderer without loading an
     * atlas.
     */
    private static final BlockEntityRendererProvider.Context NO_SPRITES = new BlockEntityRendererProvider.Context(id -> null);
    private final ExampleHost host = new ExampleHost(QUIET);

    // Places a north-facing column from y 64 up, then runs the commands.
    private void run(int height, String commands) {
        // A height of 0 places nothing and only runs the commands; each segment goes on the one
        // placed just before it.
        for (int y = 64; y < 64 + height; y++) host.run("place", "0", String.valueOf(y), "0", "north");
        // Commands are separated by "; " and their words by single spaces, for example "use 0 64
        // 0; tick 10".
        for (var command : commands.split("; ")) host.run(command.split(" "));
    }

    private static BlockPos pos(int y, int z) {
        return new BlockPos(0, y, z);
    }

    private BlockState state(int y, int z) {
        return host.server.getBlockState(pos(y, z));
    }

    private GarageDoorBlockEntity door(int y) {
        return getDoorEntity(host.server, pos(y, 0));
    }

    private GarageDoorAnimationState anim(int y) {
        return door(y).getAnimationState();
    }

    private float ticks(int y) {
        // Reads the render ticks at partial tick 0 with a cap of 100.
        return door(y).getRenderAnimationTicks(0.0F, 100);
    }

    private List<Double> dropsAlongZ() {
        var drops = new ArrayList<Double>();
        // Every entity is cast to ItemEntity, so this expects only dropped items in the level.
        host.server.getAllEntities().forEach(entity -> drops.add(((ItemEntity) entity).getZ()));
        return drops;
    }

    @Test
    void startRegistersBlocksItemBlockEntityAndRenderer() {
        assertSame(Coaltraindoors.GARAGE_DOOR.get(), BuiltInRegistries.BLOCK.getValue(Coaltraindoors.id("garage_door")));
        assertSame(Coaltraindoors.GARAGE_DOOR_OPEN_PROXY.get(), BuiltInRegistries.BLOCK.getValue(Coaltraindoors.id("garage_door_open_proxy")));
        assertSame(Coaltraindoors.GARAGE_DOOR_ITEM.get(), BuiltInRegistries.ITEM.getValue(Coaltraindoors.id("garage_door")));
        var type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(Coaltraindoors.id("garage_door"));
        assertInstanceOf(GarageDoorBlockEntityRenderer.class, BlockEntityRenderers.createEntityRenderers(NO_SPRITES).get(type));
    }

    @Test
    void placedDoorsFormColumnsByFacingAndJoinTheirNeighboursAnimation() {
        // The east segments at 64 and 65 form one column, and the west one at 66 stands apart, so
        // 65 and 66 are both tops. The segment at 63, placed under a column that has run 5 ticks,
        // starts at 5.
        run(0, "place 0 64 0 east; place 0 65 0 east; place 0 66 0 west; power 1 64 0; tick 5; place 0 63 0 east");
        assertEquals(List.of(false, false, true, true), List.of(state(63, 0).getValue(TOP), state(64, 0).getValue(TOP), state(65, 0).getValue(TOP), state(66, 0).getValue(TOP)));
        assertEquals(Direction.WEST, state(66, 0).getValue(FACING));
        assertEquals(5.0F, ticks(63));
    }

    @Test
    void useOpensTheGroupUnlessAllAreFullyOpen() {
        // The north door at x 1 joins the group, but the east door at z 1 does not and stays
        // CLOSED. A 1-high column is fully open after 10 ticks, so the second use closes it; 3
        // ticks into closing, use opens it again.
        run(1, "place 1 64 0 north; place 0 64 1 east; use 1 64 0; tick 10; use 1 64 0");
        assertEquals(List.of(CLOSING, CLOSED), List.of(anim(64), getDoorEntity(host.server, pos(64, 1)).getAnimationState()));
        run(0, "tick 3; use 1 64 0");
        assertEquals(OPENING, anim(64));
    }

    @Test
    void aRedstoneBlockBesideTheGroupOpensItAndItsRemovalClosesIt() {
        // The redstone block at x 2 touches only the door at x 1, yet the group it belongs to
        // opens and closes.
        run(1, "place 1 64 0 north; power 2 64 0");
        assertEquals(OPENING, anim(64));
        run(0, "unpower 2 64 0");
        assertEquals(CLOSING, anim(64));
    }

    @Test
    void aColumnOpensInTenTicksAPanelAndIsOpenUntilFullyClosed() {
        // A 2-high column takes 20 ticks, so after 19 it is still OPENING. When closing, OPEN
        // stays true through tick 19 and becomes false at tick 20.
        run(2, "use 0 64 0; tick 19");
        assertEquals(OPENING, anim(65));
        run(0, "tick 1; use 0 64 0; tick 19");
        assertTrue(state(65, 0).getValue(GarageDoorBlock.OPEN) && anim(65) == CLOSING);
        run(0, "tick 1");
        assertFalse(state(65, 0).getValue(GarageDoorBlock.OPEN));
    }

    @Test
    void theOpenHitboxComesTwentyTicksAfterOpeningAndGoesAtOnceOnClosing() {
        // A 3-high column gets its open hitbox at tick 20, not at the 30 its full opening takes.
        // Its two lower segments lose their shape, and proxies facing south appear at z 1 and z 2
        // but not at z 3. Closing clears both the proxies and the hitbox at once.
        run(3, "use 0 64 0; tick 19");
        assertFalse(state(66, 0).getValue(HITBOX_OPEN));
        run(0, "tick 1");
        assertTrue(state(64, 0).getValue(HITBOX_OPEN) && state(65, 0).getShape(host.server, null).isEmpty());
        assertEquals(13.0 / 16.0, state(66, 0).getShape(host.server, null).bounds().minY);
        assertEquals(List.of(Direction.SOUTH, Direction.SOUTH), List.of(state(66, 1).getValue(FACING), state(66, 2).getValue(FACING)));
        assertTrue(state(66, 3).isAir());
        run(0, "tick 10; use 0 64 0");
        assertTrue(state(66, 1).isAir() && state(66, 2).isAir() && !state(65, 0).getValue(HITBOX_OPEN));
    }

    @Test
    void aProxyTogglesItsDoorAndBreakingItBreaksThePanelAsFarBelowTheTop() {
        // A 4-high column fully opens in 40 ticks, and using the proxy at z 1 closes it. Breaking
        // the proxy at z 3 in creative removes the segment 3 below the top (y 64) without drops.
        // Breaking the proxy at z 1 removes y 66 and drops at the proxy's centre, z 1.5.
        run(4, "use 0 64 0; tick 40; use 0 67 1");
        assertEquals(CLOSING, anim(64));
        run(0, "use 0 64 0; tick 20; break 0 67 3 creative");
        assertTrue(state(64, 0).isAir() && dropsAlongZ().isEmpty());
        run(0, "break 0 67 1");
        assertTrue(state(66, 0).isAir());
        assertEquals(List.of(1.5), dropsAlongZ());
        assertTrue(state(67, 2).isAir(), "no proxy outlives the column it stood for");
    }

    @Test
    void breakingADoorDropsItAndLeavesEachPieceOneTopWithItsHitbox() {
        // Breaking the open top at 67 drops at z 0.5 and removes the proxy at z 3 only. Breaking
        // 65 then splits the rest: 64 is a 1-high top that keeps its open hitbox, while 66 becomes
        // a top with a closed hitbox.
        run(4, "power 1 64 0; tick 20; break 0 67 0");
        assertEquals(List.of(0.5), dropsAlongZ());
        assertTrue(state(67, 3).isAir() && state(66, 2).getValue(FACING) == Direction.SOUTH);
        run(0, "break 0 65 0");
        assertTrue(state(64, 0).getValue(TOP) && state(64, 0).getValue(HITBOX_OPEN) && door(64).usesOpenHitbox());
        assertTrue(state(66, 0).getValue(TOP) && !state(66, 0).getValue(HITBOX_OPEN) && !door(66).usesOpenHitbox());
        assertTrue(state(66, 1).isAir() && state(66, 2).isAir(), "no proxy outlives the taller column");
    }

    @Test
    void reloadKeepsTheAnimationAndTheScheduledHitbox() {
        // Five ticks before the reload and 15 after make 20, the tick at which a 2-high column's
        // hitbox opens, so both the animation and that schedule must survive the reload.
        run(2, "use 0 64 0; tick 5");
        var before = door(65);
        run(0, "reload; tick 15");
        assertNotSame(before, door(65));
        assertEquals(20.0F, ticks(65));
        assertTrue(state(65, 0).getValue(HITBOX_OPEN));
    }

    @Test
    void theClientFollowsTheServerFromTheUpdatePacketsAlone() {
        // After 25 ticks the client matches the server's states, including the proxy at z 1, as
        // well as the door's saved fields.
        run(2, "use 0 64 0; tick 25");
        for (var pos : List.of(pos(64, 0), pos(65, 0), pos(65, 1))) {
            assertEquals(host.server.getBlockState(pos), host.client.getBlockState(pos));
        }
        var clientDoor = (GarageDoorBlockEntity) host.client.getBlockEntity(pos(65, 0));
        assertEquals(door(65).saveCustomOnly(null).toString(), clientDoor.saveCustomOnly(null).toString());
        assertTrue(clientDoor.isFullyOpen(20));
    }

    @Test
    void theTopDrawsOnePanelPerBlockThatEndsFlatOverhead() {
        // From the closed top at 65 come three geometries of 12, 2 and 6 quads; the second is
        // translucent and the third reaches down to y 64. The segment below the top draws nothing.
        // Once open, every vertex lies between y 65.8 and 66 and in front of z 0.
        run(2, "tick 1");
        var closed = host.render(pos(65, 0), 0.0F);
        assertEquals(List.of(12, 2, 6), closed.stream().map(geometry -> geometry.vertices().size() / 4).toList());
        assertTrue(closed.get(1).type().toString().startsWith("entity_translucent"));
        assertEquals(64.0F, closed.get(2).min().y, 1e-4F);
        assertTrue(host.render(pos(64, 0), 0.0F).isEmpty());
        run(0, "use 0 64 0; tick 20");
        for (var geometry : host.render(pos(65, 0), 0.0F)) {
            assertTrue(geometry.min().y > 65.8F && geometry.max().y < 66.001F && geometry.min().z > 0.0F);
        }
        // Asked from the lower segment at 64, the box still covers the whole column from 64 to 66.
        var box = new GarageDoorBlockEntityRenderer(NO_SPRITES).getRenderBoundingBox(door(64));
        assertTrue(box.minY <= 64 && box.maxY >= 66);
    }

    @Test
    void dataGenerationRunsTheEntrypoint() {
        var ran = new ArrayList<DataGeneratorEntrypoint>();
        // Only the first fabric-datagen entry is checked.
        ExampleHost.runEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class, ran::add, QUIET);
        assertInstanceOf(CoaltraindoorsDataGenerator.class, ran.get(0));
    }

    @Test
    void aProxyMapsToNoDoorFromTheWrongSideOrBehindAnotherBlock() {
        // In a 3-high open column the proxy at z 2 maps to y 64, two below the top, and only when
        // asked with SOUTH. NORTH, or a block placed in between at z 1, gives null.
        run(3, "use 0 64 0; tick 20");
        assertEquals(pos(64, 0), findOpenProxyTarget(host.server, pos(66, 2), Direction.SOUTH));
        assertNull(findOpenProxyTarget(host.server, pos(66, 2), Direction.NORTH));
        host.server.setBlock(pos(66, 1), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        assertNull(findOpenProxyTarget(host.server, pos(66, 2), Direction.SOUTH));
    }

    @Test
    void animationTicksInterpolateClampAndKeepTheirSchedule() {
        run(3, "use 0 64 0; tick 5; power 1 64 0");
        // Five ticks plus half a tick interpolate to 5.5 with a cap of 30, and are clamped to 5
        // with a cap of 5.
        assertEquals(List.of(5.5F, 5.0F), List.of(door(64).getRenderAnimationTicks(0.5F, 30), door(64).getRenderAnimationTicks(0.5F, 5)));
        run(0, "tick 15");
        assertTrue(state(66, 0).getValue(HITBOX_OPEN), "asking to open again keeps the first schedule");
        // The column reaches 30 ticks, then starts closing and is cut to 2 high, whose full length
        // is 20. One closing tick then reads 19, and half a tick more reads 18.5.
        run(0, "tick 10; unpower 1 64 0; break 0 64 0 creative; tick 1");
        assertEquals(19.0F, ticks(66), "ticks above the shortened column's length are clamped");
        assertEquals(18.5F, door(66).getRenderAnimationTicks(0.5F, 20));
    }

    @Test
    void anUnknownStoredStateLoadsAsClosed() {
        run(1, "use 0 64 0");
        var tag = new CompoundTag();
        // AJAR is not a state name, so loading must fall back to CLOSED even though the door was
        // opening.
        tag.putString("animation_state", "AJAR");
        door(64).loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, null, tag));
        assertEquals(CLOSED, anim(64));
    }
}
