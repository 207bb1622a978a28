/*
 * Adapts every ability in a fixed list of named pools into a Skill and registers it in the shared
 * Skill registry, so slot-based casting can run them. Each pool pairs a name and a colour with an
 * ability list. The pool name sets the class requirement through SkillTuning.classOf. The cooldown
 * sets the damage multiplier that is shown in the description and applied during the cast.
 * registerAll must run before allIds or any lookup of a legacy_ id, because both read the registry
 * that it fills.
 */
package com.calvetra.craftfall.skill;

import com.calvetra.craftfall.ability.Abilities;
import com.calvetra.craftfall.ability.Ability;
import com.calvetra.craftfall.ability.AscendantAbilities;
import com.calvetra.craftfall.ability.DualityAbilities;
import com.calvetra.craftfall.player.PlayerClass;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Every legacy {@link Ability} is also a skill. Wrapping the abilities
 * as {@link Skill}s means slotted casting runs the abilities' own cast code.
 */
public final class LegacySkills {

    private LegacySkills() {}

    /**
     * Pathway holds the pool's display name, not a Pathway value, and is passed to
     * SkillTuning.classOf; a name that switch doesn't list gives the wrapped skills no class
     * requirement.
     */
    private record Pool(String pathway, ChatFormatting colour, List<Ability> abilities) {}

    /**
     * Order matters: registerAll keeps the first pool that supplies a given ability id, so an
     * ability listed in two pools takes the earlier pool's name and colour.
     */
    private static final List<Pool> POOLS = List.of(
            new Pool("Halo", ChatFormatting.YELLOW, Abilities.HALO),
            new Pool("Theory", ChatFormatting.AQUA, Abilities.THEORY),
            new Pool("Ending", ChatFormatting.DARK_PURPLE, Abilities.ENDING),
            new Pool("Aurora", ChatFormatting.LIGHT_PURPLE, Abilities.AURORA),
            new Pool("Choir", ChatFormatting.GOLD, Abilities.CHOIR),
            new Pool("Edge", ChatFormatting.RED, Abilities.DUALITY_EDGE),
            new Pool("Gauntlet", ChatFormatting.GRAY, Abilities.DUALITY_GAUNTLET),
            new Pool("Razor", ChatFormatting.DARK_RED, Abilities.DUALITY_RAZOR),
            new Pool("Continuum", ChatFormatting.BLUE, Abilities.DUALITY_CONTINUUM),
            new Pool("Chorus", ChatFormatting.GOLD, Abilities.DUALITY_CHORUS),
            new Pool("Effigy", ChatFormatting.DARK_GREEN, Abilities.DUALITY_EFFIGY),
            new Pool("Light: Melee", ChatFormatting.WHITE, AscendantAbilities.LIGHT_MELEE),
            new Pool("Light: Ranged", ChatFormatting.WHITE, AscendantAbilities.LIGHT_RANGED),
            new Pool("Light: Summon", ChatFormatting.WHITE, AscendantAbilities.LIGHT_SUMMON),
            new Pool("Light: Mage", ChatFormatting.WHITE, AscendantAbilities.LIGHT_MAGE),
            new Pool("Dark: Melee", ChatFormatting.DARK_GRAY, AscendantAbilities.DARK_MELEE),
            new Pool("Dark: Ranged", ChatFormatting.DARK_GRAY, AscendantAbilities.DARK_RANGED),
            new Pool("Dark: Summon", ChatFormatting.DARK_GRAY, AscendantAbilities.DARK_SUMMON),
            new Pool("Dark: Mage", ChatFormatting.DARK_GRAY, AscendantAbilities.DARK_MAGE),
            new Pool("Duality: Edge", ChatFormatting.RED, DualityAbilities.EDGE),
            new Pool("Duality: Gauntlet", ChatFormatting.GRAY, DualityAbilities.GAUNTLET),
            new Pool("Duality: Razor", ChatFormatting.DARK_RED, DualityAbilities.RAZOR),
            new Pool("Duality: Conclave", ChatFormatting.DARK_AQUA, DualityAbilities.CONCLAVE),
            new Pool("Duality: Equilibrium", ChatFormatting.GOLD, DualityAbilities.EQUILIBRIUM));

    /**
     * These are raw ability ids, without the legacy_ prefix, and playerClass routes each of them
     * to Summoner.
     */
    private static final Set<String> SUMMONING = Set.of(
            "choir_call", "choir_final", "dch_host", "dch_legion",
            "def_ward", "def_swarm", "def_ascend", "ls_host", "ds_host",
            "dc_host", "dc_legion");

    /** One ability, viewed through the skill interface. */
    private record Wrapped(Ability ability, String pool, ChatFormatting tint) implements Skill {
        @Override
        public String id() {
            // The prefix keeps these ids apart from other skills in the registry and is what
            // allIds filters on.
            return "legacy_" + ability.id();
        }

        @Override
        public String displayName() {
            return ability.name();
        }

        @Override
        public int cooldownTicks() {
            return ability.cooldownTicks();
        }

        @Override
        public ChatFormatting colour() {
            return tint;
        }

        @Override
        public String description() {
            // Example: a 100-tick cooldown is 5 seconds, which SkillTuning maps to 2.0, so a Halo
            // ability reads "Halo  -  2.0x your attack".
            return pool + "  -  " + String.format("%.1fx",
                    com.calvetra.craftfall.skill.SkillTuning.damageMultiplier(ability.cooldownTicks())) + " your attack";
        }

        @Override
        public PlayerClass playerClass() {
            // Summoning abilities belong to the Summoner class whatever
            // pool they came from.
            if (SUMMONING.contains(ability.id())) return PlayerClass.SUMMONER;
            // A pool that the switch doesn't list, such as "Duality: Gauntlet", yields NONE, so
            // its non-summoning skills carry no class requirement.
            return com.calvetra.craftfall.skill.SkillTuning.classOf(pool);
        }

        @Override
        public void cast(ServerPlayer player, ServerLevel level) {
            // SkillScale holds the multiplier, the cooldown in seconds and the caster only while
            // the ability runs; for example, a 240-tick cooldown runs as 12 seconds with a 4.5
            // multiplier.
            try {
                // The cooldown-based multiplier is applied around the cast
                // via SkillScale.
                SkillScale.around(player,
                        com.calvetra.craftfall.skill.SkillTuning.damageMultiplier(ability.cooldownTicks()),
                        ability.cooldownTicks(),
                        () -> ability.cast().run(level, player));
            } catch (RuntimeException ex) {
                // If an ability throws, its cooldown stays burned (it
                // started in SkillService.cast) — log so the failure has
                // a visible cause.
                System.out.println("[Craftfall] Skill " + ability.id() + " threw during cast by "
                        + player.getGameProfile().getName() + ": " + ex);
                ex.printStackTrace();
                // Rethrowing hands the failure back to the caller, whose finally still closes FX
                // attribution.
                throw ex;
            }
        }
    }

    /** Register every legacy ability as a skill. */
    public static void registerAll() {
        // Raw ability ids seen so far across all pools; the two counters feed the summary line
        // printed at the end.
        Set<String> seen = new LinkedHashSet<>();
        int registered = 0;
        int skipped = 0;
        for (Pool p : POOLS) {
            for (Ability a : p.abilities()) {
                // Ids can collide across pools; keep the first occurrence
                // and skip the rest.
                if (!seen.add(a.id())) {
                    skipped++;
                    continue;
                }
                // Skill.register replaces any earlier skill with the same id, so the seen check is
                // what keeps the first pool's wrapper.
                Skill.register(new Wrapped(a, p.pathway(), p.colour()));
                registered++;
            }
        }
        System.out.println("[Craftfall] legacy abilities as skills: " + registered
                + " registered, " + skipped + " duplicate ids skipped");
    }

    /** Ids of every registered legacy skill, in registry order. */
    public static List<String> allIds() {
        List<String> out = new ArrayList<>();
        // REGISTRY is a LinkedHashMap, so ids come back in registration order, and any registered
        // skill whose id starts with legacy_ is included.
        for (Skill s : Skill.REGISTRY.values()) {
            if (s.id().startsWith("legacy_")) out.add(s.id());
        }
        return out;
    }

}
