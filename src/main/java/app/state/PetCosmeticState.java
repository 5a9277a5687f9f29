package app.state;

import app.proto.AppearanceData;

/**
 * The pet name and name colour chosen in the pet cosmetics screen, for the pet with this id
 * (0: none).
 */
public class PetCosmeticState {
    private long petId;
    private String petName = "";
    private AppearanceData.PetColorTable.PetColor nameColor;

    public long getPetId() {
        return petId;
    }

    public PetCosmeticState setPetId(long petId) {
        this.petId = petId;
        return this;
    }

    public String getPetName() {
        return petName;
    }

    public PetCosmeticState setPetName(String petName) {
        this.petName = petName;
        return this;
    }

    public AppearanceData.PetColorTable.PetColor getNameColor() {
        return nameColor;
    }

    public PetCosmeticState setNameColor(AppearanceData.PetColorTable.PetColor nameColor) {
        this.nameColor = nameColor;
        return this;
    }
}
