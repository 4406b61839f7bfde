// Stand-in for Minecraft's Vec3: nothing here reads its coordinates, so none are kept.
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);

    public Vec3(double x, double y, double z) {}
}
