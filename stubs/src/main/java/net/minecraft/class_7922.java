// Stand-in for Minecraft 1.21.1's DefaultedRegistry (intermediary class_7922), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_7922<T> implements class_2378<T> {
}
