/*
 * Wires the mod into NeoForge at load time and defines every client–server message it exchanges.
 * The constructor attaches the content registries to the mod event bus. It then places the
 * gameplay listener objects on the game event bus and runs the static skill and ability setup.
 * JoinHandler runs on each server login: it grants a one-time token bonus and hands the player to
 * the entry queue. ModBusEvents is picked up automatically on the mod bus. There it supplies
 * attributes for the custom living entities and registers each network payload with its direction
 * and handler. Server-bound handlers check that the sender is a ServerPlayer before calling a
 * service, and client-bound handlers pass the decoded payload to a screen or HUD state holder.
 */
package com.calvetra.craftfall;

import com.calvetra.craftfall.ability.BlackHole;
import com.calvetra.craftfall.ability.PulseNova;
import com.calvetra.craftfall.abyss.AbyssRules;
import com.calvetra.craftfall.abyss.AbyssTicker;
import com.calvetra.craftfall.accessory.AuraRuntime;
import com.calvetra.craftfall.bag.BagService;
import com.calvetra.craftfall.biome.PlateEventDriver;
import com.calvetra.craftfall.boss.SummonedBossDrops;
import com.calvetra.craftfall.combat.AttackSpeed;
import com.calvetra.craftfall.combat.WeaknessRules;
import com.calvetra.craftfall.command.CFCommands;
import com.calvetra.craftfall.command.TradeCommand;
import com.calvetra.craftfall.companion.CompanionCombat;
import com.calvetra.craftfall.entity.TrainingDummy;
import com.calvetra.craftfall.frontier.CampManager;
import com.calvetra.craftfall.frontier.FrontierRules;
import com.calvetra.craftfall.frontier.Harbour;
import com.calvetra.craftfall.frontier.IslandGate;
import com.calvetra.craftfall.frontier.IslandPopulation;
import com.calvetra.craftfall.frontier.SiteManager;
import com.calvetra.craftfall.inferno.InfernoTicker;
import com.calvetra.craftfall.lobby.LobbyGuard;
import com.calvetra.craftfall.material.MaterialPickup;
import com.calvetra.craftfall.merchant.MerchantManager;
import com.calvetra.craftfall.mine.MineManager;
import com.calvetra.craftfall.mob.CombatRules;
import com.calvetra.craftfall.mob.EnemyAbilities;
import com.calvetra.craftfall.mob.EnemyDrops;
import com.calvetra.craftfall.mob.EnemyTuning;
import com.calvetra.craftfall.mob.HealthNameplates;
import com.calvetra.craftfall.mob.ItemMagnet;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.mob.NoInfighting;
import com.calvetra.craftfall.mob.PowerScaling;
import com.calvetra.craftfall.mob.ToughnessScaling;
import com.calvetra.craftfall.mob.VanillaDropCleaner;
import com.calvetra.craftfall.mob.VanillaItemFilter;
import com.calvetra.craftfall.network.AbilityCastPayload;
import com.calvetra.craftfall.network.AbyssPayload;
import com.calvetra.craftfall.network.AdminActionPayload;
import com.calvetra.craftfall.network.AdminInfoPayload;
import com.calvetra.craftfall.network.AimHintPayload;
import com.calvetra.craftfall.network.BagActionPayload;
import com.calvetra.craftfall.network.BagPayload;
import com.calvetra.craftfall.network.BossBarPayload;
import com.calvetra.craftfall.network.BuyPayload;
import com.calvetra.craftfall.network.CFNetwork;
import com.calvetra.craftfall.network.ClassAbilityPayload;
import com.calvetra.craftfall.network.ClassBarsPayload;
import com.calvetra.craftfall.network.ClassChoicePayload;
import com.calvetra.craftfall.network.CraftRequestPayload;
import com.calvetra.craftfall.network.CruciblePayload;
import com.calvetra.craftfall.network.DashPayload;
import com.calvetra.craftfall.network.DialoguePayload;
import com.calvetra.craftfall.network.DoubleJumpPayload;
import com.calvetra.craftfall.network.GoalSyncPayload;
import com.calvetra.craftfall.network.HudExtraPayload;
import com.calvetra.craftfall.network.HudSyncPayload;
import com.calvetra.craftfall.network.LeaderboardPayload;
import com.calvetra.craftfall.network.LeaderboardRequestPayload;
import com.calvetra.craftfall.network.LoadoutPayload;
import com.calvetra.craftfall.network.MaterialSyncPayload;
import com.calvetra.craftfall.network.MaterialToastPayload;
import com.calvetra.craftfall.network.MeleeSweepPayload;
import com.calvetra.craftfall.network.MilestoneSyncPayload;
import com.calvetra.craftfall.network.MoveHudPayload;
import com.calvetra.craftfall.network.MovementPickPayload;
import com.calvetra.craftfall.network.OpenClassSelectPayload;
import com.calvetra.craftfall.network.OpenCruciblePayload;
import com.calvetra.craftfall.network.OpenDropsPayload;
import com.calvetra.craftfall.network.OpenOreCompassPayload;
import com.calvetra.craftfall.network.OpenShopPayload;
import com.calvetra.craftfall.network.OpenTutorialPayload;
import com.calvetra.craftfall.network.OreResultPayload;
import com.calvetra.craftfall.network.OreScanPayload;
import com.calvetra.craftfall.network.ParticlePrefPayload;
import com.calvetra.craftfall.network.PartyActionPayload;
import com.calvetra.craftfall.network.PartyFinderPayload;
import com.calvetra.craftfall.network.PartyStatePayload;
import com.calvetra.craftfall.network.PathwayPickPayload;
import com.calvetra.craftfall.network.PrestigeBuyPayload;
import com.calvetra.craftfall.network.PrestigeShopPayload;
import com.calvetra.craftfall.network.ProfileDeletePayload;
import com.calvetra.craftfall.network.ProfileRequestPayload;
import com.calvetra.craftfall.network.ProfileSummaryPayload;
import com.calvetra.craftfall.network.ProgressPayload;
import com.calvetra.craftfall.network.RangedAimPayload;
import com.calvetra.craftfall.network.RebirthMenuPayload;
import com.calvetra.craftfall.network.RecordsPayload;
import com.calvetra.craftfall.network.RushSummaryPayload;
import com.calvetra.craftfall.network.ShipActionPayload;
import com.calvetra.craftfall.network.SkillActionPayload;
import com.calvetra.craftfall.network.SkillTreePayload;
import com.calvetra.craftfall.network.TimeStopPayload;
import com.calvetra.craftfall.network.TitlePayload;
import com.calvetra.craftfall.network.TitlePickPayload;
import com.calvetra.craftfall.network.ToggleGiantPayload;
import com.calvetra.craftfall.network.TutorialProgressPayload;
import com.calvetra.craftfall.network.TutorialStatePayload;
import com.calvetra.craftfall.network.VersionGate;
import com.calvetra.craftfall.network.VersionPayload;
import com.calvetra.craftfall.network.WardrobePayload;
import com.calvetra.craftfall.network.WardrobeViewPayload;
import com.calvetra.craftfall.network.WishPayload;
import com.calvetra.craftfall.parry.ParrySystem;
import com.calvetra.craftfall.parry.ParryTarget;
import com.calvetra.craftfall.pathway.PathwayAbilities;
import com.calvetra.craftfall.pathway.PathwayRuntime;
import com.calvetra.craftfall.player.ClassCombat;
import com.calvetra.craftfall.player.EntryGuard;
import com.calvetra.craftfall.player.OffhandLock;
import com.calvetra.craftfall.player.SurvivalRules;
import com.calvetra.craftfall.player.TabList;
import com.calvetra.craftfall.player.WeaponAccess;
import com.calvetra.craftfall.raid.MirageHandler;
import com.calvetra.craftfall.rebirth.RebirthScaling;
import com.calvetra.craftfall.rebirth.Wish;
import com.calvetra.craftfall.registry.CFArmorMaterials;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFBlocks;
import com.calvetra.craftfall.registry.CFEntities;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.registry.CFParticles;
import com.calvetra.craftfall.registry.CFSounds;
import com.calvetra.craftfall.registry.CFTabs;
import com.calvetra.craftfall.rush.RushTicker;
import com.calvetra.craftfall.shield.ShieldService;
import com.calvetra.craftfall.ship.Cannonballs;
import com.calvetra.craftfall.ship.PirateRaids;
import com.calvetra.craftfall.skill.BerserkerSkills;
import com.calvetra.craftfall.skill.LegacySkills;
import com.calvetra.craftfall.stats.StatSystem;
import com.calvetra.craftfall.wardrobe.WardrobeService;
import com.calvetra.craftfall.weapon.ArrowEffectHandler;
import com.calvetra.craftfall.weapon.RogueBleed;
import com.calvetra.craftfall.weapon.RogueOrbit;
import com.calvetra.craftfall.world.BlockProtection;
import com.calvetra.craftfall.world.CarveGuard;
import com.calvetra.craftfall.world.DeepBuilder;
import com.calvetra.craftfall.world.FrontierBuilder;
import com.calvetra.craftfall.world.HubBarriers;
import com.calvetra.craftfall.world.HubBuilder;
import com.calvetra.craftfall.world.HubGates;
import com.calvetra.craftfall.world.JudgementBuilder;
import com.calvetra.craftfall.world.LobbyBuilder;
import com.calvetra.craftfall.world.MineBuilder;
import com.calvetra.craftfall.world.NoFire;
import com.calvetra.craftfall.world.PlateBuilder;
import com.calvetra.craftfall.world.PlateRebuild;
import com.calvetra.craftfall.world.PlateReset;
import com.calvetra.craftfall.world.RushSpawner;
import com.calvetra.craftfall.world.SanctumBuilder;
import com.calvetra.craftfall.world.SanctumGuard;
import com.calvetra.craftfall.world.StructureUnlocks;

import java.util.HashSet;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Craftfall mod entrypoint — wires registries and event buses. */
@Mod(Craftfall.MODID)
public class Craftfall {
    public static final String MODID = "craftfall";

    /**
     * NeoForge builds this object once while loading the mod and supplies the mod-specific event
     * bus; the container argument is not used. Registries go on modBus because registry events
     * fire there. Gameplay listeners go on NeoForge.EVENT_BUS, the game bus that carries ticks,
     * logins, damage and similar events. DeferredRegisters must be attached before the registry
     * events fire, which is why this is done first, in the constructor.
     */
    public Craftfall(IEventBus modBus, ModContainer container) {
        // Registries
        CFAttachments.ATTACHMENTS.register(modBus);
        // Each DeferredRegister is attached once, so its entries are created during the matching
        // registry event; an entry declared in one of these holders but never attached would never
        // exist at runtime.
        CFBlocks.BLOCKS.register(modBus);
        CFItems.ITEMS.register(modBus);
        CFEntities.ENTITIES.register(modBus);
        CFArmorMaterials.MATERIALS.register(modBus);
        CFParticles.PARTICLES.register(modBus);
        CFTabs.TABS.register(modBus);
        CFSounds.SOUNDS.register(modBus);

        // Game-bus handlers.
        NeoForge.EVENT_BUS.register(new MineManager());
        // Registering an instance makes the bus call that object's non-static @SubscribeEvent
        // methods. A class whose listeners are static would have to be registered by its Class
        // object instead, or through an EventBusSubscriber annotation as ModBusEvents is.
        NeoForge.EVENT_BUS.register(new LobbyBuilder());
        NeoForge.EVENT_BUS.register(new LobbyGuard());
        NeoForge.EVENT_BUS.register(new MaterialPickup());
        NeoForge.EVENT_BUS.register(new PlateEventDriver());

        // Survival rules, shared with the stat system.
        SurvivalRules survival = new SurvivalRules();
        // One instance is kept in a local so that the same object both receives game events here
        // and is handed to StatSystem next.
        NeoForge.EVENT_BUS.register(survival);

        // Player stats, commands and gameplay handlers.
        NeoForge.EVENT_BUS.register(new StatSystem(survival));
        // StatSystem receives the SurvivalRules instance registered above; passing a fresh
        // SurvivalRules instead would give it a separate object that never sees the events
        // delivered to the registered one.
        NeoForge.EVENT_BUS.register(new CFCommands());
        NeoForge.EVENT_BUS.register(new TradeCommand());
        // These command classes are written with full package names instead of imports; the
        // registration is the same either way.
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.command.TutorialCommand());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.command.ProfileCommand());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.command.StatsCommand());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.command.WardrobeCommand());
        NeoForge.EVENT_BUS.register(new AuraRuntime());
        NeoForge.EVENT_BUS.register(new EnemyAbilities());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.boss.BossMechanics());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.boss.BossDeathWatcher());
        NeoForge.EVENT_BUS.register(new FrontierBuilder());
        NeoForge.EVENT_BUS.register(new CampManager());
        NeoForge.EVENT_BUS.register(new RushTicker());
        NeoForge.EVENT_BUS.register(new NoInfighting());
        NeoForge.EVENT_BUS.register(new PlateReset());
        NeoForge.EVENT_BUS.register(new PlateRebuild());
        NeoForge.EVENT_BUS.register(new NoFire());
        NeoForge.EVENT_BUS.register(new WeaponAccess());
        NeoForge.EVENT_BUS.register(new OffhandLock());
        NeoForge.EVENT_BUS.register(new ShieldService());
        NeoForge.EVENT_BUS.register(new PathwayRuntime());
        NeoForge.EVENT_BUS.register(new AbyssTicker());
        NeoForge.EVENT_BUS.register(new AbyssRules());
        NeoForge.EVENT_BUS.register(new BagService());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.title.TitleDisplay());
        // Titles.Events is a nested listener class, so registering it does not place the outer
        // Titles class itself on the bus.
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.title.Titles.Events());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.admin.AdminService());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.alchemy.PotionService());
        NeoForge.EVENT_BUS.register(new EntryGuard());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.world.CFSweeper());
        // These three calls are plain static setup, not bus listeners. They run once, during mod
        // construction, before any world or player exists, so whatever they register is in place
        // before the first cast can arrive.
        PathwayAbilities.registerAll();
        BerserkerSkills.registerAll();
        LegacySkills.registerAll();
        NeoForge.EVENT_BUS.register(new FrontierRules());
        NeoForge.EVENT_BUS.register(new SiteManager());
        NeoForge.EVENT_BUS.register(new IslandPopulation());
        NeoForge.EVENT_BUS.register(new IslandGate());
        NeoForge.EVENT_BUS.register(new Harbour());
        NeoForge.EVENT_BUS.register(new Cannonballs());
        NeoForge.EVENT_BUS.register(new PirateRaids());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.command.DropsCommand());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.client.PendingSummary.Ticker());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.boss.BossBarService());
        // Several features expose a nested Ticker class; each is registered as its own instance,
        // separate from its outer class.
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.boss.BossRitual.Ticker());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.stronghold.StrongholdTicker());
        NeoForge.EVENT_BUS.register(new ParrySystem());
        NeoForge.EVENT_BUS.register(new ParryTarget());
        NeoForge.EVENT_BUS.register(new PlateBuilder());
        NeoForge.EVENT_BUS.register(new CarveGuard());
        NeoForge.EVENT_BUS.register(new MineBuilder());
        NeoForge.EVENT_BUS.register(new SanctumBuilder());
        NeoForge.EVENT_BUS.register(new HubBuilder());
        NeoForge.EVENT_BUS.register(new HubGates());
        NeoForge.EVENT_BUS.register(new HubBarriers());
        NeoForge.EVENT_BUS.register(new SanctumGuard());
        NeoForge.EVENT_BUS.register(new RebirthScaling());
        NeoForge.EVENT_BUS.register(new BlockProtection());
        NeoForge.EVENT_BUS.register(new MinionSystem());
        NeoForge.EVENT_BUS.register(new EnemyTuning());
        NeoForge.EVENT_BUS.register(new EnemyDrops());
        NeoForge.EVENT_BUS.register(new HealthNameplates());
        NeoForge.EVENT_BUS.register(new VanillaDropCleaner());
        NeoForge.EVENT_BUS.register(new ClassCombat());
        NeoForge.EVENT_BUS.register(new TabList());
        NeoForge.EVENT_BUS.register(new InfernoTicker());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.accessory.InfernalAura());
        NeoForge.EVENT_BUS.register(new AttackSpeed());
        NeoForge.EVENT_BUS.register(new WeaknessRules());
        NeoForge.EVENT_BUS.register(new CompanionCombat());
        NeoForge.EVENT_BUS.register(new SummonedBossDrops());
        NeoForge.EVENT_BUS.register(new RogueBleed());
        NeoForge.EVENT_BUS.register(new RogueOrbit());
        NeoForge.EVENT_BUS.register(new VanillaItemFilter());
        NeoForge.EVENT_BUS.register(new ItemMagnet());
        NeoForge.EVENT_BUS.register(new ArrowEffectHandler());
        NeoForge.EVENT_BUS.register(new CombatRules());
        NeoForge.EVENT_BUS.register(new RushSpawner());
        NeoForge.EVENT_BUS.register(new StructureUnlocks());
        NeoForge.EVENT_BUS.register(new JudgementBuilder());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.raid.RaidTicker());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.armor.HaloEffects());
        NeoForge.EVENT_BUS.register(new MerchantManager());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.tutorial.TutorialEvents());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.tutorial.TutorialCommandGate());
        NeoForge.EVENT_BUS.register(new BlackHole.Ticker());
        NeoForge.EVENT_BUS.register(new ToughnessScaling());
        NeoForge.EVENT_BUS.register(new DeepBuilder());
        // This is the Ticker nested in the ability package's PulseNova, which is the one imported
        // at the top.
        NeoForge.EVENT_BUS.register(new PulseNova.Ticker());
        NeoForge.EVENT_BUS.register(new PowerScaling());
        // A second, different PulseNova class lives in the weapon package. It is fully qualified
        // so that its simple name does not clash with the imported ability version, and both
        // tickers are registered.
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.weapon.PulseNova.Ticker());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.weapon.HomingOrb.Ticker());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.combo.ComboSystem());
        NeoForge.EVENT_BUS.register(new CraftfallLifecycle());
        NeoForge.EVENT_BUS.register(new MirageHandler());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.world.AntiStuck());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.crucible.EffectRuntime());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.crucible.ModTooltips());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.weapon.GuardianOrbit.Ticker());
        // JoinHandler is a plain nested class with an instance listener and no EventBusSubscriber
        // annotation, so it only receives logins because of this explicit registration.
        NeoForge.EVENT_BUS.register(new JoinHandler());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.lobby.EntryQueue.Events());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.player.PlayerSync.Events());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.rift.RiftCarver.Events());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.rift.RiftGate.Events());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.rift.RiftSession.Events());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.rift.RiftDrops());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.rift.RiftLevers());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.bestiary.BestiaryService.Events());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.quest.QuestService.Events());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.plate.PlateInvasions.Events());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.plate.Generators.Events());
        NeoForge.EVENT_BUS.register(new com.calvetra.craftfall.market.TradeService.Events());

        // Printed once, when construction finishes, straight to standard output rather than
        // through a logger.
        System.out.println("[Craftfall] 0.4.0-beta loaded.");
    }

    /** Grants the starter class tokens once per player and queues the login. */
    public static class JoinHandler {
        /**
         * Runs on each server login. It first warms the plate index, then applies the once-only
         * starter grant, and finally queues the player's entry. The queue call sits outside the
         * grant check, so it happens on every login, including repeat ones.
         */
        @SubscribeEvent
        public void onLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
            // The login event exposes a generic player; the pattern match both filters and binds
            // the server-side player needed by the data and queue calls below.
            if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp)) return;
            // Warm the plate index for this player.
            com.calvetra.craftfall.instance.PlateRegistry.indexOf(sp.getServer(), sp.getUUID());
            // getData returns the player's attached data, creating the default instance on first
            // access, so pdata is usable even for a brand-new player.
            var pdata = sp.getData(CFAttachments.PLAYER_DATA);
            // The first-kills set doubles as a marker store: the key is looked up, then added
            // before the tokens are given. On a first login the key is absent, so it is added and
            // 3 tokens are granted; on every later login contains() is true and nothing is
            // granted. If that set is ever cleared, the grant would repeat.
            if (!pdata.getFirstKills().contains("starter_class_tokens")) {
                pdata.getFirstKills().add("starter_class_tokens");
                pdata.addClassTokens(3);
            }
            // Queue the player's entry.
            com.calvetra.craftfall.lobby.EntryQueue.queueLogin(sp);
        }
    }

    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.MOD)
    public static class ModBusEvents {
        @SubscribeEvent
        public static void onAttributes(EntityAttributeCreationEvent event) {
            // Each custom living entity type needs default attributes supplied during this event;
            // a type registered in CFEntities without an entry here would have no attribute map
            // for health, damage and the like.
            event.put(CFEntities.TRAINING_DUMMY.get(), TrainingDummy.createAttributes().build());
            event.put(CFEntities.MODEL_PREVIEW.get(), com.calvetra.craftfall.entity.ModelPreview.attributes().build());
            event.put(CFEntities.LAVA_GOLEM.get(), com.calvetra.craftfall.entity.LavaGolem.attributes().build());
            // RIVEN_AUTOMATON and RIVEN_FOE both take RivenFoe's attribute set. Each put() calls
            // createAttributes() and build() separately, so each type gets its own built attribute
            // map.
            event.put(CFEntities.RIVEN_AUTOMATON.get(), com.calvetra.craftfall.entity.RivenFoe.createAttributes().build());
            event.put(CFEntities.RIVEN_FOE.get(), com.calvetra.craftfall.entity.RivenFoe.createAttributes().build());
            event.put(CFEntities.WARDEN_OF_JUDGEMENT.get(), com.calvetra.craftfall.entity.WardenOfJudgement.createAttributes().build());
        }

        @SubscribeEvent
        public static void onPayloads(RegisterPayloadHandlersEvent event) {
            // Every payload registered through r shares the version string passed here. NeoForge
            // compares that channel version between the two sides when they negotiate, so changing
            // it affects whether a client and server with different builds of the mod can connect.
            PayloadRegistrar r = event.registrar("1");

            // Handlers given as CFNetwork method references receive the payload and context
            // directly. Any thread hand-off and player checks for those payloads are done inside
            // CFNetwork rather than here.
            r.playToServer(CraftRequestPayload.TYPE, CraftRequestPayload.STREAM_CODEC, CFNetwork::handleCraft);
            // Game-mode entry choice.
            r.playToServer(com.calvetra.craftfall.network.GameModeJoinPayload.TYPE,
                    com.calvetra.craftfall.network.GameModeJoinPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                // This is the pattern used by every inline server-bound handler. enqueueWork runs
                // the body as work on the server main thread, where world and player state may be
                // changed. The ServerPlayer pattern match drops the message if the context has no
                // server player, so services never receive a null or client player.
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp)
                    com.calvetra.craftfall.lobby.LobbyService.enter(sp, p.modeId());
            }));
            // Cheats panel: toggle a cheat.
            r.playToServer(com.calvetra.craftfall.network.CheatTogglePayload.TYPE,
                    com.calvetra.craftfall.network.CheatTogglePayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp)
                    com.calvetra.craftfall.cheats.CheatService.toggle(sp, p.cheatId(), p.biome(), p.on());
            }));
            // Client-bound payloads only decode on the client side. Their handlers likewise defer
            // to enqueueWork and then pass the whole payload to the client screen that owns that
            // view.
            r.playToClient(com.calvetra.craftfall.network.CheatSyncPayload.TYPE,
                    com.calvetra.craftfall.network.CheatSyncPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() -> com.calvetra.craftfall.client.CheatsScreen.receive(p)));
            // Market: actions and sync.
            r.playToServer(com.calvetra.craftfall.network.MarketActionPayload.TYPE,
                    com.calvetra.craftfall.network.MarketActionPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                // All seven payload fields are forwarded positionally to MarketService.handle;
                // adding or reordering a field in MarketActionPayload has to be matched in this
                // call.
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp)
                    com.calvetra.craftfall.market.MarketService.handle(sp, p.action(), p.listingId(),
                            p.slot(), p.price(), p.expectItem(), p.expectCount());
            }));
            r.playToClient(com.calvetra.craftfall.network.MarketSyncPayload.TYPE,
                    com.calvetra.craftfall.network.MarketSyncPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() ->
                            com.calvetra.craftfall.client.MarketScreen.receive(p)));
            // Alchemy: actions, results, recipe book and potion bar.
            r.playToServer(com.calvetra.craftfall.network.AlchemyActionPayload.TYPE,
                    com.calvetra.craftfall.network.AlchemyActionPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() -> {
                // The action code and the two generic arguments a and b are forwarded unchanged;
                // what a and b mean depends on the action, and that is decided inside
                // AlchemyService.
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp)
                    com.calvetra.craftfall.alchemy.AlchemyService
                            .handle(sp, p.action(), p.a(), p.b());
            }));
            r.playToClient(com.calvetra.craftfall.network.AlchemyResultPayload.TYPE,
                    com.calvetra.craftfall.network.AlchemyResultPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() ->
                            com.calvetra.craftfall.client.AlchemyScreen
                                    .receiveResult(p.stack())));
            // The recipe list and the pinned count travel together in one payload, so the book
            // screen always receives both in the same update.
            r.playToClient(com.calvetra.craftfall.network.AlchemyBookPayload.TYPE,
                    com.calvetra.craftfall.network.AlchemyBookPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() ->
                            com.calvetra.craftfall.client.AlchemyScreen.receiveBook(p.recipes(), p.pinnedCount())));
            r.playToClient(com.calvetra.craftfall.network.PotionSyncPayload.TYPE,
                    com.calvetra.craftfall.network.PotionSyncPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() ->
                            com.calvetra.craftfall.client.PotionBar.receive(p)));
            // Trading: actions and sync.
            r.playToServer(com.calvetra.craftfall.network.TradeActionPayload.TYPE,
                    com.calvetra.craftfall.network.TradeActionPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() -> {
                // Trade actions mirror the market call shape but carry a player name and an amount
                // in place of a listing id and a price.
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp)
                    com.calvetra.craftfall.market.TradeService.handle(sp, p.action(), p.name(),
                            p.slot(), p.amount(), p.expectItem(), p.expectCount());
            }));
            r.playToClient(com.calvetra.craftfall.network.TradeSyncPayload.TYPE,
                    com.calvetra.craftfall.network.TradeSyncPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() ->
                            com.calvetra.craftfall.client.TradingScreen.receive(p)));
            r.playToClient(com.calvetra.craftfall.network.TradeMaterialSyncPayload.TYPE,
                    com.calvetra.craftfall.network.TradeMaterialSyncPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() ->
                            com.calvetra.craftfall.client.TradingScreen.receiveMaterials(p)));
            // The received list is copied into a new HashSet that replaces the previous set as a
            // whole. Duplicate ids collapse, and any id absent from this sync disappears from the
            // client's discovered set.
            r.playToClient(com.calvetra.craftfall.network.RecipeUnlockSyncPayload.TYPE,
                    com.calvetra.craftfall.network.RecipeUnlockSyncPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() ->
                            com.calvetra.craftfall.client.CFHudState.discoveredGear = new HashSet<>(p.discovered())));
            // Plate upgrades: an empty id requests a sync, otherwise it buys.
            r.playToServer(com.calvetra.craftfall.network.PlateUpgradeBuyPayload.TYPE,
                    com.calvetra.craftfall.network.PlateUpgradeBuyPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp) {
                    // One payload type serves two purposes, and the id string selects which. For
                    // example, an id of "" triggers only a sync back to the player, while any
                    // non-empty id is treated as the upgrade to buy.
                    if (p.id().isEmpty()) com.calvetra.craftfall.plate.PlateUpgrades.sync(sp);
                    else com.calvetra.craftfall.plate.PlateUpgrades.buy(sp, p.id());
                }
            }));
            r.playToClient(com.calvetra.craftfall.network.PlateUpgradeSyncPayload.TYPE,
                    com.calvetra.craftfall.network.PlateUpgradeSyncPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() ->
                            com.calvetra.craftfall.client.PlateUpgradesScreen.receive(p)));
            // Quests: actions and HUD sync.
            r.playToServer(com.calvetra.craftfall.network.QuestActionPayload.TYPE,
                    com.calvetra.craftfall.network.QuestActionPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp)
                    com.calvetra.craftfall.quest.QuestService.handle(sp, p.action(), p.index());
            }));
            // The whole quest payload goes to the HUD state holder, which the quest HUD reads
            // from.
            r.playToClient(com.calvetra.craftfall.network.QuestSyncPayload.TYPE,
                    com.calvetra.craftfall.network.QuestSyncPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() ->
                            com.calvetra.craftfall.client.CFHudState.setQuests(p)));
            // Skill purchase.
            r.playToServer(com.calvetra.craftfall.network.SkillBuyPayload.TYPE,
                    com.calvetra.craftfall.network.SkillBuyPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp) {
                    // SkillService.buy reports its outcome as text. The chat colour is chosen from
                    // that text's prefix: a message beginning "Bought" is shown light purple, and
                    // anything else, for example a refusal, is shown red.
                    String msg = com.calvetra.craftfall.skill.SkillService.buy(sp, p.skillId());
                    // The true flag shows the text as an action-bar overlay above the hotbar
                    // instead of as a chat line.
                    sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg)
                            .withStyle(msg.startsWith("Bought") ? net.minecraft.ChatFormatting.LIGHT_PURPLE
                                    : net.minecraft.ChatFormatting.RED), true);
                    // Skills are resent after every attempt, successful or not, so the client's
                    // skill view is refreshed whatever buy returned.
                    com.calvetra.craftfall.network.CFNetwork.syncSkills(sp);
                }
            }));
            // A bare request carries no fields; the server answers by pushing the current bestiary
            // state back to the same player.
            r.playToServer(com.calvetra.craftfall.network.BestiaryRequestPayload.TYPE,
                    com.calvetra.craftfall.network.BestiaryRequestPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp)
                    com.calvetra.craftfall.bestiary.BestiaryService.push(sp);
            }));
            // The bestiary screen receives two maps converted from the payload: one for the
            // entries and one for what has already been claimed.
            r.playToClient(com.calvetra.craftfall.network.BestiarySyncPayload.TYPE,
                    com.calvetra.craftfall.network.BestiarySyncPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() ->
                            com.calvetra.craftfall.client.BestiaryScreen.receive(p.asMap(), p.claimedMap())));
            // A claim names one bestiary id; whether it is allowed is decided inside
            // BestiaryService.claim.
            r.playToServer(com.calvetra.craftfall.network.BestiaryClaimPayload.TYPE,
                    com.calvetra.craftfall.network.BestiaryClaimPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp)
                    com.calvetra.craftfall.bestiary.BestiaryService.claim(sp, p.id());
            }));
            // The server sends the list of game modes; the client opens its selection screen from
            // it. The player's pick comes back as the GameModeJoinPayload registered above.
            r.playToClient(com.calvetra.craftfall.network.GameModeListPayload.TYPE,
                    com.calvetra.craftfall.network.GameModeListPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() ->
                            com.calvetra.craftfall.client.CFClientHooks.openGameModes(p)));
            r.playToServer(com.calvetra.craftfall.network.SkillCastPayload.TYPE,
                    com.calvetra.craftfall.network.SkillCastPayload.STREAM_CODEC, CFNetwork::handleSkillCast);
            r.playToServer(com.calvetra.craftfall.network.SkillBindPayload.TYPE,
                    com.calvetra.craftfall.network.SkillBindPayload.STREAM_CODEC, CFNetwork::handleSkillBind);
            // The six arrays are passed to the HUD state as-is. They are parallel lists read by
            // position, so the server has to build them in the same order and with the same
            // length.
            r.playToClient(com.calvetra.craftfall.network.SkillSyncPayload.TYPE,
                    com.calvetra.craftfall.network.SkillSyncPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFHudState.setSkills(p.ids(), p.names(), p.descriptions(), p.cooldowns(), p.binds(), p.unlocked())));
            // This group of server-bound payloads is handled entirely by static CFNetwork methods.
            r.playToServer(DoubleJumpPayload.TYPE, DoubleJumpPayload.STREAM_CODEC, CFNetwork::handleDoubleJump);
            r.playToServer(ClassChoicePayload.TYPE, ClassChoicePayload.STREAM_CODEC, CFNetwork::handleClassChoice);
            r.playToServer(PathwayPickPayload.TYPE, PathwayPickPayload.STREAM_CODEC, CFNetwork::handlePathwayPick);
            r.playToServer(ClassAbilityPayload.TYPE, ClassAbilityPayload.STREAM_CODEC, CFNetwork::handleClassAbility);
            r.playToServer(AdminActionPayload.TYPE, AdminActionPayload.STREAM_CODEC, CFNetwork::handleAdmin);
            // The admin panel state is replaced by the player list, the info lines and the last
            // action result from each sync.
            r.playToClient(AdminInfoPayload.TYPE, AdminInfoPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFHudState.setAdminInfo(p.players(), p.lines(), p.result())));
            r.playToServer(TitlePickPayload.TYPE, TitlePickPayload.STREAM_CODEC, CFNetwork::handleTitlePick);
            // The title view receives parallel arrays plus the currently active title; the choice
            // comes back as TitlePickPayload.
            r.playToClient(TitlePayload.TYPE, TitlePayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFHudState.setTitles(p.ids(), p.labels(), p.colours(), p.ends(), p.details(), p.active())));
            r.playToServer(LeaderboardRequestPayload.TYPE, LeaderboardRequestPayload.STREAM_CODEC,
                    CFNetwork::handleLeaderboard);
            // Leaderboard rows arrive as parallel name and value lists tagged with the category
            // they belong to.
            r.playToClient(LeaderboardPayload.TYPE, LeaderboardPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFHudState.setLeaderboard(p.category(), p.names(), p.values())));
            r.playToClient(RecordsPayload.TYPE, RecordsPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFHudState.setRecords(p.deepest(), p.bests())));
            // The bag HUD state receives the items, their states, the accessory usage count and
            // the held entry in a single update.
            r.playToClient(BagPayload.TYPE, BagPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFHudState.setBag(p.items(), p.states(), p.accessoriesUsed(), p.held())));
            r.playToServer(BagActionPayload.TYPE, BagActionPayload.STREAM_CODEC, CFNetwork::handleBagAction);
            // The abyss HUD is updated from one payload carrying the in-abyss flag, level, depth,
            // objective and group timing values together.
            r.playToClient(AbyssPayload.TYPE, AbyssPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFHudState.setAbyss(p.inAbyss(), p.levelNumber(),
                            p.depth(), p.objective(), p.groupTicks(), p.groupBest())));
            r.playToClient(ClassBarsPayload.TYPE, ClassBarsPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFHudState.setClassBars(p.labels(), p.fills(), p.colours(), p.armed(), p.details())));
            r.playToServer(ProfileRequestPayload.TYPE, ProfileRequestPayload.STREAM_CODEC, CFNetwork::handleProfile);
            // Profile slots, their metadata and the identity field replace the client's profile
            // list together.
            r.playToClient(ProfileSummaryPayload.TYPE, ProfileSummaryPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFHudState.setProfiles(p.slots(), p.meta(), p.ident())));
            // Party state and the party finder list are separate payloads, so each view can
            // refresh on its own.
            r.playToClient(PartyStatePayload.TYPE, PartyStatePayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFHudState.setParty(p.members(), p.leading(), p.partyName(),
                            p.xpBonus(), p.open(), p.invitedBy())));
            r.playToClient(PartyFinderPayload.TYPE, PartyFinderPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFHudState.setFinder(p.names(), p.leaders(), p.sizes(), p.online())));
            // The tutorial client receives the current step and what to reveal; the player's
            // progress goes the other way via TutorialProgressPayload.
            r.playToClient(TutorialStatePayload.TYPE, TutorialStatePayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.tutorial.TutorialClient.setState(p.step(), p.reveal())));
            // These Open payloads carry no data that is used; receiving one is simply the signal
            // to open the matching client screen.
            r.playToClient(OpenClassSelectPayload.TYPE, OpenClassSelectPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.openFirstRun()));
            r.playToClient(HudSyncPayload.TYPE, HudSyncPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.syncHud(p)));
            r.playToClient(HudExtraPayload.TYPE, HudExtraPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.syncHudExtra(p)));
            r.playToClient(LoadoutPayload.TYPE, LoadoutPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.openLoadout(p)));
            r.playToClient(RushSummaryPayload.TYPE, RushSummaryPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.showRushSummary(p)));
            // Each toast names one item id and an amount.
            r.playToClient(MaterialToastPayload.TYPE, MaterialToastPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.MaterialToast.accept(p.itemId(), p.amount())));
            r.playToClient(BossBarPayload.TYPE, BossBarPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFBossBars.accept(p)));
            r.playToClient(GoalSyncPayload.TYPE, GoalSyncPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.syncGoal(p)));
            // The dialogue renderer receives the speaker, the entity it is tied to, the text and
            // how many ticks to hold it.
            r.playToClient(DialoguePayload.TYPE, DialoguePayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.dialogue.DialogueRenderer
                            .accept(p.speakerId(), p.entityId(), p.text(), p.holdTicks())));
            r.playToClient(OpenTutorialPayload.TYPE, OpenTutorialPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.openTutorial()));
            r.playToClient(MaterialSyncPayload.TYPE, MaterialSyncPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.syncMaterials(p)));
            // The shop opens showing only the catalogue entries whose indices the server sent; the
            // purchase returns through BuyPayload.
            r.playToClient(OpenShopPayload.TYPE, OpenShopPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.openShop(p.catalogueIndices())));
            r.playToServer(AbilityCastPayload.TYPE, AbilityCastPayload.STREAM_CODEC, CFNetwork::handleAbility);
            r.playToServer(OreScanPayload.TYPE, OreScanPayload.STREAM_CODEC, CFNetwork::handleOreScan);
            // Ore results answer an earlier OreScanPayload sent to the server.
            r.playToClient(OreResultPayload.TYPE, OreResultPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.acceptOreResult(p)));
            r.playToServer(SkillActionPayload.TYPE, SkillActionPayload.STREAM_CODEC, CFNetwork::handleSkillAction);
            r.playToClient(SkillTreePayload.TYPE, SkillTreePayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.showSkillTree(p)));
            r.playToClient(OpenDropsPayload.TYPE, OpenDropsPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.openDrops()));
            r.playToClient(OpenOreCompassPayload.TYPE, OpenOreCompassPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.openOreCompass()));
            r.playToServer(ParticlePrefPayload.TYPE, ParticlePrefPayload.STREAM_CODEC, CFNetwork::handleParticlePref);
            r.playToServer(RangedAimPayload.TYPE, RangedAimPayload.STREAM_CODEC, CFNetwork::handleRangedAim);
            r.playToServer(AimHintPayload.TYPE, AimHintPayload.STREAM_CODEC, CFNetwork::handleAimHint);
            r.playToServer(ProfileDeletePayload.TYPE, ProfileDeletePayload.STREAM_CODEC, CFNetwork::handleProfileDelete);
            // The ship action payload carries nothing that is read; the handler only checks the
            // sender and passes the player to ShipActions.
            r.playToServer(ShipActionPayload.TYPE, ShipActionPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp)
                    com.calvetra.craftfall.ship.ShipActions.handle(sp);
            }));
            r.playToServer(ToggleGiantPayload.TYPE, ToggleGiantPayload.STREAM_CODEC, CFNetwork::handleToggleGiant);
            r.playToServer(PartyActionPayload.TYPE, PartyActionPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                // Party requests are a verb plus a name, and PartyNetwork.act interprets the pair.
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp)
                    com.calvetra.craftfall.party.PartyNetwork.act(sp, p.verb(), p.name());
            }));
            // Tutorial progress events.
            r.playToServer(TutorialProgressPayload.TYPE, TutorialProgressPayload.STREAM_CODEC, CFNetwork::handleTutorialProgress);
            // Combo melee sweep.
            r.playToServer(MeleeSweepPayload.TYPE, MeleeSweepPayload.STREAM_CODEC, CFNetwork::handleMeleeSweep);
            // Movement branch choice.
            r.playToServer(MovementPickPayload.TYPE, MovementPickPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                // The chosen movement mode is passed to Milestones.pick. The resulting state
                // reaches the client through MilestoneSyncPayload and MoveHudPayload, both
                // registered next.
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp)
                    com.calvetra.craftfall.milestone.Milestones.pick(sp, p.mode());
            }));
            r.playToClient(MilestoneSyncPayload.TYPE, MilestoneSyncPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() -> com.calvetra.craftfall.client.MoveClient.receiveSync(p)));
            r.playToClient(MoveHudPayload.TYPE, MoveHudPayload.STREAM_CODEC,
                    (p, ctx) -> ctx.enqueueWork(() -> com.calvetra.craftfall.client.MoveClient.receiveHud(p)));
            // Time Stop overlay.
            r.playToClient(TimeStopPayload.TYPE, TimeStopPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.TimeStopClient.receive(p)));
            // Dash and parry share one payload.
            r.playToServer(DashPayload.TYPE, DashPayload.STREAM_CODEC, CFNetwork::handleDashOrParry);
            // Crucible actions and screen.
            r.playToServer(CruciblePayload.TYPE, CruciblePayload.STREAM_CODEC, CFNetwork::handleCrucible);
            r.playToClient(OpenCruciblePayload.TYPE, OpenCruciblePayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.openCrucible()));
            // Client → server: mod-version handshake.
            r.playToServer(VersionPayload.TYPE, VersionPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                // The version string the client reports is checked against the server's
                // expectation inside VersionGate.check, on the main thread like the other inline
                // handlers.
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp)
                    VersionGate.check(sp, p.version());
            }));
            // Wardrobe: store into a slot or swap with it.
            r.playToServer(WardrobePayload.TYPE, WardrobePayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp) {
                    // The store flag picks the operation: true stores into the given slot, false
                    // swaps with it, and both use the same slot number.
                    if (p.store()) WardrobeService.store(sp, p.slot());
                    else WardrobeService.swap(sp, p.slot());
                }
            }));
            // Progress screen.
            r.playToClient(ProgressPayload.TYPE, ProgressPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.openProgress(p)));
            // Prestige shop: screen and purchases.
            r.playToClient(PrestigeShopPayload.TYPE, PrestigeShopPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.openPrestigeShop(p)));
            r.playToServer(PrestigeBuyPayload.TYPE, PrestigeBuyPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp) {
                    // The purchase result is not inspected here. The prestige shop state is resent
                    // unconditionally, so the client's shop view is refreshed even when the
                    // purchase is refused.
                    com.calvetra.craftfall.rebirth.PrestigeShop.buy(sp, p.slot());
                    CFNetwork.sendPrestigeShop(sp);   // resend the shop state after the purchase
                }
            }));
            r.playToClient(RebirthMenuPayload.TYPE, RebirthMenuPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.openRebirth(p)));
            r.playToServer(WishPayload.TYPE, WishPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer sp) {
                    // The wish travels as an index into Wish.values(), that is, the enum's
                    // declaration order. Client and server must therefore list the wishes in the
                    // same order, and reordering the enum changes what each index selects.
                    var wishes = Wish.values();
                    // Out-of-range indices are dropped silently. With, say, 4 wishes, an index of
                    // 0 to 3 starts a rebirth with that wish, while -1 or 4 does nothing.
                    if (p.wish() >= 0 && p.wish() < wishes.length)
                        com.calvetra.craftfall.rebirth.RebirthService.rebirth(sp, wishes[p.wish()]);
                }
            }));
            // Wardrobe browser.
            r.playToClient(WardrobeViewPayload.TYPE, WardrobeViewPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                    com.calvetra.craftfall.client.CFClientHooks.openWardrobe(p)));
            // Shop purchases.
            r.playToServer(BuyPayload.TYPE, BuyPayload.STREAM_CODEC, CFNetwork::handleBuy);
        }
    }
}
