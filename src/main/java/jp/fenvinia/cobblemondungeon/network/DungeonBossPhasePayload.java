/*
 * Carries one boss's phase progress in a battle as a network payload: the battle id, the Pokémon's
 * UUID, and current and total phase counts. CODEC writes the four fields in record order and
 * rebuilds the record through its constructor, while method_56479 returns the shared TYPE id.
 */
package jp.fenvinia.cobblemondungeon.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record DungeonBossPhasePayload(UUID battleId, UUID pokemonUuid, int currentPhases, int totalPhases)
		implements class_8710 {

	public static final class_8710.class_9154<DungeonBossPhasePayload> TYPE = new class_8710.class_9154<>(
			class_2960.method_60655("cobblemondungeon", "dungeon_boss_phase"));

	/**
	 * Field order here is the wire order, so reordering these pairs changes what the other side
	 * decodes.
	 */
	public static final class_9139<class_9129, DungeonBossPhasePayload> CODEC = class_9139.method_56905(
			class_4844.field_48453, DungeonBossPhasePayload::battleId,
			class_4844.field_48453, DungeonBossPhasePayload::pokemonUuid,
			class_9135.field_49675, DungeonBossPhasePayload::currentPhases,
			class_9135.field_49675, DungeonBossPhasePayload::totalPhases,
			DungeonBossPhasePayload::new);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
