/*
 * Picks the texture for one tile by trying sources in a fixed order and stopping at the first that
 * reports success. The order is gathering art when the cell has a last-hit time, gathered art when
 * the float map holds it, used art when the hit score is positive, a per-cell variant, an ability
 * animation, and finally the default sprite. Each source builds a string key from the sprite id,
 * looks it up in the tiles sprite catalog and picks a frame from game time. Per-cell choices come
 * from two CellHash instances with different seeds.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;

import app.world.GameWorld;
import app.proto.AnimBindings.Anim;
import app.proto.Body.Cell2;
import app.entity.AbilityState;
import app.data.GameDataProto.EntityDefinition;

import java.util.Locale;

/**
 * Maps an entity definition, cell coordinate, active state, and animation to the
 * texture region to draw for that tile.
 */

public class TileTextureSelector {

	/**
	 * Lowercase Anim names are built once and used as the middle part of animation keys.
	 */
	private static final ObjectMap<Anim, String> animNames = buildNameMap();

	private final RenderContextBuilder context;
	/**
	 * Shared by every key builder in this class; each one clears it first.
	 */
	private final com.badlogic.gdx.utils.StringBuilder keyBuilder;
	private final CellHash rngA;
	private final CellHash rngB;
	
	public TileTextureSelector(RenderContextBuilder context) {
		this.context = context;
		this.keyBuilder = new com.badlogic.gdx.utils.StringBuilder();
		this.rngA = new CellHash(123456789L);
		this.rngB = new CellHash(987654321L);
	}

	/**
	 * Holds sequence frames on the last one once frameIndex runs past the end.
	 */
	private int clampFrame(float progress, int count) {
		return Math.min(this.frameIndex(progress), count - 1);
	}

	private Array<TextureRegion> regionsFor(int number) {
		keyBuilder.clear();
		keyBuilder.append(number);
		// Each lookup result is copied into a new Array.
		return new Array<>(context.getSettings().sprites().getTiles().lookup(keyBuilder.toString()));
	}

	private void addDefault(EntityDefinition def,
							int posX, int posY, TextureList list) {
		Array<TextureRegion> all = this.regionsFor(def.getSpriteId());
		list.addRegion(pickRegion(all, def, posX, posY));
	}

	private int pickIndex(EntityDefinition type,
							  int count,
							  int posX, int posY,
							  float progress) {
		// and counts quarter steps of time, and mult counts whole cycles of count frames; for
		// example, count 4 at time 5.3 gives and 21, mult 5 and frame 21 % 4 = 1.
		int and = (int) (progress / 0.25f);
		int mult = (int) (progress / (count * 0.25f));
		if (type.getAnimationMode() == EntityDefinition.AnimationMode.RANDOM) {
			/* Random tiles animate only during one cycle in ten, chosen per cell */
			int variance = rngA.hash(posX, posY);
			int variant = variance % 10;
			// For example, a hash remainder of 3 animates only in cycles 3, 13, 23 and so on;
			// every other cycle shows frame 0.
			return mult % 10 == variant ? and % count : 0;
		}
		return and % count;
	}

	private Array<TextureRegion> gatheredRegions(int number) {
		keyBuilder.clear();
		keyBuilder.append(number).append("_gathered");
		return new Array<>(context.getSettings().sprites().getTiles().lookup(keyBuilder.toString()));
	}

	private boolean addGathered(EntityDefinition def, Cell2 index, TextureList list) {
		Array<TextureRegion> all = this.gatheredRegions(def.getSpriteId());
		// An empty lookup reports failure, so render tries the next source.
		if (all.isEmpty()) return false;
		list.addRegion(pickRegion(all, def,
					index.getX(), index.getY()));
		return true;
	}

	private Array<TextureRegion> gatheringRegions(int number) {
		keyBuilder.clear();
		keyBuilder.append(number).append("_gathering");
		return new Array<>(context.getSettings().sprites().getTiles().lookup(keyBuilder.toString()));
	}

	private boolean addGathering(EntityDefinition def, Cell2 index, TextureList list) {
		Array<TextureRegion> all = this.gatheringRegions(def.getSpriteId());
		if (all.isEmpty()) return false;
		list.addRegion(pickRegion(all, def, index.getX(), index.getY()));
		return true;
	}

	private TextureRegion pickRegion(Array<TextureRegion> cycle,
									 EntityDefinition def,
									 int x, int y) {
		float duration = context.getGame().getTime();
		int index = pickIndex(def, cycle.size, x, y, duration);
		return cycle.get(index);
	}
	
	private int frameIndex(float progress) {
		// Counts tenths down from 10: progress 10 gives 0 and 9.75 gives 2, so the frame advances
		// as the value falls.
		return (int) (
			(10.0f - progress) / 0.1f);
	}

	private Array<TextureRegion> usedRegions(int number, int variant) {
		this.keyBuilder.clear();
		this.keyBuilder.append(number);
		// A variant of -1 gives keys like "12_used"; otherwise a key looks like
		// "12_variant3_used".
		if (variant != -1)
			this.keyBuilder.append("_variant").append(variant);

		this.keyBuilder.append("_used");
		return new Array<>(context.getSettings().sprites().getTiles().lookup(this.keyBuilder.toString()));
	}
	
	private boolean addUsed(EntityDefinition def,
			Cell2 c, TextureList out, float progress) {
		int variant = this.variantIndex(def, c.getX(), c.getY());
		Array<TextureRegion> used = this.usedRegions(
			def.getSpriteId(), variant);
		if (used.isEmpty()) return false;
		var type = def.getUsedAnimation();
		if (type ==
			EntityDefinition.UsedAnimation.USED_ANIMATION_CONTINUOUS) {
			out.addRegion(this.pickRegion(used, def, c.getX(), c.getY()));
			return true;
		}
		if (type ==
			EntityDefinition.UsedAnimation.USED_ANIMATION_SEQUENCE) {
			// A sequence holds its last frame, while the once mode below reports failure past the
			// end, so render falls through to later sources.
			int index = this.clampFrame(progress, used.size);
			out.addRegion(used.get(index));
			return true;
		}
		if (type ==
		EntityDefinition.UsedAnimation.USED_ANIMATION_ONCE) {
			int index = this.frameIndex(progress);
			if (index >= used.size) return false;
			out.addRegion(used.get(index));
			return true;
		}
		return false;
	}
	
	private int variantIndex(EntityDefinition def, int px, int py) {
		// Returns -1 when CellHash offers no candidates for this cell; otherwise the cell's hash
		// picks one candidate by modulo.
		IntArray indices = rngA.candidates(px, py, def.getVariants());
		if (indices.isEmpty()) return -1;
		int pick = rngA.hash(px, py);
		return indices.get(pick % indices.size);
	}
	
	private Array<TextureRegion> variantRegions(int number, int variant) {
		this.keyBuilder.clear();
		this.keyBuilder.append(number)
		.append("_variant").append(variant);
		return new Array<>(context.getSettings().sprites().getTiles().lookup(this.keyBuilder.toString()));
	}
	
	private boolean addVariant(EntityDefinition def,
			int posX, int posY, TextureList out) {
		int variant = this.variantIndex(def, posX, posY);
		if (variant == -1) return false;
		Array<TextureRegion> options = this.variantRegions(
			def.getSpriteId(), variant);
		out.addRegion(this.pickRegion(options, def, posX, posY));
		return true;
	}
	private int altVariantIndex(EntityDefinition def, int posX, int posY) {
		// Uses rngB, so the animation variant is picked separately from the sprite variant chosen
		// through rngA.
		IntArray indices = rngB.candidates(posX, posY, def.getAnimationVariants());
		if (indices.isEmpty()) return -1;
		int pick = rngB.hash(posX, posY);
		return indices.get(pick % indices.size);
	}
	
	private static ObjectMap<Anim, String> buildNameMap() {
		ObjectMap<Anim, String> map = new ObjectMap<>();
		for (Anim anim : Anim.values()) {
			map.put(anim, anim.name().toLowerCase(Locale.ROOT));
		}
		return map;
	}
	
	private Array<TextureRegion> animRegions(
			EntityDefinition def, Anim anim, int indexId) {
		String name = animNames.get(anim);
		this.keyBuilder.clear();
		// The key is the sprite id, an underscore, the lowercase anim name and the variant number.
		this.keyBuilder.append(def.getSpriteId()).append('_')
		.append(name).append(indexId);
		return new Array<>(context.getSettings().sprites().getTiles().lookup(this.keyBuilder.toString()));
	}
	
	private Array<TextureRegion> animRegionsAt(
			EntityDefinition def, Anim anim, int px, int py) {
		int variant = this.altVariantIndex(def, px, py);
		if (variant == -1) return null;
		return this.animRegions(def, anim, variant);
	}
	
	private boolean addAnimated(EntityDefinition def,
			int posX, int posY, TextureList cycle) {
		GameWorld state = context.getGame();
		AbilityState visual = state.getAbilityState();
		Anim anim = visual.getAnim();
		boolean ended = false;
		// A frame is drawn only while the player state is enabled and an animation is set.
		if (state.getPlayerState().isEnabled() && anim != Anim.NONE) {
			Array<TextureRegion> frames = this.animRegionsAt(
					def, anim, posX, posY);
			if (frames != null && !frames.isEmpty()) {
				TextureRegion current = this.pickRegion(
					frames, def, posX, posY);
				// The frame's scale is the ability progress. Success is reported only when
				// progress equals exactly 1, so before that, render also adds the default sprite
				// after this frame.
				cycle.addScaled(current, visual.getProgress());
				if (visual.getProgress() == 1f) ended = true;
			}
		}
		return ended;
	}
	
	public void render(int typeId, Cell2 position, TextureList out) {
		EntityDefinition def = context.getSettings().definitions()
		.getTiles().get(typeId);
		// The hit times and float map are keyed by the given position, while hit scores are read
		// with the TileCache's cell for the same coordinates.
		if (context.getGame().getLastHitTimes()
				.containsKey(position) &&
			this.addGathering(def, position, out)) {
			return;
		}
		if (context.getGame().getFloatMap()
				.containsKey(position) &&
			this.addGathered(def, position, out)) {
			return;
		}
		Cell2 lit = context.getLighting().getOrCreatePosition(
				position.getX(), position.getY(), position.getZ());
		float brightness = context.getGame()
			.getHitScores().get(lit, 0f);
		if (brightness > 0f &&
			this.addUsed(def, position, out, brightness)) {
			return;
		}
		if (this.addVariant(def, position.getX(),
		position.getY(), out)) return;
		if (this.addAnimated(def, position.getX(),
		position.getY(), out)) return;
		this.addDefault(def, position.getX(),
		position.getY(), out);
	}
}
