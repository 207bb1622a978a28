/*
 * Holds the Stronghold's fixed wave table and per-role stat lookups. WAVES lists eight waves in
 * order. Each wave is a list of entity types with counts and the role each one takes, a toughness
 * that rises from 1.0 to 3.4, and a clearAll flag that is true for every wave. The static lookups
 * map a Role to its base health, base damage, model scale, display name and boss status, so a
 * spawn's stats follow its role rather than its entity type.
 */
package com.calvetra.craftfall.stronghold;

import com.calvetra.craftfall.entity.FoeRole;

import java.util.List;

import net.minecraft.world.entity.EntityType;

/**
 * The Stronghold's wave table and the fixed stats of each role that appears in it.
 */
public record StrongholdWave(List<Spawn> spawns, double toughness, boolean clearAll) {

    /**
     * One line of a wave: count entities of type, each given role.
     */
    public record Spawn(EntityType<?> type, int count, Role role) {}

    /** What an entity becomes once it has taken its Riven disguise. */
    public enum Role {
        CULTIST,        // zombie
        KNIGHT,         // zombie villager
        RIDER,          // spider
        MAGE,           // witch
        ASSASSIN,       // vindicator
        MUSKETEER,      // skeleton
        GUARDIAN,       // ravager
        CONSTRUCT,      // iron golem
        CONTROLLER,     // evoker
        PRAETOR,        // wither skeleton
        ARCHBISHOP,     // endermite
        ARBITER         // the Second Half; not used by any wave
    }

    /**
     * Wave sizes in order are 15, 25, 5, 1, 22, 28, 12 and 1; waves 4 and 8 each hold a single
     * boss, PRAETOR and then ARCHBISHOP.
     */
    public static final StrongholdWave[] WAVES = {
            new StrongholdWave(List.of(
                    new Spawn(EntityType.ZOMBIE, 10, Role.CULTIST),
                    new Spawn(EntityType.ZOMBIE_VILLAGER, 5, Role.KNIGHT)), 1.0, true),
            new StrongholdWave(List.of(
                    new Spawn(EntityType.ZOMBIE_VILLAGER, 8, Role.KNIGHT),
                    new Spawn(EntityType.SPIDER, 4, Role.RIDER),
                    new Spawn(EntityType.WITCH, 4, Role.MAGE),
                    new Spawn(EntityType.SKELETON, 6, Role.MUSKETEER),
                    new Spawn(EntityType.IRON_GOLEM, 2, Role.CONSTRUCT),
                    new Spawn(EntityType.EVOKER, 1, Role.CONTROLLER)), 1.25, true),
            new StrongholdWave(List.of(
                    new Spawn(EntityType.IRON_GOLEM, 4, Role.CONSTRUCT),
                    new Spawn(EntityType.RAVAGER, 1, Role.GUARDIAN)), 1.5, true),
            new StrongholdWave(List.of(
                    new Spawn(EntityType.WITHER_SKELETON, 1, Role.PRAETOR)), 1.8, true),
            new StrongholdWave(List.of(
                    new Spawn(EntityType.ZOMBIE_VILLAGER, 8, Role.KNIGHT),
                    new Spawn(EntityType.SKELETON, 8, Role.MUSKETEER),
                    new Spawn(EntityType.VINDICATOR, 6, Role.ASSASSIN)), 2.1, true),
            new StrongholdWave(List.of(
                    new Spawn(EntityType.ZOMBIE_VILLAGER, 10, Role.KNIGHT),
                    new Spawn(EntityType.SKELETON, 10, Role.MUSKETEER),
                    new Spawn(EntityType.IRON_GOLEM, 4, Role.CONSTRUCT),
                    new Spawn(EntityType.WITHER_SKELETON, 2, Role.PRAETOR),
                    new Spawn(EntityType.EVOKER, 2, Role.CONTROLLER)), 2.5, true),
            new StrongholdWave(List.of(
                    new Spawn(EntityType.WITCH, 10, Role.MAGE),
                    new Spawn(EntityType.RAVAGER, 2, Role.GUARDIAN)), 2.9, true),
            new StrongholdWave(List.of(
                    new Spawn(EntityType.ENDERMITE, 1, Role.ARCHBISHOP)), 3.4, true)
    };

    /** No role currently maps to a {@link FoeRole}; always {@code null}. */
    public static FoeRole foeOf(Role role) {
        // With only a default branch, any Role added later also maps to null with no change here.
        return switch (role) {
            default -> null;
        };
    }

    public static double baseHealth(Role role) {
        // There is no default branch, so this switch must name every Role. Adding a constant to
        // the enum fails to compile until it gets a value here, and likewise in baseDamage and
        // displayName.
        return switch (role) {
            case CULTIST -> 140_000;
            case KNIGHT -> 235_000;
            case RIDER -> 182_000;
            case MAGE -> 200_000;

            case ASSASSIN -> 165_000;
            case MUSKETEER -> 174_000;

            case GUARDIAN -> 950_000;

            case CONSTRUCT -> 1_200_000;
            case CONTROLLER -> 780_000;
            case PRAETOR -> 6_500_000;
            // ARCHBISHOP, the last wave's lone foe, has the highest health at 18,000,000, about
            // 2.8 times PRAETOR's.
            case ARCHBISHOP -> 18_000_000;
            case ARBITER -> 9_000_000;
        };
    }

    public static double baseDamage(Role role) {
        return switch (role) {
            case CULTIST -> 56;
            case KNIGHT -> 94;
            case RIDER -> 75;
            case MAGE -> 84;
            case ASSASSIN -> 122;
            case MUSKETEER -> 71;
            case GUARDIAN -> 158;
            case CONSTRUCT -> 144;
            case CONTROLLER -> 137;
            case PRAETOR -> 245;
            case ARCHBISHOP -> 375;
            case ARBITER -> 288;
        };
    }

    public static float scaleOf(Role role) {
        return switch (role) {
            // Roles not listed here keep scale 1.0 through the default branch; ARCHBISHOP's 9.0 is
            // applied to an endermite.
            case GUARDIAN, CONSTRUCT -> 1.6f;
            case CONTROLLER -> 1.4f;
            case PRAETOR -> 1.05f;
            case ARCHBISHOP -> 9.0f;
            case ARBITER -> 1.1f;
            default -> 1.0f;
        };
    }

    public static String displayName(Role role) {
        return switch (role) {
            case CULTIST -> "Riven Adherent";
            case KNIGHT -> "Riven Adherent Knight";
            case RIDER -> "Riven Adherent Rider";
            case MAGE -> "Riven Adherent Mage";
            case ASSASSIN -> "Riven Adherent Assassin";
            case MUSKETEER -> "Riven Adherent Musketeer";
            case GUARDIAN -> "Riven Sentinel";
            case CONSTRUCT -> "Riven Automaton";
            case CONTROLLER -> "The Warden of Halves";
            case PRAETOR -> "Riven Herald";
            // This is also the name StrongholdLoot.award passes to ShardSource.firstKill.
            case ARCHBISHOP -> "Vaskal, Vermin of the Overseer";
            case ARBITER -> "The Second Half";
        };
    }

    /** Roles that count as bosses. */
    public static boolean isBoss(Role role) {
        // ARBITER counts as a boss even though no wave spawns it. Bosses also appear inside mixed
        // waves: CONTROLLER in waves 2 and 6, and PRAETOR in wave 6.
        return role == Role.PRAETOR || role == Role.CONTROLLER || role == Role.ARBITER || role == Role.ARCHBISHOP;
    }
}
