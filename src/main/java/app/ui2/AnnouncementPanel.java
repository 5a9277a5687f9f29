package app.ui2;

import app.context.GameContext;
import app.messages.MessageEntry;
import app.messages.QueuedAction;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

/**
 * Shows the first notice of the world's queue (GameWorld.getQueuedActions()) in the middle of
 * the screen: its text and the lines it carries, each with its icon and the badge over it. The
 * panel is hidden while the queue is empty; the world updater moves the queue on.
 */
public class AnnouncementPanel extends BasePanel {

    private Table mainTable;
    /**
     * Compared by reference in update to see a new head of the queue.
     */
    private QueuedAction current;

    public AnnouncementPanel(GameContext context, Stage stage, Stage menuStage) {
        super(context, stage, menuStage);
    }

    private Actor createEntryRow(MessageEntry entry, Skin skin) {
        Table row = new Table();
        Stack icon = new Stack();
        icon.add(new Image(skin.getDrawable(entry.getIcon())));
        if (entry.getBadge() != null) {
            Table badge = new Table();
            badge.add(new Image(skin.getDrawable(entry.getBadge()))).expand().top().right();
            icon.add(badge);
        }
        row.add(icon).padRight(8);
        Table texts = new Table();
        texts.add(new Label(entry.getText(), skin, "small")).left().row();
        if (entry.getDetail() != null) {
            texts.add(new Label(entry.getDetail(), skin, "tiny")).left().row();
        }
        row.add(texts).left();
        return row;
    }

    @Override
    protected Actor createActor() {
        Skin skin = assets.getSkin();
        mainTable = new Table(skin).pad(8f);
        mainTable.setName("announcementTable");
        mainTable.setBackground("panel");
        mainTable.setTouchable(Touchable.disabled);
        mainTable.setVisible(false);
        Table root = new Table();
        root.setTouchable(Touchable.disabled);
        root.add(mainTable);
        return root;
    }

    public void update() {
        Array<QueuedAction> queue = playerData.getQueuedActions();
        QueuedAction head = queue.isEmpty() ? null : queue.first();
        if (head == current) {
            return;
        }
        current = head;
        mainTable.clearChildren();
        if (head == null) {
            mainTable.setVisible(false);
            return;
        }
        Skin skin = assets.getSkin();
        Label text = new Label(head.getText(), skin, "default");
        text.setName("announcementLabel");
        mainTable.add(text).row();
        for (MessageEntry entry : head.getEntries()) {
            mainTable.add(createEntryRow(entry, skin)).left().padTop(4).row();
        }
        mainTable.setVisible(true);
    }
}
