// The host's battles: started by the Cobblemon/RCT stand-ins, ended by the console, shown on the client.
package standin.host;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.PlayerBattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedPreEvent;
import com.cobblemon.mod.common.api.pokemon.experience.BattleExperienceSource;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.battle.animations.TileAnimation;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;
import com.cobblemon.mod.common.client.net.battle.BattleFaintHandler;
import com.cobblemon.mod.common.client.net.battle.BattleMessageHandler;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.battle.BattleFaintPacket;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.battle.BattleState;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3222;

/**
 * A battle is kept from its start (BattleBuilder.pve or the RCT BattleManager) until the console
 * ends it with {@code battle win|lose|flee}, or the mod asks RCT to end it; ending fires the
 * Cobblemon and RCT events the real mods fire. No combat is simulated.
 */
public final class HostBattles {
    /** The result the console gave, by battle id, while its end events run. */
    private static final Map<UUID, String> RESULTS = new ConcurrentHashMap<>();
    private static final BattleOverlay OVERLAY = new BattleOverlay();

    private HostBattles() {}

    /**
     * Called by the stand-ins for a new battle (side 1 holds the starting player): registers it,
     * prints {@code [battle] started ID SIDE1 vs SIDE2 (SIDE2'S POKEMON)}, gives the client (the
     * one player's) its view of a battle with a player and fires BATTLE_STARTED_POST.
     */
    public static void start(PokemonBattle battle) {
        BattleRegistry.standin$register(battle);
        List<String> opponents = new ArrayList<>();
        for (BattleActor actor : battle.standin$side(2)) {
            for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                Pokemon pokemon = battlePokemon.getEffectedPokemon();
                opponents.add(pokemon.getSpecies().getName() + " lv" + pokemon.getLevel());
            }
        }
        HostOutput.line("[battle] started " + battle.getBattleId() + " " + names(battle, 1) + " vs " + names(battle, 2)
                + " (" + String.join(", ", opponents) + ")");
        for (BattleActor actor : battle.getActors()) {
            if (actor instanceof PlayerBattleActor) {
                CobblemonClient.INSTANCE.standin$setBattle(ClientBattle.standin$of(battle));
            }
        }
        CobblemonEvents.BATTLE_STARTED_POST.standin$emit(new BattleStartedEvent.Post(battle));
    }

    /**
     * {@code battle win|lose|flee}: ends the player's battle. A win first gives the player's party
     * experience (EXPERIENCE_GAINED_EVENT_PRE each), then win and lose fire BATTLE_VICTORY with the
     * winning side (and set an RCT battle's winners); flee fires BATTLE_FLED. Then the battle ends.
     */
    public static void end(class_3222 player, String result) {
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        if (battle == null) {
            HostOutput.line("[battle] no battle");
            return;
        }
        int playerSide = 1;
        PlayerBattleActor playerActor = null;
        for (int side = 1; side <= 2; side++) {
            for (BattleActor actor : battle.standin$side(side)) {
                if (actor instanceof PlayerBattleActor candidate && candidate.getUuid().equals(player.method_5667())) {
                    playerSide = side;
                    playerActor = candidate;
                }
            }
        }
        RESULTS.put(battle.getBattleId(), result);
        switch (result) {
            case "win", "lose" -> {
                int winningSide = result.equals("win") ? playerSide : 3 - playerSide;
                if (result.equals("win")) {
                    gainExperience(player, battle, 3 - playerSide);
                }
                BattleState state = BattleState.findFirst(battle);
                if (state != null) {
                    state.standin$setWinningSide(winningSide);
                }
                CobblemonEvents.BATTLE_VICTORY.standin$emit(new BattleVictoryEvent(battle, new ArrayList<>(battle.standin$side(winningSide))));
            }
            case "flee" -> CobblemonEvents.BATTLE_FLED.standin$emit(new BattleFledEvent(battle, playerActor));
            default -> {
                RESULTS.remove(battle.getBattleId());
                HostOutput.line("[battle] unknown result " + result + " (win, lose or flee)");
                return;
            }
        }
        finish(battle);
    }

    /**
     * Ends a running battle (once; later calls do nothing): unregisters it, closes the client's
     * view, fires RCT's BATTLE_ENDED for an RCT battle (winners as set, else none) and prints
     * {@code [battle] ended ID RESULT}. Also what RCT's BattleManager.queryToEnd does.
     */
    public static void finish(PokemonBattle battle) {
        if (!BattleRegistry.standin$unregister(battle)) {
            return;
        }
        String result = RESULTS.remove(battle.getBattleId());
        ClientBattle clientBattle = CobblemonClient.INSTANCE.getBattle();
        if (clientBattle != null && clientBattle.getBattleId().equals(battle.getBattleId())) {
            CobblemonClient.INSTANCE.standin$setBattle(null);
        }
        BattleState state = BattleState.findFirst(battle);
        if (state != null) {
            state.standin$end();
        }
        HostOutput.line("[battle] ended " + battle.getBattleId() + " " + (result == null ? "ended" : result));
    }

    /** Sends a battle log message to the player's client, through Cobblemon's client handler. */
    public static void message(class_3222 player, String text) {
        new BattleMessageHandler().handle(new BattleMessagePacket(List.of(class_2561.method_43470(text))), class_310.method_1551());
    }

    /** Tells the player's client that the Pokemon at PNX (e.g. p2a) fainted. */
    public static void faint(class_3222 player, String pnx) {
        new BattleFaintHandler().handle(new BattleFaintPacket(pnx), class_310.method_1551());
    }

    /**
     * The player's thrown Poke Ball hits the entity: fires THROWN_POKEBALL_HIT for a Pokemon, which
     * bounces off when cancelled and otherwise is caught into the party.
     */
    public static void throwBall(class_3222 player, class_1297 target) {
        if (!(target instanceof PokemonEntity entity)) {
            HostOutput.line("[ball] the ball missed");
            return;
        }
        if (CobblemonEvents.THROWN_POKEBALL_HIT.standin$emit(new ThrownPokeballHitEvent(entity)).standin$isCanceled()) {
            HostOutput.line("[ball] the ball bounced off");
            return;
        }
        Pokemon pokemon = entity.getPokemon();
        entity.method_31472();
        boolean added = Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon);
        HostOutput.line("[ball] caught " + pokemon.getSpecies().getName() + (added ? "" : " (the party is full)"));
    }

    /**
     * One client tick: the head animation of each active Pokemon's tile runs once (one tick); one
     * that is done is removed and prints {@code [animation] NAME done}.
     */
    public static void clientTick() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return;
        }
        for (ClientBattleSide side : battle.getSides()) {
            for (ActiveClientBattlePokemon active : side.getActiveClientBattlePokemon()) {
                TileAnimation animation = active.getAnimations().peek();
                if (animation != null && animation.invoke(active, 1.0F)) {
                    active.getAnimations().remove(animation);
                    HostOutput.line("[animation] " + animation.getClass().getSimpleName() + " done");
                }
            }
        }
    }

    /**
     * The console's {@code render}: draws each tile of the overlay on its own and prints
     * {@code [overlay] PNX} with the opaque fills drawn on it as RRGGBB, in drawing order
     * (singles: side 1's tiles are p1a, p3a..., side 2's p2a, p4a...).
     */
    public static void render() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return;
        }
        ClientBattleSide[] sides = battle.getSides();
        for (int side = 0; side < sides.length; side++) {
            int index = 0;
            for (ActiveClientBattlePokemon active : sides[side].getActiveClientBattlePokemon()) {
                class_332 context = new class_332();
                OVERLAY.drawTile(context, 0.0F, active, side == 0, index, null, false, false, false);
                StringBuilder line = new StringBuilder("[overlay] p" + (side + 1 + 2 * index) + "a");
                for (int[] fill : context.standin$fills()) {
                    if (fill[4] >>> 24 == 0xFF) {
                        line.append(String.format(" %06X", fill[4] & 0xFFFFFF));
                    }
                }
                HostOutput.line(line.toString());
                index++;
            }
        }
    }

    /** Each party Pokemon gains 5 x the defeated side's total level, unless a handler cancels it. */
    private static void gainExperience(class_3222 player, PokemonBattle battle, int defeatedSide) {
        int levels = 0;
        for (BattleActor actor : battle.standin$side(defeatedSide)) {
            for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                levels += battlePokemon.getEffectedPokemon().getLevel();
            }
        }
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            ExperienceGainedPreEvent event = new ExperienceGainedPreEvent(pokemon, new BattleExperienceSource());
            boolean blocked = CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.standin$emit(event).standin$isCanceled();
            HostOutput.line("[exp] " + pokemon.getSpecies().getName() + (blocked ? " blocked" : " +" + Math.max(1, 5 * levels)));
        }
    }

    private static String names(PokemonBattle battle, int side) {
        List<String> names = new ArrayList<>();
        for (BattleActor actor : battle.standin$side(side)) {
            names.add(actor.standin$name());
        }
        return String.join(" & ", names);
    }
}
