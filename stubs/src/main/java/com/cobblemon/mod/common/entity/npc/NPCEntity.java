// Stand-in for Cobblemon's NPCEntity, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.entity.npc;

import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.configuration.NPCBattleConfiguration;
import com.cobblemon.mod.common.api.storage.party.NPCPartyStore;
import java.util.Set;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2945;

public class NPCEntity extends class_1308 {
    public NPCEntity(class_1937 a0) {}
    public static NPCEntity.Companion Companion;
    public Set<String> getAppliedAspects() { return null; }
    public void initialize(int a0) {}
    public void setBattle(NPCBattleConfiguration a0) {}
    public void setMovable(boolean a0) {}
    public void setNpc(NPCClass a0) {}
    public void setParty(NPCPartyStore a0) {}
    public void setSkill(int a0) {}
    public void unloadTexture() {}
    public void updateAspects() {}

    /** Mojang's defineSynchedData. */
    protected void method_5693(class_2945.class_9222 builder) {}
    /** Mojang's saveWithoutId. */
    public class_2487 method_5647(class_2487 nbt) { return nbt; }
    /** Mojang's load. */
    public void method_5651(class_2487 nbt) {}

    public static final class Companion {
        public class_2940<NPCPlayerTexture> getNPC_PLAYER_TEXTURE() { return null; }
    }
}
