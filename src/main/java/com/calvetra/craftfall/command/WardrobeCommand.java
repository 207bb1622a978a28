package com.calvetra.craftfall.command;

import com.calvetra.craftfall.network.WardrobeViewPayload;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.wardrobe.WardrobeData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Opens the wardrobe grid. The GUI itself lives client-side. */
public class WardrobeCommand {

	@SubscribeEvent
	public void onRegister(RegisterCommandsEvent event) {
		// Registered as /loadout, and player sources only.
		event.getDispatcher().register(Commands.literal("loadout")
				.executes(ctx -> {
					send(ctx.getSource().getPlayerOrException());
					return 1;
				}));
	}

	/**
	 * Push all of a player's wardrobe slots to them for the editor; the active
	 * slot is read from the live inventory. Empty slots are kept (as empty
	 * entries) so positions are preserved on the way back.
	 */
	public static void send(ServerPlayer player) {
		WardrobeData data = player.getData(CFAttachments.WARDROBE);
		List<String> ids = new ArrayList<>();
		List<Integer> counts = new ArrayList<>();

		// 3 slots of 41 entries each, so both lists always hold 123 entries.
		for (int s = 0; s < 3; s++) {
			List<ItemStack> contents = s == data.active() ? live(player) : data.slot(s);
			for (int k = 0; k < 41; k++) {
				// Lists shorter than 41 are padded with empty entries.
				ItemStack stack = k < contents.size() ? contents.get(k) : ItemStack.EMPTY;
				if (stack.isEmpty()) {
					// "" and 0 hold the position so index k stays aligned for the client.
					ids.add("");
					counts.add(0);
				} else {
					ids.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
					counts.add(stack.getCount());
				}
			}
		}

		// Rounds up in units of 1000: 0 gives 0, 1 gives 1, 1000 gives 1, 1001 gives 2.
		int cooldown = (int) ((data.cooldownLeft() + 999L) / 1000L);
		// 41 tells the client how to split the flat lists back into slots.
		PacketDistributor.sendToPlayer(player, new WardrobeViewPayload(ids, counts, 41, data.active(), cooldown));
	}

	/** The player's live inventory in the same entry order as {@link WardrobeData}. */
	private static List<ItemStack> live(ServerPlayer player) {
		// 36 inventory slots, then head, chest, legs, feet and offhand: 41 in total.
		List<ItemStack> out = new ArrayList<>(41);
		for (int i = 0; i < 36; i++) out.add(player.getInventory().getItem(i));
		out.add(player.getItemBySlot(EquipmentSlot.HEAD));
		out.add(player.getItemBySlot(EquipmentSlot.CHEST));
		out.add(player.getItemBySlot(EquipmentSlot.LEGS));
		out.add(player.getItemBySlot(EquipmentSlot.FEET));
		out.add(player.getOffhandItem());
		return out;
	}
}
