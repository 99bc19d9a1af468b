// Stand-in for Minecraft's Stat: a statistic of one type and value.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
