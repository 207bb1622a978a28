// Stand-in for Minecraft: the server-side player — its server, connection, messages, permission, game mode, teleports; not the real game.
package net.minecraft.server.level;

import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private Component tabListDisplayName;

    /** A new player standing at the level's spawn point. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0f, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    // ---- messages ----

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean actionBar) {
        connection.deliver(actionBar ? "action bar" : "chat", message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    /** The tab-list name handlers gave through TabListNameFormat (null: the plain name). */
    public Component getTabListDisplayName() { return tabListDisplayName; }

    public void refreshTabListName() {
        PlayerEvent.TabListNameFormat event = new PlayerEvent.TabListNameFormat(this, null);
        NeoForge.EVENT_BUS.post(event);
        tabListDisplayName = event.getDisplayName();
    }

    // ---- permission and game mode ----

    /** 4 for an operator, 0 otherwise. */
    public int getPermissionLevel() { return server.getPlayerList().isOp(getGameProfile()) ? 4 : 0; }

    /**
     * Permission checks rest on the fixed 4 given to any operator, whereas Minecraft uses the
     * level stored in that operator's own entry.
     */
    @Override
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == ServerPlayerGameMode.Mode.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == ServerPlayerGameMode.Mode.SPECTATOR; }

    // ---- moving between places ----

    /** Moves the player (into another level if needed); relative movements are not used by the stand-in. */
    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        teleportTo(level, x, y, z, yRot, xRot);
        return true;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            changeDimension(new DimensionTransition(level, new Vec3(x, y, z), Vec3.ZERO, yRot, xRot,
                    DimensionTransition.DO_NOTHING));
            return;
        }
        stopRiding();
        moveTo(x, y, z, yRot, xRot);
        level.loadChunksAround(x, z, ServerLevel.VIEW_DISTANCE);
    }

    /** The drop key: one (or the whole stack) of the held item is taken and tossed, posting ItemTossEvent; a cancelled toss spawns nothing. */
    public boolean drop(boolean fullStack) {
        net.minecraft.world.item.ItemStack held = getInventory().getSelected();
        if (held.isEmpty()) return false;
        net.minecraft.world.item.ItemStack thrown = getInventory().removeItem(getInventory().selected, fullStack ? held.getCount() : 1);
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), thrown);
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.item.ItemTossEvent(item, this)).isCanceled()) return false;
        level().addFreshEntity(item);
        return true;
    }

    /** Takes the player out of its level and into the transition's level (PlayerChangedDimensionEvent when it changed). */
    public Entity changeDimension(DimensionTransition transition) {
        // No EntityTravelToDimensionEvent is posted here, so the move can't be cancelled, unlike
        // NeoForge, where cancelling that event stops the change.
        ServerLevel from = serverLevel();
        ServerLevel to = transition.newLevel();
        stopRiding();
        if (to != from) from.removeEntity(this);
        setLevel(to);
        moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        if (to != from) to.addFreshEntity(this);
        to.loadChunksAround(getX(), getZ(), ServerLevel.VIEW_DISTANCE);
        if (to != from) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    /** Host, on respawn: takes over what a player keeps from its dead self. */
    public void restoreFrom(ServerPlayer old, boolean keepInventory) {
        copyAttachmentsFrom(old, true);
        if (old.getPersistentData().contains("PlayerPersisted"))
            getPersistentData().put("PlayerPersisted", old.getPersistentData().getCompound("PlayerPersisted").copy());
        gameMode.changeGameModeForPlayer(old.gameMode.getGameModeForPlayer());
        getEnderChestInventory().fromTag(old.getEnderChestInventory().createTag(registryAccess()), registryAccess());
        if (keepInventory) {
            for (int i = 0; i < getInventory().items.size(); i++) getInventory().items.set(i, old.getInventory().items.get(i));
            for (int i = 0; i < getInventory().armor.size(); i++) getInventory().armor.set(i, old.getInventory().armor.get(i));
            getInventory().offhand.set(0, old.getInventory().offhand.get(0));
            getInventory().selected = old.getInventory().selected;
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        }
    }
}
