/*
 * Clears the mod's static registries when the server starts and again when it stops, so state from
 * one run does not carry into the next one in the same process. On start, the dimension version
 * check and the stray damage-number sweep run before the wipe, and the overworld's biome dressing
 * is cleared only when it is a Craftfall world. On stopping, judgement bosses are despawned and
 * merchants sent off while the server is still passed in, then the same wipe runs. Each server
 * tick it hands the server to AimedFire's stale check.
 */
package com.calvetra.craftfall;

import com.calvetra.craftfall.ability.AbilityService;
import com.calvetra.craftfall.ability.BlackHole;
import com.calvetra.craftfall.ability.DashService;
import com.calvetra.craftfall.ability.PulseNova;
import com.calvetra.craftfall.abyss.AbyssSession;
import com.calvetra.craftfall.abyss.MonolithBlock;
import com.calvetra.craftfall.accessory.InfernalAura;
import com.calvetra.craftfall.boss.BossMechanics;
import com.calvetra.craftfall.boss.BossRitual;
import com.calvetra.craftfall.combo.ComboSystem;
import com.calvetra.craftfall.combo.MeleeSweep;
import com.calvetra.craftfall.command.TradeCommand;
import com.calvetra.craftfall.companion.CompanionService;
import com.calvetra.craftfall.crucible.EffectRuntime;
import com.calvetra.craftfall.damage.DamageNumbers;
import com.calvetra.craftfall.frontier.CampManager;
import com.calvetra.craftfall.frontier.Harbour;
import com.calvetra.craftfall.frontier.IslandGate;
import com.calvetra.craftfall.frontier.IslandPopulation;
import com.calvetra.craftfall.frontier.LootCacheBlock;
import com.calvetra.craftfall.frontier.SiteManager;
import com.calvetra.craftfall.inferno.InfernoSession;
import com.calvetra.craftfall.lobby.EntryQueue;
import com.calvetra.craftfall.merchant.MerchantManager;
import com.calvetra.craftfall.mob.EnemyAbilities;
import com.calvetra.craftfall.movement.MovementService;
import com.calvetra.craftfall.parry.ParrySystem;
import com.calvetra.craftfall.party.PartyManager;
import com.calvetra.craftfall.pathway.Chronomancer;
import com.calvetra.craftfall.pathway.ClassAbility;
import com.calvetra.craftfall.player.ActiveEffects;
import com.calvetra.craftfall.player.TabList;
import com.calvetra.craftfall.raid.JudgementBoss;
import com.calvetra.craftfall.raid.RaidSession;
import com.calvetra.craftfall.rift.RiftCarver;
import com.calvetra.craftfall.rift.RiftGate;
import com.calvetra.craftfall.rift.RiftLevers;
import com.calvetra.craftfall.rift.RiftSession;
import com.calvetra.craftfall.rush.RushSession;
import com.calvetra.craftfall.ship.Cannonballs;
import com.calvetra.craftfall.ship.PirateRaids;
import com.calvetra.craftfall.stronghold.RivenBoss;
import com.calvetra.craftfall.stronghold.StrongholdSession;
import com.calvetra.craftfall.weapon.AimedFire;
import com.calvetra.craftfall.weapon.DualityWeaponItem;
import com.calvetra.craftfall.weapon.GuardianOrbit;
import com.calvetra.craftfall.weapon.HomingOrb;
import com.calvetra.craftfall.weapon.RogueBleed;
import com.calvetra.craftfall.weapon.RogueOrbit;
import com.calvetra.craftfall.weapon.RogueState;
import com.calvetra.craftfall.weapon.ThrownAxeItem;
import com.calvetra.craftfall.world.BiomeDressing;
import com.calvetra.craftfall.world.CarveGuard;
import com.calvetra.craftfall.world.DimensionVersion;
import com.calvetra.craftfall.world.FrontierStructures;
import com.calvetra.craftfall.world.PlateBuilder;
import com.calvetra.craftfall.world.PlateRebuild;
import com.calvetra.craftfall.world.StructureUnlocks;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The handlers are instance methods marked SubscribeEvent, so an instance of this class has to be
 * registered on an event bus for any of them to run.
 */
public class CraftfallLifecycle {

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Runs before the wipe, so anything this check or the sweep below leaves in the static
        // registries is cleared at the next step.
        DimensionVersion.rebuildIfNeeded(event.getServer());
        // Remove stray damage-number displays.
        DamageNumbers.sweepStrays(event.getServer());
        // Static maps outlive a single server in the same process, so wiping at start as well as
        // at stop makes each run begin with empty registries.
        wipe();
        ServerLevel overworld = event.getServer().overworld();
        // Unlike BiomeDressing.forget in the wipe, this clear is given the level, and it is
        // skipped for worlds that PlateBuilder does not treat as Craftfall worlds.
        if (PlateBuilder.isCraftfallWorld(overworld)) BiomeDressing.clear(overworld);
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Registered on the Post phase, so it runs after the rest of that server tick's work.
        AimedFire.tickStale(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // These two take the server and run before the wipe, while the server's levels are still
        // available to them.
        JudgementBoss.despawnAll(event.getServer());
        MerchantManager.depart(event.getServer());
        wipe();
    }

    /**
     * Every call here takes no server or level, so the wipe can run both at start and at stop;
     * adding a new static registry elsewhere means adding its clear here or it survives between
     * runs.
     */
    private void wipe() {
        // Resets each plate's biome event manager before dropping the map, so the next forPlate
        // call builds a fresh manager for that plate.
        CraftfallHooks.resetAll();
        RaidSession.clear();
        DamageNumbers.clear();
        BlackHole.clear();
        PulseNova.clear();
        // Written out in full because the ability package's PulseNova holds the simple name
        // imported above; this clears the weapon package's class of the same name.
        com.calvetra.craftfall.weapon.PulseNova.clear();
        HomingOrb.clear();
        GuardianOrbit.clear();
        ComboSystem.clearAll();
        AbilityService.clearAll();
        DashService.clearAll();
        MovementService.clearAll();
        Chronomancer.clearAll();
        ActiveEffects.clearAll();
        PartyManager.clearAll();
        EffectRuntime.clear();
        BiomeDressing.forget();
        MeleeSweep.clearAll();
        CarveGuard.reset();
        PlateRebuild.clearAll();
        EntryQueue.clearAll();
        RiftGate.clearAll();
        RiftCarver.clearAll();
        RiftSession.clearAll();
        RiftLevers.clearAll();
        ClassAbility.clearAll();
        AbyssSession.clearAll();
        MonolithBlock.clearAll();
        StructureUnlocks.resetSweep();
        RogueState.clearAll();
        TabList.clearAll();
        InfernoSession.clearAll();
        CompanionService.clearAll();
        InfernalAura.clearAll();
        RogueBleed.clearAll();
        RogueOrbit.clearAll();
        ThrownAxeItem.clearAll();
        DualityWeaponItem.clearWaves();
        EnemyAbilities.clearAll();
        AimedFire.clearAll();
        StrongholdSession.clearAll();
        ParrySystem.clearAll();
        BossMechanics.clearAll();
        BossRitual.clearAll();
        CampManager.clearAll();
        RushSession.clearAll();
        SiteManager.clearAll();
        IslandPopulation.clearAll();
        IslandGate.clearAll();
        Harbour.clearAll();
        Cannonballs.clearAll();
        PirateRaids.clearAll();
        // This registry is cleared straight through its public collection rather than through a
        // method.
        FrontierStructures.SITES.clear();
        LootCacheBlock.clearAll();
        RivenBoss.clearAll();
        TradeCommand.clearAll();
    }
}
