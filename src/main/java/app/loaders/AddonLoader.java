/*
 * Sets up DataLoader for AddonData built from AchievementDef records, handing it the default
 * AchievementDef, the id getter and the AddonData constructor.
 */
package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.AddonData;
import app.data.ItemCatalog.AchievementDef;

public class AddonLoader extends DataLoader<AddonData, AchievementDef> {

    public AddonLoader(FileHandleResolver resolver) {
        super(resolver, AchievementDef.getDefaultInstance(), AchievementDef::getId, AddonData::new);
    }

}
