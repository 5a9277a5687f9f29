package app.ui2;

import app.ui.TargetPanel;
import app.ui.TargetPanelOptions;
import app.ui.TouchUtil;
import app.assets.AssetCatalog;
import app.context.GameContext;
import app.entity.Entity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.LongArray;

/**
 * Panel showing up to ten tracked quest targets.
 */
public class SlotListPanel extends BasePanel {
	/** Root table that stacks the quest target widgets. */
	private Table mainTable;
	/** Cached quest target panels displayed by the panel. */
	private final Array<TargetPanel> slots = new Array<>();
	/** Actors for each target panel used inside the table. */
	private final Array<Actor> slotActors = new Array<>();

	public SlotListPanel(final GameContext context2, Stage stage, Stage secondaryStage) {
		super(context2, stage, secondaryStage);
	}

	/**
	 * Builds the quest target widgets.
	 *
	 * @return root actor representing this panel
	 */
	@Override
	protected Actor createActor() {
		mainTable = new Table();
		mainTable.setName("mainTable");
		final TargetPanelOptions questStyle = new TargetPanelOptions()
				.setNameStyle("smallHorizontalYellow")
				.setSizeStyle("tiny")
				.setShowFlags(true)
				.setShowHealth(true);
		final AssetCatalog assetCatalog = uiSkinData.sprites().getFlags();

		// Ten panels are created once and reused; refresh fills them in tracking order.
		for (int i = 0; i < 10; i++) {
			final TargetPanel targetPanel = new TargetPanel(questStyle, assets, assetCatalog, worldData);
			slots.add(targetPanel);
			// Actors are not added to the table here; the first refresh with a tracked quest adds
			// them.
			slotActors.add(targetPanel.createActor());
		}
		TouchUtil.disableTouch(mainTable);
		return mainTable;
	}

	/** Refreshes panel content with the current quest targets. */
	public void update() {
		mainTable.setVisible(worldData.isShowActiveQuests());
		boolean shouldUpdate = false;
		int quests = 0;
		final LongArray questIds = playerData.getQuests().getIds();
		for (int i = 0; i < questIds.size; i++) {
			final long questId = questIds.get(i);

			final Entity quest = playerData.getEntities().get(questId);
			// Ids with no quest entity are skipped, so slot indices count only the quests that
			// were found.
			if (quest != null) {
				slots.get(quests).setTarget(quest);
				// A filled slot that is not yet on a stage means the table layout is stale.
				shouldUpdate |= slotActors.get(quests).getStage() == null;
				quests++;
			}
		}
		// A slot past the used ones that is still shown must be removed
		if (quests < slotActors.size) {
			// Example: four slots were shown and now there are three quests. Slot three is still
			// on a stage, so the table is rebuilt.
			shouldUpdate |= slotActors.get(quests).getStage() != null;
		}
		// The table is rebuilt only when the set of shown slots changes; setTarget has already
		// updated their content.
		if (shouldUpdate) {
			mainTable.clearChildren();
			for (int i = 0; i < quests; i++) {
				mainTable.add(slotActors.get(i)).row();
			}
		}
	}
}
