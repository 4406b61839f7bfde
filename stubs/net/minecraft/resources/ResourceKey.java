// Stand-in for Minecraft's ResourceKey: the stand-in keys entries by their Identifier alone.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private final Identifier identifier;

    private ResourceKey(Identifier identifier) { this.identifier = identifier; }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, Identifier identifier) {
        // New key each call, where Minecraft returns the interned one.
        return new ResourceKey<>(identifier);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier registryName) { return new ResourceKey<>(registryName); }
    public Identifier identifier() { return identifier; }
}
