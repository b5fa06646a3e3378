// Stand-in for Minecraft 1.21.1's VillagerEntity (intermediary class_1646), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_1646 extends class_1308 {
    public class_1646(class_1937 world) {
        super(world);
    }

    @Override
    public String standin$name() {
        return super.standin$name().equals(getClass().getSimpleName()) ? "Villager" : super.standin$name();
    }
}
