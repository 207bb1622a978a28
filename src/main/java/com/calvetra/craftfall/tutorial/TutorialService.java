package com.calvetra.craftfall.tutorial;

import com.calvetra.craftfall.craft.CFRecipes;
import com.calvetra.craftfall.dialogue.DialogueService;
import com.calvetra.craftfall.dialogue.Speaker;
import com.calvetra.craftfall.entity.ModelPreview;
import com.calvetra.craftfall.entity.TrainingDummy;
import com.calvetra.craftfall.lobby.CraftwarsEntry;
import com.calvetra.craftfall.network.TutorialStatePayload;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFBlocks;
import com.calvetra.craftfall.registry.CFEntities;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.world.CFWorld;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The tutorial's logic: each {@link TutorialStep.Trigger} is reported here,
 * and a step advances only when the trigger it waits for is seen.
 */
public final class TutorialService {
    private TutorialService() {
    }

    /**
     * This mark is stored in the player data's first-kills set. completed reads it, and finish and
     * abandon add it at most once.
     */
    public static final String DONE_MARK = "tutorial_done";

    /** Blocks a player must walk to finish the walking step. */
    private static final double WALK_TARGET = 12.0;

    /**
     * This is also the number of zombies placeProp spawns.
     */
    private static final int ZOMBIES_REQUIRED = 3;

    /** Idle ticks on one step before its lines are restated. */
    private static final int RESTATE_TICKS = 900;

    /** Tag carried by every entity a tutorial step spawns. */
    private static final String PROP_TAG = "craftfall_tutorial_prop";

    public static boolean completed(ServerPlayer sp) {
        return sp.getData(CFAttachments.PLAYER_DATA).getFirstKills().contains(DONE_MARK);
    }

    /**
     * Starts the tutorial from its first step in a freshly built room.
     */
    public static void begin(ServerPlayer sp) {

        MinecraftServer server = sp.getServer();

        // Without a server or a tutorial level, nothing happens and no session is opened.
        if (server == null) return;

        ServerLevel world = server.getLevel(CFWorld.TUTORIAL);

        if (world == null) return;

        // The session must exist before the build, because the room's position comes from its
        // originX.
        TutorialSession s = TutorialSession.open(sp);

        // A fresh start discards any saved progress.

        s.clearSave(sp);

        // Build the room and move the player in before the first lines are spoken.

        TutorialArea.build(world, s);

        // The room number is originX divided by 512, so x=1024 logs room 2.
        System.out.println("[Craftfall] Tutorial: " + sp.getGameProfile().getName()
                + " -> room " + s.originX() / CFWorld.TUTORIAL_SPACING + " at x=" + s.originX());

        // The inventory is emptied before entering, and the step props and reissueFor hand items
        // back.
        sp.getInventory().clearContent();
        double[] e = s.entry();
        // An empty relative set means absolute coordinates. A yaw of 180 faces toward negative z.
        sp.teleportTo(world, e[0], e[1], e[2], Set.of(), 180f, 0f);
        // The walk anchor is reset after the teleport, so the anchor is taken from the position
        // inside the room.
        s.resetWalkAnchor();

        spawnGuide(world, s);

        TutorialStep first = s.step();

        // speak places the first step's prop, saves and pushes the state before the lines.
        speak(sp, s, first);
    }

    /**
     * Puts the player back into the tutorial at the given step: rebuilds the
     * room, reissues the kit earned so far and restates the step.
     */
    public static void resume(ServerPlayer sp, TutorialStep at) {
        MinecraftServer server = sp.getServer();
        if (server == null) return;
        ServerLevel world = server.getLevel(CFWorld.TUTORIAL);
        if (world == null) return;
        TutorialSession s = TutorialSession.open(sp);
        // The step and flags are set before reissueFor, which reads the crafting flags from this
        // session.
        s.setStep(at);
        s.loadFlags(sp);
        TutorialArea.build(world, s);

        System.out.println("[Craftfall] Tutorial: " + sp.getGameProfile().getName()
                + " -> room " + s.originX() / CFWorld.TUTORIAL_SPACING + " at x=" + s.originX());

        sp.getInventory().clearContent();
        double[] e = s.entry();
        sp.teleportTo(world, e[0], e[1], e[2], Set.of(), 180f, 0f);
        s.resetWalkAnchor();
        spawnGuide(world, s);

        reissueFor(sp, at);
        placeProp(world, sp, s, at);
        pushState(sp, at);
        // The returned tick count sets how long the step is held, exactly as in speak.
        int spoken = DialogueService.sequence(sp, Speaker.ANGELIC, guideOf(sp), List.of(at.lines()));

        s.hold(holdFor(at, spoken));
        s.resetIdle();
    }

    /**
     * Gives back the items earlier steps handed out, since entering the room
     * clears the inventory; the step's own prop hands out its item again.
     */
    private static void reissueFor(ServerPlayer sp, TutorialStep s) {
        // This relies on TutorialStep's declaration order: every step after INVENTORY gets the
        // pick back. Reordering the enum changes what is reissued.
        int from = s.ordinal();
        if (from > TutorialStep.INVENTORY.ordinal())
            sp.getInventory().add(new ItemStack(CFItems.COPPER_PICK.get()));
        if (from > TutorialStep.COMBAT_REAL.ordinal())
            sp.getInventory().add(new ItemStack(CFItems.SCRAP_SWORD.get()));

        // The crafting materials were handed out but the scrap has not been made yet.
        TutorialSession s2 = TutorialSession.of(sp);
        // Three chunks is the same count that noticeCraftingOpened hands out.
        if (s2 != null && s2.craftingGiftGiven() && !s2.craftedScrap())
            sp.getInventory().add(new ItemStack(CFItems.IRON_CHUNK.get(), 3));
    }

    /**
     * Marks the tutorial done, removes the teaching items, ends the session and
     * sends the player on with a parting flash.
     */
    public static void finish(ServerPlayer sp) {
        PlayerData data = sp.getData(CFAttachments.PLAYER_DATA);
        if (!data.getFirstKills().contains(DONE_MARK)) data.getFirstKills().add(DONE_MARK);

        stripTeachingAids(sp);

        // The save is cleared first, so a later respawn or login finds no step to resume.
        TutorialSession.clearSave(sp);

        // A null step sends ordinal -1 and reveal 0 to the client.
        pushState(sp, null);
        TutorialSession.end(sp);

        departureFlash(sp);

        // The player is placed only after the session has ended.
        CraftwarsEntry.placeNow(sp);

    }

    /**
     * The last thing the tutorial says: a short flash and a cave sound.
     */
    private static void departureFlash(ServerPlayer sp) {
        DialogueService.flash(sp, Speaker.RELEASE, "PLEASE RELEASE US", 12);
        if (!(sp.level() instanceof ServerLevel world)) return;
        SoundEvent hit = BuiltInRegistries.SOUND_EVENT
                .get(ResourceLocation.withDefaultNamespace("ambient.cave"));
        // If the sound is not registered, the flash is still shown and no sound plays.
        if (hit == null) return;

        // A null player means every nearby player hears it, including this one, at volume 1.6 and
        // pitch 0.55.
        world.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                hit, SoundSource.AMBIENT, 1.6f, 0.55f);
    }

    /**
     * Removes the items the tutorial hands out: the pick, the sword, the iron
     * chunks and scrap metal.
     */
    private static void stripTeachingAids(ServerPlayer sp) {
        Inventory inv = sp.getInventory();
        // The loop covers every slot the inventory reports, not only the hotbar.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack st = inv.getItem(i);
            if (st.isEmpty()) continue;
            if (st.is(CFItems.COPPER_PICK.get())
                    || st.is(CFItems.SCRAP_SWORD.get())
                    || st.is(CFItems.IRON_CHUNK.get())
                    || st.is(CFItems.SCRAP_METAL.get()))
                inv.setItem(i, ItemStack.EMPTY);
        }
    }

    /**
     * Releases a player from the tutorial, marking it completed and leaving the
     * inventory as it is. Returns a status line describing the state beforehand.
     */
    public static String abandon(ServerPlayer sp) {
        // These values are read before anything is cleared, so the status line reflects the
        // earlier state.
        boolean hadSession = TutorialSession.of(sp) != null;
        TutorialStep resumable = TutorialSession.savedStep(sp);
        boolean inside = sp.level().dimension().equals(CFWorld.TUTORIAL);

        PlayerData data = sp.getData(CFAttachments.PLAYER_DATA);
        if (!data.getFirstKills().contains(DONE_MARK)) data.getFirstKills().add(DONE_MARK);

        TutorialSession.clearSave(sp);
        TutorialSession.end(sp);
        pushState(sp, null);

        CraftwarsEntry.placeNow(sp);

        // An example result is "in-room=true session=false step=CRAFTING inventory untouched".
        return "in-room=" + inside + " session=" + hadSession + " step=" + (resumable == null ? "none" : resumable.name()) + " inventory untouched";

    }



    /**
     * Each tick either counts down the hold, restates a stalled step, or polls the passive
     * triggers.
     */
    public static void tick(ServerPlayer sp) {

        TutorialSession s = TutorialSession.of(sp);
        if (s == null) return;

        if (s.speaking()) {
            boolean finished = s.tickHold();


            // When the hold ends, it completes only a dialogue-only step; action steps keep
            // waiting.
            if (finished && s.step().trigger() == TutorialStep.Trigger.DIALOGUE_FINISHED) complete(sp, s);
            return;
        }

        // Stalled on one step: say it again.

        if (s.addIdle() >= RESTATE_TICKS) {
            // 900 ticks is 45 seconds at 20 ticks per second.
            int spokenTicks = DialogueService.sequence(sp, Speaker.ANGELIC, guideOf(sp), List.of(s.step().lines()));
            s.resetIdle();
            // After a restatement that spoke lines, polling waits until the next tick.
            if (spokenTicks > 0) return;
        }

        // Passive triggers are polled here; everything else arrives as an event.

        switch (s.step().trigger()) {
            case WALKED -> {
                // Only horizontal movement counts, since y is not passed.
                s.addWalked(s.stepWalk(sp.getX(), sp.getZ()));
                if (s.walked() >= WALK_TARGET) complete(sp, s);
            }
            case EQUIPPED_PICKAXE -> {
                // The pick counts only in the main hand.
                if (sp.getMainHandItem().is(CFItems.COPPER_PICK.get())) complete(sp, s);
            }
            default -> {
            }
        }
    }

    /**
     * Event hooks: each completes the current step only if it waits for that trigger.
     */
    public static void noticeDash(ServerPlayer sp) {
        expect(sp, TutorialStep.Trigger.DASHED);
    }

    public static void noticeZoom(ServerPlayer sp, boolean in) {
        var s = TutorialSession.of(sp);
        if (s == null || s.step().trigger() != TutorialStep.Trigger.ZOOMED_BOTH) return;
        // The step completes only once both zoom directions have been recorded.
        s.zoomed(in);
        if (s.zoomedBoth()) complete(sp, s);
    }

    public static void noticeDummyHit(ServerPlayer sp) {
        expect(sp, TutorialStep.Trigger.HIT_DUMMY);
    }

    public static void noticeNodeHit(ServerPlayer sp, boolean depleted) {
        var s = TutorialSession.of(sp);
        if (s == null || s.step().trigger() != TutorialStep.Trigger.NODE_DEPLETED) return;
        // Hits are counted even when the node is not depleted.
        s.addNodeHit();
        // Only a depleted node completes the step.

        if (depleted) complete(sp, s);
    }

    public static void noticeCraft(ServerPlayer sp, ItemStack result) {
        var s = TutorialSession.of(sp);
        if (s == null || s.step().trigger() != TutorialStep.Trigger.CRAFTED_SCRAP) return;
        if (!result.is(CFItems.SCRAP_METAL.get())) return;

        // Crafting a second scrap does nothing more.
        if (s.craftedScrap()) return;
        s.markCraftedScrap();

        DialogueService.sequence(sp, Speaker.ANGELIC, guideOf(sp), List.of(
                "Made. You will do that many thousands of times.",
                "Before you go: look at each of these in turn. I will tell you what they are for."
        ));

        // The scrap and the tabs can come in either order, and whichever finishes last completes
        // the step.
        maybeFinishCrafting(sp, s);
    }

    /**
     * Completes the crafting step once the scrap is made and every category tab
     * has been looked at.
     */
    private static void maybeFinishCrafting(ServerPlayer sp, TutorialSession s) {
        if (!s.craftedScrap()) return;
        // Completion needs the number of tabs seen to reach the number of categories.
        int categories = CFRecipes.categories().size();
        if (s.tabsSeen() < categories) return;
        complete(sp, s);
    }

    public static void noticeKill(ServerPlayer sp, Entity victim) {
        var s = TutorialSession.of(sp);
        if (s == null || s.step().trigger() != TutorialStep.Trigger.KILLED_THREE) return;

        // Only the zombies spawned for this step count.
        if (!victim.getTags().contains(PROP_TAG)) return;
        // The third tagged kill completes the step.
        if (s.addZombieKill() >= ZOMBIES_REQUIRED) complete(sp, s);
    }

    /**
     * The player right-clicked the guide; at the departure step this finishes the tutorial.
     */
    public static void noticeGuideInteract(ServerPlayer sp) {
        TutorialSession s = TutorialSession.of(sp);
        // Right-clicking the guide does nothing at any step other than DEPART.
        if (s == null || s.step() != TutorialStep.DEPART) return;
        finish(sp);
    }

    /**
     * The first time the crafting menu opens during the crafting step, it is
     * closed and the player is handed the materials for the scrap.
     */
    public static void noticeCraftingOpened(ServerPlayer sp) {
        TutorialSession s = TutorialSession.of(sp);
        if (s == null || s.step() != TutorialStep.CRAFTING) return;
        // The materials are given once per session, and the flag also drives reissueFor.
        if (s.craftingGiftGiven()) return;
        s.markCraftingGiftGiven();

        // The menu is closed so the player reads the lines before crafting.
        sp.closeContainer();

        sp.getInventory().add(new ItemStack(CFItems.IRON_CHUNK.get(), 3));

        DialogueService.sequence(sp, Speaker.ANGELIC, guideOf(sp), List.of(
                "You have nothing to make it from. I have stopped you rather than let you learn that slowly.",
                "Take these. They cost me nothing; almost nothing does.",
                "Go back. Make the scrap."
        ));
    }

    /**
     * What the guide says about each crafting category.
     */
    private static final Map<String, String> TAB_LINES = Map.ofEntries(
            Map.entry("Materials", "Raw things made less raw. Most of what follows starts here."),
            Map.entry("Abyss", "For the descent. You are a long way from needing it."),
            Map.entry("Tools", "Picks, and what picks become. The mine answers to these and nothing else."),
            Map.entry("Melee", "For being close. It is the cheapest way to be dangerous."),
            Map.entry("Ranged", "For being far. It costs more and it hurts less. People choose it anyway."),
            Map.entry("Rogue", "For those who would rather not be seen doing it."),
            Map.entry("Summoner", "For those who would rather something else did it."),
            Map.entry("Mage", "For those who found a third way. I have watched all three fail equally."),
            Map.entry("Talismans", "Worn, not held. They change what you are rather than what you do."),
            Map.entry("Utility", "Things that solve one problem each. You will learn which."),
            Map.entry("Armour", "What stands between the bar I drew for you and the end of it."),
            Map.entry("Supplements", "Temporary. Everything here is, but these are honest about it."));

    /**
     * A tab was looked at during the crafting step; the guide describes the
     * next category in order.
     */
    public static void noticeTabSeen(ServerPlayer sp) {
        TutorialSession s = TutorialSession.of(sp);
        if (s == null || s.step() != TutorialStep.CRAFTING) return;
        List<String> cats = CFRecipes.categories();
        // The index is read before the increment, so the first look describes category 0.
        int index = s.tabsSeen();
        s.addTabSeen();
        // Looks beyond the last category still count, but nothing is said.
        if (index < 0 || index >= cats.size()) {
            maybeFinishCrafting(sp, s);
            return;
        }

        // Category names must match TAB_LINES keys exactly, otherwise the generic line is used.
        String cat = cats.get(index);
        DialogueService.say(sp, Speaker.ANGELIC, guideOf(sp),
                TAB_LINES.getOrDefault(cat, cat + ". You will find a use or you will not."));

        maybeFinishCrafting(sp, s);
    }

    private static void expect(ServerPlayer sp, TutorialStep.Trigger t) {
        var s = TutorialSession.of(sp);
        if (s == null || s.step().trigger() != t) return;
        complete(sp, s);
    }

    private static void complete(ServerPlayer sp, TutorialSession s) {
        // A null result means the last step is done.
        TutorialStep next = s.advance();
        if (next == null) {
            finish(sp);
            return;
        }
        speak(sp, s, next);
    }

    /**
     * Starts a step: places its prop, saves progress, pushes the state to the
     * client and speaks its lines.
     */
    private static void speak(ServerPlayer sp, TutorialSession s, TutorialStep step) {
        // Outside a ServerLevel, nothing is placed, saved or held.
        if (!(sp.level() instanceof ServerLevel world)) return;
        placeProp(world, sp, s, step);

        if (step == TutorialStep.DEPART) warpGuideBehind(world, sp, s);
        // Progress is saved only once the step's prop is in place.
        s.save(sp);

        pushState(sp, step);
        int spokenTicks = DialogueService.sequence(sp, Speaker.ANGELIC, guideOf(sp), List.of(step.lines()));

        s.hold(holdFor(step, spokenTicks));
        s.resetIdle();
    }

    /**
     * Ticks to hold before the step reacts: short for action steps, at least as
     * long as the spoken lines for dialogue-only steps.
     */
    private static int holdFor(TutorialStep step, int spokenTicks) {
        // For example, a dialogue step with 200 spoken ticks holds 220, and one with 100 holds the
        // 160 floor.
        if (step.trigger() != TutorialStep.Trigger.DIALOGUE_FINISHED) return 40;
        return Math.max(160, spokenTicks + 20);
    }

    private static void pushState(ServerPlayer sp, TutorialStep step) {
        PacketDistributor.sendToPlayer(sp, new TutorialStatePayload(
                step == null ? -1 : step.ordinal(),
                step == null ? 0 : step.revealedBy().ordinal()));
    }

    private static void placeProp(ServerLevel world, ServerPlayer sp, TutorialSession s, TutorialStep step) {
        // Clearing first means each step's prop replaces the last, and loose items in the room go
        // too.
        TutorialArea.clearProps(world, s);
        if (step.prop() == null) return;

        BlockPos c = TutorialArea.centre(s);
        switch (step.prop()) {
            case DUMMY -> {
                TrainingDummy d = CFEntities.TRAINING_DUMMY.get().create(world);
                // If the dummy cannot be created, the step still waits for a dummy hit.
                if (d == null) return;

                // Adding 0.5 stands the dummy in the middle of the centre block.
                d.moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5, 180f, 0f);
                d.addTag(PROP_TAG);
                world.addFreshEntity(d);
            }
            case PICKAXE -> sp.getInventory().add(new ItemStack(CFItems.COPPER_PICK.get()));
            case COPPER_NODE -> world.setBlock(TutorialArea.nodeSpot(s),
                    CFBlocks.COPPER_NODE.get().defaultBlockState(), 2);
            case SWORD_AND_ZOMBIES -> {
                sp.getInventory().add(new ItemStack(CFItems.SCRAP_SWORD.get()));
                for (int i = 0; i < ZOMBIES_REQUIRED; i++) {
                    var z = EntityType.ZOMBIE.create(world);
                    if (z == null) continue;
                    // For a centre at x 0, the zombies stand at x 4, 6 and 8, all at z 4.
                    z.moveTo(c.getX() + 4.0 + i * 2.0, c.getY(), c.getZ() + 4.0, 0f, 0f);
                    z.addTag(PROP_TAG);
                    // Persistence stops the zombies from despawning before they are killed.
                    z.setPersistenceRequired();
                    world.addFreshEntity(z);
                }
            }
            default -> {
            }
        }
    }

    /** Tag carried by the guide entity. */
    private static final String GUIDE_TAG = "craftfall_tutorial_guide";

    /** The guide in the player's room, or null if there is none. */
    private static Entity guideOf(ServerPlayer sp) {
        var s = TutorialSession.of(sp);
        if (s == null || !(sp.level() instanceof ServerLevel world)) return null;
        AABB box = roomBox(s);
        // The player is excluded from the search, and the first matching guide is returned.
        return world.getEntities(sp, box,
                        e -> e.getTags().contains(GUIDE_TAG) && e instanceof ModelPreview)
                .stream().findFirst().orElse(null);
    }

    private static AABB roomBox(TutorialSession s) {
        int off = s.originX();
        // These bounds match the box TutorialArea.clearProps uses (half width 20, floor 64, wall
        // 8), so the two must change together.
        return new AABB(off - 20, 64 - 2, -20, off + 20, 64 + 8 + 2, 20);
    }

    /** Called at the departure step; currently does nothing. */
    private static void warpGuideBehind(ServerLevel world, ServerPlayer sp, TutorialSession s) {
    }

    /** Replaces any guide near the guide spot with a fresh one. */
    private static void spawnGuide(ServerLevel world, TutorialSession s) {
        double[] m = s.guideSpot();

        // Inflating by 6 gives a 12-block cube around the guide spot.
        AABB near = new AABB(new Vec3(m[0], m[1], m[2]), new Vec3(m[0], m[1], m[2])).inflate(6);

        // Removing old guides first keeps a rebuild from leaving two guides in the room.
        for (Entity old : world.getEntities((Entity) null, near,
                e -> e.getTags().contains(GUIDE_TAG))) {
            old.discard();
        }
        ModelPreview guide = CFEntities.MODEL_PREVIEW.get().create(world);
        if (guide == null) return;
        guide.setModelName("angelic_being123");
        guide.setInteraction("tutorial_guide");
        guide.setModelScale(1f);
        guide.setOptions(ModelPreview.OPT_GROUND);
        guide.setInvulnerable(true);
        // No gravity keeps the guide at its spot.
        guide.setNoGravity(true);
        guide.addTag(GUIDE_TAG);
        guide.moveTo(m[0], m[1], m[2], 0f, 0f);

        world.addFreshEntity(guide);
    }
}
