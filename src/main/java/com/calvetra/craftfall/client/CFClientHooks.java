package com.calvetra.craftfall.client;

import com.calvetra.craftfall.network.GoalSyncPayload;
import com.calvetra.craftfall.network.HudExtraPayload;
import com.calvetra.craftfall.network.HudSyncPayload;
import com.calvetra.craftfall.network.MaterialSyncPayload;

import net.minecraft.client.Minecraft;

/** Client-side receivers for server payloads. */
public class CFClientHooks {

    /** Lightweight HUD state pushed from the server. */
    public static void syncHud(HudSyncPayload payload) {
        // Argument order must match CFHudState.set's parameter order.
        CFHudState.set(payload.cash(), payload.level(), payload.xp(), payload.xpNeeded(), payload.healthOverflow(), payload.shards());
    }
    /** Ability bar, dash and party state. */
    public static void syncHudExtra(HudExtraPayload payload) {
        CFHudState.setExtra(payload.abilityNames(), payload.abilityRemaining(), payload.abilityMax(),
                payload.dashRemaining(), payload.partyNames(), payload.parryZone());
    }

    /** The player's material counts. */
    public static void syncMaterials(MaterialSyncPayload payload) {
        CFHudState.setMaterials(payload.ids(), payload.counts());
    }

    /** The active goal. */
    public static void syncGoal(GoalSyncPayload payload) {
        // The six goal fields are written one at a time, not as a single update.
        CFHudState.goalTitle = payload.title();
        CFHudState.goalHint = payload.hint();
        CFHudState.goalCurrent = payload.current();
        CFHudState.goalTarget = payload.target();
        CFHudState.goalsCleared = payload.cleared();
        CFHudState.goalsTotal = payload.total();
    }

    /** Open the loadout panel. */
    public static void openLoadout(com.calvetra.craftfall.network.LoadoutPayload p) {
        // Replaces whatever screen is open, including an earlier loadout panel.
        net.minecraft.client.Minecraft.getInstance().setScreen(
                new com.calvetra.craftfall.client.LoadoutScreen(p));
    }

    /** Open the progress panel. */
    public static void openProgress(com.calvetra.craftfall.network.ProgressPayload p) {
        net.minecraft.client.Minecraft.getInstance().setScreen(
                new com.calvetra.craftfall.client.ProgressScreen(p));
    }
    /** Open the Prestige Shop — or refresh it in place if it's already open. */
    public static void openPrestigeShop(com.calvetra.craftfall.network.PrestigeShopPayload p) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Refreshing an open shop in place avoids constructing a new screen and re-running
        // setScreen on it.
        if (mc.screen instanceof com.calvetra.craftfall.client.PrestigeShopScreen open) open.update(p);
        else mc.setScreen(new com.calvetra.craftfall.client.PrestigeShopScreen(p));
    }
    /** Open the Rebirth panel. */
    public static void openRebirth(com.calvetra.craftfall.network.RebirthMenuPayload p) {
        net.minecraft.client.Minecraft.getInstance().setScreen(
                new com.calvetra.craftfall.client.RebirthScreen(p));
    }
    /** Open the Wardrobe — or refresh it if already open. */
    public static void openWardrobe(com.calvetra.craftfall.network.WardrobeViewPayload p) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.screen instanceof com.calvetra.craftfall.client.WardrobeScreen open) open.update(p);
        else mc.setScreen(new com.calvetra.craftfall.client.WardrobeScreen(p));
    }

    /** Push the post-rush debrief title + summary lines, then open the summary screen. */
    public static void showRushSummary(com.calvetra.craftfall.network.RushSummaryPayload p) {
        // The data is stored before the screen is built, so the new screen is created after it is
        // in place.
        com.calvetra.craftfall.client.RushSummaryScreen.accept(p.title(), p.lines(), p.xp(), p.cash(), p.wave());
        net.minecraft.client.Minecraft.getInstance().setScreen(
                new com.calvetra.craftfall.client.RushSummaryScreen());
    }

    /** A fresh skill-tree layout from the server — hand it to the screen, opening it if it isn't
     *  already up. */
    public static void showSkillTree(com.calvetra.craftfall.network.SkillTreePayload p) {
        // accept always runs, so an already open tree gets the new layout without being replaced.
        com.calvetra.craftfall.client.SkillTreeScreen.accept(p.seed(), p.owned(), p.shards());
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (!(mc.screen instanceof com.calvetra.craftfall.client.SkillTreeScreen))
            mc.setScreen(new com.calvetra.craftfall.client.SkillTreeScreen());
    }

    /** Open the drops screen. */
    public static void openDrops() {
        net.minecraft.client.Minecraft.getInstance().setScreen(
                new com.calvetra.craftfall.client.DropsScreen());
    }

    /** Open the ore compass picker. */
    public static void openOreCompass() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        mc.setScreen(new com.calvetra.craftfall.client.OreCompassScreen());
    }

    /** Hand the server's ore result to the compass screen. */
    public static void acceptOreResult(com.calvetra.craftfall.network.OreResultPayload p) {
        // Only hands over the result; it never opens the compass screen.
        com.calvetra.craftfall.client.OreCompassScreen.accept(p.oreId(), p.distance());
    }

    /** The automatic tutorial popup is disabled; this does nothing. */
    public static void openTutorial() {
    }

    /** Open the alloy forge, unless it's already up. */
    public static void openCrucible() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // A repeat request while the forge is open does nothing, so the open screen is kept.
        if (mc.screen instanceof com.calvetra.craftfall.client.CrucibleScreen) return;
        mc.setScreen(new com.calvetra.craftfall.client.CrucibleScreen());
    }

    /** Open the merchant's catalogue, unless a merchant screen is already open (replacing it would
     *  re-run its init()). */
    public static void openShop(java.util.List<Integer> catalogueIndices) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // The catalogue indices of a repeat request are ignored while a merchant screen is open.
        if (mc.screen instanceof com.calvetra.craftfall.client.MerchantScreen) return;
        mc.setScreen(new com.calvetra.craftfall.client.MerchantScreen(catalogueIndices));
    }

    /** Open the class-select screen AND remember we're waiting on a pick. */
    public static void openFirstRun() {
        // The flag is set before the guards, so a pick blocked here stays owed and
        // reopenClassSelectIfLost shows the picker later.
        awaitingClassChoice = true;
        Minecraft mc = Minecraft.getInstance();
        // No class picker in the lobby or the tutorial; the pick stays owed.
        if (noPickerHere(mc)) return;
        if (mc.screen instanceof ClassSelectScreen) return;
        mc.setScreen(new ClassSelectScreen());
    }
    /** True while a class pick is owed (open requested, no choice received yet). */
    public static volatile boolean awaitingClassChoice = false;

    /** Open the class-select screen for a re-pick — and owe a pick too. */
    public static void openClassSelect() {
        // Same ordering as openFirstRun: owe the pick first, then decide whether to show it.
        awaitingClassChoice = true;
        Minecraft mc = Minecraft.getInstance();
        // Same guard as openFirstRun: no picker in the lobby/tutorial.
        if (noPickerHere(mc)) return;
        if (mc.screen instanceof ClassSelectScreen) return;
        mc.setScreen(new ClassSelectScreen());
    }

    /** A class was chosen — the pick is no longer owed. */
    public static void classChosen() { awaitingClassChoice = false; }

    /** While a pick is owed and the player is in a world, reopen the class-select screen if it
     *  isn't showing; in the lobby or tutorial close it (or the tutorial screen) instead. */
    public static void reopenClassSelectIfLost() {
        // With no pick owed, a closed class-select screen is never restored.
        if (!awaitingClassChoice) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        // In the lobby or tutorial, any picker or tutorial screen is closed while the pick stays
        // owed, so it reappears on leaving.
        if (noPickerHere(mc)) {
            if (mc.screen instanceof ClassSelectScreen || mc.screen instanceof TutorialScreen)
                mc.setScreen(null);
            return;
        }
        // Keeps the screen already showing instead of rebuilding it every call.
        if (mc.screen instanceof ClassSelectScreen) return;
        mc.setScreen(new ClassSelectScreen());
    }

    /** Lobby OR tutorial: no class picker while there. */
    private static boolean noPickerHere(net.minecraft.client.Minecraft mc) {
        // False whenever no level is loaded, since both checks require a level.
        return inLobby(mc) || inTutorial(mc);
    }

    /**
     * Compares dimension keys, so it is false with no level loaded.
     */
    private static boolean inLobby(net.minecraft.client.Minecraft mc) {
        return mc.level != null && mc.level.dimension()
                .equals(com.calvetra.craftfall.world.CFWorld.LOBBY);
    }

    /** Whether the player is in the tutorial dimension. */
    private static boolean inTutorial(net.minecraft.client.Minecraft mc) {
        return mc.level != null && mc.level.dimension()
                .equals(com.calvetra.craftfall.world.CFWorld.TUTORIAL);
    }

    /** Open the game-mode chooser with the server's availability list. */
    public static void openGameModes(com.calvetra.craftfall.network.GameModeListPayload p) {
        // The HUD mode list is updated even when the chooser is already open and the call returns
        // early.
        com.calvetra.craftfall.client.CFHudState.setModes(p.ids(), p.names(), p.blurbs(), p.counts(), p.playable());
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.screen instanceof com.calvetra.craftfall.client.GameModeScreen) return;
        mc.setScreen(new com.calvetra.craftfall.client.GameModeScreen());
    }
}
