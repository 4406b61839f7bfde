// Stand-in for Minecraft's ValueInput.
package net.minecraft.world.level.storage;

public interface ValueInput {
    String getStringOr(String key, String defaultValue);
    int getIntOr(String key, int defaultValue);
    boolean getBooleanOr(String key, boolean defaultValue);
    long getLongOr(String key, long defaultValue);
}
