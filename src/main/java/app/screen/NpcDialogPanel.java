/*
 * Shows the dialog options of the NPC the player is talking to and sends the chosen one to the
 * server. refreshOptions keeps two lists in step: the row labels in speechList and the options
 * field, so a row index picks the option at the same index. Both are rebuilt whenever
 * onStageChanged sees a new NPC id or a chosen option turns out to be unavailable. A tap on a row
 * runs chooseOption, which checks the option's condition again before sending the choice, and the
 * details view reads the same selection through getSelectedOption.
 */
package app.screen;

import app.client.RequirementEvaluator;
import app.ui.GestureHints;
import app.ui.PlayerNameReplacer;
import app.ui3.ActionClickListener;
import app.ui3.ListSelectionListener;
import app.ui3.RegionImage;
import app.widgets.SelectableList;
import app.proto.ClientMessage;
import app.proto.DialogProto;
import app.proto.OutfitRequest;
import app.util.Clock;
import app.util.LocalizedStrings;
import app.widgets.ScrollPanel;
import app.model.Notification;
import app.world.WorldProto.World.NpcDialog;
import app.world.WorldProto.World.NpcDialog.NpcDialogOption;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import java.util.Random;
import java.util.concurrent.Callable;
import app.context.GameContext;
import ui.details.DetailsRefreshKt;
import ui.details.TextDetailsView;

public class NpcDialogPanel extends BaseNpcPanel {
    /**
     * Passed together with random2 to every condition check, both when the list is built and again
     * when an option is chosen.
     */
    private final Clock conditionState;
    private final Random random2;
    private Stack optionStack;
    private SelectableList<String> speechList;
    /**
     * Holds only the options whose condition passed, in the same order as the rows of speechList.
     */
    private Array<NpcDialogOption> options;
    /**
     * Starts at 0; onStageChanged compares it with the player's dialog NPC id to decide whether
     * the list must be rebuilt.
     */
    private int npcId;
    private final app.world.GameWorld app = game;
    private final app.client.GameSettings locale = preferences;
    private final core.EventBus navigator = windows;

    public NpcDialogPanel(GameContext app) {
        super(app);
        conditionState = new Clock();
        random2 = new Random();
    }

    /**
     * Rebuild the list of dialog options of the current NPC.
     * <p>
     * Only options whose condition currently holds are shown.  If no
     * options are visible a label explaining that the NPC has nothing
     * to say is shown instead.
     */
    private void refreshOptions() {
        NpcDialog npcDialog = findNpcDialog();
        Array<String> optionTexts = new Array<>();
        Array<Image> optionIcons = new Array<>();
        options = new Array<>();
        // A hidden option leaves no row, so a row number can differ from the option's position in
        // the NPC's full list; chooseOption maps it back with indexOf.
        for (NpcDialogOption option : npcDialog.getOptionsList()) {
            if (!RequirementEvaluator.evaluate(option.getCondition(), app, conditionState, random2)) {
                continue;
            }
            String text = PlayerNameReplacer.replacePlayerName(option.getText(), app, locale);
            optionTexts.add(text);
            optionIcons.add(new RegionImage(assets.getSkin().getRegions("icon_talk")));
            options.add(option);
        }
        speechList.setItems(optionTexts);
        speechList.setIcons(optionIcons);
        // With -1 no row looks chosen after a rebuild, so no highlight carries over from the
        // previous list.
        speechList.setSelectedIndex(-1);
        optionStack.clearChildren();
        // The stack always holds one child: the list, or the label when the NPC has no options or
        // every option was filtered out.
        optionStack.add(optionTexts.isEmpty() ? createNoOptionsLabel() : speechList);
    }

    private Label createNoOptionsLabel() {
        LocalizedStrings npcText = new LocalizedStrings(assets, "GenericNpc");
        Label noOptionsLabel = new Label(npcText.get("noOptions"), assets.getSkin(), "small");
        noOptionsLabel.setName("noOptionsLabel");
        noOptionsLabel.setAlignment(Align.center);
        // Tapping the message closes the panel, because there is nothing to choose in it.
        noOptionsLabel.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                navigator.close(NpcDialogPanel.this);
            }
        });
        return noOptionsLabel;
    }

    /**
     * -1 means nothing is selected and gives null; any other index must lie within the filtered
     * options.
     */
    private NpcDialogOption getOptionAt(int selectedIndex) {
        if (selectedIndex == -1) {
            return null;
        }
        return options.get(selectedIndex);
    }

    /**
     * Searches the world's dialogs one by one. When none has this NPC id, the empty default dialog
     * is returned; its option list is empty, so refreshOptions shows the no-options label.
     */
    private NpcDialog findNpcDialog() {
        for (NpcDialog npcDialog : app.getPlayer().getWorld().getDialogsList()) {
            if (npcDialog.getNpcId() == npcId) {
                return npcDialog;
            }
        }
        return NpcDialog.getDefaultInstance();
    }

    private NpcDialogOption getSelectedOption(ListSelectionListener selectionListener) throws Exception {
        int selectedIndex = selectionListener.getSelectedIndex();
        return getOptionAt(selectedIndex);
    }

    /**
     * Runs when a chosen option's condition no longer holds. The player's dialog state and npcId
     * are both set to 0 before the rebuild, so the list then shows the dialog for NPC id 0, or the
     * no-options label.
     */
    private void resetToFirstOption() {
        LocalizedStrings status = new LocalizedStrings(assets, "Status");
        app.showNotification(new Notification(status.get("notPossible"), Notification.NotificationType.ERROR));
        app.getPlayer().setDialogState(0);
        npcId = 0;
        refreshOptions();
    }

    private void chooseOption(int selectedIndex) {
        NpcDialogOption selectedOption = options.get(selectedIndex);
        LocalizedStrings status = new LocalizedStrings(assets, "Status");
        // Checked again because the game state or the random roll may have changed since the list
        // was built.
        if (!RequirementEvaluator.evaluate(selectedOption.getCondition(), app, conditionState, random2)) {
           resetToFirstOption();
            return;
        }
        // Only one action may be in flight; a choice made while another is pending is refused with
        // an error.
        if (app.getPendingAction() != null) {
            app.showNotification(new Notification(status.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }
        NpcDialog dialog = findNpcDialog();
        // Converts the row's option back to its index in the full list. With options A, B, C where
        // B is hidden, row 1 is C and gives index 2. Protobuf messages compare by value, so two
        // identical options both map to the first one's index.
        int optionIndex = dialog.getOptionsList().indexOf(selectedOption);
        DialogProto.DialogChoice dialogChoice = DialogProto.DialogChoice.newBuilder()
                .setPlayerId(app.getPlayer().getId())
                .setNpcId(npcId)
                .setOptionIndex(optionIndex)
                .build();
        connection.send(ClientMessage.ActionMessage.newBuilder()
                .setTaskUpdate(OutfitRequest.TaskUpdate.newBuilder().setChoice(dialogChoice))
                .build());
        app.sendDialogChoice(dialogChoice);
    }

    @Override
    Actor createBody() {
        LocalizedStrings npcText = new LocalizedStrings(assets, "GenericNpc");
        optionStack = new Stack();
        speechList = new SelectableList<>(assets.getSkin(), "dense");
        speechList.setPlaceholder(npcText.get("truncateText"));
        speechList.setName("speechList");
        // an answer is chosen by a tap only: the list's own selection of its first row, when its
        // options are set, is none
        speechList.getSelection().setRequired(false);
        refreshOptions();
        ScrollPanel stackScrollPanel = new ScrollPanel(optionStack, assets.getSkin(), "semiTransparent");
        Table optionTable = new Table();
        optionTable.add(stackScrollPanel).prefWidth(755).height(200).fill().row();
        ListSelectionListener selectionListener = new ListSelectionListener<String>(speechList) {
            @Override
            public void onSelected(String newSelection, int selectedIndex) {
                chooseOption(selectedIndex);
            }
        };
        speechList.addListener(selectionListener);
        // Lets the details view fetch the option under the current selection on demand; it gets
        // null while no row is selected.
        Callable<NpcDialogOption> loader = () -> getSelectedOption(selectionListener);
        TextDetailsView detailsView = new TextDetailsView(app, assets, context.getData(), locale, loader);
        speechList.addListener(DetailsRefreshKt.createDefaultAction(detailsView));
        return optionTable;
    }

    @Override
    void onStageChanged() {
        // Rebuilding only when the NPC changes keeps the rows and the selection intact across
        // stage updates for the same NPC.
        int newNpcId = app.getPlayer().getDialogNpcId();
        if (npcId != newNpcId) {
            npcId = newNpcId;
            refreshOptions();
            relayout();
        }
    }

    @Override
    protected void onShown() {
        GestureHints.showClickHoldHint(speechList, assets, locale);
    }

    @Override
    protected String getKey() {
        return "npc";
    }

    @Override
    protected String getTitle() {
        LocalizedStrings npcText = new LocalizedStrings(assets, "GenericNpc");
        return npcText.get("title");
    }

}
