/*
 * Holds the fields one list entry shows: a name, subtitle, detail, chat category, an amount, a
 * hero class and a list of ActionTarget links. Each static factory fills only the fields its
 * source offers, so the unset ones stay null or 0. Every setter and addOption returns the same
 * instance, which lets calls be chained.
 */
package app.battle;

import app.core.ChatLine;
import app.entity.PlayerProfile;
import app.proto.CaptchaProto;
import app.proto.ChatProto;
import game.hero.HeroProto;

import com.badlogic.gdx.utils.Array;

/**
 * Builder for the name, details and link targets of a displayed entry.
 */
public class ItemInfoBuilder {
    /**
     * Starts empty and only grows through addOption. getOptions hands out this same array, so
     * changes made through it show up in the builder.
     */
    private final Array<ActionTarget> options = new Array<>();
    private String name;
    private String subtitle;
    private String detail;
    private ChatProto.ChatMessage category;
    private int amount;
    private HeroProto.Hero.HeroClass slot;

    /**
     * The chat text is stored both as subtitle and as detail. The amount is copied from the line's
     * amount, and no option links are added.
     */
    public static ItemInfoBuilder fromTrade(ChatLine data) {
        return new ItemInfoBuilder()
                .setName(data.getName())
                .setSubtitle(data.getText())
                .setDetail(data.getText())
                .setCategory(data.getMessage())
                .setAmount(data.getAmount());
    }

    /**
     * In this entry the amount field carries the profile's level, and the slot carries its
     * vocation.
     */
    public static ItemInfoBuilder fromInventoryItem(PlayerProfile item) {
        return new ItemInfoBuilder()
                .setName(item.getName())
                .setAmount(item.getLevel())
                .setSlot(item.getVocation());
    }

    /**
     * Adds the two links in a fixed order, quest first and map second. The quest link has a null
     * map and the map link has quest id -1, which is how TargetIconFactory tells them apart.
     */
    public static ItemInfoBuilder fromQuest(CaptchaProto.Quest quest) {
        return new ItemInfoBuilder()
                .setName(quest.getName())
                .addOption(new ActionTarget(quest.getQuestId()))
                .addOption(new ActionTarget(quest.getMap()));
    }

    /**
     * The skill stores its vocation as a number. A number that matches no hero class gives null
     * from the protobuf forNumber lookup, and the slot stays null.
     */
    public static ItemInfoBuilder fromSkill(CaptchaProto.Snapshot.Skill skill) {
        return new ItemInfoBuilder()
                .setName(skill.getName())
                .setAmount(skill.getLevel())
                .setSlot(HeroProto.Hero.HeroClass.forNumber(skill.getVocation()));
    }

    /**
     * Only the name is set here, so the amount stays 0 and the option list stays empty.
     */
    public static ItemInfoBuilder fromName(String name) {
        return new ItemInfoBuilder().setName(name);
    }

    public ItemInfoBuilder addOption(ActionTarget option) {
        options.add(option);
        return this;
    }

    public ChatProto.ChatMessage getCategory() {
        return category;
    }

    public Array<ActionTarget> getOptions() {
        return options;
    }

    public String getDetail() {
        return detail;
    }

    public int getAmount() {
        return amount;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getName() {
        return name;
    }

    public HeroProto.Hero.HeroClass getSlot() {
        return slot;
    }

    public ItemInfoBuilder setCategory(ChatProto.ChatMessage category) {
        this.category = category;
        return this;
    }

    public ItemInfoBuilder setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public ItemInfoBuilder setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public ItemInfoBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public ItemInfoBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ItemInfoBuilder setSlot(HeroProto.Hero.HeroClass slot) {
        this.slot = slot;
        return this;
    }
}
