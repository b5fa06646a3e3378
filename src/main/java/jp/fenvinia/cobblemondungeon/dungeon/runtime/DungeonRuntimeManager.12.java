package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.npc.configuration.NPCBattleConfiguration;
import com.cobblemon.mod.common.api.storage.party.NPCPartyStore;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import jp.fenvinia.cobblemondungeon.Cobblemondungeon;
import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonBattleLevelMode;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonExploreSlotDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateConditionDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPartyDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerRole;
import jp.fenvinia.cobblemondungeon.npc.DungeonNpcTextureApplier;
import net.minecraft.class_1297;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

public final class DungeonRuntimeManager {
  private final Map<String, ActiveDungeonInstance> activeDungeonInstances = new HashMap<>();
  private final Map<UUID, FixedLevelPartySnapshot> fixedLevelPartySnapshots = new HashMap<>();
  private MinecraftServer currentServer;
  private long tickCounter;

  // Party slot index -> level the Pokemon had before the fixed dungeon level was applied.
  private record FixedLevelPartySnapshot(Map<Integer, Integer> originalLevels) {
  }

  /**
   * Levels are only overridden for FIXED dungeons, and only when no snapshot exists yet. Without
   * the snapshot check, a second call would record the already-fixed levels as the originals, and
   * the real levels could never be restored.
   */
  private void applyFixedLevelParty(class_3222 player, DungeonDefinition definition) {
    if (definition.battleLevelMode() != DungeonBattleLevelMode.FIXED
        || fixedLevelPartySnapshots.containsKey(player.method_5667())) {
      return;
    }

    PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
    Map<Integer, Integer> originalLevels = new HashMap<>();
    int fixedLevel = definition.fixedLevel();

    for (int slot = 0; slot < party.size(); slot++) {
      Pokemon pokemon = party.get(slot);
      if (pokemon != null) {
        originalLevels.put(slot, pokemon.getLevel());
        pokemon.setLevel(fixedLevel);
      }
    }

    // An empty party stores no snapshot, so a later restore does nothing and a later apply call
    // can try again.
    if (!originalLevels.isEmpty()) {
      fixedLevelPartySnapshots.put(player.method_5667(), new FixedLevelPartySnapshot(originalLevels));
    }
  }

  private void restoreFixedLevelParty(class_3222 player) {
    // The snapshot is removed before restoring, so each snapshot is applied at most once. Levels
    // are restored by slot index, so whatever Pokemon sits in that slot at restore time gets the
    // stored level. Slots that are now empty are skipped.
    FixedLevelPartySnapshot snapshot = fixedLevelPartySnapshots.remove(player.method_5667());
    if (snapshot == null) {
      return;
    }

    PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
    for (Map.Entry<Integer, Integer> entry : snapshot.originalLevels().entrySet()) {
      Pokemon pokemon = party.get(entry.getKey());
      if (pokemon != null) {
        pokemon.setLevel(entry.getValue());
      }
    }

    party.initialize();
  }

  private void refreshOpenedGates(class_3222 player, DungeonSession session) {
    for (DungeonGateDefinition gate : session.definition().gates()) {
      // Gates without an id cannot be tracked as opened, so they never open through this refresh.
      if (gate.id() == null || gate.id().isBlank()) {
        continue;
      }

      if (session.isGateOpened(gate.id())) {
        continue;
      }

      // A gate opens once and stays open, so the message and sound play only once for each gate.
      if (areGateConditionsMet(session, gate)) {
        session.openGate(gate.id());
        player.method_43496(ModTexts.tr("gate.opened", gate.id()));
        playNotificationSound(player, class_3417.field_14793.comp_349(), 1.0F, 1.1F);
      }
    }
  }

  private boolean areGateConditionsMet(DungeonSession session, DungeonGateDefinition gate) {
    // A gate with no conditions opens on the first refresh.
    if (gate.conditions().isEmpty()) {
      return true;
    }

    for (DungeonGateConditionDefinition condition : gate.conditions()) {
      if (!isGateConditionMet(session, gate, condition)) {
        return false;
      }
    }

    return true;
  }

  private boolean isGateConditionMet(
      DungeonSession session,
      DungeonGateDefinition gate,
      DungeonGateConditionDefinition condition
  ) {
    return switch (condition.type()) {
      case DEFEAT_TRAINER -> condition.trainerId() != null && session.isDefeated(condition.trainerId());
      case DEFEAT_ROLE -> condition.role() != null && session.trainers().stream()
          .filter(trainer -> condition.areaId() == null || condition.areaId().isBlank() || condition.areaId().equals(trainer.areaId()))
          .anyMatch(trainer -> roleFor(session.definition().id(), trainer.id()) == condition.role() && session.isDefeated(trainer.id()));
      // The area falls back to the gate's fromAreaId. If both are blank, trainers in all areas are
      // counted. A count of 0 or less is always met.
      case DEFEAT_TRAINERS_COUNT -> countDefeatedTrainersInArea(session, resolveConditionAreaId(gate, condition)) >= condition.count();
      case HAS_FLAG -> condition.flag() != null && session.hasFlag(condition.flag());
    };
  }

  private class_2561 describeFirstUnmetGateCondition(DungeonSession session, DungeonGateDefinition gate) {
    for (DungeonGateConditionDefinition condition : gate.conditions()) {
      if (!isGateConditionMet(session, gate, condition)) {
        return describeGateCondition(session, gate, condition);
      }
    }

    // This is reached when every condition is already met but the gate has not been opened yet.
    return ModTexts.tr("gate.closed");
  }

  private class_2561 describeGateCondition(
      DungeonSession session,
      DungeonGateDefinition gate,
      DungeonGateConditionDefinition condition
  ) {
    return switch (condition.type()) {
      case DEFEAT_TRAINER -> ModTexts.tr("gate.requirement.defeat_trainer", condition.trainerId());
      case DEFEAT_ROLE -> ModTexts.tr("gate.requirement.defeat_role", condition.role().name().toLowerCase(Locale.ROOT));
      case DEFEAT_TRAINERS_COUNT -> {
        String areaId = resolveConditionAreaId(gate, condition);
        long defeated = countDefeatedTrainersInArea(session, areaId);
        yield ModTexts.tr("gate.requirement.defeat_trainers_count", areaId, defeated, condition.count());
      }
      case HAS_FLAG -> ModTexts.tr("gate.requirement.has_flag", condition.flag());
    };
  }

  private String resolveConditionAreaId(DungeonGateDefinition gate, DungeonGateConditionDefinition condition) {
    // The condition's own area takes precedence over the gate's source area.
    if (condition.areaId() != null && !condition.areaId().isBlank()) {
      return condition.areaId();
    }

    return gate.fromAreaId();
  }

  private long countDefeatedTrainersInArea(DungeonSession session, String areaId) {
    return session.trainers().stream()
        .filter(trainer -> areaId == null || areaId.isBlank() || areaId.equals(trainer.areaId()))
        .filter(trainer -> session.isDefeated(trainer.id()))
        .count();
  }

  private void processGateTraversal(class_3222 player, DungeonSession session) {
    if (session.currentAreaId() == null) {
      return;
    }

    for (DungeonGateDefinition gate : session.definition().gates()) {
      if (gate.triggerArea() == null || !session.currentAreaId().equals(gate.fromAreaId()) || !intersectsGate(player, gate)) {
        continue;
      }

      // Only the first gate in the current area that the player overlaps is handled per call, open
      // or closed. A closed gate's message is throttled to once every 40 ticks for each session.
      if (!session.isGateOpened(gate.id())) {
        if (tickCounter >= session.gateMessageCooldownUntil()) {
          player.method_43496(describeFirstUnmetGateCondition(session, gate));
          playNotificationSound(player, class_3417.field_15008, 0.9F, 0.95F);
          session.setGateMessageCooldownUntil(tickCounter + 40);
        }
        return;
      }

      transitionToArea(player, session, gate.toAreaId());
      return;
    }
  }

  private void transitionToArea(class_3222 player, DungeonSession session, String areaId) {
    DungeonAreaDefinition area = findArea(session.definition(), areaId);
    // A missing destination or spawn leaves the session in its current area.
    if (area == null) {
      player.method_43496(ModTexts.tr("gate.destination_missing", areaId));
      return;
    }

    if (area.spawn() == null) {
      player.method_43496(ModTexts.tr("gate.spawn_missing", area.id()));
      return;
    }

    session.setCurrentAreaId(area.id());
    class_3218 level = resolveLevel(player.field_13995, session.definition().world());
    if (level != null) {
      teleport(player, level, area.spawn());
    }
    playNotificationSound(player, class_3417.field_14890, 0.8F, 1.0F);
    player.method_43496(ModTexts.tr("gate.moved_area", area.id()));
  }

  private boolean intersectsGate(class_3222 player, DungeonGateDefinition gate) {
    return gate.triggerArea().toAabb().method_994(player.method_5829());
  }

  private void renderSessionGates(class_3222 player, DungeonSession session) {
    if (session.currentAreaId() == null) {
      return;
    }

    for (DungeonGateDefinition gate : session.definition().gates()) {
      if (!session.currentAreaId().equals(gate.fromAreaId()) || gate.triggerArea() == null) {
        continue;
      }

      renderGatePlane(player.method_51469(), gate.triggerArea(), class_2398.field_11214);
    }
  }

  private DungeonAreaDefinition findArea(DungeonDefinition definition, String areaId) {
    if (areaId == null) {
      return null;
    }

    return definition.areas().stream()
        .filter(area -> areaId.equals(area.id()))
        .findFirst()
        .orElse(null);
  }

  private class_2561 buildHintMessage(DungeonSession session, DungeonTrainerDefinition hintTrainer) {
    DungeonTrainerDefinition keyTrainer = keyTrainer(session.definition().id(), session, hintTrainer.areaId());
    if (keyTrainer == null || keyTrainer.position() == null || hintTrainer.position() == null) {
      return ModTexts.tr("hint.none");
    }

    if (session.isDefeated(keyTrainer.id())) {
      return ModTexts.tr("hint.key_defeated");
    }

    return buildDirectionalHintMessage(hintTrainer, keyTrainer);
  }

  private class_2561 buildDirectionalHintMessage(DungeonTrainerDefinition hintTrainer, DungeonTrainerDefinition keyTrainer) {
    double dx = keyTrainer.position().x() - hintTrainer.position().x();
    double dz = keyTrainer.position().z() - hintTrainer.position().z();
    // Within 1 block on both axes, the key trainer is reported as very close instead of giving a
    // direction.
    if (Math.abs(dx) < 1.0 && Math.abs(dz) < 1.0) {
      return ModTexts.tr("hint.very_close");
    }

    // Negative Z counts as north and positive X as east. An axis is named only when it differs by
    // more than 1 block. For example, dx=5 and dz=-12 give "north-east" at 13 blocks. dx=1.0 and
    // dz=0.2 give no direction, so only "1 blocks" is reported.
    String northSouth = dz < -1.0 ? "north" : dz > 1.0 ? "south" : "";
    String eastWest = dx > 1.0 ? "east" : dx < -1.0 ? "west" : "";
    String direction = (northSouth + ((!northSouth.isEmpty() && !eastWest.isEmpty()) ? "-" : "") + eastWest).trim();
    double distance = Math.sqrt(dx * dx + dz * dz);
    // The rounded distance is clamped to at least 1, so the message never says 0 blocks.
    int distanceBlocks = Math.max(1, (int) Math.round(distance));
    return direction.isEmpty()
        ? ModTexts.tr("hint.distance_only", ModTexts.tr("hint.distance.blocks", distanceBlocks))
        : ModTexts.tr("hint.directional", ModTexts.tr("hint.direction." + direction), ModTexts.tr("hint.distance.blocks", distanceBlocks));
  }

  /**
   * This returns the first problem found as a message, or null when the definition passes. Areas
   * with blank ids are not indexed, so a trainer that references one fails as missing. With
   * duplicate area ids, the last one wins.
   */
  private String validateTrainerAreaAssignments(DungeonDefinition definition) {
    Map<String, DungeonAreaDefinition> areaById = new LinkedHashMap<>();
    for (DungeonAreaDefinition area : definition.areas()) {
      if (area.id() != null && !area.id().isBlank()) {
        areaById.put(area.id(), area);
      }
    }

    for (DungeonTrainerDefinition trainer : definition.trainers()) {
      if (trainer.areaId() == null || trainer.areaId().isBlank()) {
        return "Trainer " + trainer.id() + " is missing areaId.";
      }

      DungeonAreaDefinition area = areaById.get(trainer.areaId());
      if (area == null) {
        return "Trainer " + trainer.id() + " references missing area: " + trainer.areaId();
      }

      DungeonAreaType type = area.type();
      if (trainer.role() == DungeonTrainerRole.MINIBOSS && type != DungeonAreaType.MINIBOSS) {
        return "Miniboss trainer " + trainer.id() + " must be placed in a MINIBOSS area.";
      }

      if (trainer.role() == DungeonTrainerRole.BOSS && type != DungeonAreaType.BOSS) {
        return "Boss trainer " + trainer.id() + " must be placed in a BOSS area.";
      }

      // Every role other than MINIBOSS and BOSS must be in an EXPLORE area.
      if (trainer.role() != DungeonTrainerRole.MINIBOSS
          && trainer.role() != DungeonTrainerRole.BOSS
          && type != DungeonAreaType.EXPLORE) {
        return "Trainer " + trainer.id() + " with role " + trainer.role().name() + " must be placed in an EXPLORE area.";
      }
    }

    for (DungeonAreaDefinition area : definition.areas()) {
      if (area.type() != DungeonAreaType.EXPLORE) {
        continue;
      }

      for (DungeonExploreSlotDefinition slot : area.exploreSlots()) {
        if (slot.position() == null) {
          return "Explore slot in area " + area.id() + " is missing position.";
        }
      }
    }

    return null;
  }

  private void activateDungeonInstance(class_3218 level, DungeonSession session, Random random) {
    // One instance is shared per dungeon id by every participant. Only the first activation that
    // creates at least one trainer spawns entities. If every spawn failed, the map stays empty and
    // the next activation tries again.
    ActiveDungeonInstance instance = activeDungeonInstances.computeIfAbsent(
        session.definition().id(),
        ignored -> ActiveDungeonInstance.create(session.definition(), random)
    );

    instance.participantIds().add(session.playerId());
    if (!instance.trainerEntityIds().isEmpty()) {
      return;
    }

    for (DungeonTrainerDefinition trainer : session.trainers()) {
      if (trainer.position() == null) {
        continue;
      }

      class_1297 entity = createTrainerEntity(level, session, trainer);
      if (entity == null) {
        continue;
      }

      instance.trainerEntityIds().put(trainer.id(), entity.method_5667());
      if (!trainer.resolvedRotationYaws().isEmpty()) {
        instance.rotationIndexes().put(trainer.id(), 0);
        // The first rotation is scheduled at least 1 tick ahead, even when the configured interval
        // is 0 or negative.
        instance.nextRotationTicks().put(trainer.id(), tickCounter + Math.max(1, trainer.rotationIntervalTicks()));
        applyTrainerRotation(entity, currentVisionYaw(session.definition().id(), trainer));
      }
    }
  }

  private class_1297 createTrainerEntity(class_3218 level, DungeonSession session, DungeonTrainerDefinition trainer) {
    if (trainer.isCobblemonBoss()) {
      return createCobblemonBossEntity(level, session, trainer);
    }

    NPCEntity npc = createNpc(level, session, trainer);
    level.method_8649(npc);
    return npc;
  }

  private PokemonEntity createCobblemonBossEntity(class_3218 level, DungeonSession session, DungeonTrainerDefinition trainer) {
    Pokemon pokemon = DungeonPokemonFactory.create(trainer.cobblemonBoss());
    // The player may be offline, in which case null is passed when resolving the level.
    class_3222 player = currentServer == null ? null : currentServer.method_3760().method_14602(session.playerId());
    Integer overrideLevel = resolveTrainerLevel(session.definition(), player);
    if (overrideLevel != null) {
      pokemon.setLevel(overrideLevel);
      // After a level override, health is reset to the new maximum so the boss starts at full HP.
      pokemon.setCurrentHealth(pokemon.getMaxHealth());
    }
    PokemonEntity entity = pokemon.sendOut(
        level,
        new class_243(trainer.position().x(), trainer.position().y(), trainer.position().z()),
        null,
        spawned -> _lambda$createCobblemonBossEntity$319(spawned)
    );
    // The boss spawn can be canceled. A null result makes the caller skip this trainer.
    if (entity == null) {
      Cobblemondungeon.LOGGER.error("Cobblemon canceled spawning dungeon boss {}", trainer.id());
      return null;
    }

    float initialYaw = trainer.visionYaw();
    entity.method_36456(initialYaw);
    entity.method_36457(trainer.position().pitch());
    entity.method_5847(initialYaw);
    entity.method_5636(initialYaw);
    entity.method_5684(true);
    entity.method_5971();
    entity.setCountsTowardsSpawnCap(false);
    // Each entity gets a dungeon-wide tag and a per-trainer tag, for example
    // "cobblemondungeon:trainer:d1" and "cobblemondungeon:trainer:d1:t2".
    entity.method_5780(dungeonTrainerTag(session.definition().id()));
    entity.method_5780(dungeonTrainerTag(session.definition().id(), trainer.id()));
    return entity;
  }

  private NPCEntity createNpc(class_3218 level, DungeonSession session, DungeonTrainerDefinition trainer) {
    NPCEntity npc = new NPCEntity(level);
    float initialYaw = trainer.visionYaw();
    npc.setNpc(resolveNpcClass(trainer.npcClass()));
    npc.method_5814(trainer.position().x(), trainer.position().y(), trainer.position().z());
    npc.method_36456(initialYaw);
    npc.method_36457(trainer.position().pitch());
    npc.method_5847(initialYaw);
    npc.method_5665(class_2561.method_43470(resolveVisibleTrainerName(session.definition().id(), trainer)));
    npc.method_5880(true);
    npc.method_5684(true);
    npc.method_5780(dungeonTrainerTag(session.definition().id()));
    npc.method_5780(dungeonTrainerTag(session.definition().id(), trainer.id()));
    npc.setSkill(trainer.skill());
    npc.setMovable(false);

    NPCBattleConfiguration configuration = new NPCBattleConfiguration();
    // Challenging is turned off in the NPC's own battle configuration.
    configuration.setCanChallenge(false);
    npc.setBattle(configuration);

    NPCPartyStore partyStore = new NPCPartyStore(npc);
    class_3222 player = currentServer == null ? null : currentServer.method_3760().method_14602(session.playerId());
    Pokemon[] team = createTeam(session, trainer, player);
    for (int i = 0; i < team.length; i++) {
      // Team members fill party slots in array order, starting at slot 0.
      partyStore.set(i, team[i]);
    }
    partyStore.initialize();
    npc.setParty(partyStore);
    // The NPC level is at least 1, even when the team's average comes out as 0.
    npc.initialize(Math.max(1, averageLevel(team)));
    if (trainer.texture() != null && !trainer.texture().isBlank()) {
      DungeonNpcTextureApplier.applyTexture(npc, trainer.texture(), trainer.id());
    }
    return npc;
  }

  private String dungeonTrainerTag(String dungeonId) {
    return "cobblemondungeon:trainer:" + dungeonId;
  }

  private String dungeonTrainerTag(String dungeonId, String trainerId) {
    return "cobblemondungeon:trainer:" + dungeonId + ":" + trainerId;
  }

  private void advanceSessionVisionRotation(DungeonSession session) {
    ActiveDungeonInstance instance = activeDungeonInstances.get(session.definition().id());
    if (instance == null) {
      return;
    }

    for (DungeonTrainerDefinition trainer : session.trainers()) {
      List<Float> rotationYaws = trainer.resolvedRotationYaws();
      // Rotation needs a positive interval and at least two yaws. A single yaw is only applied
      // once, at spawn.
      if (trainer.rotationIntervalTicks() <= 0 || rotationYaws.size() < 2) {
        continue;
      }

      if (tickCounter < instance.nextRotationTicks().getOrDefault(trainer.id(), 0L)) {
        continue;
      }

      // The index wraps around the yaw list. For example, with yaws [0, 90, 180] and current index
      // 2, the next index is 0. A trainer with no recorded schedule defaults to tick 0, so it is
      // due at once.
      int nextIndex = (instance.rotationIndexes().getOrDefault(trainer.id(), 0) + 1) % rotationYaws.size();
      instance.rotationIndexes().put(trainer.id(), nextIndex);
      // The schedule advances even when the entity is missing or dead, so a respawned entity picks
      // up the cycle where it would be.
      instance.nextRotationTicks().put(trainer.id(), tickCounter + trainer.rotationIntervalTicks());

      // This needs currentServer to be set and throws NullPointerException if it is not.
      class_1297 entity = findTrainerEntity(Objects.requireNonNull(currentServer), session.definition().id(), trainer.id());
      if (entity != null && entity.method_5805()) {
        applyTrainerRotation(entity, rotationYaws.get(nextIndex));
      }
    }
  }

  private String resolveTrainerName(DungeonSession session, DungeonTrainerDefinition trainer) {
    DungeonTrainerPartyDefinition assignedParty = partyFor(session.definition().id(), trainer.id());
    return assignedParty != null ? assignedParty.displayName() : trainer.displayName();
  }

  private String resolveVisibleTrainerName(String dungeonId, DungeonTrainerDefinition trainer) {
    DungeonTrainerPartyDefinition assignedParty = partyFor(dungeonId, trainer.id());
    String baseName = assignedParty != null ? assignedParty.displayName() : trainer.displayName();
    // Roles without a label produce no suffix. Otherwise the name reads, for example, "Name
    // [Boss]".
    String label = trainerRoleLabel(roleFor(dungeonId, trainer.id()));
    return label == null ? baseName : baseName + " [" + label + "]";
  }

  private String resolveVisibleTrainerName(DungeonSession session, DungeonTrainerDefinition trainer) {
    String baseName = resolveTrainerName(session, trainer);
    String label = trainerRoleLabel(roleFor(session.definition().id(), trainer.id()));
    return label == null ? baseName : baseName + " [" + label + "]";
  }

  private String trainerRoleLabel(DungeonTrainerRole role) {
    return switch (role) {
      case HINT -> "Hint";
      case HEAL -> "Heal";
      case MINIBOSS -> "Miniboss";
      case BOSS -> "Boss";
      // Roles not listed here get no bracketed label.
      default -> null;
    };
  }

  private void notifyProgress(class_3222 player, class_2561 message, class_3414 sound, float pitch) {
    player.method_43496(message);
    playNotificationSound(player, sound, 1.0F, pitch);
  }

  private void playNotificationSound(class_3222 player, class_3414 sound, float volume, float pitch) {
    player.method_17356(sound, class_3419.field_15248, volume, pitch);
  }
}
