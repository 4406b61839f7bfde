/*
 * Gives Fabric's data generation run a client-only entry point through DataGeneratorEntrypoint.
 */
package quarenix.doors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

@Environment(EnvType.CLIENT)
public class CoaltraindoorsDataGenerator implements DataGeneratorEntrypoint {
	/**
	 * Fabric calls this with the generator, and the empty body adds no packs or providers to it.
	 */
	@Override
	public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
	}
}
