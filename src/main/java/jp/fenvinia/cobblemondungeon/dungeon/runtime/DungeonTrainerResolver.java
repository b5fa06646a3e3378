/*
 * Builds the full trainer list a dungeon runs with: the trainers declared directly on the
 * definition, followed by one generated trainer for each usable explore slot in every EXPLORE
 * area, in area order and then slot order. Each slot carries its own position, trigger, NPC look,
 * vision and rotation settings. toTrainer copies these onto a MOB_CANDIDATE trainer bound to the
 * slot's area, and areas of any other type contribute nothing.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.ArrayList;
import java.util.List;

import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonExploreSlotDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerRole;

final class DungeonTrainerResolver {
    private DungeonTrainerResolver() {
    }

    static List<DungeonTrainerDefinition> effectiveTrainers(DungeonDefinition definition) {
        // Copying into a new list lets generated trainers be appended without changing the
        // definition's own trainer list.
        List<DungeonTrainerDefinition> trainers = new ArrayList<>(definition.trainers());
        for (DungeonAreaDefinition area : definition.areas()) {
            if (area.type() != DungeonAreaType.EXPLORE) {
                continue;
            }
            List<DungeonExploreSlotDefinition> slots = area.exploreSlots();
            // The index counts every slot, including skipped ones, so fallback ids keep each
            // slot's real position in the list.
            for (int i = 0; i < slots.size(); i++) {
                DungeonTrainerDefinition trainer = toTrainer(area, slots.get(i), i);
                if (trainer != null) {
                    trainers.add(trainer);
                }
            }
        }
        return trainers;
    }

    private static DungeonTrainerDefinition toTrainer(
            DungeonAreaDefinition area,
            DungeonExploreSlotDefinition slot,
            int index
    ) {
        // A slot with no position cannot be placed, so it yields null and effectiveTrainers drops
        // it.
        if (slot == null || slot.position() == null) {
            return null;
        }
        String trainerId = runtimeTrainerId(area.id(), slot, index);
        // A null or blank display name falls back to the trainer id, for example explore_1_slot_2.
        String displayName = slot.displayName() == null || slot.displayName().isBlank()
                ? trainerId
                : slot.displayName();
        DungeonTrainerDefinition trainer = DungeonTrainerDefinition.create(
                trainerId,
                displayName,
                DungeonTrainerRole.MOB_CANDIDATE,
                slot.trigger(),
                slot.position()
        );
        trainer.setAreaId(area.id());
        trainer.setNpcClass(slot.npcClass());
        trainer.setTexture(slot.texture());
        trainer.setVisionRange(slot.visionRange());
        trainer.setVisionAngle(slot.visionAngle());
        trainer.setVisionVisible(slot.visionVisible());
        trainer.setFacing(slot.facing());
        trainer.setRotationIntervalTicks(slot.rotationIntervalTicks());
        trainer.setRotationDirections(slot.rotationDirections());
        trainer.setRotationYaws(slot.rotationYaws());
        trainer.setSkill(slot.skill());
        return trainer;
    }

    /**
     * A non-blank slot id wins; otherwise the id is the area id plus the 1-based slot position, so
     * area explore_1 with index 2 gives explore_1_slot_3.
     */
    private static String runtimeTrainerId(String areaId, DungeonExploreSlotDefinition slot, int index) {
        if (slot.id() != null && !slot.id().isBlank()) {
            return slot.id();
        }
        return areaId + "_slot_" + (index + 1);
    }
}
