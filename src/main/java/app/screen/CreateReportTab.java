/*
 * Lets the player write a report message and send it as a report batch inside a settings update. A
 * reason is picked from a dropdown unless the constructor fixed one. The create button stays
 * disabled until the message has at least five characters. On click, submitReport checks the
 * player's level, that no report is already pending in the reports state, and the 500 length
 * limit, and shows an error notification for the first failure. A sent record is stored as
 * pending, this tab closes, and the reports panel is opened unless it is already on top. The
 * target given to the constructor is copied into every record sent.
 */
package app.screen;

import app.util.AdminResponseText;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.input.TextAreaInput;

import app.model.Notification;

import app.state.ReportsState;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.proto.CaptchaProto;
import app.proto.ClientMessage;

import app.client.ProtoTypeLabelLoader;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.IconHintFactory;

import app.panel.BasePanel;
import app.context.GameContext;
import app.assets.Assets;
import app.world.GameWorld;

/**
 * Tab for creating new game reports/feedback.
 * Allows selecting report type and entering message with character limit.
 */
public class CreateReportTab extends BasePanel {
    
    /**
     * The reason dropdown; its index i is sent as reason number i + 1 in submitReport.
     */
    private SelectBox<String> reportType;
    private TextAreaInput messageArea;
    /**
     * The target is written into every record; the one-argument constructor passes the protobuf
     * default instance.
     */
    private final CaptchaProto.Report.Target reportTypeFixed;
    /**
     * When null, the reason comes from the dropdown and the type row is shown; otherwise this
     * reason is always sent.
     */
    private final CaptchaProto.Report.ReportReason reportTarget;
    private final Assets ui = assets;
    private final GameWorld state = game;
    
    /**
     * Creates a new CreateReportTab widget with default report target.
     * @param context The GameContext for widget access
     */
    public CreateReportTab(GameContext context) {
        // Uses the default Target and no fixed reason, so the player picks the reason from the
        // dropdown.
        this(context, CaptchaProto.Report.Target.getDefaultInstance(), null);
    }
    
    /**
     * Creates a new CreateReportTab widget with specified target and type.
     * @param context The GameContext for widget access
     * @param reportTypeFixed The report target
     * @param reportTarget The report type (nullable)
     */
    public CreateReportTab(GameContext context, 
                          CaptchaProto.Report.Target reportTypeFixed,
                          CaptchaProto.Report.ReportReason reportTarget) {
        super(context);
        this.reportTypeFixed = reportTypeFixed;
        this.reportTarget = reportTarget;
    }
    
    /**
     * Creates a new CreateReportTab widget with specified target.
     * @param context The GameContext for widget access
     * @param reportTypeFixed The report target
     */
    public CreateReportTab(GameContext context, CaptchaProto.Report.Target reportTypeFixed) {
        // Same as the full constructor with a null reason, so the dropdown is shown.
        this(context, reportTypeFixed, null);
    }
    
    private void submitReport() {
        // Players below level 5 are refused before the pending and length checks run.
        if (state.getPlayer().getLevel() < 5) {
            LocalizedStrings strings = new LocalizedStrings(ui, "Status");
            state.showNotification(new Notification(strings.get("levelTooLowToCreateReport"), Notification.NotificationType.ERROR));
        } else {
            // The object returned by getBestiary serves as the reports state; its pending record
            // blocks a second report.
            ReportsState reportBuffer = state.getBestiary();
            if (reportBuffer.getPending() != null) {
                LocalizedStrings strings = new LocalizedStrings(ui, "Status");
                state.showNotification(new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR));
            } else {
                String message = messageArea.getText();
                // The 500 limit is measured with Formatter.lengthOf, while the button enabling
                // rule in createContent uses String.length.
                if (Formatter.lengthOf(message) > 500) {
                    LocalizedStrings strings = new LocalizedStrings(ui, "Status");
                    state.showNotification(new Notification(strings.get("messageTooBig"), Notification.NotificationType.ERROR));
                } else {
                    // Dropdown index i maps to forNumber(i + 1) because the list skips
                    // UNKNOWN_REASON; for example, the third entry, index 2, is sent as reason
                    // number 3.
                    CaptchaProto.Report.ReportReason reportTypeEnum = this.reportTarget
                        == null
                            ? CaptchaProto.Report.ReportReason.forNumber(reportType.getSelectedIndex() + 1)
                            : this.reportTarget;
                    CaptchaProto.ReportBatch.ReportRecord reportData = CaptchaProto.ReportBatch.ReportRecord.newBuilder()
                        .setType(reportTypeEnum)
                        .setMessage(message)
                        .setTarget(this.reportTypeFixed)
                        .build();
                    
                    connection.send(
                        ClientMessage.ActionMessage.newBuilder()
                            .setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder().setReportBatch(CaptchaProto.ReportBatch.newBuilder().setRecord(reportData)))
                            .build()
                    );
                    // The record sent above is the same object that is stored as pending, so later
                    // checks see exactly what went out.
                    reportBuffer.setPending(reportData);
                    // The tab closes first, and only then is the reports panel brought up.
                    windows.close(this);
                    ReportsPanel reportWindow = context.getWindows().getReports();
                    // The reports panel is opened only when it is not already the top window,
                    // which avoids opening it a second time.
                    if (windows.getTop() != reportWindow) {
                        windows.open(reportWindow);
                    }
                }
            }
        }
    }
    
    @Override
    protected Actor createContent() {
        // Initialize skin and strings
        Skin skin = ui.getSkin();
        LocalizedStrings strings = new LocalizedStrings(ui, "CreateReport");
        AdminResponseText reportTypeLabels = new ProtoTypeLabelLoader(ui, "Report");
        
        // Create report type dropdown
        Array<String> typeLabels = new Array<>();
        // Labels are added in values() order and skip UNKNOWN_REASON; this order fixes the
        // index-to-number mapping used in submitReport.
        for (CaptchaProto.Report.ReportReason type : CaptchaProto.Report.ReportReason.values()) {
            if (type != CaptchaProto.Report.ReportReason.UNKNOWN_REASON) {
                typeLabels.add(reportTypeLabels.getLabel(type));
            }
        }
        reportType = new SelectBox<>(skin);
        reportType.setName("typeSelectBox");
        reportType.setItems(typeLabels);
        
        // Create message area
        messageArea = new TextAreaInput("", skin);
        messageArea.setName("messageTextArea");
        
        // Create information display
        Label infoLabel = new Label(strings.get("information"), skin, "small");
        
        // Create button
        ActionButton createButton = ButtonFactory.makeBigButton(strings.get("create"), skin);
        createButton.setName("createTextButton");
        // The button starts disabled because the message is empty; the change listener below
        // enables it.
        createButton.setDisabled(true);
        
        // Build layout
        Table table = new Table();
        
        // With a fixed reason the dropdown is still built but never added, so its selection is not
        // read.
        if (reportTarget == null) {
            table.add(new Label(strings.get("type"), skin, "small")).row();
            table.add(reportType).width(604).row();
        }
        
        table.add(new Label(strings.get("message"), skin, "small")).row();
        // 604 matches the width of the dropdown and the hint row, so the rows line up.
        table.add(messageArea).prefWidth(604).prefHeight(200).row();
        table.add(IconHintFactory.createIconHint(skin, infoLabel, 604)).padTop(4).row();
        table.add(createButton).padTop(4).row();
        
        // Setup listeners
        messageArea.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Enabled at 5 or more characters: "abcd" keeps the button disabled, while "abcde"
                // enables it.
                createButton.setDisabled(messageArea.getText().length() < 5);
            }
        });
        
        createButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                submitReport();
            }
        });
        
        return table;
    }
    
    @Override
    protected String getTitle() {
        return new LocalizedStrings(ui, "CreateReport").get("title");
    }
    
    @Override
    public Image getIcon() {
        return new Image(ui.getSkin().getRegion("icon_report"));
    }
}
