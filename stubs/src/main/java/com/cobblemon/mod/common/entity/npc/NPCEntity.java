// Stand-in for Cobblemon's NPCEntity, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.entity.npc;

import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.configuration.NPCBattleConfiguration;
import com.cobblemon.mod.common.api.storage.party.NPCPartyStore;
import com.cobblemon.mod.common.client.entity.NPCClientDelegate;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2941;
import net.minecraft.class_2945;

/**
 * An NPC: its class, party, battle configuration, skill, aspects and player texture (tracked
 * data). On the client (the same object here) a {@link NPCClientDelegate} follows it.
 */
public class NPCEntity extends class_1308 {
    private static final class_2940<NPCPlayerTexture> NPC_PLAYER_TEXTURE =
            class_2945.method_12791(NPCEntity.class, new class_2941<NPCPlayerTexture>() {});
    private static final NPCPlayerTexture NO_TEXTURE = new NPCPlayerTexture(new byte[0], NPCPlayerModelType.NONE);

    public static final NPCEntity.Companion Companion = new Companion();

    private final Set<String> appliedAspects = new HashSet<>();
    private NPCClass npc;
    private NPCPartyStore party;
    private NPCBattleConfiguration battle;
    private int skill;
    private boolean movable = true;
    private int level = 1;
    private NPCClientDelegate delegate;

    public NPCEntity(class_1937 world) {
        super(world);
    }

    /** The aspects the NPC shows (e.g. model-default); callers change the set directly. */
    public Set<String> getAppliedAspects() {
        return this.appliedAspects;
    }

    /** Sets the NPC up at the level. */
    public void initialize(int level) {
        this.level = level;
    }

    public void setBattle(NPCBattleConfiguration battle) {
        this.battle = battle;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public void setNpc(NPCClass npc) {
        this.npc = npc;
    }

    public void setParty(NPCPartyStore party) {
        this.party = party;
    }

    public void setSkill(int skill) {
        this.skill = skill;
    }

    /** Drops the player texture. */
    public void unloadTexture() {
        method_5841().method_12778(NPC_PLAYER_TEXTURE, NO_TEXTURE);
    }

    /** Sends the changed aspects to clients; the client here shares this object, so nothing to do. */
    public void updateAspects() {
    }

    /** Mojang's defineSynchedData: adds the player texture entry. */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(NPC_PLAYER_TEXTURE, NO_TEXTURE);
    }

    /** Mojang's saveWithoutId. */
    @Override
    public class_2487 method_5647(class_2487 nbt) {
        return super.method_5647(nbt);
    }

    /** Mojang's load. */
    @Override
    public void method_5651(class_2487 nbt) {
        super.method_5651(nbt);
    }

    /** onTrackedDataSet: the client delegate hears of every change once it exists. */
    @Override
    public void method_5674(class_2940<?> data) {
        super.method_5674(data);
        if (this.delegate != null) {
            this.delegate.onSyncedDataUpdated(data);
        }
    }

    /** Host: the client starts tracking this NPC and makes its delegate. */
    @Override
    public void standin$clientStartTracking() {
        super.standin$clientStartTracking();
        this.delegate = new NPCClientDelegate();
        this.delegate.npcEntity = this;
        this.delegate.initialize(this);
    }

    /** Host: one client tick. */
    @Override
    public void standin$clientTick() {
        super.standin$clientTick();
        if (this.delegate != null) {
            this.delegate.tick(this);
        }
    }

    public static final class Companion {
        private Companion() {}

        public class_2940<NPCPlayerTexture> getNPC_PLAYER_TEXTURE() {
            return NPC_PLAYER_TEXTURE;
        }
    }
}
