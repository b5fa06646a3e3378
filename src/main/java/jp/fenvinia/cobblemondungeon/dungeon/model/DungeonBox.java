/*
 * Stores a box as six double coordinates and turns it into a class_238 to test whether a class_243
 * point lies inside.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

import net.minecraft.class_238;
import net.minecraft.class_243;

public class DungeonBox {
	private double minX;
	private double minY;
	private double minZ;
	private double maxX;
	private double maxY;
	private double maxZ;

	/**
	 * Sorts each axis again, so fields set without going through of() still give min ≤ max.
	 */
	public class_238 toAabb() {
		return new class_238(
				Math.min(this.minX, this.maxX),
				Math.min(this.minY, this.maxY),
				Math.min(this.minZ, this.maxZ),
				Math.max(this.minX, this.maxX),
				Math.max(this.minY, this.maxY),
				Math.max(this.minZ, this.maxZ));
	}

	public boolean contains(class_243 vec3) {
		// Builds a fresh class_238 on every call and hands the test to its method_1006.
		return this.toAabb().method_1006(vec3);
	}

	/**
	 * Orders each axis pair: of(10, 0, 5, 2, 4, 1) stores min (2, 0, 1) and max (10, 4, 5).
	 */
	public static DungeonBox of(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		DungeonBox box = new DungeonBox();
		box.minX = Math.min(minX, maxX);
		box.minY = Math.min(minY, maxY);
		box.minZ = Math.min(minZ, maxZ);
		box.maxX = Math.max(minX, maxX);
		box.maxY = Math.max(minY, maxY);
		box.maxZ = Math.max(minZ, maxZ);
		return box;
	}
}
