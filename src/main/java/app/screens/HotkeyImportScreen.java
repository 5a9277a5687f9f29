/*
 * Lets the player copy one hotkey profile to the clipboard as Base64 text, chosen by character
 * name and slot, and write clipboard text back into a slot. fillContent builds the two select
 * boxes and the buttons, and the export and import handlers read those boxes, so fillContent must
 * run first. Export encodes the stored protobuf profile. Import decodes and parses clipboard text,
 * but only after a confirmation dialog. Both paths report their outcome in a new dialog.
 */
package app.screens;

import proto.HotkeyData;

import app.util.LocalizedStrings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.google.protobuf.Message;

import app.proto.PaymentTypeInfo;

import app.client.GameSettings;

import app.stages.StageConfig;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;

/** Screen to copy hotkeys to clipboard and to paste them back. */
public class HotkeyImportScreen extends BaseAccountScreen {

  /**
   * Supplies the character list used to fill the name box.
   */
  private final app.session.AccountSession characterStore;
  /**
   * Reads and writes hotkey profiles by character name and slot index, and gives the slot
   * preselected in the index box.
   */
  private final GameSettings hotkeyStore;
  private SelectBox<String> characterBox;
  /**
   * Shows slots "1" to "5", but the handlers use its zero-based selected index, so picking "3"
   * addresses slot 2.
   */
  SelectBox<String> hotkeysIndexBox;

  public HotkeyImportScreen(app.assets.Assets assets, StageConfig context,
                            ScreenContext e4Context) {
    super(assets, context, e4Context);

    characterStore = e4Context.getStore().get();
    hotkeyStore = e4Context.getRenderer();
  }

  private void confirmImport() {
    LocalizedStrings strings = new LocalizedStrings(assets, "HotkeyImporter");
    // Import overwrites a stored slot, so it only runs from the confirm dialog's callback.
    ConfirmDialogs.showConfirmText(backgroundStage, assets,
                                        strings.get("confirmImport"),
                                        () -> importHotkeys());
  }

  private void importHotkeys() {
    LocalizedStrings strings = new LocalizedStrings(assets, "HotkeyImporter");
    String name = characterBox.getSelected();
    int index = hotkeysIndexBox.getSelectedIndex();
    // Any exception from decoding, parsing or storing is caught and reported with the importFailed
    // text, so bad clipboard text ends in a message rather than a crash.
    try {
      byte[] encoded = Base64Coder.decode(
          Gdx.app.getClipboard().getContents());
      HotkeyData.HotkeyProfile profile = HotkeyData.HotkeyProfile.parseFrom(encoded);
      hotkeyStore.setHotkeySlot(profile, name, index);
      showMessage(strings.get("imported"));
    } catch (Exception e) {
      showMessage(strings.get("importFailed"));
    }
  }

  private void exportHotkeys() {
    String name = characterBox.getSelected();
    int index = hotkeysIndexBox.getSelectedIndex();
    // The stored slot is turned into protobuf bytes and then Base64 text, which is the format
    // importHotkeys decodes.
    Message profile = hotkeyStore.getHotkeySlot(name, index);
    String base64 = new String(Base64Coder.encode(
        profile.toByteArray()));
    Gdx.app.getClipboard().setContents(base64);
    LocalizedStrings strings = new LocalizedStrings(assets, "HotkeyImporter");
    showMessage(strings.get("exported"));
  }

  /**
   * Builds a new dialog on the background stage on each call, with the given text and one close
   * button.
   */
  private void showMessage(String message) {
    LocalizedStrings strings = new LocalizedStrings(assets, "HotkeyImporter");
    Skin skin = assets.getSkin();
    Label buyLabel = new Label(message, skin, "small");
    ActionButton closeButton = ButtonFactory.makeBigButton(
        strings.get("close"), skin);
    closeButton.setName("closeButton");
    AppDialog dialog = new AppDialog(
        strings.get("title"), skin);
    dialog.setName("hotkeyImporterDialog");
    dialog.text(buyLabel);
    dialog.button(closeButton);
    dialog.show(backgroundStage);
  }

  @Override
  String getTitle() {
    return new LocalizedStrings(assets, "HotkeyImporter").get("title");
  }

  @Override
  void fillContent(Table panelTable) {
    LocalizedStrings strings = new LocalizedStrings(assets, "HotkeyImporter");
    Skin skin = assets.getSkin();
    Array<String> characterNames = new Array<>();
    for (PaymentTypeInfo.CharacterInfo character : characterStore.getCharacters()) {
      characterNames.add(character.getName());
    }
    // Sorted ignoring case, so "bob" comes before "Carol".
    characterNames.sort((first, second) -> first.compareToIgnoreCase(second));
    characterBox = new SelectBox<>(skin);
    characterBox.setName("characterSelectBox");
    characterBox.setItems(characterNames);
    Array<String> indexes = new Array<>();
    for (int i = 0; i < 5; ++i) {
      indexes.add(Integer.toString(i + 1));
    }
    hotkeysIndexBox = new SelectBox<>(skin);
    hotkeysIndexBox.setName("hotkeysIndexSelectBox");
    hotkeysIndexBox.setItems(indexes);
    // Preselects the slot index held in settings, using that value directly as the zero-based
    // position.
    hotkeysIndexBox.setSelectedIndex(hotkeyStore.getHotkeysIndex());
    Actor exportButton = ButtonFactory.makeBigButton(
        strings.get("export"), skin);
    exportButton.setName("exportTextButton");
    // Import is styled as destructive because it replaces the slot's contents.
    Actor importButton = ButtonFactory.makeBigDestructiveButton(
        strings.get("import"), skin);
    importButton.setName("importTextButton");

    panelTable.add(new Label(strings.get("character"), skin)).row();
    panelTable.add(characterBox).width(302).row();
    panelTable.add(new Label(strings.get("hotkeysIndex"), skin)).padTop(4)
        .row();
    panelTable.add(hotkeysIndexBox).prefWidth(302).row();
    panelTable.add(exportButton).padTop(4).row();
    panelTable.add(importButton).padTop(4).row();

    exportButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        exportHotkeys();
      }
    });
    importButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        confirmImport();
      }
    });
  }

  @Override
  Class<? extends BaseScreen> getNextScreen2() {
    return AccountActionsPanel.class;
  }

  @Override
  Image createIcon() {
    Texture texture = assets.get(
        "image/account_actions/import_hotkeys.png", Texture.class);
    return new Image(texture);
  }
}
