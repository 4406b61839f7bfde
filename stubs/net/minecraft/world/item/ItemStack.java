// Stand-in for Minecraft's ItemStack: one item.
package net.minecraft.world.item;

public final class ItemStack {
    private final Item item;

    public ItemStack(Item item) { this.item = item; }
    @Override public String toString() { return "1 " + item; }
}
