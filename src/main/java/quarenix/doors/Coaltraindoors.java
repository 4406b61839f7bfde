/*
 * Registers the garage door block, its open-panel proxy block, the door's block item and the door
 * block entity type when the loader runs onInitialize, and keeps each one in a static field. Other
 * classes read them through the public suppliers, which return null until onInitialize has run.
 * Both blocks are built by registerBlock under ids in the MOD_ID namespace. The item places the
 * door block, and the block entity type is bound only to the door block.
 */
package quarenix.doors;

import quarenix.doors.block.GarageDoorBlock;
import quarenix.doors.block.GarageDoorOpenProxyBlock;
import quarenix.doors.blockentity.GarageDoorBlockEntity;

import java.util.function.Function;
import java.util.function.Supplier;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Coaltraindoors implements ModInitializer {
    public static final String MOD_ID = "coaltraindoors";

    /**
     * Null until onInitialize assigns them; the suppliers below read whatever these hold at call
     * time.
     */
    private static GarageDoorBlock garageDoor;
    private static GarageDoorOpenProxyBlock garageDoorOpenProxy;
    private static BlockItem garageDoorItem;
    private static BlockEntityType<GarageDoorBlockEntity> garageDoorBlockEntity;

    // Filled by onInitialize, which Fabric runs before anything reads them.
    public static final Supplier<GarageDoorBlock> GARAGE_DOOR = () -> garageDoor;
    public static final Supplier<GarageDoorOpenProxyBlock> GARAGE_DOOR_OPEN_PROXY = () -> garageDoorOpenProxy;
    public static final Supplier<BlockItem> GARAGE_DOOR_ITEM = () -> garageDoorItem;
    public static final Supplier<BlockEntityType<GarageDoorBlockEntity>> GARAGE_DOOR_BLOCK_ENTITY = () -> garageDoorBlockEntity;

    /**
     * For example, id("garage_door") gives coaltraindoors:garage_door, which serves the door
     * block, its item and its block entity type alike.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // The door block must be registered before the item and the block entity type, because
        // both of them take garageDoor.
        garageDoor = registerBlock("garage_door", GarageDoorBlock::new);
        garageDoorOpenProxy = registerBlock("garage_door_open_proxy", GarageDoorOpenProxyBlock::new);
        var itemKey = ResourceKey.create(Registries.ITEM, id("garage_door"));
        // The item key is set on its properties before construction, and the item shares the door
        // block's path.
        garageDoorItem = Registry.register(BuiltInRegistries.ITEM, itemKey, new BlockItem(garageDoor, new Item.Properties().setId(itemKey)));
        garageDoorBlockEntity = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, id("garage_door")),
                FabricBlockEntityTypeBuilder.create(GarageDoorBlockEntity::new, garageDoor).build());
    }

    /**
     * The block's key is set on the properties before the factory constructs the block, so the
     * block is created already knowing its id.
     */
    private static <T extends Block> T registerBlock(String name, Function<BlockBehaviour.Properties, T> factory) {
        var key = ResourceKey.create(Registries.BLOCK, id(name));
        // Thin panels and slabs: neighbours stay visible.
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(BlockBehaviour.Properties.of().setId(key).noOcclusion()));
    }
}
