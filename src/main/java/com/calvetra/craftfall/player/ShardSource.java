package com.calvetra.craftfall.player;

import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Where Shards are earned and how they are granted.
 */
public class ShardSource {

    /** One Shard per ten levels reached; anything not yet granted is paid out now. */
    public static void checkLevels(ServerPlayer player) {
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        // Integer division. At level 37, earned is 3; with a mark of 1, two Shards are owed.
        long earned = data.getLevel() / 10;
        long already = data.getShardLevelMark();
        // If the level falls, for example after a skill refund, earned can drop below the mark.
        // Nothing is taken back, and payouts resume only once the level passes the old mark.
        if (earned <= already) return;
        long owed = earned - already;
        // The mark is set before granting, so a repeated call cannot pay the same levels twice.
        data.setShardLevelMark(earned);
        grant(player, owed, "reaching level " + data.getLevel());
    }

    /** Grants Shards the first time a boss is beaten. */
    public static void firstKill(ServerPlayer player, String bossId, long amount, String label) {
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        // Boss ids share this list with other flags such as SEEN_MARK and the skill-tree version
        // marks. An id equal to one of those counts as already beaten.
        if (data.getFirstKills().contains(bossId)) return;
        data.getFirstKills().add(bossId);
        grant(player, amount, "first victory over " + label);
    }

    /** Grants Shards with a chat message and a chime. */
    public static void grant(ServerPlayer player, long amount, String reason) {
        // A zero or negative amount gives no Shards, no message and no sound.
        if (amount <= 0) return;
        player.getData(CFAttachments.PLAYER_DATA).addShards(amount);
        player.sendSystemMessage(Component
                .literal("+" + amount + " Shard" + (amount == 1 ? "" : "s"))
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)
                .append(Component.literal("  for " + reason).withStyle(ChatFormatting.GRAY)));
        // A null player means no listener is excluded, so the player hears the chime too.
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.2f);
        StatSystem.syncHud(player);
    }
}
