package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.movement.MovementService;
import com.calvetra.craftfall.network.DashPayload;
import com.calvetra.craftfall.network.MilestoneSyncPayload;
import com.calvetra.craftfall.network.MoveHudPayload;
import com.calvetra.craftfall.network.MovementPickPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The player's movement row: a horizontal row of small square buttons, one per
 * available movement, in the order the server sends them.
 *
 * <p>A button is clickable only while its movement is unlocked; a locked one
 * shows "???" plus its requirement lines, green when met and red when not.
 * Clicking an unlocked, unselected button asks the server to select it.</p>
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public final class MoveClient {

    private MoveClient() {}

    /** One slot of the row; {@code lines} explains a locked slot. */
    public record Slot(String id, boolean unlocked, String name, String desc, List<String> lines) {}

    public static List<Slot> slots = List.of();
    public static String selected = "OMNI";

    private static final Map<String, Boolean> PATH_UNLOCKED = new HashMap<>();
    private static final Map<String, List<String>> PATH_LINES = new HashMap<>();

    // Refreshed from the HUD payload; cleared when there is no player.
    public static int blessing = 0;

    /** Millis-clock end of the current hold; read by {@link #holdFov()}. */
    private static long holdUntil = 0L;
    private static long flutterUntil = 0L;
    /** Next locally allowed dash (Flutter/Hyper/Rift) as a wall-clock millis reading. */
    private static long nextReady = 0L;

    public static void receiveSync(MilestoneSyncPayload p) {
        selected = p.selected();
        List<Slot> out = new ArrayList<>();
        for (String row : p.moves()) {
            String[] f = row.split("\u0001", -1);
            if (f.length < 5) continue;
            out.add(new Slot(f[0], "1".equals(f[1]), f[2], f[3],
                f[4].isEmpty() ? List.of() : List.of(f[4].split("\u0002", -1))));
        }
        slots = out;
        // Path gates arrive in the same payload.
        PATH_UNLOCKED.clear();
        PATH_LINES.clear();
        for (String row : p.paths()) {
            String[] f = row.split("\u0001", -1);
            if (f.length < 3) continue;
            PATH_UNLOCKED.put(f[0], "1".equals(f[1]));
            PATH_LINES.put(f[0], f[2].isEmpty() ? List.of() : List.of(f[2].split("\u0002", -1)));
        }
    }

    public static void receiveHud(MoveHudPayload p) {
        long now = System.currentTimeMillis();
        selected = p.mode();
        blessing = p.blessing();
        holdUntil = now + p.holdTicks() * 50L + (p.holdTicks() > 0 ? 400L : 0L);
        flutterUntil = now + p.flutterTicks() * 50L;
    }

    public static boolean pathUnlocked(String id) {
        return PATH_UNLOCKED.getOrDefault(id, false);
    }

    public static List<String> pathLines(String id) {
        return PATH_LINES.getOrDefault(id, List.of());
    }

    /** True while a hold sent by the server is still active. */
    public static boolean holdFov() {
        return System.currentTimeMillis() < holdUntil;
    }

    private static boolean fluttering() {
        return System.currentTimeMillis() < flutterUntil;
    }

    private static final String[] GLYPH = {"D", "F", "H", "R", "?", "?"};

    /** Pixel side of a button and the breathing room between buttons. */
    public static final int BTN = 14;
    public static final int GAP = 4;

    private static int rowLeft(int cx) {
        int n = Math.max(1, slots.size());
        return cx - (n * BTN + (n - 1) * GAP) / 2;
    }

    /**
     * Draws the buttons at {@code y} under a center axis and returns the
     * hovered slot's tooltip, if any. Unlocked slots show a letter glyph,
     * locked ones a "?".
     */
    public static List<Component> drawRow(GuiGraphics g, Font font, int cx, int y, int mx, int my) {
        List<Component> tip = new ArrayList<>();
        int x0 = rowLeft(cx);
        for (int i = 0; i < slots.size(); i++) {
            Slot s = slots.get(i);
            int x = x0 + i * (BTN + GAP);
            boolean over = mx >= x && mx < x + BTN && my >= y && my < y + BTN;
            boolean sel = s.id().equals(selected);
            int border = sel ? 0xFFFFD37A : over ? 0xFFB07CE8 : 0xFF4A4A58;
            g.fill(x - 1, y - 1, x + BTN + 1, y + BTN + 1, border);
            g.fill(x, y, x + BTN, y + BTN, s.unlocked()
                ? (over ? 0xFF3A3A46 : 0xFF26262E)
                : 0xFF141418);
            String glyph = s.unlocked() ? GLYPH[Math.min(i, GLYPH.length - 1)] : "?";
            MutableComponent gc = UiFonts.of(glyph);
            g.drawString(font, gc, x + (BTN - font.width(gc)) / 2 + 1, y + 3,
                s.unlocked() ? (sel ? 0xFFFFD37A : 0xFFE8E8E8) : 0xFF5A5A64, false);
            if (over) {
                if (s.unlocked()) {
                    tip.add(Component.literal(s.name())
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
                    tip.add(Component.literal(s.desc())
                        .withStyle(ChatFormatting.GRAY));
                } else {
                    tip.add(Component.literal("???")
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.BOLD));
                    for (String line : s.lines()) {
                        if (line.isEmpty()) continue;
                        boolean met = line.charAt(0) == '+';
                        tip.add(Component.literal(line.substring(1))
                            .withStyle(met ? ChatFormatting.GREEN
                                           : ChatFormatting.RED));
                    }
                }
            }
        }
        return tip;
    }

    /** Click handler: selects the hovered unlocked button. True when consumed. */
    public static boolean clickRow(int cx, int y, double mx, double my) {
        int x0 = rowLeft(cx);
        for (int i = 0; i < slots.size(); i++) {
            int x = x0 + i * (BTN + GAP);
            if (mx < x || mx >= x + BTN || my < y || my >= y + BTN) continue;
            Slot s = slots.get(i);
            if (s.unlocked() && !s.id().equals(selected)) {
                PacketDistributor.sendToServer(
                    new MovementPickPayload(s.id()));
                Minecraft.getInstance().getSoundManager().play(
                    SimpleSoundInstance.forUI(
                        SoundEvents.UI_BUTTON_CLICK.value(), 1.0F));
            }
            return true;
        }
        return false;
    }

    /** Sends an empty pick, asking the server for the current state. */
    public static void request() {
        PacketDistributor.sendToServer(
            new MovementPickPayload(""));
    }

    /**
     * The shared dash key. Flutter, Hyper and Rift each gate the key on a local
     * cooldown; any other selection goes to {@link DashInput#beginLocal()}.
     * Returns null when nothing should be sent.
     */
    public static DashPayload onDashKey() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        switch (selected) {
            case "FLUTTER" -> {
                if (fluttering() && !mc.player.onGround()) {
                    return DashPayload.facing();
                }
                if (now >= nextReady && CFHudState.dashRemaining <= 0) {
                    nextReady = now + 5_000;
                    return DashPayload.facing();
                }
                return null;
            }
            case "HYPER" -> {
                if (now >= nextReady && CFHudState.dashRemaining <= 0) {
                    boolean drifter = "DRIFTER".equalsIgnoreCase(CFHudState.pathwayId);
                    nextReady = now + (drifter ? 70 : 110) * 50L;
                    return DashPayload.facing();
                }
                return null;
            }
            case "RIFT" -> {
                if (now >= nextReady && CFHudState.dashRemaining <= 0) {
                    double clear = MovementService.clearDistance(
                        mc.level, mc.player, mc.player.getBoundingBox(), mc.player.getLookAngle());
                    if (clear < 1.0) {
                        return null; // no clear destination, do not fire
                    }
                    nextReady = now + 300;
                    return new DashPayload((float) clear, 0.0f); // a fixed-distance blink
                }
                return null;
            }
            default -> { return DashInput.beginLocal(); }
        }
    }

    /** Keeps sprint on while fluttering and flying. */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            blessing = 0;
            return;
        }
        if (fluttering() && mc.player.getAbilities().flying) {
            mc.player.setSprinting(true);
        }
    }
}
