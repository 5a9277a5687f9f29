/*
 * Produces three default hotkey bindings for a hero class: item 1000 first, then two spell ids
 * chosen per class. The keys are labeled F1 to F3 when key bindings are shown, and left as empty
 * strings otherwise.
 */
package app.core;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;

import proto.HotkeyData;

import game.hero.HeroProto;

/**
 * Generates default hotkey bindings for a hero's vocation.
 */
public class VocationHotkeys {
	private static int getVocationSpriteId(HeroProto.Hero.HeroClass vocation) {
		switch (vocation) {
			case WARRIOR: return 260;
			case HUNTER: return 258;
			case MAGE: return 259;
			case BERSERKER: return 257;
			case ALCHEMIST: return 256;
			// Only the five listed classes are accepted; any other value throws, so createHotkeys
			// fails before building any binding.
			default: throw new IllegalStateException();
		}
	}

	private static int getVocationSkillId(HeroProto.Hero.HeroClass vocation) {
		switch (vocation) {
			case WARRIOR: return 130;
			case HUNTER: return 139;
			case MAGE: return 7;
			case BERSERKER: return 145;
			case ALCHEMIST: return 104;
			default: throw new IllegalStateException();
		}
	}

	public static Array<HotkeyData.HotkeyBinding> createHotkeys(HeroProto.Hero.HeroClass vocation, boolean showKeyBindings) {
		Array<HotkeyData.HotkeyBinding> hotkeys = new Array<>();
		String key1 = showKeyBindings ? Input.Keys.toString(Input.Keys.F1) : "";
		String key2 = showKeyBindings ? Input.Keys.toString(Input.Keys.F2) : "";
		String key3 = showKeyBindings ? Input.Keys.toString(Input.Keys.F3) : "";
		int vocationSpriteId = getVocationSpriteId(vocation);
		int vocationSkillId = getVocationSkillId(vocation);
		hotkeys.add(HotkeyData.HotkeyBinding.newBuilder().setItemId(1000).setKey(key1).build());
		hotkeys.add(HotkeyData.HotkeyBinding.newBuilder().setSpellId(vocationSkillId).setKey(key2).build());
		// The third binding passes the per-class value from getVocationSpriteId to setSpellId, so
		// both the second and the third entries are spell bindings.
		hotkeys.add(HotkeyData.HotkeyBinding.newBuilder().setSpellId(vocationSpriteId).setKey(key3).build());
		return hotkeys;
	}
}
