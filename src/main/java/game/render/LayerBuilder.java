/*
 * Produces the ordered DrawCall records for a character or a colored entity and appends them to a
 * list the caller supplies. addCharacterLayers runs two addon passes through the AddonUtil
 * filters, each walked by addPartsFor into addPartLayers, and draws a tinted sprite between them.
 * addColorLayers stacks a base sprite and three palette-tinted sheets. Every record goes through
 * addLayer, which can put a copy at depth -0.1 before it. The scratch collections and key builder
 * are instance fields refilled on each call, so one builder cannot run two builds at once.
 */
package game.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;

import app.assets.AssetCatalog;
import app.client.AddonUtil;
import app.client.ColorPalette;
import app.data.AddonData;
import app.proto.AppearanceData.AppearanceSpec.ColorPart;
import app.proto.AppearanceData.AppearanceSpec.OutfitLayoutData;
import app.proto.AppearanceData.AppearanceSpec.OutfitLayoutData.OutfitSlot;
import app.proto.Body.BodyPart.Direction;
import game.hero.HeroTemplate.ColorLayers;
import game.hero.HeroTemplate.Drawable2;
import game.hero.HeroTemplate.Layers.Layer;
import game.hero.HeroTemplate.Layers;
import app.data.ItemCatalog.AchievementDef;

/** Builds draw layers for player parts, clothes, and colors. */

public class LayerBuilder {
	
	private final BuilderFactory factory;
	private final ShapeBuilder helper;
	/**
	 * Reused for every texture key and cleared before each one, so a key never keeps text from an
	 * earlier lookup.
	 */
	private final com.badlogic.gdx.utils.StringBuilder keyBuilder;
	/**
	 * regions and parts are scratch lists refilled by each AddonUtil filter call and read by index
	 * in step with each other.
	 */
	private final Array<AchievementDef> regions;
	private final Array<OutfitSlot> parts;
	/**
	 * Filled by AddonUtil.collectAddonIdsInto; a definition whose layer number is in this set is
	 * drawn with its back-side art and layers.
	 */
	private final IntSet seen;
	
	public LayerBuilder(BuilderFactory factory) {
		this.factory = factory;
		this.helper = new ShapeBuilder();
		this.keyBuilder = new com.badlogic.gdx.utils.StringBuilder();
		this.regions = new Array<>();
		this.parts = new Array<>();
		this.seen = new IntSet();
	}
	
	private void addPartLayers(Array<DrawCall> layers,
							   OutfitSlot part,
							   boolean backSide,
							   AssetCatalog gfx,
							   Drawable2 source,
							   int centerX,
							   int centerY,
							   boolean shadow) {
		// Tinted art is added before plain art, so within one part the colored layer comes first
		// in the list; either half is skipped when its lookup is empty.
		Array<TextureRegion> faded =
			helper.getTintedRegions(part, backSide, gfx);
		if (!faded.isEmpty()) {
			Layer zone =
				backSide ? source.getBackTintLayer() : source.getFrontTintLayer();
			Color color = ColorPalette.getColor(part.getColorIndex());
			DrawCall layer = factory.create().tint(color)
			.setRegions(faded).layer(zone).x(centerX).y(centerY);
			this.addLayer(layers, layer, shadow);
		}
		Array<TextureRegion> flat =
			helper.getPlainRegions(part, backSide, gfx);
		if (!flat.isEmpty()) {
			Layer zone =
				backSide ? source.getBackLayer() : source.getFrontLayer();
			DrawCall layer = factory.create()
			.setRegions(flat).layer(zone).x(centerX).y(centerY);
			this.addLayer(layers, layer, shadow);
		}
	}
	
	private void addPartsFor(Array<DrawCall> layers,
							 Array<AchievementDef> addons,
							 Array<OutfitSlot> parts,
							 AssetCatalog gfx,
							 SourceResolver source,
							 int centerX,
							 int centerY,
							 boolean shadow) {
		AddonUtil.collectAddonIdsInto(addons, seen);
		// Definitions and slots are paired by index and the loop is bounded by addons only, so
		// parts must hold at least addons.size entries.
		for (int index = 0; index < addons.size; index++) {
			OutfitSlot part = parts.get(index);
			AchievementDef def = addons.get(index);
			int flag = def.getLayer().getNumber();
			boolean backSide = seen.contains(flag);
			Drawable2 item = source.resolve(def);
			this.addPartLayers(layers, part, backSide,
			gfx, item, centerX, centerY, shadow);
		}
	}
	
	/** Looks up texture variant for one suffix key. */
	
	private Array<TextureRegion> lookupRegions(int itemNumber,
											  String suffix,
											  AssetCatalog gfx) {
		this.keyBuilder.clear();
		this.keyBuilder.append(itemNumber);
		this.keyBuilder.append(suffix);
		// The lookup is copied into a new Array the caller may keep; for example, item 42 with
		// suffix "_primary" builds the key "42_primary".
		return new Array<>(gfx.lookup(this.keyBuilder.toString()));
	}
	
	/** Adds one draw layer plus optional shadow copy. */
	
	public void addLayer(Array<DrawCall> layers,
						 DrawCall layer,
						 boolean shadow) {
		// The copy is added before the original, so a shadow copy always precedes the layer it
		// duplicates; with shadow false only the original is stored.
		if (shadow) {
			DrawCall clone = factory.create().copyFrom(layer)
			.depth(-0.1f);
			layers.add(clone);
		}
		layers.add(layer);
	}
	
	/** Adds one complete character layer set. */
	
	public void addCharacterLayers(Array<DrawCall> layers,
								   OutfitLayoutData probe,
								   Direction direction,
								   AddonData addons,
								   AssetCatalog shadowGfx,
								   AssetCatalog gfx,
								   Layers source,
								   SourceResolver resolver,
								   int centerX,
								   int centerY,
								   boolean shadow) {
		// The first filter pass refills regions and parts with the blocked addons, which are drawn
		// before the body-colored sprite; the second pass, after it, draws the allowed ones, so
		// this call order fixes their place in the list.
		AddonUtil.filterBlockedAddons(probe, direction,
		addons, regions, parts);
		this.addPartsFor(layers, regions, parts, gfx,
		resolver, centerX, centerY, shadow);
		// The sprite under key "1" of shadowGfx is tinted with the body color at 30% alpha on the
		// main layer, and it gets its own copy too when shadow is true.
		Array<TextureRegion> shade = new Array<>(shadowGfx.lookup("1"));
		Color shadowColor = ColorPalette.getColor(
			probe.getBodyColor());
		DrawCall effect = factory.create().tint(shadowColor)
		.setRegions(shade).layer(source.getMainLayer()).x(centerX)
		.y(centerY).alpha(0.3f);
		this.addLayer(layers, effect, shadow);
		AddonUtil.filterAllowedAddons(probe, direction,
		addons, regions, parts);
		this.addPartsFor(layers, regions, parts, gfx,
		resolver, centerX, centerY, shadow);
	}
	
	/** Adds one color-entity layer set. */
	
	public void addColorLayers(Array<DrawCall> layers,
							   ColorPart entity,
							   AssetCatalog gfx,
							   ColorLayers source,
							   int centerX,
							   int centerY,
							   boolean shadow) {
		// One look type number drives all four lookups: the bare number for the untinted base,
		// then the number with "_primary", "_secondary" and "_skin", each tinted by its matching
		// palette entry.
		int number = entity.getLookType();
		Array<TextureRegion> base = new Array<>(gfx.lookup(String.valueOf(number)));
		DrawCall baseLayer = factory.create().setRegions(base)
		.layer(source.getBaseLayer()).x(centerX).y(centerY);
		this.addLayer(layers, baseLayer, shadow);
		Array<TextureRegion> backSheet =
			this.lookupRegions(number, "_primary", gfx);
		Color backColor = ColorPalette.getColor(entity.getPrimary());
		DrawCall backLayer = factory.create().tint(backColor)
		.setRegions(backSheet).layer(source.getPrimaryLayer()).x(centerX).y(centerY);
		this.addLayer(layers, backLayer, shadow);
		Array<TextureRegion> innerSheet =
			this.lookupRegions(number, "_secondary", gfx);
		Color innerColor = ColorPalette.getColor(entity.getSecondary());
		DrawCall innerLayer = factory.create().tint(innerColor)
		.setRegions(innerSheet).layer(source.getSecondaryLayer()).x(centerX).y(centerY);
		this.addLayer(layers, innerLayer, shadow);
		Array<TextureRegion> skinSheet =
			this.lookupRegions(number, "_skin", gfx);
		Color skinColor = ColorPalette.getColor(entity.getSkin());
		DrawCall skinLayer = factory.create().tint(skinColor)
		.setRegions(skinSheet).layer(source.getSkinLayer()).x(centerX).y(centerY);
		this.addLayer(layers, skinLayer, shadow);
	}
	
	/** Resolves the art used for each shown character part. */
	
	public interface SourceResolver {
		
		/**
		 * Called once per addon definition, in the order addPartsFor walks them; its result
		 * supplies the front, back and tint layers for that part.
		 */
		Drawable2 resolve(AchievementDef def);
	}
	
	/** Creates draw records used during character layer building. */
	
	public interface BuilderFactory {
		
		/**
		 * addLayer stores both a created copy and its source, so returning a shared instance here
		 * would put the same record in the list twice.
		 */
		DrawCall create();
	}
}
