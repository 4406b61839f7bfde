// Stand-in for Minecraft's Orientation: the stand-in's neighbour updates carry none.
package net.minecraft.world.level.redstone;

public final class Orientation {
    private Orientation() {}
}
