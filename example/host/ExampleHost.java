// Example host: stands in for the game's part. It loads the mod as Fabric Loader would and runs its jobs from typed commands.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ExampleHost {
    /**
     * The command words that run switches on. This text is printed at start, for unknown commands,
     * and after a caught bad argument.
     */
    private static final String USAGE = "place X Y Z DIR | use | power | unpower X Y Z | break X Y Z [creative] | tick N | show | render X Y Z [PARTIAL] | reload | datagen";
    /**
     * Shared by every host in the process and null until the first boot. Because boot checks it,
     * the entrypoints and registrations run only once however many hosts are created.
     */
    private static Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers;

    /**
     * The two levels are separate; the client only sees what syncClient copies across from the
     * server.
     */
    public final ServerLevel server = new ServerLevel();
    public final ClientLevel client = new ClientLevel();
    private final PrintStream out;
    /**
     * How many server entities earlier calls have already walked; run reports only item entities
     * at or past this index, then stores the new total.
     */
    private int reportedEntities;

    public ExampleHost(PrintStream out) {
        this.out = out;
        // Every host calls boot, but only the first call in the process does the work.
        boot(out);
    }

    public static void main(String[] args) throws IOException {
        var host = new ExampleHost(System.out);
        System.out.println("commands: " + USAGE);
        var input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (var line = input.readLine(); line != null; line = input.readLine()) {
            // Blank lines are skipped, and other lines are trimmed and split on whitespace, so
            // "place 0 64 0 north" becomes five arguments.
            if (!line.isBlank()) host.run(line.trim().split("\\s+"));
        }
    }

    // Once per process, as Fabric Loader does: "main" entrypoints, then "client" ones, then their renderers.
    private static synchronized void boot(PrintStream out) {
        // renderers is assigned only after both kinds of entrypoints have run, so a later call,
        // made under the class lock, returns here.
        if (renderers != null) return;
        runEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize, out);
        runEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient, out);
        var atlas = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
        // Each renderer's material lookup resolves a texture id to its sprite in the block atlas
        // built just above.
        renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(id -> atlas.getSprite(id.texture())));
        out.println("blocks " + BuiltInRegistries.BLOCK.keySet() + ", items " + BuiltInRegistries.ITEM.keySet() + ", block entities "
                + BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet() + ", renderers for " + renderers.keySet().stream().map(BuiltInRegistries.BLOCK_ENTITY_TYPE::getKey).toList());
    }

    public static <T> void runEntrypoints(String name, Class<T> type, Consumer<T> start, PrintStream out) {
        // Reads fabric.mod.json from the classpath and walks the entrypoints array under name,
        // such as "main", "client" or "fabric-datagen", in file order.
        for (var className : readJson("fabric.mod.json").getAsJsonObject("entrypoints").getAsJsonArray(name)) {
            try {
                // Each class is created with its no-argument constructor and cast to type before
                // start receives it.
                start.accept(type.cast(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + name + " entrypoint " + className, e);
            }
            // Printed only after start has returned, so a failing entrypoint leaves no line for
            // itself.
            out.println("ran " + name + " entrypoint " + className.getAsString());
        }
    }

    public void run(String... args) {
        try {
            switch (args[0]) {
                // The direction name is upper-cased, so "north" becomes NORTH; an unknown name
                // throws IllegalArgumentException, which is caught below.
                case "place" -> out.println(place(pos(args), Direction.valueOf(args[4].toUpperCase(Locale.ROOT))));
                // Uses the block as a north-facing survival player would, with the hit at the top
                // face's centre.
                case "use" -> out.println(server.getBlockState(pos(args)).useWithoutItem(server, player(Direction.NORTH, false), hit(pos(args))));
                // UPDATE_ALL lets neighbouring blocks see the change, so a door beside it gets
                // neighborChanged.
                case "power" -> server.setBlock(pos(args), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                // The check short-circuits, so only a redstone block is ever removed; any other
                // block is left as it is.
                case "unpower" -> out.println(server.getBlockState(pos(args)).is(Blocks.REDSTONE_BLOCK) && server.removeBlock(pos(args), false) ? "removed" : "no redstone block there");
                case "break" -> breakBlock(pos(args), args.length > 4 && args[4].equals("creative"));
                case "tick" -> tick(Integer.parseInt(args[1]));
                case "show" -> show(pos(args));
                // The partial tick defaults to 0 when the fifth argument is absent.
                case "render" -> render(pos(args), args.length > 4 ? Float.parseFloat(args[4]) : 0.0F).forEach(out::println);
                case "reload" -> reload();
                case "datagen" -> runEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class, entrypoint -> entrypoint.onInitializeDataGenerator(new FabricDataGenerator()), out);
                default -> out.println("commands: " + USAGE);
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            out.println("bad command (" + e.getMessage() + "): " + USAGE);
        }
        // Sync and drop reporting run even after a bad command, so changes made before a failure
        // still reach the client.
        syncClient();
        var index = 0;
        for (var entity : server.getAllEntities()) {
            // For example, if the last call ended at 3 entities and there are now 5, only those at
            // index 3 and 4 are printed, and only if they are items.
            if (index++ >= reportedEntities && entity instanceof ItemEntity item) {
                out.println("dropped " + item.getItem() + " at " + item.getX() + " " + item.getY() + " " + item.getZ());
            }
        }
        reportedEntities = index;
    }

    // As a player looking that way places the door item on the block below.
    private InteractionResult place(BlockPos pos, Direction looking) {
        var item = (BlockItem) BuiltInRegistries.ITEM.getValue(Identifier.parse("coaltraindoors:garage_door"));
        // The player looks in the given direction, which getStateForPlacement takes as the door's
        // facing, and the hit is on the top face of the block under pos.
        return item.place(new BlockPlaceContext(server, player(looking, false), InteractionHand.MAIN_HAND, new ItemStack(item), hit(pos.below())));
    }

    // As the game breaks a block: playerWillDestroy, the removal, then in survival its loot table's drops.
    private void breakBlock(BlockPos pos, boolean creative) {
        var state = server.getBlockState(pos);
        // playerWillDestroy runs while the block is still in place, so a proxy can still find its
        // door; it runs even if the removal then fails.
        state.getBlock().playerWillDestroy(server, pos, state, player(Direction.NORTH, creative));
        var id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // For example, coaltraindoors:garage_door reads
        // data/coaltraindoors/loot_table/blocks/garage_door.json; readJson gives null when no such
        // file exists.
        var table = readJson("data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json");
        // Nothing drops if the removal failed, if the player was creative, or if there is no
        // table.
        if (!server.removeBlock(pos, false) || creative || table == null) return;
        for (var pool : table.getAsJsonArray("pools")) {
            // Each pool is rolled its rolls count of times, and each roll drops one stack of every
            // entry's item; conditions, weights and functions are not read.
            for (int roll = 0; roll < pool.getAsJsonObject().get("rolls").getAsInt(); roll++) {
                for (var entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    var item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.getAsJsonObject().get("name").getAsString()));
                    Block.popResource(server, pos, new ItemStack(item));
                }
            }
        }
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            // The server ticks first, then the client, then sync, so every tick ends with the
            // client caught up; the supplier always reports time left.
            server.tick(() -> true);
            client.tick(() -> true);
            syncClient();
        }
    }

    // The game's renderer on the client's block entity, with the pose at the block's world position.
    @SuppressWarnings("unchecked")
    public List<Geometry> render(BlockPos pos, float partialTick) {
        var blockEntity = client.getBlockEntity(pos);
        if (blockEntity == null) throw new IllegalArgumentException("no block entity at " + pos);
        // The cast relies on the renderer map being keyed by block entity type; the renderer is
        // looked up by the client entity's own type.
        var renderer = (BlockEntityRenderer<BlockEntity, BlockEntityRenderState>) renderers.get(blockEntity.getType());
        var state = renderer.createRenderState();
        // The state is extracted with the camera at Vec3.ZERO.
        renderer.extractRenderState(blockEntity, state, partialTick, Vec3.ZERO, null);
        out.println("render bounding box " + renderer.getRenderBoundingBox(blockEntity));
        var geometries = new ArrayList<Geometry>();
        var poseStack = new PoseStack();
        // Moving the pose to the block's position makes the recorded vertices come out in world
        // coordinates, so a column at y 64 yields y values from 64 up.
        poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
        // Each submission becomes one Geometry, filled by rendering it with the pose current at
        // that moment, and the list keeps the order of submission.
        renderer.submit(state, poseStack, (stack, type, geometry) -> {
            var submitted = new Geometry(type, new ArrayList<>());
            geometry.render(stack.last(), submitted);
            geometries.add(submitted);
        }, new CameraRenderState());
        return geometries;
    }

    // As a chunk is saved and loaded: each block entity's fields go into a new one of its type.
    private void reload() {
        // The values are copied first because setBlockEntity replaces entries in the map being
        // walked; only the chunk holding BlockPos.ZERO is covered.
        for (var blockEntity : List.copyOf(server.getChunkAt(BlockPos.ZERO).getBlockEntities().values())) {
            var tag = blockEntity.saveCustomOnly(server.registryAccess());
            // A new block entity is made at the same position and state, so nothing survives
            // except what the save writes.
            var loaded = blockEntity.getType().create(blockEntity.getBlockPos(), blockEntity.getBlockState());
            loaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), tag));
            server.setBlockEntity(loaded);
            out.println(blockEntity.getBlockPos() + " saved " + tag);
        }
    }

    // What the server marked reaches the client: block states and block entity update packets.
    private void syncClient() {
        for (var pos : server.getChunkSource().takeChangedBlocks()) {
            // The state is copied before the block entity data, so the client's block entity at
            // that position exists before the packet is applied.
            client.setBlock(pos, server.getBlockState(pos), Block.UPDATE_ALL);
            var serverEntity = server.getBlockEntity(pos);
            // Null when there is no server block entity or it sends no update packet.
            var packet = serverEntity == null ? null : (ClientboundBlockEntityDataPacket) serverEntity.getUpdatePacket();
            var clientEntity = packet == null ? null : client.getBlockEntity(packet.getPos());
            if (clientEntity != null) {
                // The client entity loads only the packet's tag, so what the client knows of a
                // door is exactly what the update packet carries.
                clientEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, client.registryAccess(), packet.getTag()));
            }
        }
    }

    private void show(BlockPos pos) {
        var state = server.getBlockState(pos);
        var shape = state.getShape(server, pos);
        // An empty shape is checked first because VoxelShape.bounds throws on an empty shape.
        out.println(pos + ": " + state + ", shape " + (shape.isEmpty() ? "empty" : shape.bounds()));
        var blockEntity = server.getBlockEntity(pos);
        if (blockEntity != null) out.println("  saves " + blockEntity.saveCustomOnly(server.registryAccess()));
    }

    private Player player(Direction looking, boolean creative) {
        return new Player(server, looking, creative);
    }

    private static BlockHitResult hit(BlockPos pos) {
        // The hit is at the centre of the top face, so pos (0, 63, 0) gives (0.5, 64.0, 0.5) on
        // face UP, not inside the block.
        return new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5), Direction.UP, pos, false);
    }

    private static JsonObject readJson(String path) {
        try (var stream = ExampleHost.class.getClassLoader().getResourceAsStream(path)) {
            // A missing resource gives null instead of throwing, which breakBlock uses to mean the
            // block has no loot table.
            return stream == null ? null : JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static BlockPos pos(String[] args) {
        // Reads args[1] to args[3], so fewer than four words throws an index exception, which run
        // catches.
        return new BlockPos(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
    }

    // One submitted geometry: its render type and its vertices in world coordinates.
    public record Geometry(RenderType type, List<Vector3f> vertices) implements VertexConsumer {
        /**
         * Up to three decimals with trailing zeros dropped, so 64.0 prints as "64" and 65.8125 as
         * "65.813".
         */
        private static final DecimalFormat FORMAT = new DecimalFormat("0.###");

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // Only positions are kept, in the order they arrive; returning this lets chained
            // attribute calls go on against the same consumer.
            vertices.add(new Vector3f(x, y, z));
            return this;
        }

        public Vector3f min() {
            // Vector3f.min updates its receiver, which is safe because every call starts from a
            // fresh identity; with no vertices the result stays at Float.MAX_VALUE.
            return vertices.stream().reduce(new Vector3f(Float.MAX_VALUE), (min, vertex) -> min.min(vertex));
        }

        public Vector3f max() {
            return vertices.stream().reduce(new Vector3f(-Float.MAX_VALUE), (max, vertex) -> max.max(vertex));
        }

        @Override
        public String toString() {
            // The quad count assumes four vertices per quad, with integer division, so 48 vertices
            // give 12 quads.
            return type + ": " + vertices.size() / 4 + " quads, from " + min().toString(FORMAT) + " to " + max().toString(FORMAT);
        }
    }
}
