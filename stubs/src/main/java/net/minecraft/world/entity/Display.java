// Stand-in for Minecraft: display entities (text, block, item) built from NBT; they keep what they show and draw nothing; not the real game.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    protected String billboard = "fixed";
    protected int brightness = -1;
    protected CompoundTag transformation = new CompoundTag();

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }


    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    /**
     * Brightness is read as one int here, while the game stores a compound of block and sky light.
     * Transformation is kept as a raw compound rather than decoded. view_range is read only by
     * text displays, though in the game every display has it.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("billboard")) billboard = tag.getString("billboard");
        if (tag.contains("brightness")) brightness = tag.getInt("brightness");
        if (tag.contains("transformation")) transformation = tag.getCompound("transformation").copy();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putString("billboard", billboard);
        if (brightness >= 0) tag.putInt("brightness", brightness);
        tag.put("transformation", transformation.copy());
    }

    public static class TextDisplay extends Display {
        private Component text = Component.empty();
        private int background = 0x40000000;
        private boolean shadow, seeThrough;
        private String alignment = "center";
        private int viewRange = 1;

        public TextDisplay(EntityType<?> type, Level level) { super(type, level); }

        public Component getText() { return text; }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains("text")) text = Component.Serializer.fromJson(tag.getString("text"), registryAccess());
            if (tag.contains("background")) background = tag.getInt("background");
            if (tag.contains("alignment")) alignment = tag.getString("alignment");
            if (tag.contains("view_range")) viewRange = tag.getInt("view_range");
            shadow = tag.getBoolean("shadow");
            seeThrough = tag.getBoolean("see_through");
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            tag.putString("text", Component.Serializer.toJson(text, registryAccess()));
            tag.putInt("background", background);
            tag.putString("alignment", alignment);
            tag.putInt("view_range", viewRange);
            tag.putBoolean("shadow", shadow);
            tag.putBoolean("see_through", seeThrough);
        }
    }

    public static class BlockDisplay extends Display {
        private CompoundTag blockState = new CompoundTag();

        public BlockDisplay(EntityType<?> type, Level level) { super(type, level); }


        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            // The block state is kept as the raw compound and not parsed into a block state as the
            // game does.
            if (tag.contains("block_state")) blockState = tag.getCompound("block_state").copy();
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            tag.put("block_state", blockState.copy());
        }
    }

    public static class ItemDisplay extends Display {
        private net.minecraft.world.item.ItemStack item = net.minecraft.world.item.ItemStack.EMPTY;
        private String itemDisplay = "none";

        public ItemDisplay(EntityType<?> type, Level level) { super(type, level); }


        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains("item")) item = net.minecraft.world.item.ItemStack.parseOptional(registryAccess(), tag.getCompound("item"));
            if (tag.contains("item_display")) itemDisplay = tag.getString("item_display");
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            if (!item.isEmpty()) tag.put("item", item.save(registryAccess()));
            tag.putString("item_display", itemDisplay);
        }
    }
}
