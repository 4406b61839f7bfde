// Stand-in for Minecraft's ServerChunkCache: records the positions to send to the client.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class ServerChunkCache {
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();
    public void blockChanged(BlockPos pos) { changedBlocks.add(pos.immutable()); }

    // Stand-in for the chunk holders' broadcast: the positions marked since the last call, in order.
    public List<BlockPos> takeChangedBlocks() { var changed = List.copyOf(changedBlocks); changedBlocks.clear(); return changed; }
}
