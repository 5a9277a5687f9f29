package app.screen;

import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.proto.CaptchaProto.MailEntry;
import app.proto.CaptchaProto.MailQuery;
import proto.SyncProto.MailResult;
import app.proto.CaptchaProto.SettingsUpdate;
import app.proto.ClientMessage;
import app.util.DateFormatter;
import app.widgets.SelectableList;
import ui.details.MailDetails;
import ui.details.DetailsRefreshKt;
import app.widgets.ScrollPanel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import java.util.TimeZone;

import app.context.GameContext;
import app.panel.BasePanel;
import app.client.GameSettings;
import app.data.GameData;

/**
 * Panel showing the mail history.
 * 
 */
public class MailHistoryPage extends BasePanel {
    /**
     * The mail list.
     */
    private SelectableList<String> mailList;
    
    /**
     * The mails to show in the list.
     */
    private final Array<MailEntry> mails;
    
    /**
     * Container for the mail list.
     */
    private Container<Actor> mailContainer;
    
    /**
     * Snapshot of the last received mail state.
     */
    private MailResult.MailStatus lastMailState;
    
    /**
     * Provider for the timezone to use in the client.
     */
    private final Clock timeZoneProvider;
    private final GameData repository = context.getData();
    private final GameSettings GameLocale = preferences;
    
    
    /**
     * @param e the content area in which this panel is shown.
     */
    public MailHistoryPage(final GameContext e) {
        // A default Clock provides the time zone. The package-private constructor lets a different
        // one be passed in.
        this(e, new Clock());
    }
    
    MailHistoryPage(final GameContext e, final Clock tz) {
        super(e);
        timeZoneProvider = tz;
        mails = new Array<>();
    }
    
    /**
     * Compares two mails by their time in descending order, newest first.
     */
    private int compareByTimeDesc(final MailEntry mail1, final MailEntry mail2) {
        // Note: compare second to first for descending order
        return Long.compare(mail2.getTimestamp(), mail1.getTimestamp());
    }
    
    /**
     * @return icon rows for the mail list
     */
    private Array<Image> stateIcons() {
        // Each row gets fresh Image instances, because a scene2d actor can have only one parent.
        final Skin skin = assets.getSkin();
        final Array<Image> icons = new Array<>();
        icons.add(new Image(skin.getRegion("icon_mail")));
        icons.add(new Image(skin.getRegion("icon_state_complete")));
        return icons;
    }
    
    /**
     * @return the selected mail entry or null of none is selected
     */
    private MailEntry selectedMail() {
        // -1 is the list's value for no selection.
        if(mailList.getSelectedIndex() == -1) return null;
        return mails.get(mailList.getSelectedIndex());
    }
    
    /**
     * Builds a new list of the mails and shows it.
     */
    private void rebuildList() {
        final Skin skin = assets.getSkin();
        final LocalizedStrings strings = new LocalizedStrings(assets, "MailHistory");        
        final Array<String> texts = new Array<>();
        final Array<Array<Image>> stateIcons = new Array<>();
        
        final TimeZone timeZone = timeZoneProvider.getTimeZone();
        for(final MailEntry entry : mails) {
            // Timestamps are formatted in the provider's time zone, read once per rebuild.
            final String time = DateFormatter.format(entry.getTimestamp(), timeZone);
            texts.add(Formatter.format(strings.get("entry"), entry.getSender(), entry.getSubject(), time));
            stateIcons.add(stateIcons());
        }
        
        // A new list is created on every rebuild, so the details listener below has to be attached
        // again each time.
        mailList = new SelectableList<>(skin);
        mailList.setName("mailList");
        mailList.setItems(texts);
        mailList.setIconRows(stateIcons);
        ScrollPanel listScroller = new ScrollPanel(mailList, skin, "semiTransparent");
        final Table table = new Table();
        table.add(listScroller).prefWidth(604).prefHeight(350).row();
        mailContainer.setActor(table);
        // The layout is redone because the container's actor was just replaced.
        relayout();
        
        
        // The supplier reads the selection lazily, when the details ask for it.
        final MailDetails details = new MailDetails(game, assets, repository, GameLocale, () -> selectedMail());
        mailList.addListener(DetailsRefreshKt.createDefaultAction(details));
    }
    
    /**
     * Sends a mail query message to the server with a mail state query.
     */
    private void requestMails() {
        final ClientMessage.ActionMessage message = ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(SettingsUpdate.newBuilder()
            .setQuery(MailQuery.newBuilder().setState(game.getSelectedTile()).setSort(MailQuery.Sort.NEWEST)))
            .build();
        
        connection.send(message);
    }
    
    /**
     * Gives the content shown by {@link BasePanel}
     */
    @Override
    protected Actor createContent() {
        final Skin skin = assets.getSkin();
        final LocalizedStrings strings = new LocalizedStrings(assets, "MailHistory");
        final Label hint = new Label(strings.get("pleaseWait"), skin, "small");
        mailContainer = new Container<>(hint);
        // The current history is recorded before requesting, so onUpdate rebuilds only once a
        // different history object arrives.
        lastMailState = game.getMailState();
        requestMails();
        return mailContainer;
    }
    
    @Override
    protected void onUpdate() {
        // The page closes when the mail state goes away.
        if(game.getSelectedTile() == null) {
            windows.close(this);
            return;
        }
        
        // This compares references, so only a new snapshot object triggers a rebuild. Changes made
        // inside the same object do not.
        if(lastMailState == game.getMailState()) return;
        lastMailState = game.getMailState();
        mails.clear();
        
        for(final MailEntry entry : lastMailState.getMailsList()) {
            mails.add(entry);
        }
        
        // Newest first, and sorted before rebuilding so list indices match the mails array used by
        // selectedMail.
        mails.sort((mail1, mail2) -> compareByTimeDesc(mail1, mail2));
        rebuildList();
    }
    
    @Override
    protected String getTitle() {
        final LocalizedStrings strings = new LocalizedStrings(assets, "MailHistory");
        return strings.get("title");
    }
    
    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_mail"));
    }
}
