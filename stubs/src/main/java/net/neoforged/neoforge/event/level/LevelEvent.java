// Stand-in for NeoForge: events about a level (world of one dimension); not the real game.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelEvent extends Event {
    private final Level level;

    public LevelEvent(Level level) {
        this.level = level;
    }

    /** Object where the game has LevelAccessor (not in the stand-in); the mod only tests it with instanceof. */
    public Object getLevel() {
        return level;
    }

    /** Posted when a level is loaded (server start, or a dimension made later). */
    public static class Load extends LevelEvent {
        public Load(Level level) {
            super(level);
        }
    }
}
