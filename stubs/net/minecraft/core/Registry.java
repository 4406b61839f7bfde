// Stand-in for Minecraft's Registry.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public static <V, T extends V> T register(Registry<? super T> registry, ResourceKey<V> key, T value) {
        // A key registered twice overwrites silently here, while Minecraft's registries reject
        // duplicate keys.
        registry.byId.put(key.identifier(), value);
        registry.byValue.put(value, key.identifier());
        return value;
    }

    public @Nullable T getValue(@Nullable Identifier id) { return byId.get(id); }
    public @Nullable Identifier getKey(T value) { return byValue.get(value); }
    public Set<Identifier> keySet() { return byId.keySet(); }
}
