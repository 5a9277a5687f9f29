package app.client;

import app.proto.AppearanceData.AppearanceSpec;
import app.proto.AppearanceData.AppearanceSpec.ColorPart;
import app.proto.AppearanceData.AppearanceSpec.OutfitLayoutData;
import app.proto.AppearanceData.AppearanceSpec.OutfitLayoutData.OutfitSlot;
import game.hero.HeroProto.Hero.HeroClass;

public class OutfitFactory {

    /**
     * Applies a default outfit to an existing appearance spec if it's empty
     */
    public static AppearanceSpec applyOutfit(AppearanceSpec spec, HeroClass heroClass) {
        // A spec with an outfit or a mount is returned unchanged. Otherwise only the outfit part
        // of the class default is copied in.
        if (spec.hasOutfit() || spec.hasMount()) {
            return spec;
        }

        var outfit = buildOutfit(heroClass).getOutfit();

        return spec.toBuilder().setOutfit(outfit).build();
    }

    /**
     * Builds the default outfit for a hero class
     */
    public static AppearanceSpec buildOutfit(HeroClass heroClass) {
        // Two fixed slots with color index 10, then a class-dependent slot that leaves its color
        // index unset.
        return AppearanceSpec.newBuilder()
            .setOutfit(OutfitLayoutData.newBuilder()
                .setBaseId(132)
                .addSlots(OutfitSlot.newBuilder()
                    .setItemId(43)
                    .setColorIndex(10))
                .addSlots(OutfitSlot.newBuilder()
                    .setItemId(73)
                    .setColorIndex(10))
                .addSlots(OutfitSlot.newBuilder()
                    .setItemId(getOutfitLookType(heroClass))))
            .build();
    }

    /**
     * Builds an outfit with a single slot of the given look type
     */
    public static AppearanceSpec buildSimpleOutfit(int lookType) {
        // A single slot with color index 5, on the same base id as the class outfit.
        return AppearanceSpec.newBuilder()
            .setOutfit(OutfitLayoutData.newBuilder()
                .setBaseId(132)
                .addSlots(OutfitSlot.newBuilder()
                    .setItemId(lookType)
                    .setColorIndex(5)))
            .build();
    }

    /**
     * Builds an appearance from a color set with the given primary color
     */
    public static AppearanceSpec buildItemOutfit(int headColor) {
        // Sets only colors, with no outfit. Passing the result to applyOutfit would therefore add
        // the class default outfit.
        return AppearanceSpec.newBuilder()
            .setColorPart(ColorPart.newBuilder()
                .setLookType(headColor)
                .setSecondary(33)
                .setTertiary(83)
                .setQuaternary(132))
            .build();
    }

    /**
     * Same as {@link #buildOutfit(HeroClass)}
     */
    public static AppearanceSpec buildDefaultOutfit(HeroClass heroClass) {
        return buildOutfit(heroClass);
    }

    /**
     * Selects the outfit based on vocation
     */
    private static int getOutfitLookType(HeroClass heroClass) {
        // Any class not listed, including ones added later, gets 2004.
        return switch (heroClass) {
            case ALCHEMIST -> 2000;
            case BERSERKER -> 2001;
            case HUNTER -> 2002;
            case MAGE -> 2003;
            default -> 2004;
        };
    }
}
