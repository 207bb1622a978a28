// Stand-in for Minecraft: a command argument naming an online player; not the real game.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Parses the player's name (or @s, @p, @r); it is looked up in the server's player list when the command runs. */
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() { }

    public static EntityArgument player() { return new EntityArgument(); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        // The selectors that name one player: @s the one running the command, @p the nearest player in its level, @r any one.
        ServerPlayer player = switch (playerName) {
            case "@s" -> source.getEntity() instanceof ServerPlayer self ? self : null;
            case "@p" -> {
                Entity from = source.getEntity();
                Level level = from != null ? from.level() : source.getServer().overworld();
                Vec3 at = from != null ? from.position() : new Vec3(level.getSharedSpawnPos().getX() + 0.5,
                        level.getSharedSpawnPos().getY(), level.getSharedSpawnPos().getZ() + 0.5);
                yield online.stream().filter(p -> p.level() == level)
                        .min(Comparator.comparingDouble(p -> p.position().distanceToSqr(at))).orElse(null);
            }
            case "@r" -> online.isEmpty() ? null : online.get(ThreadLocalRandom.current().nextInt(online.size()));
            default -> source.getServer().getPlayerList().getPlayerByName(playerName);
        };
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String name = reader.readWord();
        if (name.isEmpty()) throw reader.error("Expected a player name");
        return name;
    }
}
