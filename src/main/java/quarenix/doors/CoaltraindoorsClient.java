/*
 * On the client, binds the door block entity type to GarageDoorBlockEntityRenderer, reading that
 * type through its supplier, so the main initializer must have run first.
 */
package quarenix.doors;

import quarenix.doors.client.render.GarageDoorBlockEntityRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;

@Environment(EnvType.CLIENT)
public class CoaltraindoorsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        BlockEntityRenderers.register(Coaltraindoors.GARAGE_DOOR_BLOCK_ENTITY.get(), GarageDoorBlockEntityRenderer::new);
    }
}
