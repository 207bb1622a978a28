package com.calvetra.craftfall.bestiary;

import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.biome.CFBiomes;
import com.calvetra.craftfall.entity.FoeRole;
import com.calvetra.craftfall.rift.RiftBestiary;
import com.calvetra.craftfall.rift.RiftRoom;
import com.calvetra.craftfall.rift.RiftType;
import com.calvetra.craftfall.stronghold.StrongholdWave;
import com.calvetra.craftfall.world.FrontierIslands;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

/**
 * The mob itself, on the page.
 *
 * <p>The entry id → entity type map lives here, built lazily on first use.
 * Part of it is walked from spawn tables:</p>
 * <ul>
 *   <li>Rift bodies — {@link RiftBestiary#forRoom} for every room.</li>
 *   <li>Frontier islands — {@link FrontierIslands.IslandTheme#mobType}.</li>
 *   <li>World event mobs and wardens — {@link CFBiomes#ALL}.</li>
 * </ul>
 * The rest is typed here.
 */
public final class BestiaryModels {

    private BestiaryModels() {}

    /**
     * Keyed by idOf(name), the same ids the catalogue uses.
     */
    private static final Map<String, EntityType<?>> BY_ID = new HashMap<>();
    private static boolean built;

    /**
     * Synchronized, so a second caller waits until the first has filled the map. built is set
     * before filling, so a build that throws is not retried and the map keeps what it got.
     */
    private static synchronized void build() {
        if (built) return;
        // The rift walk uses putIfAbsent, so the first room that spawns a name fixes its type.
        built = true;

        // Rift creatures: one row per room, the walk IS the spawn table.
        for (RiftType type : RiftType.values())
            for (RiftRoom room : type.roomPool())
                for (RiftBestiary.Spawn s : RiftBestiary.forRoom(type, room))
                    BY_ID.putIfAbsent(BestiaryCatalogue.idOf(s.name()), s.type());

        // Frontier tiers.
        put("Scavenger Band", EntityType.ZOMBIE);
        put("Raider Band", EntityType.SKELETON);
        put("Warband", EntityType.ZOMBIE_VILLAGER);
        put("Veteran Warband", EntityType.PILLAGER);
        put("Bloodied Company", EntityType.VINDICATOR);
        put("Iron Company", EntityType.WITHER_SKELETON);
        put("Riven Cohort", EntityType.EVOKER);
        put("Riven Legion", EntityType.RAVAGER);
        for (String n : new String[]{"Frontier Guard", "Cinderfall Raider", "Hoarfrost Raider"})
            put(n, EntityType.ZOMBIE);
        put("Mineral Crab", EntityType.SILVERFISH);

        // Pirate crews.
        put("Pirate Cutthroat", EntityType.VINDICATOR);
        put("Pirate Gunner", EntityType.PILLAGER);

        // Named-island mobs — each theme's own beast.
        for (FrontierIslands.IslandTheme theme : FrontierIslands.IslandTheme.values())
            for (int i = 0; i < theme.mobs.length; i++)
                BY_ID.putIfAbsent(BestiaryCatalogue.idOf(theme.mobs[i]), theme.mobType(i));

        put("Wandering Zombie", EntityType.ZOMBIE);
        put("Warden's Thrall", EntityType.ZOMBIE);

        // World event mobs: each per-biome page shows its own type.
        for (BiomeDef def : CFBiomes.ALL)
            for (EntityType<?> t : def.enemies())
                BY_ID.putIfAbsent(BestiaryCatalogue.idOf(BestiaryNames.eventMob(def, t)), t);

        // The Gauntlet's Riven garrison.
        put("Riven Adherent", EntityType.ZOMBIE);
        put("Riven Adherent Knight", EntityType.ZOMBIE_VILLAGER);
        put("Riven Adherent Rider", EntityType.SPIDER);
        put("Riven Adherent Mage", EntityType.WITCH);
        put("Riven Adherent Assassin", EntityType.VINDICATOR);
        put("Riven Adherent Musketeer", EntityType.SKELETON);
        put("Riven Sentinel", EntityType.RAVAGER);
        put("Riven Automaton", EntityType.IRON_GOLEM);

        // Judgement — acolytes, the Warden's mirages and crystals.
        put("Judgement Acolyte", EntityType.SKELETON);
        put("Judgement Mirage", EntityType.VEX);
        put("Judgement Crystal", EntityType.END_CRYSTAL);

        // The Abyss: four bands, one mob apiece.
        put("Abyssal Drifter", EntityType.ZOMBIE);
        put("Abyssal Stalker", EntityType.HUSK);
        put("Abyssal Revenant", EntityType.WITHER_SKELETON);
        put("Abyssal Horror", EntityType.RAVAGER);

        // The Inferno causeway.
        put("Ember Thrall", EntityType.ZOMBIFIED_PIGLIN);

        // Bosses.
        put("Warden of Judgement", EntityType.WARDEN);
        put("The Sealed Keeper", EntityType.WARDEN);
        put("The Drowned Guardian", EntityType.ELDER_GUARDIAN);
        put("The Molten Colossus", EntityType.MAGMA_CUBE);
        put("The Vessel", EntityType.GHAST);

        // Biome wardens: the first boss type their biome lists.
        for (BiomeDef def : CFBiomes.ALL)
            if (!def.bosses().isEmpty())
                BY_ID.putIfAbsent(BestiaryCatalogue.idOf(def.displayName() + " Warden"),
                        def.bosses().get(0));
    }

    /**
     * Unlike the putIfAbsent walks, this overwrites. An explicit type replaces one a rift spawn of
     * the same name set earlier, and the later walks cannot replace it.
     */
    private static void put(String name, EntityType<?> type) {
        BY_ID.put(BestiaryCatalogue.idOf(name), type);
    }

    /**
     * The foe role of the stronghold wave role whose display name matches
     * the entry name, or null if none does.
     */
    public static FoeRole foeRoleFor(String entryName) {
        // The first role whose display name equals the entry name exactly, case included, wins.
        for (StrongholdWave.Role r : StrongholdWave.Role.values())
            if (StrongholdWave.displayName(r).equals(entryName)) return StrongholdWave.foeOf(r);
        return null;
    }

    /** Wraps each stronghold wave role in one ALL list. */
    private record StrongholdWaveRole(StrongholdWave.Role role) {
        static final List<StrongholdWaveRole> ALL =
                Arrays.stream(StrongholdWave.Role.values()).map(StrongholdWaveRole::new).toList();
    }

    /** Null renders the crest. Unmapped wardens fall back to an iron golem. */
    public static EntityType<?> typeFor(BestiaryCatalogue.Entry entry) {
        // The map is filled on the first call from any thread.
        build();
        EntityType<?> t = BY_ID.get(entry.id());
        if (t != null) return t;
        // Any unmapped name ending in " Warden" takes this fallback. That includes biome wardens
        // whose biome lists no boss, and rift names such as "Corridor Warden" if no room spawned
        // them.
        if (entry.name().endsWith(" Warden")) return EntityType.IRON_GOLEM;
        return null;
    }

}
