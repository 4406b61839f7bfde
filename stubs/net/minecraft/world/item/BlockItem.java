// Stand-in for Minecraft's BlockItem.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) { super(properties); this.block = block; }

    public InteractionResult place(BlockPlaceContext context) {
        var level = context.getLevel();
        var pos = context.getClickedPos();
        var state = block.getStateForPlacement(context);
        // Only air is replaced here; Minecraft also replaces replaceable blocks such as water.
        if (!level.getBlockState(pos).isAir() || state == null || !level.setBlock(pos, state, Block.UPDATE_ALL)) { return InteractionResult.FAIL; }
        var placed = level.getBlockState(pos);
        if (placed.is(block)) block.setPlacedBy(level, pos, placed, context.getPlayer(), context.getItemInHand());
        return InteractionResult.SUCCESS;
    }
}
