// Stand-in for Minecraft's Player: where it looks and whether it is in creative mode.
package net.minecraft.world.entity.player;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Direction direction;
    private final boolean creative;

    public Player(Level level, Direction direction, boolean creative) { super(level); this.direction = direction; this.creative = creative; }
    public Direction getDirection() { return direction; }
    public boolean isCreative() { return creative; }
}
