/*
 * Shows a fixed release-notes log in a centred, scrollable panel that leaves the game running
 * behind it. The log is a hard-coded string array. On each render call, lines() colours every
 * entry by its first characters and wraps it to the panel's text width, and render then draws a
 * 22-row window of those rows starting at the scroll offset. Mouse wheel input only moves that
 * offset. Render clamps it against the current row count before reading any row, so the two
 * methods share the scroll field and the upper bound is enforced only at draw time.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * In-game changelog, baked into the screen.
 *
 * <p>Lines starting with {@code v} are version headings; a line in ALL CAPS is a group
 * heading (CONTENT, BALANCE, FIXES…).
 */
public class ChangelogScreen extends Screen {

    /**
     * Entries are drawn as literal text; their only structure comes from their leading characters.
     * Any entry starting with "v" becomes a gold heading, including "v0.80.2 fixes". An all-caps
     * entry such as "CONTENT" or "FIXES" becomes a cyan group heading. "* " starts a bullet, and
     * two leading spaces mark a continuation or sub-item. An empty string leaves a blank row,
     * separating versions and also the sections inside one version. Newer versions come first, so
     * the top of the panel shows the latest entries.
     */
    private static final String[] LOG = {
        "v1.20.0", "CONTENT",
        "* Staff can now close an area for maintenance. A closed teleporter",
        "  tells you the area is currently inaccessible",
        "",
        "v1.19.0", "CONTENT",
        "* Duality weapons now grow with you like every other weapon. Their",
        "  shots were stuck far below what the same tier of bow hits for",
        "* Summoned helpers from Muster, Effigy Ward and every Host skill now",
        "  hit as hard as you do, instead of a fixed tiny amount",
        "* The ore goal in the Abyss is now rare",
        "",
        "* Vermilion Tide and Witchlight enemies can be hit again - a curse",
        "  from those events was stopping every swing",
        "* Every Abyss floor now has enough enemies to finish its goal,",
        "  including floor 19",
        "* Killing the Molten Colossus after it reforms now clears the rift",
        "* Crystalline, Rage and Ravenous weapons now show their bonus in",
        "  your damage numbers",
        "* Projectile talismans now work on every bow",
        "",
        "v1.18.0", "CONTENT",
        "* NEW: SHIPS. Ring a pier bell and a ship is waiting, with you at the",
        "  wheel. Every ship is far faster than a boat",
        "* Three ships: the Sloop for everyone, the Brigantine at level 100,",
        "  the Galleon once the Warden of Judgement falls. Sneak while",
        "  ringing for the fast little Sloop",
        "* Walk the deck while you sail. Press H at the wheel to steer, or",
        "  beside a cannon to fire - look up to shoot further",
        "* NEW: PIRATES. Out in open water, pirate ships will hunt you down,",
        "  fire broadsides and board you. Sink them, fight them on deck,",
        "  or outrun them",
        "* If your ship sinks, you wash up at the nearest dock",
        "* The islands now have buildings: houses, shipwrecks, ruins and",
        "  more, each island in its own style",
        "",
        "v1.17.0", "CONTENT",
        "* NEW: THE FRONTIER IS NOW AN OCEAN. It is about nine times wider,",
        "  with twelve named islands to sail to and dozens of small ones",
        "* The old Frontier is now the main island. Its walls are gone and",
        "  its edges run down to the beach",
        "* Every island has its own enemies, already there when you land,",
        "  and they keep coming back as you fight them",
        "* The further from the main island, the harder the island. The",
        "  outer islands will not let you land until the Warden of",
        "  Judgement falls",
        "* Ring the bell on any pier for a boat",
        "* Bands on the main island are now the two easiest kinds only,",
        "  and anyone can fight them - and anyone can take the cache",
        "",
        "* Walking away from a band no longer leaves its cache behind",
        "  for free",
        "* Frontier bands now count towards your Bestiary properly",
        "* Trees in the Frontier keep their leaves",
        "",
        "v1.16.0", "CONTENT",
        "* Fixed some technical issues",
        "",
        "v1.15.0", "CONTENT",
        "* Fixed some technical issues",
        "",
        "v1.14.0", "CONTENT",
        "* Every bow fires noticeably faster, and attack speed talismans cut into",
        "  that rate properly",
        "",
        "* Right-click spamming a bow no longer outruns its own firing rate",
        "* Bow tooltips now show the rate the bow actually fires at",
        "",
        "v1.13.0", "CONTENT",
        "* NEW: the Aura of the Ocean, from the Sunken Sea. The tide drags every",
        "  enemy within fifteen blocks",
        "* Only ONE aura may be worn at a time. Any auras you had on have been",
        "  taken off - your items are untouched, put one back on in your bag",
        "* The Fiery Hellhole now drops what the Vessel drops, five times as often",
        "* The Stoned Labyrinth pays two to five weapon or talisman rolls, with a",
        "  rare chance at relic-tier gear and mythic talismans",
        "",
        "* Crafting one piece of an armour set opens the next set properly",
        "",
        "v1.12.0", "CONTENT",
        "* Rifts are four times rarer in the Frontier, and clearing one now pays",
        "  out several levels' worth of experience",
        "* Nothing slows a Drifter: firing a bow no longer drags you to a walk,",
        "  and Slowness slides off",
        "",
        "* Every arrow in a volley now lands. Multishot bows were throwing away",
        "  five hits out of six",
        "* Endermen can be shot",
        "* The Sealed Keeper no longer burrows out of its own fight",
        "* Your bag is backed up every few minutes and cannot be lost to one",
        "  unreadable item",
        "* Clearing a rift is recorded for pathways and movement unlocks",
        "",
        "v1.11.0", "CONTENT",
        "* Chronomancer: pressing Q while Accelerate is running now always",
        "  stops time, and standing still is easier to hit",
        "* Accelerate spends the time bar a little faster, and the bar fills",
        "  a little slower",
        "* Auras do nothing inside the Hall of Inferno",
        "",
        "* Beating the Vessel now counts: bestiary, kill board, titles,",
        "  quests and movement unlocks all see it",
        "* Summoner skills summon minions that scale with the skill",
        "* Minions no longer lose damage above 2048",
        "* The Spawn of Chaos title sits on its own plate and cannot be",
        "  covered by the name after it",
        "",
        "v1.10.0", "CONTENT",
        "* MOVEMENT MODES! Choose what F does from the new row of buttons",
        "  under Gear Score in the M menu. Each mode is unlocked by its own",
        "  milestones - hover a locked one to see what it takes",
        "* Flutter Dive: take wing for a moment, then press F again in the air",
        "  to dive straight down and explode. Paladins land an Angelic Bash",
        "* Hyper Speed: twice as fast for two seconds, with lower jumps -",
        "  or much higher jumps if you are a Drifter",
        "* Rift, Open: step a few blocks forward through the air. Every step",
        "  builds Blessing of the Rift, spent all at once on your next hit",
        "* Movement modes are yours forever - through rebirths, profiles and",
        "  class swaps",
        "* Pathways no longer need a rebirth. Each one has its own trials,",
        "  and hovering a pathway shows how far along you are",
        "* NEW PATHWAY: the Chronomancer, the Mage's succession. Stop time,",
        "  speed yourself up or rewind your wounds, all fed by a time bar that",
        "  fills as you move",
        "* Only those blessed by the God of Time may walk it. Anyone can be",
        "  chosen, at any moment...",
        "* Commando is resting while it is being rebuilt",
        "",
        "* Summoner skills now hit as hard as your summons",
        "* Dying a few times on your plate no longer throws you to the Hub",
        "* Players who could not use their plate's teleporter, caches or",
        "  merchant, or hit enemies up close there, can again",
        "* The Sealed Keeper should stay above ground and fight",
        "* Fire no longer stays lit on blocks forever",
        "* Zombies, skeletons and phantoms no longer burn in the sun",
        "* Phantoms come down to fight instead of hiding in the sky",
        "* The party invite list scrolls, so every name can be seen",
        "* The Spawn of Chaos title no longer covers the name after it",
        "",
        "v1.9.0", "CONTENT",
        "* New titles for holding #1 on each of the new leaderboards",
        "",
        "* Holding #1 now always beats the milestone titles in its line",
        "* Talismans are worn from your bag and never sit in your hotbar",
        "",
        "v1.8.0", "CONTENT",
        "* A whole new soundtrack by tunesmith / beatwright",
        "* Trade materials, in a new Materials tab in Trading",
        "* New leaderboards: mob kills, Frontier kills, caches opened,",
        "  Wardens, each rift keeper, the Vermin and the Vessel",
        "* Claim all in the Bestiary",
        "* Party invites show a ! with Accept and Decline in the panel",
        "",
        "* Rift keepers and everything in the rifts hit far harder now",
        "* The Sealed Keeper stays and fights instead of burrowing away",
        "* The Gauntlet cannot end itself before you have won it",
        "* Your plate goes quiet while a biome is running on it",
        "* The Inferno plays the boss theme the whole way through",
        "* The class picker no longer chooses Summoner for you by accident",
        "* Switching profiles can no longer put two players on one plate",
        "* Abyss boss floors summon one boss, and always open the way down",
        "  however the boss dies - summons and bleeds count now",
        "* One person leaving the Judgement Hall no longer sends everyone",
        "  else in it home",
        "* Trades must now be of similar value on both sides",
        "* Hardmode materials can only be traded to hardmode players",
        "* Fixed a server crash during the Judgement Warden fight",
        "* Plates far out can use their teleporters and caches again",
        "* Merchants pack up and leave on time again",
        "* Only one Vermin waits at the end of the Gauntlet now",
        "* The Gauntlet's counter steps aside for the final fight",
        "* Vaskal's Call brings the giant Vermin, not the old figure",
        "* Talisman bonuses show on your Stats sheet, and worn talismans",
        "  count towards your accessory slots there",
        "* The server console is no longer flooded with display errors",
        "",
        "v1.7.0", "CONTENT",
        "* Parties have a panel in the M menu: invite, see who is in, leave",
        "* Playing together pays: +25% XP for each party member near you",
        "* Find a group: open parties are listed, and you can name yours",
        "",
        "* With the camera over your shoulder, the crosshair now sits on",
        "  the exact thing you will hit, and the view no longer drifts",
        "* Your gear and gear score sit in the middle of the menu now",
        "* The old wall of text is gone for good",
        "* Nothing pops up over the tutorial any more, so you can move",
        "* The being stands clear of the wall where you can see him",
        "* You cannot leave the tutorial early and get stuck",
        "* The glow now lands on the thing it is pointing at",
        "* Speech is no longer hidden behind the speaker",
        "* The tutorial ends on its own - the being sends you to your plate",
        "* The being speaks slower, and says it again if you get stuck",
        "* He tells you to make Scrap Metal, and where to find it",
        "* Speech stays on screen over your menus instead of behind them",
        "* The choir turns up in the Judgement Hall even when other people",
        "  are running it at the same time",
        "* The party panel is bigger, you pick who to invite from a list,",
        "  and the leader stops changing every second",
        "* The delete button on a profile card tells you to hold it",
        "",
        "v1.6.0", "CONTENT",
        "* New players are taught the game before they play it: ten steps",
        "  in a room of their own, guided by the being from the lobby",
        "* Your class is chosen after the tutorial, not before it",
        "",
        "v1.5.0", "CONTENT",
        "* Skills now hit for the multiplier written on them, measured",
        "  against your real attack. They hit a great deal harder",
        "* Vaskal is not what you were told he was",
        "* Skill Tree unlocks at 10, Leaderboard, Titles and Records at 40,",
        "  Skills at 50, Plate Upgrades at 100, Cheats at 150",
        "* You can have 20 summons out at once, and they leave with you",
        "",
        "* Only Summoners can cast summoning skills",
        "* Training dummies cannot be killed again",
        "* /autoqueue puts you back in the fight instead of doing nothing",
        "* Your party cannot bring you somewhere you have not earned",
        "* Nothing pops up in the lobby any more, so the being there can",
        "  finish talking",
        "* The Sealed Keeper stays and fights instead of burrowing away",
        "* Combo text and mining counts stay out of chat",
        "* Gear score and your equipment sit above the menu buttons now",
        "* Giant Paladins can toggle their size with G, so doors work",
        "* Attacks in the Judgement Hall cannot be parried any more",
        "* Title bonuses show a clean number instead of a long decimal",
        "* With the camera over your shoulder, everything now hits what",
        "  the crosshair is on - swings, mining, chests and bows alike",
        "",
        "v1.4.0", "CONTENT",
        "* You can delete a character now: hold the button on the profile",
        "  card for thirty seconds",
        "* Vaskal and his Heralds speak in the Gauntlet",
        "* Arrows and spells go where your crosshair is when the camera is",
        "  over your shoulder",
        "",
        "* The M menu camera stays out of walls",
        "* The corners of the class screen are no longer see-through",
        "* Shulkers in the Stoned Labyrinth stay in their room, and their",
        "  shots are quicker",
        "* The remove button in the alchemy book is a proper x",
        "",
        "v1.3.0",
        "* Loot beams are gone",
        "* /autoqueue actually queues you again now",
        "* Falling in the lava at the Vessel costs you one life, not five",
        "* The being faces you in the lobby too, and is no longer the size",
        "  of your screen at a rift",
        "* Pre-hardmode biome bosses are a little tougher again",
        "",
        "v1.2.0",
        "* Choosing a class on a new character works properly - the guide",
        "  no longer keeps reappearing over it",
        "* Whoever is speaking now faces you instead of showing you their back",
        "* Rift gates no longer leave a figure standing there forever",
        "",
        "v1.1.0",
        "* Rift keepers no longer vanish the moment they appear",
        "* The Vessel's thralls die in the lava now, so the fight can",
        "  actually be won",
        "* Pre-hardmode biome bosses are back to their old health",
        "* The M menu frames your character properly and no longer puts the",
        "  camera through a wall",
        "* Lifesteal now shows its real value on items and skills",
        "",
        "v1.0.0", "CONTENT",
        "* /autoqueue puts you straight back into whatever you just",
        "  finished, win or lose",
        "* The Vessel fight is a brawl now: no weapons, and the thralls go",
        "  into the lava instead of down",
        "* The rift keepers, the Abyss and The Unmaking all have voices",
        "* Whoever is speaking appears beside their dialogue, and the being",
        "  looks you in the eye when it sends you into a rift",
        "* The lobby no longer buries your screen in hearts",
        "",
        "v0.99.0", "CONTENT",
        "* Bosses speak in a dialogue box above the fight now, each with",
        "  their own voice",
        "* The being sends you off with a word about whichever rift you are",
        "  walking into",
        "",
        "v0.98.0",
        "* Pin recipes to the top of your alchemy book, or remove ones you",
        "  no longer want to see",
        "* The Warden of Judgement floats now, instead of walking on legs",
        "  he does not have",
        "",
        "v0.97.0", "CONTENT",
        "* The being in the lobby speaks to you now, and will guide you",
        "  toward the light when you first arrive",
        "* Dialogue appears in a box and types itself out, with a different",
        "  voice for each speaker",
        "",
        "v0.96.2",
        "* The class picker no longer disappears before you can read it",
        "* Trading is now done entirely through the M menu",
        "",
        "v0.96.1",
        "* The shoulder swap finally moves the camera - LEFT and RIGHT arrows",
        "  in third person",
        "",
        "v0.96.0",
        "* Hover any item in your bag to see its full tooltip",
        "",
        "v0.95.0",
        "* Skills finally hit for the multiplier shown under their name",
        "  instead of a normal weapon swing",
        "* Bosses, the frontier and the rift are far tankier - roughly twelve",
        "  times the health. The Abyss is untouched",
        "* Rush now drops the materials of the biome you actually chose",
        "* Rift bosses no longer vanish mid-fight",
        "* Lifesteal is far weaker from every source, weapons, skills and",
        "  potions alike",
        "* Mining a spent node no longer floods your screen with the same",
        "  message over and over",
        "* Old loot beams can be cleared off your plate again",
        "* /party, /materials, /progress and the other shortcuts now work for",
        "  everyone - they only ever worked properly for server staff",
        "* The shoulder swap moves further per press so you can actually see it",
        "* Chat works properly: you can see what you are typing, and commands",
        "  complete with TAB again",
        "* Pressing / opens chat with the slash already there",
        "* Status messages no longer print across your health bar",
        "* Weapon names no longer print across your armour number",
        "* M menu vignette no longer shows grid lines",
        "* Loot beams are thinner with a white-hot core",
        "",
        "v0.94.3",
        "* Shiftlock is always on now",
        "* LEFT and RIGHT arrows move the camera over your left or right",
        "  shoulder, and your choice is remembered",
        "* Fixed some technical issues",
        "",
        "v0.94.2",
        "* Chat no longer draws twice when you open it",
        "* Loot beams stand where the loot dropped, glow, and burst out of caches",
        "* NEW: /lootfilter - turn beams off for rarities you are done with",
        "* /cf is operator-only now. /spawn, /show, /hub and /lootfilter are yours",
        "* Proper vignette in the M menu, no more letterbox bars",
        "* Hover your hotbar in the M menu to inspect items",
        "* Your character faces straight ahead again, buttons moved further left",
        "* First person now gets the same cinematic zoom into the M menu",
        "",
        "v0.94.1",
        "* Loot beams rebuilt: the item hangs in a coloured beam of light",
        "  with its name above it. No more particle clouds",
        "* Beams only appear for real drops now, not every material you mine",
        "",
        "v0.94.0",
        "* Much bigger hotbar with separate tiles and a lifted selected slot",
        "* Sharper text, and bar numbers sit properly on their bars",
        "* The M menu works from first person too, and your character",
        "  now stands right of the buttons instead of behind them",
        "* Health, armour, crosshair, level, gold and skill keys hide in the",
        "  M menu. The hotbar stays",
        "* Chat history uses the Craftfall font, and the typing bar is not",
        "  the width of the screen any more",
        "* Removed the duplicate Rare drop message. The toast already says it",
        "",
        "v0.93.1",
        "* Fixed some technical issues",
        "",
        "v0.93.0",
        "* Every Craftfall screen now uses the new typeface",
        "* Buttons across the Market, Trading, Quests, Alchemy, Crucible,",
        "  Skill Tree and guide screens grow when you hover them",
        "",
        "v0.92.0",
        "* Craftfall menus, tooltips, hotbar and chat now use their own typeface",
        "",
        "v0.91.0",
        "* Chat has a new look: messages sit on a dark strip with an accent edge",
        "  and fade out gently",
        "* Open chat still works exactly as before: clicking, scrolling, commands",
        "",
        "v0.90.0",
        "* New hotbar: one dark strip, a lit frame on the slot you are holding,",
        "  your off hand beside it, and item names that fade in as you swap",
        "",
        "v0.89.0",
        "* The M menu now shows YOU, live, from the front, with the world",
        "  still running behind you. Anything fighting you is in shot",
        "* Hover your gear on your character to inspect it",
        "* Gear Score sits under your feet",
        "* Careful: the world does not pause. You can be hit while it is open",
        "",
        "v0.88.0", "CONTENT",
        "* NEW STAT: Gear Score. Shown in the M menu and on every item",
        "  Rarer and more invested gear scores higher, whatever it hits for",
        "* Item tooltips are now ours, with a light running around the border",
        "* Endgame item names move: Duality waves black and white,",
        "  Godslayer burns bright pink, Prismatic runs the spectrum",
        "",
        "v0.87.0",
        "* Menus now open with a soft fade, lean slightly toward your mouse",
        "  and close smoothly instead of blinking out",
        "* Buttons grow a little when you hover them",
        "* Removed a tooltip line that was never true",
        "",
        "v0.86.0",
        "* A yellow ! appears over your head when a boss marks the ground under you",
        "  It turns red on the beat to parry or move",
        "* Loot now pops out and shines for a few seconds when you earn it",
        "  Rarer things shine in different colours. It is only for show:",
        "  your reward already went straight to you and cannot be picked up",
        "",
        "v0.85.0",
        "* Material popups can be turned off in M > Materials",
        "* Craft several at once: < 1x > in the crafting screen, click the number to type one",
        "* Asking for more than you can afford simply crafts as many as you can",
        "* The Warden and the Vessel now say different things depending on",
        "  your class and how many of you walked in",
        "* The view no longer pumps in and out when speed effects re-apply",
        "",
        "v0.84.1",
        "* Fixed: the death shield could stay on forever, making you invincible",
        "  and stopping mobs from attacking you",
        "",
        "v0.84.0",
        "CHANGES",
        "* Biome bosses no longer have special rules. Hit them however you like",
        "* Swapping class now gives you a pickaxe if you do not have one",
        "FIXES",
        "* Using /hub or /spawn in the lobby now enters the game properly",
        "* Players who skipped choosing a class are asked again",
        "",
        "v0.83.0",
        "BALANCE",
        "* Drinking several potions of the same effect no longer stacks past one perfect potion",
        "* Regeneration, Speed, Luck and Light potions are weaker",
        "FIXES",
        "* Potion timers pause while you are in the lobby",
        "* The Market and Trading can no longer mix up two different potions of the same colour",
        "",
        "v0.82.0",
        "* Recipe book: every potion you brew is saved on the left of Alchemy",
        "* Click a saved recipe to brew it again in one go",
        "* Cleansing potions: drink one to end all your active potions",
        "* Some ingredients now transmute effects into different ones",
        "* Potion names have far more variety",
        "",
        "v0.81.0",
        "CONTENT",
        "* NEW: Alchemy! Open it from the M menu at level 35",
        "* Brew any two materials into a potion, then keep brewing to change it",
        "* Potions can be mixed with other potions",
        "* 17 different effects, from health and luck to class damage and gold",
        "* Some materials make potions stronger, longer, weaker or shorter",
        "* Brew carelessly and you get a Dud. Unmaking Essence can bless a Dud",
        "* Find the perfect chain for a potion with every effect",
        "* Drink potions from your inventory. Up to 5 at once",
        "* Active potions show above your hotbar",
        "",
        "v0.80.3",
        "* Levels are now always capped by your rebirths",
        "* Anyone above their cap is lowered to it",
        "",
        "v0.80.2 fixes",
        "* Fixed menu buttons opening the Skill Tree instead",
        "* Skill Tree paths now go straight down (you can still reroll)",
        "* Removed the Summons, Wardrobe and Tutorial buttons",
        "",
        "v0.80.0",
        "* Skills menu reworked: Buy, Equip, then pick a key. Clear removes a skill",
        "* Pathway skills now glow in the Skills menu",
        "* You can right-click the angelic being itself in the lobby and at rift gates",
        "* Removed the animation name that popped up in the middle of the screen",
        "",
        "v0.79.0 fixes",
        "* Stronghold enemies are back to their old looks",
        "* Crits reworked: crit chance and crit damage now come from luck",
        "* Jump attacks no longer show crit colours without being crits",
        "* Damage numbers have a shadow and shorten big hits (10.1k, 1.09m)",
        "* Titles now have an Equip button",
        "* Locked cheats are hidden until unlocked",
        "* Back and close buttons now sit next to each menu",
        "* Skill Tree, Skills, Pathways and Titles update as soon as they open",
        "* Quest difficulty is no longer shown",
        "* Fixed text running off the inventory, leaderboards and plate upgrades",
        "* Removed a lot of unneeded help text across menus",
        "* Added this changelog",
        "",
        "v0.78.0",
        "* Skeletons and strays now use new skins",
        "",
        "v0.77.0",
        "* Bestiary models now match the real enemy (the Vessel is a ghast!)",
        "* Every bestiary entry shows its own skin",
        "",
        "v0.76.0",
        "CONTENT",
        "* Added Titles with passive bonuses",
        "  - Abyss depth, raid bosses, total kills, ores mined, level milestones",
        "  - World record titles (lost the moment someone beats you)",
        "* Added rift speedrun leaderboards",
        "* Market and Trading unlock at level 25",
        "",
        "v0.75.0",
        "CONTENT",
        "* Added Trading between players",
        "* Up to 400 shards can be sent per day",
        "",
        "v0.74.0",
        "CONTENT",
        "* Added the Market: buy and sell items for shards",
        "",
        "v0.73.0",
        "CONTENT",
        "* Added bestiary collection rewards for every bestiary level",
        "* Fixed the quest Unpin button",
        "",
        "v0.72.0",
        "* Abyss gear and torches are now discovered as you craft",
        "",
        "v0.71.0",
        "CONTENT",
        "* Gear recipes are now discovered by crafting the one before",
        "",
        "v0.70.0",
        "* Levels are now capped by your rebirth count",
        "* Bestiary levels take 3x the kills",
        "* Quests give more shards (up to 10)",
        "* Ore generators unlock in order",
        "* Early generators are much faster",
        "* Generators show a countdown above them",
        "* Fixed Choose your Rush not unlocking",
        "",
        "v0.69.0",
        "CONTENT",
        "* Added Generators for every ore, material, shards and gold",
        "",
        "v0.68.0",
        "CONTENT",
        "* Added Plate Upgrades",
        "  - Biome Rarity",
        "  - Frontier Invasions",
        "",
        "v0.67.0",
        "CONTENT",
        "* Added Quests",
        "* Crafting recipes can be pinned to the screen",
        "",
        "v0.66.0 fixes",
        "* Fixed the server crashing when the Warden of Judgement died",
        "* Warden phases can no longer be skipped",
        "* Fixed bestiary names showing as health bars",
        "* Fixed torches showing 0/3 in crafting",
        "* Rift bosses fight at full speed",
        "* Standing on a boss's magma burns you",
    };

    /**
     * PANEL_W and PANEL_H are in GUI pixels, and LINE_H is the pitch of one text row. Together
     * they fix the text width at 380 - 28 = 352 and the visible row count at (280 - 30) / 11 = 22.
     * Changing any of them changes both the wrapping and how far the list can scroll.
     */
    private static final int PANEL_W = 380, PANEL_H = 280, LINE_H = 11;
    /**
     * Index of the first wrapped row drawn at the top of the panel. It is not stored anywhere
     * else, so each new ChangelogScreen opens at the top. mouseScrolled only keeps it at 0 or
     * above; the upper bound is applied in render.
     */
    private int scroll = 0;

    /**
     * The title component goes to the Screen superclass, while the visible heading is drawn
     * separately in render through UiFonts.
     */
    public ChangelogScreen() { super(Component.literal("Changelog")); }

    /**
     * Lines, wrapped to fit the panel, each paired with its colour.
     */
    private List<Object[]> lines() {
        // Each element is a two-slot array: slot 0 holds the row text as a String and slot 1 holds
        // the ARGB colour as a boxed Integer. render casts both slots back in that order.
        List<Object[]> out = new ArrayList<>();
        // Text may use the panel width minus 14 pixels on each side, which matches the x + 14
        // offset used when the rows are drawn.
        int room = PANEL_W - 28;
        for (String raw : LOG) {
            String text = raw;
            // Colour is picked from the raw entry before wrapping, so every row cut from one entry
            // shares its colour. For example, "v1.3.0" gets gold 0xFFE8C447, and "CONTENT" equals
            // its own upper case and starts with neither "*" nor a space, so it gets cyan
            // 0xFF7FDBFF. "* Endermen can be shot" falls through to grey 0xFFD0D0D8, as do "  -
            // Biome Rarity" and "" because of the space and empty checks. The "v" test runs first,
            // so a version line never reaches the all-caps test.
            int colour = raw.startsWith("v") ? 0xFFE8C447
                    : (!raw.isEmpty() && raw.equals(raw.toUpperCase()) && !raw.startsWith("*") && !raw.startsWith(" ")) ? 0xFF7FDBFF
                    : 0xFFD0D0D8;
            // A blank entry becomes exactly one empty row, which keeps the gap between versions at
            // one full LINE_H. It skips the wrapping logic entirely.
            if (text.isEmpty()) { out.add(new Object[]{"", colour}); continue; }

            // Wrapped remainders get a hanging indent so they line up under the text rather than
            // the marker. A "* " bullet continues with two spaces, and a line already starting
            // with two spaces continues with four. Headings continue flush left.
            String indent = text.startsWith("  ") ? "    " : text.startsWith("*") ? "  " : "";
            // Each pass emits one row that fits and replaces text with the indented remainder. The
            // loop ends once the remainder is no wider than room, and that remainder is added
            // after the loop. Widths are measured with the screen's font field.
            while (font.width(text) > room) {
                // Break at the last space that still fits, or mid-word if there is none.
                int cut = text.length();
                while (cut > 1 && font.width(text.substring(0, cut)) > room) cut--;
                // lastIndexOf(' ', cut) searches backwards starting at cut itself. So if the first
                // character that no longer fits is a space, the break lands exactly there and the
                // whole fitting prefix is kept.
                int space = text.lastIndexOf(' ', cut);
                // A space only counts as a break point if it lies past the indent length. For a "*
                // " bullet the indent length is 2, so the space at index 1 is ignored and no row
                // is ever just "*". For a continuation line the leading spaces at 0 and 1 are
                // below 4. If no usable space exists, cut stays at the longest prefix that fits
                // and the word is split.
                if (space > indent.length()) cut = space;
                // The emitted row stops before the break character. A space at the break therefore
                // ends up at the start of the remainder, where trim removes it.
                out.add(new Object[]{text.substring(0, cut), colour});
                // Example: a bullet that breaks after "Their" leaves " shots were..." as the rest.
                // trim drops the leading space and "  " is prefixed, giving "  shots were..." for
                // the next pass. Trailing spaces on the remainder are dropped too.
                text = indent + text.substring(cut).trim();
            }
            // Adds the part that fits, which is the whole entry if it never exceeded room, or else
            // the last remainder from the loop.
            out.add(new Object[]{text, colour});
        }
        // The list is rebuilt on every call and not cached, so row count and wrapping always
        // reflect the current font.
        return out;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draws the standard screen backdrop first so the panel and text are painted over it.
        renderBackground(g, mouseX, mouseY, partialTick);
        // Centres the panel with integer division. For example, a 854-wide screen gives x = (854 -
        // 380) / 2 = 237, and an odd leftover pixel falls on the right.
        int x = (width - PANEL_W) / 2, y = (height - PANEL_H) / 2;
        // Panel fill in ARGB with alpha 0xE0, so mostly opaque dark, letting a little of the
        // background show through.
        g.fill(x, y, x + PANEL_W, y + PANEL_H, 0xE0121216);
        // One-pixel lighter strip along the panel's top edge only.
        g.fill(x, y, x + PANEL_W, y + 1, 0xFF4A4A58);

        // Title uses the same gold as version headings, centred on the panel's midline 8 pixels
        // below its top.
        g.drawCenteredString(font, UiFonts.of("Changelog"), x + PANEL_W / 2, y + 8, 0xFFE8C447);

        // Wrapped rows are recomputed here on each frame and then used for both the scroll clamp
        // and the drawing below.
        List<Object[]> lines = lines();
        // visible is (280 - 30) / 11 = 22 rows. Text starts 26 pixels below the panel top, which
        // leaves room for the title.
        int visible = (PANEL_H - 30) / LINE_H, top = y + 26;
        // Clamps scroll into 0 .. rows - visible, so the last row can reach the bottom of the
        // panel but never move above it. With 500 rows the largest offset is 478. With 22 rows or
        // fewer, the inner max forces the offset to 0. This also pulls back any overshoot that
        // mouseScrolled allowed.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, lines.size() - visible)));

        // Stops at whichever comes first: 22 drawn rows or the end of the list. This matters when
        // the whole log is shorter than the panel.
        for (int i = 0; i < visible && scroll + i < lines.size(); i++) {
            // Reads the row at the scroll offset plus the on-screen position, which stays in range
            // because of the clamp above.
            Object[] l = lines.get(scroll + i);
            // Unpacks the pair built in lines() by casting the text and unboxing the colour. Rows
            // are drawn without a shadow at x + 14, matching the 14-pixel margin assumed by room.
            g.drawString(font, UiFonts.of((String) l[0]), x + 14, top + i * LINE_H, (int) l[1], false);
        }
    }

    /**
     * Only the vertical delta is used, and only its sign. A wheel notch or a fractional touchpad
     * delta both move exactly three rows. Positive dy (scrolling up) lowers the offset toward the
     * top, negative dy raises it, and zero leaves it unchanged. Only the lower bound of 0 is
     * applied here; render enforces the upper bound on the next frame.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Three lines per wheel notch
        scroll = Math.max(0, scroll - (int) Math.signum(dy) * 3);
        // Always reports the scroll as handled, whatever the pointer position or delta.
        return true;
    }

    /**
     * Returning false keeps a single-player world running while the changelog is open, instead of
     * pausing it as screens do by default.
     */
    @Override public boolean isPauseScreen() { return false; }
}
