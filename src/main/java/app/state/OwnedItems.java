/*
 * Builds the player's owned-id sets once from the Owned part of a world snapshot, copying each id
 * list into its own IntSet. The getters return those same sets, not copies, so a caller that adds
 * or removes an id changes this object directly. The cosmetic selection starts as a fresh instance
 * that setCosmetics can replace. The pet cosmetic state is created only on its first read.
 */
package app.state;

import app.proto.ServerProto;
import com.badlogic.gdx.utils.IntSet;
import j4.CosmeticSelection;
import java.util.List;

/**
 * What the player owns, by id: outfits, addons, mounts, pets, auras, cards, colours and the collection entries, with the cosmetic choices not yet sent.
 */
public class OwnedItems {
    /**
     * The sixteen sets are final and filled in place, never swapped, so a set taken from a getter
     * stays the live one for this object's whole life.
     */
    private final IntSet achievementIds = new IntSet();
    private final IntSet addonIds = new IntSet();
    private final IntSet auraIds = new IntSet();
    private final IntSet buffIds = new IntSet();
    private final IntSet cardIds = new IntSet();
    private final IntSet dropIds = new IntSet();
    private final IntSet statusIds = new IntSet();
    private final IntSet trapIds = new IntSet();
    private final IntSet mountIds = new IntSet();
    private final IntSet monsterIds = new IntSet();
    private final IntSet outfitIds = new IntSet();
    private final IntSet petIds = new IntSet();
    private final IntSet hiddenMounts = new IntSet();
    private final IntSet lightColorIds = new IntSet();
    private final IntSet nameColorIds = new IntSet();
    private final IntSet petNameColors = new IntSet();
    /**
     * Starts non-null, so getCosmetics returns null only after setCosmetics(null).
     */
    private CosmeticSelection cosmetics = new CosmeticSelection();
    /**
     * Null until getPetCosmeticState first runs and fills it.
     */
    private PetCosmeticState petCosmeticState;

    /**
     * Each snapshot list goes into the set whose getter bears the same name. An id repeated in a
     * list is kept once, because an IntSet holds no duplicates: outfits [3, 7, 3] leave outfitIds
     * holding 3 and 7.
     */
    public OwnedItems(ServerProto.WorldSnapshot snapshot) {
        ServerProto.Owned owned = snapshot.getOwned();
        add(achievementIds, owned.getAchievementsList());
        add(addonIds, owned.getAddonsList());
        add(auraIds, owned.getAurasList());
        add(buffIds, owned.getBuffsList());
        add(cardIds, owned.getCardsList());
        add(dropIds, owned.getDropsList());
        add(statusIds, owned.getStatusesList());
        add(trapIds, owned.getTrapsList());
        add(mountIds, owned.getMountsList());
        add(monsterIds, owned.getMonstersList());
        add(outfitIds, owned.getOutfitsList());
        add(petIds, owned.getPetsList());
        add(hiddenMounts, owned.getHiddenMountsList());
        add(lightColorIds, owned.getLightColorsList());
        add(nameColorIds, owned.getNameColorsList());
        add(petNameColors, owned.getPetNameColorsList());
    }

    public IntSet getAchievementIds() {
        return achievementIds;
    }

    public IntSet getAddonIds() {
        return addonIds;
    }

    public IntSet getAuraIds() {
        return auraIds;
    }

    public IntSet getBuffIds() {
        return buffIds;
    }

    public IntSet getCardIds() {
        return cardIds;
    }

    public IntSet getDropIds() {
        return dropIds;
    }

    public IntSet getStatusIds() {
        return statusIds;
    }

    public IntSet getTrapIds() {
        return trapIds;
    }

    public IntSet getMountIds() {
        return mountIds;
    }

    public IntSet getMonsterIds() {
        return monsterIds;
    }

    public IntSet getOutfitIds() {
        return outfitIds;
    }

    public IntSet getPetIds() {
        return petIds;
    }

    public IntSet getHiddenMounts() {
        return hiddenMounts;
    }

    public IntSet getLightColorIds() {
        return lightColorIds;
    }

    public IntSet getNameColorIds() {
        return nameColorIds;
    }

    public IntSet getPetNameColors() {
        return petNameColors;
    }

    public CosmeticSelection getCosmetics() {
        return cosmetics;
    }

    public void setCosmetics(CosmeticSelection cosmetics) {
        this.cosmetics = cosmetics;
    }

    /**
     * The pet cosmetics being chosen, made anew after setPetCosmeticState(null).
     */
    public PetCosmeticState getPetCosmeticState() {
        // A null field, whether never set or cleared with setPetCosmeticState(null), gives a new
        // empty state on the next read, so passing null resets the pet choices.
        if (petCosmeticState == null) {
            petCosmeticState = new PetCosmeticState();
        }
        return petCosmeticState;
    }

    public void setPetCosmeticState(PetCosmeticState petCosmeticState) {
        this.petCosmeticState = petCosmeticState;
    }

    /**
     * Each Integer is unboxed into the primitive set, so a null element would throw a
     * NullPointerException. An empty list leaves the set as it was.
     */
    private static void add(IntSet set, List<Integer> ids) {
        for (Integer id : ids) {
            set.add(id);
        }
    }
}
