package com.calvetra.craftfall.world;

public final class CFSweeper {
  public static final String TEMP = "craftfall_temp";

  /** Per-server-session stamp: anything not stamped with THIS session (loaded from a previous run,
   *  or never stamped at all) is from a prior run and is removed. */
  private static final String SESSION_KEY = "craftfall_session";
  private static final int SWEEP_TICKS = 200;

  // Tags that mark an entity as temporary.
  private static final java.util.Set<String> TAGS = java.util.Set.of("craftfall_temp", "craftfall_merchant", "craftfall_merchant_seat");

  // Lazily initialized on first use; reset when the server starts.
  private static long session = 0L;

  private static long session() {
    // 0 means unset. A stamp taken before onStarted keeps the earlier time, so once onStarted
    // resets the session that entity fails the check and is swept on the next pass.
    if (session == 0L) session = System.currentTimeMillis();
    return session;
  }

  /** Tags an entity as temporary with the given tag and stamps it with the current session. */
  public static void markTemporary(net.minecraft.world.entity.Entity e, String tag) { e.addTag(tag); stamp(e); }

  /** Marks an entity to be forgotten (discarded) on the next reboot. */
  public static void markTemporary(net.minecraft.world.entity.Entity e) { markTemporary(e, TEMP); }

  /** Stamps an entity with the current session so the sweep leaves it alone this run. */
  public static void stamp(net.minecraft.world.entity.Entity e) {
    e.getPersistentData().putLong(SESSION_KEY, session());
  }

  private static boolean tagged(net.minecraft.world.entity.Entity e) {
    for (String t : e.getTags()) if (TAGS.contains(t)) return true;
    return false;
  }

  @net.neoforged.bus.api.SubscribeEvent
  public void onStarted(net.neoforged.neoforge.event.server.ServerStartedEvent event) {
    // Each server start gets a new stamp, so nothing persisted from a previous run matches.
    session = System.currentTimeMillis();
    com.calvetra.craftfall.world.BorderGuard.ensureAll(event.getServer());
    com.calvetra.craftfall.leaderboard.Leaderboards.wipeTestersOnce(event.getServer());
    int removed = 0;
    // Removes every tagged entity in the currently loaded chunks.
    for (net.minecraft.server.level.ServerLevel level : event.getServer().getAllLevels()) {
      for (net.minecraft.world.entity.Entity e : com.calvetra.craftfall.util.Entities.snapshot(level)) {
        // At startup every tagged entity is discarded, whatever its stamp.
        if (tagged(e)) { e.discard(); removed++; }
      }
    }
    System.out.println("[Craftfall] startup sweep removed " + removed
        + " leftover entities from loaded chunks; the repeating sweep handles the rest");
  }

  /** Repeating sweep of temporary entities that show up later, e.g. when their chunk loads mid-run:
   *  any tagged entity not stamped with the current session is discarded. */
  private int ticks = 0;

  @net.neoforged.bus.api.SubscribeEvent
  public void onTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
    // 200 ticks is about 10 seconds at 20 ticks per second.
    if (++ticks < SWEEP_TICKS) return;
    ticks = 0;
    int removed = 0;
    for (net.minecraft.server.level.ServerLevel level : event.getServer().getAllLevels()) {
      for (net.minecraft.world.entity.Entity e : com.calvetra.craftfall.util.Entities.snapshot(level)) {
        if (!tagged(e)) continue;
        // getLong yields 0 for a missing key, which never equals a set session, so unstamped
        // tagged entities are swept too.
        long stamp = e.getPersistentData().getLong(SESSION_KEY);
        if (stamp == session()) continue;
        e.discard();
        removed++;
      }
    }
    if (removed > 0) System.out.println("[Craftfall] swept " + removed + " leftover entities as their chunks loaded");
  }
}
