// Stand-in for Minecraft's Entity: only its position is kept.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Entity {
    private double x;
    private double y;
    private double z;
    protected Entity(Level level) {}
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
