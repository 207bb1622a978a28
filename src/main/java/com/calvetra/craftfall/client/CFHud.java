/*
 * Draws the mod's own client HUD and hides the vanilla HUD layers it replaces. onRenderLayer
 * cancels vanilla vitals, experience and effects layers, hides layers the tutorial has not
 * revealed yet, and pushes a pose translation before the action-bar message layer. onLayerPost
 * pops that translation, and onRenderGui also pops it if it is still pending. onRenderGui then
 * draws bars, counters, ability boxes, party, quests and pinned recipes from CFHudState, and stops
 * early while the tutorial reveal is below 3. The overlayPushed flag keeps each pushPose paired
 * with exactly one popPose, and bottomClusterTop links the action-bar offset to how many class
 * bars are stacked.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.abyss.AbyssRecords;
import com.calvetra.craftfall.client.tutorial.TutorialClient;
import com.calvetra.craftfall.client.tutorial.TutorialOverlay;
import com.calvetra.craftfall.client.ui.CFHotbar;
import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.craft.CFRecipe;
import com.calvetra.craftfall.registry.CFItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class CFHud {

    @SubscribeEvent
    public static void onRenderLayer(RenderGuiLayerEvent.Pre event) {
        // In the lobby only the four vitals layers are cancelled, and the method returns before
        // the tutorial and action-bar handling, so experience and effects layers stay vanilla
        // there.
        if (LobbyClient.inLobby()) {
            ResourceLocation lobbyName = event.getName();
            if (lobbyName.equals(VanillaGuiLayers.PLAYER_HEALTH)
                    || lobbyName.equals(VanillaGuiLayers.FOOD_LEVEL)
                    || lobbyName.equals(VanillaGuiLayers.ARMOR_LEVEL)
                    || lobbyName.equals(VanillaGuiLayers.AIR_LEVEL)) event.setCanceled(true);
            return;
        }
        ResourceLocation name = event.getName();
        // A hidden layer returns here before any pose is pushed, so a cancelled action bar never
        // leaves a pending translation.
        if (hiddenByTutorial(name)) { event.setCanceled(true); return; }
        if (name.equals(VanillaGuiLayers.OVERLAY_MESSAGE)) {
            // overlayShift is never positive, so the message can only move up; the flag is set so
            // that exactly one later pop undoes this push.
            int shift = overlayShift(event.getGuiGraphics().guiHeight());
            if (shift != 0) {
                event.getGuiGraphics().pose().pushPose();
                event.getGuiGraphics().pose().translate(0.0f, shift, 0.0f);
                overlayPushed = true;
            }
            return;
        }
        // These vanilla layers are drawn by the custom bars, stats and XP bar instead, so they are
        // cancelled outside the lobby.
        if (name.equals(VanillaGuiLayers.PLAYER_HEALTH)
                || name.equals(VanillaGuiLayers.FOOD_LEVEL)
                || name.equals(VanillaGuiLayers.EXPERIENCE_BAR)
                || name.equals(VanillaGuiLayers.EXPERIENCE_LEVEL)
                || name.equals(VanillaGuiLayers.ARMOR_LEVEL)
                || name.equals(VanillaGuiLayers.AIR_LEVEL)
                || name.equals(VanillaGuiLayers.EFFECTS)) event.setCanceled(true);
    }

    /**
     * Scans only hotbar slots 0 to 8 and returns the first slot holding the copper pick, or -1 if
     * none does.
     */
    private static int pickaxeSlot(LocalPlayer player) {
        for (int i = 0; i < 9; i++) {
            if (player.getInventory().getItem(i).is(CFItems.COPPER_PICK.get())) return i;
        }
        return -1;
    }

    /**
     * With the tutorial inactive or reveal at 3 or more nothing is hidden. Below 3, crosshair,
     * chat and boss overlay always show, hotbar and selected-item name show from reveal 2, and
     * every other layer stays hidden; for example, at reveal 1 the hotbar is hidden because 1 < 2.
     */
    private static boolean hiddenByTutorial(ResourceLocation name) {
        if (!TutorialClient.active()) return false;
        int reveal = TutorialClient.hudReveal();
        if (reveal >= 3) return false;
        if (name.equals(VanillaGuiLayers.CROSSHAIR)
                || name.equals(VanillaGuiLayers.CHAT)
                || name.equals(VanillaGuiLayers.BOSS_OVERLAY)) return false;
        boolean hotbarish = name.equals(VanillaGuiLayers.HOTBAR)
                || name.equals(VanillaGuiLayers.SELECTED_ITEM_NAME);
        return hotbarish ? reveal < 2 : true;
    }

    /**
     * True while a pushPose from the action-bar layer has not been popped; whichever pop runs
     * first clears it.
     */
    private static boolean overlayPushed = false;

    @SubscribeEvent
    public static void onLayerPost(RenderGuiLayerEvent.Post event) {
        // Post fires for every layer, so the pop only happens for the action-bar layer and only
        // after a matching push.
        if (!overlayPushed) return;
        if (!event.getName().equals(VanillaGuiLayers.OVERLAY_MESSAGE)) return;
        event.getGuiGraphics().pose().popPose();
        overlayPushed = false;
    }

    /**
     * Distances from the bottom edge of the screen to the top of the health bar and the armour
     * bar; bottomClusterTop and the draw methods share them so the layout stays aligned.
     */
    private static final int HEALTH_Y = 72;
    private static final int ARMOUR_Y = 86;

    // Upward offset for the action-bar message so it sits above the custom bottom bars.
    private static int overlayShift(int h) {
        // Example with h = 240 and no class bars: the top is 152, the target is 124, the unshifted
        // position is 172, and the shift is min(0, -48) = -48.
        int target = bottomClusterTop(h) - 28;
        int vanilla = h - 68;
        return Math.min(0, target - vanilla);
    }

    /**
     * Returns the smaller y, which is the higher of two positions: the armour bar's top, or the
     * top of the class-bar stack, where each bar takes 10 px above h - HEALTH_Y - 14 as in
     * drawClassBars. Example: h = 240 with 2 bars gives min(152, 133) = 133.
     */
    public static int bottomClusterTop(int h) {
        int top = h - ARMOUR_Y - 2;
        int bars = CFHudState.classBarLabels.size();
        if (bars > 0) top = Math.min(top, h - HEALTH_Y - 14 - bars * 10 - 1);
        return top;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // The pending pop runs before every early return, so the pose stack is balanced at the end
        // of the frame even when no Post event popped it.
        if (overlayPushed) { event.getGuiGraphics().pose().popPose(); overlayPushed = false; }
        if (player == null || mc.options.hideGui) return;
        if (LobbyClient.inLobby()) return;
        // The tutorial target is cleared every frame before the menu check; the spotlight below
        // can set it again on step 5.
        TutorialClient.clearTarget();
        if (mc.screen instanceof MenuScreen) return;

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.font;
        int screenW = g.guiWidth();
        int screenH = g.guiHeight();

        // Treating an inactive tutorial as reveal 3 makes the normal full HUD path the default.
        int tutReveal = TutorialClient.active() ? TutorialClient.hudReveal() : 3;

        if (TutorialClient.onStep(5)) {
            int slot = pickaxeSlot(player);
            if (slot >= 0) {
                // r[2] is used as both width and height, so the spotlight is square and padded by
                // 2 px on each side of the pickaxe slot.
                int[] r = CFHotbar.slotRect(slot, screenW, screenH);
                TutorialClient.spotlight(r[0] - 2, r[1] - 2, r[2] + 4, r[2] + 4);
            }
        }

        if (tutReveal >= 1) drawHealthBar(g, font, player, screenW, screenH);
        // Below full reveal only the health bar, from reveal 1, and the tutorial overlay are
        // drawn, and every other element is skipped.
        if (tutReveal < 3) { TutorialOverlay.render(g, screenW, screenH); return; }

        drawClassBars(g, font, screenW, screenH);
        drawAbyss(g, font, screenW);
        drawArmourBar(g, font, player, screenW, screenH);
        drawStats(g, font, screenW);
        drawAbilities(g, font, screenW, screenH);
        drawParty(g, font, screenH);
        // Quests and pinned recipes are hidden while chat is open; the recipes start at the y that
        // drawQuests returns, so they sit directly below the quest list.
        if (!(mc.screen instanceof ChatScreen)) {
            int below = drawQuests(g, font, screenH);
            drawPinnedRecipes(g, font, player, below);
        }
    }

    /**
     * Draws a header, then for each pinned recipe its output name, one have/need line per input,
     * and a cash line when the recipe has a cash cost. have is capped at need, so having 7 of 5
     * shows "5 / 5".
     */
    private static void drawPinnedRecipes(GuiGraphics g, Font font, LocalPlayer player, int y) {
        List<CFRecipe> pinned = RecipePins.pinned();
        if (pinned.isEmpty()) return;
        int x = 8;
        g.drawString(font, UiFonts.of("Pinned recipes"), x, y, 0xFF8A8A96, true);
        y += 12;
        for (CFRecipe r : pinned) {
            ItemStack out = new ItemStack(
                    (ItemLike) r.output().get(), r.outputCount());
            // The name turns green only if cash covers the cost and every input is met; the loop
            // stops at the first input that falls short.
            boolean all = r.cashCost() <= CFHudState.cash;
            for (CFRecipe.Ingredient in : r.inputs()) {
                if (MaterialClient.count(player, in.item().get()) < in.count()) {
                    all = false;
                    break;
                }
            }
            g.drawString(font, UiFonts.of(out.getHoverName().getString()), x, y,
                    all ? 0xFF6FD08F : 0xFFE8C447, true);
            y += 10;
            for (CFRecipe.Ingredient in : r.inputs()) {
                int have = MaterialClient.count(player, in.item().get());
                boolean ok = have >= in.count();
                String line = "  " + Math.min(have, in.count()) + " / " + in.count() + "  "
                        + new ItemStack((ItemLike) in.item().get())
                                .getHoverName().getString();
                g.drawString(font, UiFonts.of(line), x, y,
                        ok ? 0xFF83C878 : 0xFFA85F58, true);
                y += 9;
            }
            if (r.cashCost() > 0) {
                g.drawString(font, UiFonts.of("  " + Math.min(CFHudState.cash, r.cashCost())
                        + " / " + r.cashCost() + "  cash"), x, y,
                        CFHudState.cash >= r.cashCost() ? 0xFF83C878 : 0xFFA85F58, true);
                y += 9;
            }
            // Leaves a 4 px gap between recipes.
            y += 4;
        }
    }

    private static int drawQuests(GuiGraphics g, Font font, int h) {
        int x = 8;
        // A party of one gets no rows; a larger party takes its names plus a header row. With h =
        // 240 and 3 members there are 4 rows, so y = 120 - 24 + 48 + 14 = 158, which starts the
        // quests below the party list.
        int partyRows = CFHudState.hudPartyNames.size() <= 1 ? 0
                : CFHudState.hudPartyNames.size() + 1;
        int y = h / 2 - Math.max(1, partyRows) * 12 / 2 + partyRows * 12 + 14;
        int n = CFHudState.questTitles.size();
        // The start y is returned even when nothing is drawn, so the pinned recipes still get a
        // position.
        if (n == 0) return y;
        List<Integer> show = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // A quest is listed only when bit 1 is set and bit 2 is clear; a quest with no flags
            // entry counts as 0 and is hidden.
            int f = i < CFHudState.questFlags.size() ? CFHudState.questFlags.get(i) : 0;
            if ((f & 1) != 0 && (f & 2) == 0) show.add(i);
        }
        if (show.isEmpty()) return y;
        // The timer is shown as minutes and zero-padded seconds; for example, 125 becomes "2:05".
        long s = CFHudState.questSecondsLeft();
        g.drawString(font, UiFonts.of("Quests  " + (s / 60) + ":"
                + String.format("%02d", s % 60)), x, y, 0xFF8A8A96, true);
        y += 12;
        for (int i : show) {
            long prog = i < CFHudState.questProgress.size() ? CFHudState.questProgress.get(i) : 0L;
            // Missing progress counts as 0 and the target is held at 1 or more, so the division
            // below never divides by zero.
            long tgt = Math.max(1, i < CFHudState.questTargets.size() ? CFHudState.questTargets.get(i) : 1L);
            boolean done = prog >= tgt;
            g.drawString(font, UiFonts.of(CFHudState.questTitles.get(i)), x, y,
                    done ? 0xFF6FD08F : 0xFFE8C447, true);
            String p = done ? "Complete - claim in M" : (prog + " / " + tgt);
            g.drawString(font, UiFonts.of(p), x, y + 10, done ? 0xFF6FD08F : 0xFF9FD8F0, true);
            int w = 90;
            // The fraction is capped at 1; progress 30 of 40 fills (int) 67.5 = 67 of the 90 px.
            int filled = (int) (w * Math.min(1.0, (double) prog / tgt));
            g.fill(x, y + 20, x + w, y + 22, 0x60000000);
            g.fill(x, y + 20, x + filled, y + 22, done ? 0xFF6FD08F : 0xFFE8C447);
            // Each quest takes 27 px: title, progress text at +10, and a 2 px bar at +20.
            y += 27;
        }
        return y + 4;
    }

    /**
     * Not drawn at zero armour. Armour out of 20, capped at 1, fills a 60 px bar, so 15 armour
     * fills 45 px; dividers are drawn at 15, 30 and 45 px.
     */
    private static void drawArmourBar(GuiGraphics g, Font font, LocalPlayer player, int w, int h) {
        int armour = player.getArmorValue();
        if (armour <= 0) return;
        final int barW = 60;
        final int barH = 4;
        int x = w / 2 - 91;
        int y = h - ARMOUR_Y;

        g.fill(x - 1, y - 1, x + barW + 1, y + barH + 1, 0xC0000000);
        g.fill(x, y, x + barW, y + barH, 0xFF1A1D24);
        float frac = Math.min(1.0f, armour / 20f);
        int fillW = (int) (barW * frac);
        g.fill(x, y, x + fillW, y + barH, 0xFF9AA8BE);
        g.fill(x, y, x + fillW, y + 1, 0x50FFFFFF);
        for (int i = 1; i < 4; i++) {
            int tx = x + barW * i / 4;
            g.fill(tx, y, tx + 1, y + barH, 0xFF0E1014);
        }

        String text = String.valueOf(armour);
        // (barH - 8) / 2 is -2, which shifts the 8 px tall text up to centre it on the 4 px bar.
        g.drawString(font, UiFonts.of(text), x + barW + 4, y + (barH - 8) / 2, 0xFF9AA8BE, true);
    }

    /**
     * Values of 100000 or more show one decimal in thousands, values from 10000 show two, and
     * smaller values are rounded; for example, 123456 gives "123.5K", 12345 gives "12.35K" and
     * 950.6 gives "951".
     */
    private static String fmtHealth(float v) {
        if (v >= 100_000) return String.format("%.1fK", v / 1000f);
        if (v >= 10_000) return String.format("%.2fK", v / 1000f);
        return String.valueOf(Math.round(v));
    }

    private static void drawHealthBar(GuiGraphics g, Font font, LocalPlayer player, int w, int h) {
        final int barW = 182;
        final int barH = 9;
        int x = w / 2 - barW / 2;
        int y = h - HEALTH_Y;

        // The multiplier is at least 1 and scales both health and max health, so the fill fraction
        // stays the same while the numbers grow; 10 / 20 at a ratio of 50 reads 500 / 1000.
        float ratio = Math.max(1f, CFHudState.healthOverflow);
        float hp = player.getHealth() * ratio;
        float max = player.getMaxHealth() * ratio;
        float frac = max <= 0 ? 0f : Math.min(1f, hp / max);

        g.fill(x - 1, y - 1, x + barW + 1, y + barH + 1, 0xC0000000);
        g.fill(x, y, x + barW, y + barH, 0xFF2A1416);
        int fillW = (int) (barW * frac);
        // Three fill colours mark a fraction above one half, above one quarter, and everything
        // else.
        int color = frac > 0.5f ? 0xFFCF3B3B : (frac > 0.25f ? 0xFFD98A2B : 0xFFE0C33A);
        g.fill(x, y, x + fillW, y + barH, color);
        g.fill(x, y, x + fillW, y + 2, 0x40FFFFFF);

        String text = fmtHealth(hp) + " / " + fmtHealth(max);
        int tx = x + barW / 2 - font.width(text) / 2;
        int ty = y + (barH - 8) / 2;
        g.drawString(font, UiFonts.of(text), tx, ty, 0xFFFFFFFF, true);
    }

    /**
     * The bars stack upward from base, with bar i at base - (count - i) * 10, so the last bar sits
     * nearest the health bar; with h = 240 and two bars the y values are 134 and 144. The fills,
     * colours, armed and details lists are read at the same index as the labels list, so each must
     * hold at least as many entries as the labels list.
     */
    private static void drawClassBars(GuiGraphics g, Font font, int w, int h) {
        int count = CFHudState.classBarLabels.size();
        if (count == 0) return;
        final int barW = 182;
        final int barH = 7;
        int x = w / 2 - barW / 2;
        int base = h - HEALTH_Y - 14;
        for (int i = 0; i < count; i++) {
            int y = base - (count - i) * (barH + 3);
            float frac = Math.max(0f, Math.min(1f, CFHudState.classBarFills.get(i)));
            int colour = CFHudState.classBarColours.get(i);
            boolean armed = CFHudState.classBarArmed.get(i);
            g.fill(x - 1, y - 1, x + barW + 1, y + barH + 1, 0x66000000);
            g.fill(x, y, x + barW, y + barH, 0x99101014);
            g.fill(x, y, x + (int) (barW * frac), y + barH, colour);
            // An armed bar gets a 1 px line across its full width.
            if (armed) g.fill(x, y, x + barW, y + 1, 0xFFFFFFFF);
            String label = CFHudState.classBarLabels.get(i);
            String detail = CFHudState.classBarDetails.get(i);
            g.drawString(font, UiFonts.of(label), x + 3, y - 1, 0xFFE8E8E8, true);
            if (!detail.isEmpty()) {
                g.drawString(font, UiFonts.of(detail), x + barW - font.width(detail) - 3, y - 1,
                        0xFFBFBFBF, true);
            }
        }
    }

    /**
     * Rows sit at fixed y values 6, 17, 28, 39 and 50, so the clock and best rows keep their
     * places when there is no objective.
     */
    private static void drawAbyss(GuiGraphics g, Font font, int w) {
        if (!CFHudState.inAbyss) return;
        String line = "Abyss  \u2014  Level " + CFHudState.abyssLevel;
        String depth = CFHudState.abyssDepth + "m deep";
        g.drawCenteredString(font, UiFonts.of(line), w / 2, 6, 0xFF7FE8FF);
        g.drawCenteredString(font, UiFonts.of(depth), w / 2, 17, 0xFFBFBFBF);
        if (!CFHudState.abyssObjective.isEmpty()) {
            g.drawCenteredString(font, UiFonts.of(CFHudState.abyssObjective), w / 2, 28,
                    0xFFE0C060);
        }
        String group = AbyssRecords.groupLabel(AbyssRecords.groupOf(CFHudState.abyssLevel));
        String clock = AbyssRecords.format(CFHudState.abyssTicks);
        String best = CFHudState.abyssBest <= 0 ? "no record"
                : "best " + AbyssRecords.format(CFHudState.abyssBest);
        // Ahead means a record exists and the current ticks are below it; only then is the clock
        // row drawn in the highlight colour.
        boolean ahead = CFHudState.abyssBest > 0 && CFHudState.abyssTicks < CFHudState.abyssBest;
        g.drawCenteredString(font, UiFonts.of(group + "   " + clock), w / 2, 39,
                ahead ? 0xFF7FE87F : 0xFFFFFFFF);
        g.drawCenteredString(font, UiFonts.of(best), w / 2, 50, 0xFF8A8A8A);
    }

    /**
     * All text is right-aligned to w - 8. The cash row stays at y + 11 even when shards are
     * hidden, and the XP bar stays empty when xpNeeded is 0 or less.
     */
    private static void drawStats(GuiGraphics g, Font font, int w) {
        int x = w - 8;
        int y = 30;
        if (CFHudState.shards > 0) {
            String shards = "\u25C6 " + CFHudState.shards;
            g.drawString(font, UiFonts.of(shards), x - font.width(shards), y, 0xFFB44BE8, true);
        }
        String cash = "$ " + CFHudState.cash;
        g.drawString(font, UiFonts.of(cash), x - font.width(cash), y + 11, 0xFFE8C447, true);
        String lvl = "Level " + CFHudState.level;
        g.drawString(font, UiFonts.of(lvl), x - font.width(lvl), y + 23, 0xFF9FD8F0, true);
        int barW = 70;
        int bx = x - barW;
        int by = y + 35;
        float frac = CFHudState.xpNeeded <= 0 ? 0f
                : Math.min(1f, (float) CFHudState.xp / CFHudState.xpNeeded);
        g.fill(bx, by, bx + barW, by + 4, 0xC0101018);
        g.fill(bx, by, bx + (int) (barW * frac), by + 4, 0xFF5FBF6F);
    }

    /**
     * Key labels for the ability boxes; count is capped at 4, so KEYS[i] stays in bounds.
     */
    private static final String[] KEYS = {"Z", "X", "C", "V"};

    private static void drawAbilities(GuiGraphics g, Font font, int w, int h) {
        final int box = 22;
        final int gap = 4;
        int count = Math.min(4, CFHudState.abilityNames.size());
        // The extra box is for the dash slot; four abilities give 5 * 22 + 4 * 4 = 126 px,
        // right-aligned 8 px from the edge.
        int totalW = (count + 1) * box + count * gap;
        int x = w - totalW - 8;
        int y = h - box - 8;

        for (int i = 0; i < count; i++) {
            int bx = x + i * (box + gap);
            int remaining = i < CFHudState.abilityRemaining.size() ? CFHudState.abilityRemaining.get(i) : 0;
            // A missing max counts as 1 and a stored max is held at 1 or more, so the shade ratio
            // never divides by zero.
            int max = i < CFHudState.abilityMax.size() ? Math.max(1, CFHudState.abilityMax.get(i)) : 1;
            boolean ready = remaining <= 0;
            g.fill(bx, y, bx + box, y + box, ready ? 0xC02A2A38 : 0xC0161620);
            if (!ready) {
                // The dark shade grows down from the top in proportion to remaining / max, so it
                // covers the whole box at the start of a cooldown.
                int filled = (int) (box * ((float) remaining / max));
                g.fill(bx, y, bx + box, y + filled, 0xA0000000);
            }
            g.fill(bx, y, bx + box, y + 1, ready ? 0xFFE8C447 : 0xFF4A4A58);
            String label = KEYS[i];
            g.drawString(font, UiFonts.of(label), bx + box / 2 - font.width(label) / 2, y + 3,
                    ready ? 0xFFFFFFFF : 0xFF7A7A88, true);
            if (!ready) {
                // Divides by 20 and adds 1, so 30 shows 2 and 40 shows 3.
                String secs = String.valueOf(remaining / 20 + 1);
                g.drawString(font, UiFonts.of(secs), bx + box / 2 - font.width(secs) / 2, y + 12,
                        0xFFD0D0D8, true);
            }
        }

        int dx = x + count * (box + gap);
        boolean dashReady = CFHudState.dashRemaining <= 0;
        g.fill(dx, y, dx + box, y + box, dashReady ? 0xC02A3830 : 0xC0161C18);
        if (!dashReady) {
            // The dash shade is measured against a fixed full length of 18.
            int filled = (int) (box * (CFHudState.dashRemaining / 18f));
            g.fill(dx, y, dx + box, y + filled, 0xA0000000);
        }
        g.fill(dx, y, dx + box, y + 1, dashReady ? 0xFF6FD08F : 0xFF3A4A40);
        g.drawString(font, UiFonts.of("F"), dx + box / 2 - font.width("F") / 2, y + 7,
                dashReady ? 0xFFFFFFFF : 0xFF7A8A80, true);
    }

    /**
     * Starts at the same y as the quest list. When a target exists, a progress bar is drawn, and
     * the hint and the cleared-count line move down 6 px to make room for it.
     */
    private static void drawGoal(GuiGraphics g, Font font, int h) {
        if (CFHudState.goalTitle.isEmpty()) return;
        int x = 8;
        int partyRows = CFHudState.hudPartyNames.size() <= 1 ? 0
                : CFHudState.hudPartyNames.size() + 1;
        int y = h / 2 - Math.max(1, partyRows) * 12 / 2 + partyRows * 12 + 14;
        g.drawString(font, UiFonts.of("Next goal"), x, y, 0xFF8A8A96, true);
        g.drawString(font, UiFonts.of(CFHudState.goalTitle), x, y + 12, 0xFFE8C447, true);
        if (CFHudState.goalTarget > 0) {
            String prog = CFHudState.goalCurrent + " / " + CFHudState.goalTarget;
            g.drawString(font, UiFonts.of(prog), x, y + 23, 0xFF9FD8F0, true);
            int w = 90;
            int filled = (int) (w * Math.min(1.0, (double) CFHudState.goalCurrent / CFHudState.goalTarget));
            g.fill(x, y + 34, x + w, y + 37, 0x60000000);
            g.fill(x, y + 34, x + filled, y + 37, 0xFFE8C447);
            y += 6;
        }
        g.drawString(font, UiFonts.of(CFHudState.goalHint), x, y + 34, 0xFF6E6E78, true);
        if (CFHudState.goalsTotal > 0) {
            String step = CFHudState.goalsCleared + " of " + CFHudState.goalsTotal + " done";
            g.drawString(font, UiFonts.of(step), x, y + 45, 0xFF5A5A64, true);
        }
    }

    /**
     * Drawn only for parties of two or more. The names are centred vertically on the screen with a
     * header 12 px above, and each row's background is at least 52 px wide.
     */
    private static void drawParty(GuiGraphics g, Font font, int h) {
        if (CFHudState.hudPartyNames.size() <= 1) return;
        int x = 6;
        int y = h / 2 - CFHudState.hudPartyNames.size() * 12 / 2;
        g.drawString(font, UiFonts.of("Party"), x, y - 12, 0xFF8A8A96, true);
        for (String name : CFHudState.hudPartyNames) {
            g.fill(x - 2, y - 1, x + Math.max(52, font.width(name) + 8), y + 10, 0x90101018);
            g.drawString(font, UiFonts.of(name), x + 2, y + 1, 0xFFCFE4F0, true);
            y += 12;
        }
    }

}
