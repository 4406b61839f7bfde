// Stand-in for Minecraft's BlockPos and its mutable form.
package net.minecraft.core;

public class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public BlockPos relative(Direction direction) { return relative(direction, 1); }

    public BlockPos relative(Direction direction, int distance) {
        return new BlockPos(x + direction.getStepX() * distance, y + direction.getStepY() * distance, z + direction.getStepZ() * distance);
    }

    public BlockPos below() { return relative(Direction.DOWN); }
    public BlockPos below(int distance) { return relative(Direction.DOWN, distance); }
    public MutableBlockPos mutable() { return new MutableBlockPos(x, y, z); }
    public BlockPos immutable() { return this; }
    @Override public boolean equals(Object other) { return other instanceof BlockPos pos && x == pos.x && y == pos.y && z == pos.z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    /**
     * Prints "1 2 3" here, unlike Minecraft's, which prints in the form BlockPos{x=1, y=2, z=3}.
     */
    @Override public String toString() { return x + " " + y + " " + z; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public MutableBlockPos move(Direction direction) {
            x += direction.getStepX();
            y += direction.getStepY();
            z += direction.getStepZ();
            return this;
        }

        @Override public BlockPos immutable() { return new BlockPos(x, y, z); }
    }
}
