// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

public class Item {
    public Item(Properties properties) { Objects.requireNonNull(properties.id, "Item id not set"); }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        @Nullable ResourceKey<Item> id;
        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
    }
}
