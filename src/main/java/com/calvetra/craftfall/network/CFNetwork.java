/*
 * Routes packets sent by the client to the game's service classes, and builds the payloads the
 * server sends back to the client's screens and HUD. Each handle method passes its body to
 * ctx.enqueueWork, drops the packet when the sender is not a ServerPlayer, and then calls one
 * service. Many handlers finish by calling a send or sync method, so the client's view matches the
 * state the service just changed. Send methods flatten server data into parallel lists whose
 * indexes line up entry for entry. Small integer codes in payloads choose sub-actions, such as
 * recipe index -1, profile slot 0, skill index -2 or -3, admin actions 1 to 3 and crucible actions
 * 0 to 3.
 */
package com.calvetra.craftfall.network;

import com.calvetra.craftfall.ability.AbilityService;
import com.calvetra.craftfall.client.PendingSummary;
import com.calvetra.craftfall.craft.CraftService;
import com.calvetra.craftfall.craft.RecipeUnlockService;
import com.calvetra.craftfall.crucible.CrucibleService;
import com.calvetra.craftfall.leaderboard.LeaderboardData;
import com.calvetra.craftfall.leaderboard.Leaderboards;
import com.calvetra.craftfall.merchant.MerchantManager;
import com.calvetra.craftfall.mine.OreCompass;
import com.calvetra.craftfall.player.ClassService;
import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.player.PlayerClass;
import com.calvetra.craftfall.player.Progression;
import com.calvetra.craftfall.player.SkillTree;
import com.calvetra.craftfall.profile.ProfileService;
import com.calvetra.craftfall.rebirth.PrestigeShop;
import com.calvetra.craftfall.rebirth.RebirthData;
import com.calvetra.craftfall.rebirth.RebirthService;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.rush.RushSession;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;
import com.calvetra.craftfall.title.Titles;
import com.calvetra.craftfall.tutorial.TutorialService;
import com.calvetra.craftfall.weapon.AimedFire;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server-side packet handlers and senders. */
public class CFNetwork {

    public static void handleCraft(CraftRequestPayload payload, IPayloadContext ctx) {
        // Payload handlers are called off the main server thread, so world and player state is
        // only changed inside the queued task that runs on the server thread.
        ctx.enqueueWork(() -> {
            // ctx.player() is tested as a ServerPlayer so a packet that reaches a non-server
            // player does nothing instead of throwing a cast error.
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // A recipe index of -1 is a sentinel: it asks for the unlocked recipe list to be
            // recomputed and never crafts. Any other index, with its count, goes to
            // CraftService.craft.
            if (payload.recipeIndex() == -1) {
                RecipeUnlockService.refresh(player);
                return;
            }
            CraftService.craft(player, payload.recipeIndex(), payload.count());
        });
    }

    public static void handleClassChoice(ClassChoicePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                ClassService.choose(player, PlayerClass.byId(payload.classId()));
            }
        });
    }

    public static void handleProfile(ProfileRequestPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // A positive slot is a switch request. switchTo returns null on success or an error
            // text on failure, and arrive runs only after a successful switch.
            if (payload.slot() > 0) {
                String failure = ProfileService.switchTo(player, payload.slot());
                if (failure != null) {
                    player.sendSystemMessage(Component.literal(failure).withStyle(ChatFormatting.RED));
                } else {
                    ProfileService.arrive(player, payload.slot());
                }
            }
            // The profile summary is resent in every case, including after a failed switch, so the
            // client always shows the real current slot. A negative slot gets only this resend.
            sendProfiles(player);
            // slot 0 is a plain refresh request: resend titles, skills and HUD too
            if (payload.slot() == 0) {
                sendTitles(player);
                syncSkills(player);
                StatSystem.syncHud(player);
                sendRecords(player);
            }
        });
    }

    public static void handleLeaderboard(LeaderboardRequestPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // The requested category is resolved to a Board first, and that board's own id is used
            // for the query and the reply rather than the raw client string.
            Leaderboards.Board board = Leaderboards.byId(payload.category());
            // Only the ten best rows are fetched. names and values are filled in the same order,
            // so index i in both lists describes the same row.
            List<LeaderboardData.Entry> rows = Leaderboards.top(player.getServer(), board.id(), 10);
            List<String> names = new ArrayList<>();
            List<String> values = new ArrayList<>();
            for (LeaderboardData.Entry row : rows) {
                names.add(row.name());
                values.add(Leaderboards.format(board, row.value()));
            }
            PacketDistributor.sendToPlayer(player, new LeaderboardPayload(board.id(), names, values));
        });
    }

    public static void handleAdmin(AdminActionPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // gated by the server, not the client that sent it
            if (!player.hasPermissions(2)) {
                System.out.println("[Craftfall] refused admin action from " + player.getName().getString());
                return;
            }
            net.minecraft.server.MinecraftServer server = player.getServer();
            String by = player.getName().getString();

            // Action 3 lists the names of everyone online and puts them in the first list of
            // AdminInfoPayload. The other two slots carry inspection lines and a single result
            // message.
            if (payload.action() == 3) {
                List<String> names = new ArrayList<>();
                for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                    names.add(sp.getName().getString());
                }
                PacketDistributor.sendToPlayer(player,
                        new AdminInfoPayload(names, List.of(), ""));
                return;
            }
            if (payload.action() == 2) {
                // getPlayerByName only finds players who are online, so inspecting an offline name
                // returns a one-line "is not online" answer instead.
                ServerPlayer target = server.getPlayerList().getPlayerByName(payload.target());
                List<String> output = target == null
                        ? List.of(payload.target() + " is not online.")
                        : com.calvetra.craftfall.admin.AdminService.inspect(target);
                PacketDistributor.sendToPlayer(player,
                        new AdminInfoPayload(List.of(), output, ""));
                return;
            }

            // Give and set go through AdminService.resolve, which returns a UUID for the name, and
            // a null result ends the request with a "No player called" message.
            UUID target = com.calvetra.craftfall.admin.AdminService.resolve(server, payload.target());
            if (target == null) {
                PacketDistributor.sendToPlayer(player,
                        new AdminInfoPayload(List.of(), List.of(),
                                "No player called " + payload.target() + "."));
                return;
            }
            // Action 1 is a give, with the value parsed as a count. Every other action code,
            // including 0 and unknown ones, is sent to set with the raw value string.
            String result = payload.action() == 1
                    ? com.calvetra.craftfall.admin.AdminService.give(
                            server, target, payload.field(), parseCount(payload.value()), by)
                    : com.calvetra.craftfall.admin.AdminService.set(
                            server, target, payload.field(), payload.value(), by);

            PacketDistributor.sendToPlayer(player, new AdminInfoPayload(List.of(), List.of(), result));
        });
    }

    /** "5" -> 5. Anything unparseable counts as one rather than a crash. */
    private static int parseCount(String value) {
        try {
            // The Math.max clamps non-positive input, so "0" and "-3" both become 1, while " 7 "
            // is trimmed and becomes 7.
            return Math.max(1, Integer.parseInt(value.trim()));
        } catch (NumberFormatException notANumber) {
            return 1;
        }
    }

    public static void sendTitles(ServerPlayer player) {
        List<String> ids = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        List<Integer> ends = new ArrayList<>();
        List<String> details = new ArrayList<>();
        // Titles are listed in catalogue order. Each kept title adds one entry to all five lists,
        // so their indexes stay aligned.
        for (Titles.Title t : Titles.CATALOGUE) {
            boolean has = Titles.has(player, t);
            if (t.earned() == null && !has) {
                continue; // no way to earn it; hidden unless already held
            }
            ids.add(t.id());
            labels.add(t.label());
            colours.add(t.from());
            // bit 24 carries "earned"; the gradient endpoint is a bare RGB so top bits are free
            ends.add(t.to() | (has ? 0x01000000 : 0));
            details.add(t.passive().describe() + "\n" + t.how());
        }
        // The active title's id goes in the same packet, so the client can mark which listed title
        // is selected.
        PacketDistributor.sendToPlayer(player,
                new TitlePayload(ids, labels, colours, ends, details, Titles.active(player).id()));
    }

    public static void handleTitlePick(TitlePickPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                // Titles.choose decides whether the pick is allowed. The full title list is then
                // resent, so the client shows whatever title is actually active afterwards.
                Titles.choose(player, payload.id());
                sendTitles(player);
            }
        });
    }

    public static void sendRecords(ServerPlayer player) {
        com.calvetra.craftfall.abyss.AbyssRecords rec =
                player.getData(CFAttachments.ABYSS_RECORDS);
        List<Long> bests = new ArrayList<>();
        // Ten abyss groups, numbered 1 to 10, are sent, so list index 0 holds the best for group 1
        // and index 9 the best for group 10.
        for (int group = 1; group <= 10; group++) {
            bests.add(rec.bestFor(group));
        }
        PacketDistributor.sendToPlayer(player, new RecordsPayload(rec.deepest(), bests));
    }

    public static void sendBag(ServerPlayer player) {
        java.util.List<com.calvetra.craftfall.bag.BagView.Row> rows =
                com.calvetra.craftfall.bag.BagView.build(player);
        java.util.List<net.minecraft.world.item.ItemStack> items = new java.util.ArrayList<>();
        java.util.List<Integer> states = new java.util.ArrayList<>();
        for (com.calvetra.craftfall.bag.BagView.Row row : rows) {
            items.add(row.stack());
            states.add(row.state());
        }
        // Items and states are parallel lists built from the same BagView rows. The equipped
        // accessory count and the held count are sent beside them as plain numbers.
        PacketDistributor.sendToPlayer(player,
                new BagPayload(items, states,
                        com.calvetra.craftfall.accessory.AccessorySlots.equipped(player).size(),
                        com.calvetra.craftfall.bag.BagView.heldCount(player)));
    }

    public static void handleBagAction(BagActionPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                com.calvetra.craftfall.bag.BagService.act(
                        player, payload.index(), payload.count(), payload.action());
            }
        });
    }

    public static void sendAbyss(ServerPlayer player, boolean inside, int levelNumber,
            int depth, String objective) {
        int ticks = 0;
        long best = 0;
        com.calvetra.craftfall.abyss.AbyssSession run =
                com.calvetra.craftfall.abyss.AbyssSession.of(player);
        // Outside an abyss session both the timer and the best record stay 0. Inside one, the best
        // is looked up for the session's current group number.
        if (run != null) {
            ticks = run.groupTicks(player.getServer());
            best = player.getData(CFAttachments.ABYSS_RECORDS).bestFor(run.groupNumber());
        }
        PacketDistributor.sendToPlayer(player,
                new AbyssPayload(inside, levelNumber, depth, objective, ticks, best));
    }

    public static void sendClassBars(ServerPlayer player) {
        java.util.List<com.calvetra.craftfall.pathway.ClassBars.Bar> bars =
                com.calvetra.craftfall.pathway.ClassBars.of(player);
        java.util.List<String> labels = new java.util.ArrayList<>();
        java.util.List<Float> fills = new java.util.ArrayList<>();
        java.util.List<Integer> colours = new java.util.ArrayList<>();
        java.util.List<Boolean> armed = new java.util.ArrayList<>();
        java.util.List<String> details = new java.util.ArrayList<>();
        for (com.calvetra.craftfall.pathway.ClassBars.Bar b : bars) {
            labels.add(b.label());
            fills.add(b.fill());
            colours.add(b.colour());
            armed.add(b.armed());
            // A missing detail is sent as an empty string, so all five lists keep one entry per
            // bar and the detail list holds no nulls.
            details.add(b.detail() == null ? "" : b.detail());
        }
        PacketDistributor.sendToPlayer(player, new ClassBarsPayload(labels, fills, colours, armed, details));
    }

    public static void handlePathwayPick(PathwayPickPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // isClass chooses between two lookups of the same id: a class swap through
            // PlayerClass.byId, or taking a pathway through Pathway.byId. Each returns null on
            // success or an error text.
            String error = payload.isClass()
                    ? com.calvetra.craftfall.pathway.PathwayService
                            .swap(player, PlayerClass.byId(payload.id()))
                    : com.calvetra.craftfall.pathway.PathwayService
                            .take(player, Pathway.byId(payload.id()));
            if (error != null) {
                player.sendSystemMessage(Component.literal(error).withStyle(ChatFormatting.RED));
            }
            // Profiles are resent whether or not the change succeeded, because the summary is what
            // shows the current class and pathway.
            sendProfiles(player);
        });
    }

    public static void handleClassAbility(ClassAbilityPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                // When RiftParkour.refuse returns true, the key press is dropped before the class
                // ability sees it. The same check guards skill casts and both dash handlers.
                if (com.calvetra.craftfall.rift.RiftParkour.refuse(player)) {
                    return;
                }
                com.calvetra.craftfall.pathway.ClassAbility.press(player, payload.heldTicks());
            }
        });
    }

    public static void sendProfiles(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, ProfileService.summary(player));
    }

    public static void handleAbility(AbilityCastPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                AbilityService.cast(player, payload.slot());
            }
        });
    }

    public static void handleSkillCast(SkillCastPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                if (com.calvetra.craftfall.rift.RiftParkour.refuse(player)) {
                    return;
                }
                com.calvetra.craftfall.skill.SkillService.cast(player, payload.slot());
            }
        });
    }

    public static void handleSkillBind(SkillBindPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            String result = com.calvetra.craftfall.skill.SkillService.bind(
                    player, payload.slot(), payload.skillId());
            // Whatever text bind returns is shown on the action bar, since displayClientMessage
            // with true targets the action bar. The skill bar is resynced even when the bind
            // failed.
            player.displayClientMessage(Component.literal(result).withStyle(ChatFormatting.GRAY), true);
            syncSkills(player);
        });
    }

    /** What the client needs to draw a usable skill bar: names, cooldowns, binds, ownership. */
    public static void syncSkills(ServerPlayer sp) {
        com.calvetra.craftfall.skill.SkillData data =
                com.calvetra.craftfall.skill.SkillService.dataOf(sp);
        java.util.List<String> ids = new java.util.ArrayList<>();
        java.util.List<String> names = new java.util.ArrayList<>();
        java.util.List<String> descriptions = new java.util.ArrayList<>();
        java.util.List<Integer> cooldowns = new java.util.ArrayList<>();
        for (com.calvetra.craftfall.skill.Skill skill
                : com.calvetra.craftfall.skill.Skill.availableTo(sp)) {
            ids.add(skill.id());
            names.add(skill.displayName());
            descriptions.add(skill.description());
            // negative marks a pathway skill
            int cd = skill.cooldownTicks();
            // The sign marks a pathway skill, and the Math.max keeps a zero cooldown from losing
            // that mark. A pathway skill with cooldown 0 is sent as -1, one with 200 ticks as
            // -200, and a non-pathway skill with 200 stays 200.
            cooldowns.add(skill.pathway() != com.calvetra.craftfall.player.Pathway.NONE
                    ? -Math.max(1, cd) : cd);
        }
        // binds and unlocked are copied into List.copyOf snapshots before they go into the
        // payload.
        PacketDistributor.sendToPlayer(sp, new SkillSyncPayload(ids, names, descriptions, cooldowns,
                java.util.List.copyOf(data.binds()), java.util.List.copyOf(data.unlocked())));
    }

    public static void handleRangedAim(RangedAimPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                // The client's aim point arrives as three coordinates and is rebuilt into a Vec3
                // for AimedFire.aim. handleAimHint does the same for AimedFire.hint.
                AimedFire.aim(player, new net.minecraft.world.phys.Vec3(
                        payload.x(), payload.y(), payload.z()));
            }
        });
    }

    public static void handleProfileDelete(ProfileDeletePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // deleteProfile returns null on success. The reply is red with the error text on
            // failure, or a gray confirmation naming the slot on success, and profiles are resent
            // either way.
            String failure = ProfileService.deleteProfile(player, payload.slot());
            player.sendSystemMessage(Component.literal(failure != null
                            ? failure : "Profile " + payload.slot() + " deleted.")
                    .withStyle(failure != null ? ChatFormatting.RED : ChatFormatting.GRAY));
            sendProfiles(player);
        });
    }

    public static void handleTutorialProgress(TutorialProgressPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            switch (payload.kind()) {
                case TutorialProgressPayload.ZOOM_IN -> TutorialService.noticeZoom(player, true);
                case TutorialProgressPayload.ZOOM_OUT -> TutorialService.noticeZoom(player, false);
                case TutorialProgressPayload.CRAFTING_OPENED -> TutorialService.noticeCraftingOpened(player);
                case TutorialProgressPayload.TAB_SEEN -> TutorialService.noticeTabSeen(player);
                // Unknown progress kinds are ignored, so a packet from a client with extra kinds
                // does no harm.
                default -> { }
            }
        });
    }

    public static void handleToggleGiant(ToggleGiantPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // the shield level is the gate, not the client
            int level = com.calvetra.craftfall.shield.ShieldService.levelOf(player);
            // Players whose shield level does not allow giant mode only get an action-bar note,
            // and their size is left unchanged.
            if (!com.calvetra.craftfall.shield.ShieldLevels.giant(level)) {
                player.displayClientMessage(Component.literal("Nothing to change size about.")
                        .withStyle(ChatFormatting.GRAY), true);
                return;
            }
            // toggleGiant returns the new state, and that decides which of the two messages is
            // shown.
            boolean big = com.calvetra.craftfall.shield.ShieldService.toggleGiant(player);
            player.displayClientMessage(Component.literal(big ? "Towering." : "Down to size.")
                    .withStyle(ChatFormatting.GOLD), true);
        });
    }

    /** Passes the client's aim point on to AimedFire.hint. */
    public static void handleAimHint(AimHintPayload payload,
            IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                AimedFire.hint(player, new net.minecraft.world.phys.Vec3(
                        payload.x(), payload.y(), payload.z()));
            }
        });
    }

    public static void handleMeleeSweep(MeleeSweepPayload payload,
            IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                com.calvetra.craftfall.combo.MeleeSweep.swing(player);
            }
        });
    }

    public static void handleParticlePref(ParticlePrefPayload payload,
            IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                float[] factors = { 1.0F, 0.5F, 0.2F, 0.0F };
                // The level is clamped into 0..3 before it indexes factors. Level 1 gives 0.5,
                // level 7 clamps to 3 and gives 0.0, and -1 clamps to 0 and gives 1.0.
                int i = Math.max(0, Math.min(factors.length - 1, payload.level()));
                com.calvetra.craftfall.ability.AbilityFx.setDensity(player, factors[i]);
            }
        });
    }

    /**
     * One key for two things: a parry when the player stands in a parry zone, a dash otherwise.
     */
    public static void handleDashOrParry(DashPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                if (com.calvetra.craftfall.rift.RiftParkour.refuse(player)) {
                    return;
                }
                // The parry branch ignores the payload's direction. Only the dash branch passes
                // dirX and dirZ on and also calls Chronomancer.action.
                if (com.calvetra.craftfall.parry.ParrySystem.isParryZone(player)) {
                    com.calvetra.craftfall.parry.ParrySystem.attempt(player);
                } else {
                    com.calvetra.craftfall.movement.MovementService
                            .press(player, payload.dirX(), payload.dirZ());
                    com.calvetra.craftfall.pathway.Chronomancer.action(player, 0.1);
                }
            }
        });
    }

    public static void handleDash(DashPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                if (com.calvetra.craftfall.rift.RiftParkour.refuse(player)) {
                    return;
                }
                // the payload carries the dash direction
                com.calvetra.craftfall.ability.DashService.dash(player, payload.dirX(), payload.dirZ());
            }
        });
    }

    public static void handleBuy(BuyPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                // Only the stock index is sent. MerchantManager.buy works out the item and its
                // price on the server side.
                MerchantManager.buy(player, payload.index());
            }
        });
    }

    public static void handleCrucible(CruciblePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            switch (payload.action()) {
                case 0 -> CrucibleService.reforge(player);
                case 1 -> CrucibleService.transmute(player);
                case 2 -> CrucibleService.scrap(player);
                // Action 3 changes nothing. It only sends the prestige shop contents, so the
                // crucible screen can show them.
                case 3 -> sendPrestigeShop(player);
                default -> { /* unknown action, ignore */ }
            }
        });
    }

    public static void sendProgress(ServerPlayer player, boolean firstTime) {
        List<String> names = new ArrayList<>();
        List<String> needs = new ArrayList<>();
        for (Progression.Step step : Progression.steps()) {
            names.add(step.name());
            needs.add(step.need());
        }
        // The step names and needs come from Progression.steps() in the same order, and
        // unlockedFor tells the client how many or which of them this player has reached.
        // firstTime is passed straight through.
        PacketDistributor.sendToPlayer(player,
                new ProgressPayload(names, needs, Progression.unlockedFor(player), firstTime));
    }

    public static void sendPrestigeShop(ServerPlayer player) {
        List<Item> stock = PrestigeShop.stockFor(player);
        RebirthData rb = RebirthService.dataOf(player);
        List<String> ids = new ArrayList<>();
        List<Integer> prices = new ArrayList<>();
        for (Item item : stock) {
            ids.add(net.minecraft.core.registries.BuiltInRegistries.ITEM
                    .getKey(item).toString());
            // Each price is cast to int so that it fits the payload's Integer list, and ids holds
            // registry keys in the same order as stock.
            prices.add((int) PrestigeShop.priceOf(item));
        }
        // minutes until the stock rotates (one game day)
        long into = player.level().getGameTime() % 24000L;
        // Near the end of a day, for example at into 23500, the division gives 0, and the Math.max
        // makes the client show 1 minute instead.
        int minutes = (int) Math.max(1L, (24000L - into) / 1_200L);
        PacketDistributor.sendToPlayer(player, new PrestigeShopPayload(
                ids, prices, rb.prestige(), 64, minutes));
    }

    public static void sendRebirthMenu(ServerPlayer player) {
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        RebirthData rb = RebirthService.dataOf(player);
        // The menu shows the current rebirth count, level and cash, plus prestigeFor(level) as a
        // preview of the prestige this level would give.
        PacketDistributor.sendToPlayer(player, new RebirthMenuPayload(
                rb.count(), data.getLevel(), RebirthService.prestigeFor(data.getLevel()), data.getCash()));
    }

    /** Queues the rush settlement summary. */
    public static void sendRushSummary(ServerPlayer player, RushSession session) {
        List<String> lines = new ArrayList<>();
        // Each pending material becomes one line such as "+12  Iron Ingot", using the item's
        // display name from a fresh one-item stack.
        for (Map.Entry<Item, Long> e : session.getPendingMaterials().entrySet()) {
            lines.add("+" + e.getValue() + "  "
                    + new ItemStack(e.getKey()).getHoverName().getString());
        }
        // The summary is handed to PendingSummary.queue instead of being sent here, unlike
        // sendCacheSummary, which sends the same payload type at once.
        PendingSummary.queue(player, new RushSummaryPayload(
                "Rush", lines, session.getPendingXp(), session.getPendingCash(), session.getClearedWave()));
    }

    /** Sends a settlement summary straight away instead of queueing it. */
    public static void sendCacheSummary(ServerPlayer player, String title,
                                        List<String> lines, long cash) {
        // The same payload as the rush summary is reused, with XP and cleared wave fixed at 0, so
        // only the title, lines and cash mean anything here.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                new RushSummaryPayload(title, lines, 0, cash, 0));
    }

    public static void sendSkillTree(ServerPlayer player) {
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        // The skill node collection is copied into a new ArrayList for the payload, and the tree
        // seed and shard count are sent next to it.
        PacketDistributor.sendToPlayer(player, new SkillTreePayload(
                SkillTree.seedOf(player), new ArrayList<>(data.getSkillNodes()), data.getShards()));
    }

    public static void handleSkillAction(SkillActionPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // Index codes: -2 only resends the tree, -3 refunds, any other negative value rerolls,
            // and 0 or more buys that node.
            if (payload.index() == -2) {
                sendSkillTree(player);
                return;
            }
            if (payload.index() == -3) {
                SkillTree.refund(player);
                sendSkillTree(player);
                StatSystem.syncHud(player);
                return;
            }
            if (payload.index() < 0) {
                // any other negative index rerolls
                SkillTree.reroll(player);
            } else {
                SkillTree.buy(player, payload.index());
            }
            // After a buy or reroll both the tree and the HUD are resent, since the player's stats
            // may have changed. A plain -2 refresh skips the HUD.
            sendSkillTree(player);
            StatSystem.syncHud(player);
        });
    }

    public static void openDrops(ServerPlayer player) {
        // The open methods send empty payloads that only tell the client which screen to open.
        // openShop also carries the stock indices the shop will list.
        PacketDistributor.sendToPlayer(player, new OpenDropsPayload());
    }

    public static void openOreCompass(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new OpenOreCompassPayload());
    }

    public static void handleOreScan(OreScanPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                // The requested ore id goes straight to OreCompass.scan, which does the search for
                // this player.
                OreCompass.scan(player, payload.oreId());
            }
        });
    }

    public static void openTutorial(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new OpenTutorialPayload());
    }

    public static void openCrucible(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new OpenCruciblePayload());
    }

    public static void openShop(ServerPlayer player, List<Integer> stockIndices) {
        PacketDistributor.sendToPlayer(player, new OpenShopPayload(stockIndices));
    }

    /** One mid-air jump, allowed only when the player's talismans grant it. */
    public static void handleDoubleJump(DoubleJumpPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // Server decides, not the client.
            if (!com.calvetra.craftfall.talisman.TalismanManager.collect(player).doubleJump()) {
                return;
            }
            // Only in the air, and only once until the player has been back on the ground.
            if (!com.calvetra.craftfall.movement.MovementService.takeAirJump(player)) {
                return;
            }
            // The jump keeps the current horizontal speed and adds 0.32 of the look direction's
            // horizontal part, while vertical speed is set to 0.62 whatever it was before.
            net.minecraft.world.phys.Vec3 look = player.getLookAngle();
            net.minecraft.world.phys.Vec3 m = player.getDeltaMovement();
            player.setDeltaMovement(m.x + look.x * 0.32, 0.62, m.z + look.z * 0.32);
            player.hasImpulse = true;
            // hurtMarked makes the server push the new velocity to the client, because the client
            // would not see a server-side setDeltaMovement by itself. fallDistance is reset so the
            // fall before the jump is not counted on landing.
            player.hurtMarked = true;
            player.fallDistance = 0;
        });
    }
}
