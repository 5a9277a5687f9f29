/*
 * Builds the attack-button settings panel, with a size select box, a strategy select box and a
 * lock-monster-target check box. Each control starts from the value held in the game settings and
 * writes every change back to those settings. A size change is also passed to the listener given
 * at construction. Size entries map to HotkeySize by list index. Strategy entries leave out
 * UNKNOWN_STRATEGY, so their index is one less than the enum position read back in the change
 * handler.
 */
package app.screen;

import app.client.ProtoTypeLabelLoader;
import app.ui3.ActionClickListener;
import app.ui3.CenteredCheckBox;
import app.ui3.IconHintFactory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.util.AdminResponseText;
import app.util.LocalizedStrings;

import proto.TargetingData.AttackCreatureStrategy;
import proto.HotkeyData.HotkeySize;

import app.panel.BasePanel;
import app.context.GameContext;
import app.assets.Assets;
import app.client.GameSettings;

public class AttackButtonTab extends BasePanel {

	/**
	 * Receives each new size after it has been stored in the settings.
	 */
	private final AttackSizeListener listener;
	private final Assets uiContext = assets;
	private final GameSettings gameLocale = preferences;

	public AttackButtonTab(GameContext gameContext, AttackSizeListener listener) {
		super(gameContext);
		this.listener = listener;
	}

	@Override
	protected Actor createContent() {
		LocalizedStrings strings = new LocalizedStrings(uiContext, "AttackButtonOptions");
		AdminResponseText labelLoader = new ProtoTypeLabelLoader(uiContext);
		Skin skin = uiContext.getSkin();
		Array<String> sizes = new Array<>();
		// Labels are added in enum order, so a list index and a HotkeySize number are treated as
		// the same value, both when selecting with getNumber and when reading back with forNumber.
		for (HotkeySize size : HotkeySize.values()) {
			sizes.add(labelLoader.getLabel(size));
		}
		SelectBox<String> sizeSelectBox = new SelectBox<>(skin);
		sizeSelectBox.setName("attackButtonSizeSelectBox");
		sizeSelectBox.setItems(sizes);
		sizeSelectBox.setSelectedIndex(gameLocale.getAttackButtonSize().getNumber());
		Array<String> strategies = new Array<>();
		for (AttackCreatureStrategy strategy : AttackCreatureStrategy.values()) {
			if (strategy != AttackCreatureStrategy.UNKNOWN_STRATEGY) {
				strategies.add(labelLoader.getLabel(strategy));
			}
		}
		SelectBox<String> strategySelectBox = new SelectBox<>(skin);
		strategySelectBox.setName("strategySelectBox");
		strategySelectBox.setItems(strategies);
		// The stored strategy is selected by its label text, using the same loader that filled the
		// list, instead of by index.
		strategySelectBox.setSelected(labelLoader.getLabel(gameLocale.getAttackCreatureStrategy()));
		Label description = new Label(strings.get("monstersOnly"), skin, "small");
		CenteredCheckBox lockMonsterTarget = new CenteredCheckBox(strings.get("lockMonsterTarget"), skin);
		lockMonsterTarget.setName("lockMonsterTargetCheckBox");
		lockMonsterTarget.setChecked(gameLocale.isLockMonsterTarget());
		Table panel = new Table();
		panel.add(new Label(strings.get("size"), skin, "small")).colspan(2).row();
		panel.add(sizeSelectBox).width(302).row();
		panel.add(IconHintFactory.createIconHint(skin, description, 302)).padTop(4).row();
		panel.add(new Label(strings.get("strategy"), skin, "small")).row();
		panel.add(strategySelectBox).width(302).row();
		panel.add(lockMonsterTarget).padTop(4).row();
		// Listeners are attached only after the initial selections are set, so those selections do
		// not write to the settings or call the listener.
		sizeSelectBox.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Example: picking the second entry gives index 1, which becomes forNumber(1). The
				// setting is stored before the listener is told.
				HotkeySize size = HotkeySize.forNumber(sizeSelectBox.getSelectedIndex());
				gameLocale.setAttackButtonSize(size);
				listener.onSizeSelected(size);
			}
		});
		strategySelectBox.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// UNKNOWN_STRATEGY is left out of the list, so the index is shifted by one
				int strategyIndex = strategySelectBox.getSelectedIndex() + 1;
				// Example: the first visible entry, index 0, stores values()[1].
				gameLocale.setAttackCreatureStrategy(AttackCreatureStrategy.values()[strategyIndex]);
			}
		});
		lockMonsterTarget.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				// Reads the checked state as it stands after the click has toggled it.
				gameLocale.setLockMonsterTarget(lockMonsterTarget.isChecked());
			}
		});
		return panel;
	}

	@Override
	protected String getTitle() {
		return new LocalizedStrings(uiContext, "AttackButtonOptions").get("title");
	}

	@Override
	public Image getIcon() {
		return new Image(uiContext.getSkin().getRegion("icon_attack_creature"));
	}

	/**
	 * Callback for a newly chosen attack button size, so the owner can react.
	 */
	public interface AttackSizeListener {

		void onSizeSelected(HotkeySize size);
	}
}
