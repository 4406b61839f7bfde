// Stand-in for Minecraft's CompoundTag, which the stand-in's TagValueOutput writes and TagValueInput reads.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class CompoundTag implements ValueInput, ValueOutput {
    private final Map<String, Object> tags = new LinkedHashMap<>();
    @Override public void putString(String key, String value) { tags.put(key, value); }
    @Override public void putInt(String key, int value) { tags.put(key, value); }
    @Override public void putBoolean(String key, boolean value) { tags.put(key, value); }
    @Override public void putLong(String key, long value) { tags.put(key, value); }
    @Override public String getStringOr(String key, String defaultValue) { return tags.get(key) instanceof String value ? value : defaultValue; }
    /**
     * Only an exact type match reads here; Minecraft's numeric getters convert any stored number,
     * such as a long read by getIntOr.
     */
    @Override public int getIntOr(String key, int defaultValue) { return tags.get(key) instanceof Integer value ? value : defaultValue; }
    @Override public boolean getBooleanOr(String key, boolean defaultValue) { return tags.get(key) instanceof Boolean value ? value : defaultValue; }
    @Override public long getLongOr(String key, long defaultValue) { return tags.get(key) instanceof Long value ? value : defaultValue; }

    @Override public String toString() { return tags.toString(); }
}
