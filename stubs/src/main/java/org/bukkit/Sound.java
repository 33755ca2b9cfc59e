// Stand-in for org.bukkit.Sound (no registry serves Paper).
package org.bukkit;

/** A vanilla sound event, by its dotted key; only the sounds the plugins and their examples use. */
public enum Sound implements Keyed {
    BLOCK_NOTE_BLOCK_BASS("block.note_block.bass"),
    BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"),
    ENTITY_ENDER_DRAGON_FLAP("entity.ender_dragon.flap"),
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup"),
    ENTITY_PLAYER_BURP("entity.player.burp"),
    ITEM_BOOK_PAGE_TURN("item.book.page_turn"),
    UI_BUTTON_CLICK("ui.button.click");

    private final NamespacedKey key;

    Sound(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
