/*
 * Handles the end of dungeon encounter battles and turns each result into session progress.
 * Trainer battles arrive as a BattleState through handleBattleEnded, while direct Pokémon battles
 * arrive as victory or flee events that both end in finishDirectBattle; the directPokemonBattle
 * flag decides which path owns a context. Both paths take the EncounterBattleContext out of the
 * shared battles map and unlock the trainer. They then clear it as the session's active trainer
 * and restore the fixed-level party. A loss sends the player out as defeated; a win records the
 * trainer, grants flags and a role-specific reward, then refreshes gates.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.gitlab.srcmc.rctapi.api.battle.BattleState;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerRole;

import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.server.MinecraftServer;

final class DungeonBattleManager {

    /**
     * Hooks the owner supplies so this class can change dungeon state, move the player and send
     * feedback without holding that logic itself.
     */
    interface Callbacks {
        void unlockTrainer(String dungeonId, String trainerId);

        DungeonTrainerRole roleFor(String dungeonId, String trainerId);

        void leave(class_3222 player, boolean defeated, class_2561 message);

        void complete(class_3222 player, DungeonSession session);

        void refreshOpenedGates(class_3222 player, DungeonSession session);

        void restoreFixedLevelParty(class_3222 player);

        void restoreDirectBossAbility(EncounterBattleContext context);

        class_2561 buildHintMessage(DungeonSession session, DungeonTrainerDefinition trainer);

        void notifyProgress(class_3222 player, class_2561 message, class_3414 sound, float pitch);

        void playNotificationSound(class_3222 player, class_3414 sound, float volume, float pitch);
    }

    /**
     * Keyed by battle id and shared with the owner; entries are removed here once a battle ends,
     * so a later event for the same battle is ignored.
     */
    private final Map<UUID, EncounterBattleContext> battles;
    private final Map<UUID, DungeonSession> sessionsByPlayer;
    private final Supplier<MinecraftServer> serverSupplier;
    private final Callbacks callbacks;

    DungeonBattleManager(
            Map<UUID, EncounterBattleContext> battles,
            Map<UUID, DungeonSession> sessionsByPlayer,
            Supplier<MinecraftServer> serverSupplier,
            Callbacks callbacks
    ) {
        this.battles = battles;
        this.sessionsByPlayer = sessionsByPlayer;
        this.serverSupplier = serverSupplier;
        this.callbacks = callbacks;
    }

    /**
     * Only handles contexts that are not direct Pokémon battles; direct battles are finished
     * through the victory and flee handlers instead.
     */
    void handleBattleEnded(BattleState battleState) {
        EncounterBattleContext context = battles.get(battleState.getBattle().getBattleId());
        if (context == null || context.directPokemonBattle()) {
            return;
        }
        // The entry is removed and the trainer unlocked before the session and player are looked
        // up, so both still happen when the player has no session or is offline. In those cases
        // the defeat is not recorded and no reward is given.
        battles.remove(battleState.getBattle().getBattleId());
        callbacks.unlockTrainer(context.dungeonId(), context.trainerId());
        DungeonSession session = sessionsByPlayer.get(context.playerId());
        if (session == null) {
            return;
        }
        session.clearActive(context.trainerId());
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return;
        }
        class_3222 player = server.method_3760().method_14602(context.playerId());
        if (player == null) {
            return;
        }
        callbacks.restoreFixedLevelParty(player);
        // A winner counts as the player only if its entity is present and its method_5667 value
        // equals the player's. When the NPC trainer wins, no winner matches and the player leaves
        // as defeated.
        boolean playerWon = battleState.getWinners().stream()
                .map((Trainer winner) -> winner.getEntity())
                .filter(Objects::nonNull)
                .anyMatch((class_1309 entity) -> entity.method_5667().equals(player.method_5667()));
        if (!playerWon) {
            callbacks.leave(player, true, ModTexts.tr("battle.lost"));
            return;
        }

        session.defeatedTrainerIds().add(context.trainerId());
        applyTrainerReward(player, session, context.trainerId());
        callbacks.refreshOpenedGates(player, session);
    }

    /**
     * Runs for every victory event but acts only on contexts marked as direct Pokémon battles.
     */
    void handleDirectBattleVictory(BattleVictoryEvent event) {
        EncounterBattleContext context = battles.get(event.getBattle().getBattleId());
        if (context == null || !context.directPokemonBattle()) {
            return;
        }

        // The player won if any winning actor lists the context's player id among its player
        // UUIDs.
        boolean playerWon = event.getWinners().stream()
                .anyMatch(actor -> actorContainsPlayer(actor, context.playerId()));
        finishDirectBattle(context, playerWon);
    }

    void handleDirectBattleFled(PokemonBattle battle, UUID playerId) {
        EncounterBattleContext context = battles.get(battle.getBattleId());
        // A flee counts only when the fleeing player is the one who started this encounter; it is
        // then treated as a loss.
        if (context == null || !context.directPokemonBattle() || !context.playerId().equals(playerId)) {
            return;
        }

        finishDirectBattle(context, false);
    }

    private boolean actorContainsPlayer(BattleActor actor, UUID playerId) {
        for (UUID actorPlayerId : actor.getPlayerUUIDs()) {
            if (playerId.equals(actorPlayerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same order as handleBattleEnded, with the boss ability restored first. Because it runs
     * before the session check, the ability is restored even when the session or player is gone.
     */
    private void finishDirectBattle(EncounterBattleContext context, boolean playerWon) {
        battles.remove(context.battleId());
        callbacks.restoreDirectBossAbility(context);
        callbacks.unlockTrainer(context.dungeonId(), context.trainerId());
        DungeonSession session = sessionsByPlayer.get(context.playerId());
        if (session == null) {
            return;
        }

        session.clearActive(context.trainerId());
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return;
        }

        class_3222 player = server.method_3760().method_14602(context.playerId());
        if (player == null) {
            return;
        }

        callbacks.restoreFixedLevelParty(player);
        if (!playerWon) {
            callbacks.leave(player, true, ModTexts.tr("battle.lost"));
            return;
        }

        session.defeatedTrainerIds().add(context.trainerId());
        applyTrainerReward(player, session, context.trainerId());
        callbacks.refreshOpenedGates(player, session);
    }

    /**
     * Called after the trainer is already in defeatedTrainerIds; if the session has no definition
     * for the id, no flags, message or reward follow.
     */
    private void applyTrainerReward(class_3222 player, DungeonSession session, String trainerId) {
        DungeonTrainerDefinition trainer = session.trainer(trainerId);
        if (trainer == null) {
            return;
        }

        DungeonTrainerRole role = callbacks.roleFor(session.definition().id(), trainerId);
        // Flags are granted before the role switch, so a BOSS completion or later gate refresh
        // already sees them.
        grantTrainerFlags(session, trainer, role);

        // KEY, MINIBOSS and HEAL give a message and a sound, HINT sends the built hint, BOSS
        // completes the dungeon and every other role sends the generic defeat message.
        switch (role) {
            case KEY -> {
                player.method_43496(ModTexts.tr("battle.key_defeated"));
                callbacks.notifyProgress(player, ModTexts.tr("battle.progress_condition_met"), class_3417.field_14709, 1.0F);
            }
            case MINIBOSS -> {
                player.method_43496(ModTexts.tr("battle.miniboss_defeated"));
                callbacks.playNotificationSound(player, class_3417.field_15195, 0.9F, 0.90F);
            }
            case HINT -> player.method_43496(callbacks.buildHintMessage(session, trainer));
            case BOSS -> callbacks.complete(player, session);
            case HEAL -> {
                Cobblemon.INSTANCE.getStorage().getParty(player).heal();
                player.method_43496(ModTexts.tr("battle.party_healed"));
                callbacks.playNotificationSound(player, class_3417.field_14709, 1.0F, 1.15F);
            }
            default -> player.method_43496(ModTexts.tr("battle.trainer_defeated", trainer.displayName()));
        }
    }

    /**
     * For trainer "gym1" with role KEY in area "east" this adds "trainer:gym1:defeated",
     * "role:key:defeated" and "area:east:trainer_defeated", then each non-blank granted flag.
     * Locale.ROOT keeps the lowercase role name the same on every system locale.
     */
    private void grantTrainerFlags(DungeonSession session, DungeonTrainerDefinition trainer, DungeonTrainerRole role) {
        session.addFlag("trainer:" + trainer.id() + ":defeated");
        session.addFlag("role:" + role.name().toLowerCase(Locale.ROOT) + ":defeated");
        if (trainer.areaId() != null && !trainer.areaId().isBlank()) {
            session.addFlag("area:" + trainer.areaId() + ":trainer_defeated");
        }
        for (String flag : trainer.grantedFlags()) {
            if (flag == null || flag.isBlank()) {
                continue;
            }
            session.addFlag(flag);
        }
    }
}
