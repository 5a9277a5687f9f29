/*
 * Picks animation frames out of a sprite sheet held as one flat array, split into equal blocks,
 * one per direction counted in GameConstants. Each helper finds a direction's block and copies
 * chosen offsets within it into a destination array: the full strip, the four-step walk cycle or
 * the single standing pose. The get variants allocate that array and the fill variants reuse the
 * caller's. It also builds the entity wrapper that matches a player record's payload.
 */
package app.client;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import game.movement.Foot;
import app.proto.Body.BodyPart.Direction;
import app.data.GameData.Definitions;
import app.entity.Entity;
import app.entity.PlayerProfile;
import app.entity.Monster;
import app.entity.Pet;
import app.entity.MarkerEntity;
import app.entity.ActiveMount;
import app.proto.PlayerProto.PlayerPetBuilder;

public class AnimationFrames {
    /**
     * Four-step cycle that reuses the standing frame between the two steps; offsets are Foot
     * ordinals, so frames in each block must follow Foot's declaration order.
     */
    private static final IntArray walkCycleIndices = IntArray.with(Foot.LEFT_FOOT.ordinal(),
            Foot.STANDING.ordinal(), Foot.RIGHT_FOOT.ordinal(), Foot.STANDING.ordinal());
    private static final IntArray idleIndices = IntArray.with(Foot.STANDING.ordinal());

    public static Array<TextureRegion> getWalkFrames(Array<TextureRegion> frames,
                                                     Direction viewFrom) {
        // Takes every frame of the block: 12 frames give 3 per direction, offsets 0 to 2.
        int directionFrames = frames.size / GameConstants.directionCount;
        IntArray indices = new IntArray(directionFrames);
        for (int i = 0; i < directionFrames; i++) {
            indices.add(i);
        }
        Array<TextureRegion> result = new Array<>();
        fillFrames(frames, viewFrom, indices, result);
        return result;
    }

    /**
     * Checks profile, monster, pet and marker in that order and takes the first present; a record
     * with none of them is built as a mount, with its definition looked up by the payload's type
     * id.
     */
    public static Entity createAnimator(PlayerPetBuilder player, Definitions clientData) {
        if (player.hasProfile()) {
            return new PlayerProfile(player);
        } else if (player.hasMonster()) {
            return new Monster(player, clientData.getMonsters().get(player.getMonster().getTypeId()));
        } else if (player.hasPet()) {
            return new Pet(player, clientData.getPets().get(player.getPet().getTypeId()));
        } else if (player.hasMarker()) {
            return new MarkerEntity(player, clientData.getAuras().get(player.getMarker().getTypeId()));
        } else return new ActiveMount(player, clientData.getNpcs().get(player.getMount().getTypeId()));
    }

    public static Array<TextureRegion> getDirectionalFrames(Array<TextureRegion> frames, Direction viewFrom) {
        Array<TextureRegion> result = new Array<>();
        fillWalkFrames(frames, viewFrom, result);
        return result;
    }

    public static void fillWalkFrames(Array<TextureRegion> frames, Direction viewFrom,
                                       Array<TextureRegion> dest) {
        fillFrames(frames, viewFrom, walkCycleIndices, dest);
    }

    public static void fillFrames(Array<TextureRegion> frames, Direction viewFrom,
                                   IntArray relativeIndices, Array<TextureRegion> dest) {
        // Cleared first so a reused array holds only this direction's frames.
        dest.clear();
        int directionFrames = frames.size / GameConstants.directionCount;
        // Direction numbers count from 1: with 12 frames, 3 per block, a direction numbered 2
        // starts at index 3. Integer division drops leftover frames when the size is not a
        // multiple of the direction count.
        int startIndex = (viewFrom.getNumber() - 1) * directionFrames;
        for (int i = 0; i < relativeIndices.size; i++) {
            dest.add(frames.get(startIndex + relativeIndices.get(i)));
        }
    }

    public static Array<TextureRegion> getStandingFrames(Array<TextureRegion> frames, Direction viewFrom) {
        Array<TextureRegion> result = new Array<>();
        fillFrames(frames, viewFrom, idleIndices, result);
        return result;
    }

    public static Image createPreviewImage(Array<TextureRegion> frames) {
        return new Image(getPreviewRegion(frames));
    }

    public static TextureRegion getPreviewRegion(Array<TextureRegion> frames) {
        // Fixed index 7 whatever the direction; libGDX Array.get throws for arrays of fewer than 8
        // frames.
        return frames.get(7);
    }
}
