// Stand-in for Minecraft: a boss bar the server shows to a set of players; not the real game.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;
    /** Host: every bar made, so the client's boss overlay can find the ones its player is shown (the boss-event packets). */
    private static final Set<ServerBossEvent> ALL = Collections.synchronizedSet(Collections.newSetFromMap(new java.util.WeakHashMap<>()));

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
        ALL.add(this);
    }

    public void addPlayer(ServerPlayer player) { players.add(player); }

    public void removePlayer(ServerPlayer player) { players.remove(player); }

    public void removeAllPlayers() { players.clear(); }

    /** Host: the visible bars shown to the logged-in player with this id, for the client's boss overlay. */
    public static List<ServerBossEvent> shownTo(UUID player) {
        synchronized (ALL) {
            return ALL.stream().filter(bar -> bar.visible && bar.players.stream()
                    .anyMatch(p -> p.getUUID().equals(player) && !p.isRemoved())).toList();
        }
    }

    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableSet(players); }

    public void setVisible(boolean visible) { this.visible = visible; }
}
