/*
 * Builds the icon actor for a hotkey binding and shows it inside a scene2d Stack. The constructor
 * picks one builder by target, checking spell, item, pet, then mount. Each builder records the
 * hash code of its texture in textureId and sets the icon. setColor passes the tint on to the
 * icon.
 */
package app.hotkey;

import app.client.AnimationFrames;
import proto.HotkeyData.HotkeyBinding;
import app.context.GameContext;
import app.data.CatalogMap;
import app.proto.PetData.MountTemplate;
import app.ui.CreatureImageBuilder;
import app.ui3.RegionImage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Array;

public class HotkeySlotView extends Stack
{
    /**
     * Set by whichever builder ran; stays null when the binding has no target.
     */
    private Actor icon;
    /**
     * Hash code of the icon's texture object; 0 until a builder runs.
     */
    private int textureId;

    public HotkeySlotView(HotkeyBinding binding, GameContext services)
    {
        boolean hasSpell = binding.hasSpellId();
        if (hasSpell)
        {
            buildSpellIcon(binding, services);
        }
        else
        {
            boolean hasItem = binding.hasItemId();
            if (hasItem)
            {
                buildItemIcon(binding, services);
            }
            else
            {
                boolean hasPet = binding.hasPetId();
                if (hasPet)
                {
                    buildPetIcon(binding, services);
                }
                else
                {
                    boolean hasMount = binding.hasMountId();
                    if (hasMount)
                    {
                        buildMountIcon(binding, services);
                    }
                }
            }
        }

        Actor content = icon;
        add(content);
    }

    private void buildItemIcon(HotkeyBinding binding, GameContext services)
    {
        int itemId = binding.getItemId();
        // Copies the item's regions. The first region's texture supplies the id, and the
        // RegionImage receives all of them.
        Array<TextureRegion> itemAssets = new Array<>(services.getData().sprites().getItems().lookup(String.valueOf(itemId)));

        int code = itemAssets.first().getTexture().hashCode();
        textureId = code;

        icon = new RegionImage(itemAssets);
    }

    private void buildMountIcon(HotkeyBinding binding, GameContext services)
    {
        CreatureImageBuilder factory = new CreatureImageBuilder(services.getData(), 1.0F, false);
        int mountId = binding.getMountId();

        TextureRegion region = services.getData().sprites().getMounts().findRegion(String.valueOf(mountId));

        CatalogMap<MountTemplate> defs = services.getData().definitions().getMounts();
        MountTemplate mount = defs.get(mountId);

        // The id comes from the mount sprite region, while the icon is built separately from the
        // mount template in a standing pose.
        int code = region.getTexture().hashCode();
        textureId = code;
        icon = factory.buildStanding(mount);
    }

    private void buildPetIcon(HotkeyBinding binding, GameContext services)
    {
        int petId = binding.getPetId();

        // Uses the preview frame that AnimationFrames picks from the pet's regions.
        TextureRegion region = AnimationFrames.getPreviewRegion(new Array<>(services.getData().sprites().getPets().lookup(String.valueOf(petId))));

        int code = region.getTexture().hashCode();
        textureId = code;
        icon = new Image(region);
    }

    private void buildSpellIcon(HotkeyBinding binding, GameContext services)
    {
        int spellId = binding.getSpellId();

        TextureRegion region = services.getData().sprites().getSpells().findRegion(String.valueOf(spellId));

        int code = region.getTexture().hashCode();
        textureId = code;

        icon = new Image(region);
    }

    public int getTextureId()
    {
        return textureId;
    }

    @Override
    public void setColor(Color color)
    {
        // The icon gets the same color explicitly; this is skipped when no icon was built.
        super.setColor(color);
        if (icon != null)
        {
            icon.setColor(color);
        }
    }

}
