/*
 * Shows the player's open and closed reports, opens a chosen report in its own window, and lets
 * the player create a report, toggle a notify flag or open a mail link. onShow sends the list
 * request once. createContent shows a waiting label. needsRebuild then polls the reports state and
 * replaces that label with the list whenever the state holds a different list object. It also
 * forwards updates to an open report window. Creating a report is refused once the player already
 * has 3 open reports as author.
 */
package app.screen;

import app.battle.ReportListItem;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;
import app.ui3.IconHintFactory;
import app.ui3.ListSelectionListener;
import app.model.Notification;
import app.model.Notification.NotificationType;
import app.panel.BasePanel;
import app.context.GameContext;
import app.proto.CaptchaProto.Report;
import app.proto.CaptchaProto.ReportRequest;
import app.proto.CaptchaProto.Reports;
import app.proto.CaptchaProto.SettingsUpdate;
import app.proto.ClientMessage.ActionMessage;
import app.state.ReportsState;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.util.Platform;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

public class ReportsPanel extends BasePanel {
	private Table contentTable;

	/**
	 * Makes sure only the first onShow sends the list request.
	 */
	private boolean reportRequested;

	/**
	 * Null until the first list arrives from the state. Compared by reference in needsRebuild.
	 */
	private Reports.ReportList reports;

	private ReportPanel reportWindow;

	public ReportsPanel(final GameContext context) {
		super(context);
	}

	private void tryCreateReport() {
		final LocalizedStrings strings = new LocalizedStrings(assets, "Status");

		// The cap of 3 counts only the player's own open reports; closed reports do not count.
		if (countOwnReports() >= 3) {
			game.showNotification(new Notification(strings.get("tooManyReports"), NotificationType.ERROR));
			return;
		}

		final CreateReportTab tab = new CreateReportTab(context);
		windows.open(tab);
	}

	private int countOwnReports() {
		int count = 0;
		for (Report report : reports.getOpenReportsList()) {
			// Ownership is decided by matching the author string against the player's name. The
			// closed list is never scanned.
			final boolean ownReport = report.getAuthor().equals(game.getPlayer().getName());
			if (ownReport) {
				count++;
			}
		}
		return count;
	}

	private Stack createStatusIcon() {
		final Skin skin = assets.getSkin();
		final TextureRegion reportRegion = skin.getRegion("icon_report");
		final Image reportImage = new Image(reportRegion);
		final TextureRegion pendingRegion = skin.getRegion("icon_state_pending");
		// The pending-state icon is stacked over the report icon to form a single status icon.
		final Actor[] actors = {reportImage, new Image(pendingRegion)};
		return new Stack(actors);
	}

	private void openReport(final Report report) {
		reportWindow = new ReportPanel(context, report.getId());
		windows.open(reportWindow);
	}

	private Actor createReportsContent() {
		final Skin skin = assets.getSkin();
		final LocalizedStrings strings = new LocalizedStrings(assets, "Reports");

		final ReportListItem factory = new ReportListItem(assets, 543.6f);
		final Array<Report> items = new Array<>();
		final Array<WidgetGroup> widgets = new Array<>();
		// Open reports are added before closed ones. items and widgets are filled in the same
		// order, so index i in each refers to the same report.
		for (Report report : reports.getOpenReportsList()) {
			widgets.add(factory.buildRow(report));
			items.add(report);
		}
		for (Report report : reports.getClosedReportsList()) {
			widgets.add(factory.buildRow(report));
			items.add(report);
		}

		final SelectableList<Report> list = new SelectableList<>(skin) {
			@Override
			public String toString(Report object) {
				// Text is suppressed; each row is drawn only by its widget from setIcons.
				return "";
			}
		};
		list.setName("reportList");
		list.setItems(items);
		list.setIcons(widgets);
		// Starting with no selection means that picking any row, including the first, counts as a
		// selection and opens it.
		list.setSelectedIndex(-1);

		final Label label = new Label(strings.get("help"), skin, "small");
		final ScrollPanel reportScroll = new ScrollPanel(list, skin, "semiTransparent");
		// Shows the player's own open-report count against the fixed cap of 3.
		final String text = Formatter.format(strings.get("openReports"), countOwnReports(), 3);
		final Label reportsLabel = new Label(text, skin, "small");
		reportsLabel.setName("reportsLabel");

		final CenteredCheckBox notifyBox = new CenteredCheckBox(strings.get("notify"), skin);
		notifyBox.setName("notifyCheckBox");
		// Starts checked on every rebuild, and its click handler writes the new state to the
		// reports state object.
		notifyBox.setChecked(true);
		final ActionButton emailButton = ButtonFactory.makeBigSecondaryButton(strings.get("email"), skin);
		emailButton.setName("emailTextButton");
		final ActionButton createButton = ButtonFactory.makeBigButton(strings.get("create"), skin);
		createButton.setName("createTextButton");

		final Table leftTable = new Table();
		leftTable.add(createStatusIcon()).width(34f);
		leftTable.add(reportsLabel).padLeft(4f);
		leftTable.add().growX().row();
		leftTable.add(notifyBox).colspan(3).padTop(4f).left();

		final Table rightTable = new Table();
		rightTable.add(emailButton).row();
		rightTable.add(createButton).padTop(4f).row();

		final Actor hintActor = IconHintFactory.createIconHint(skin, label, 543.6f);
		final Table content = new Table();
		content.add(hintActor).prefWidth(543.6f).colspan(2).padBottom(4f).row();
		content.add(leftTable).left().bottom();
		content.add(rightTable).right().bottom().row();
		content.add(reportScroll).prefWidth(543.6f).prefHeight(250f).colspan(2).padTop(4f).row();

		notifyBox.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				game.getBestiary().setNotify(notifyBox.isChecked());
			}
		});
		list.addListener(new ListSelectionListener<Report>(list) {
			@Override
			public void onSelected(Report item, int index) {
				openReport(item);
			}
		});
		createButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				tryCreateReport();
			}
		});
		emailButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				// Opens a fixed mailto link through the platform helper.
				Platform.openUrl("mailto:contact@mail.example");
			}
		});

		return content;
	}

	@Override
	protected void onShow() {
		// Re-showing the panel does not ask for the list again. New data reaches it only through
		// the state polled in needsRebuild.
		if (reportRequested) {
			return;
		}
		reportRequested = true;
		final ActionMessage request = ActionMessage.newBuilder()
				.setSettingsUpdate(SettingsUpdate.newBuilder().setReportRequest(ReportRequest.newBuilder()
						.setListReports(ReportRequest.ListReports.getDefaultInstance())))
				.build();
		connection.send(request);
	}

	@Override
	protected Actor createContent() {
		final Skin skin = assets.getSkin();
		final LocalizedStrings strings = new LocalizedStrings(assets, "Reports");

		contentTable = new Table();
		contentTable.add(new Label(strings.get("pleaseWait"), skin, "small"));
		return contentTable;
	}

	@Override
	protected String getKey() {
		return "reports";
	}

	@Override
	protected String getTitle() {
		return new LocalizedStrings(assets, "Reports").get("title");
	}

	@Override
	protected boolean needsRebuild() {
		// Keeps an open report window updated on each poll, whether or not the list changed.
		if (reportWindow != null) {
			reportWindow.update();
		}

		final ReportsState state = game.getBestiary();
		// A reference comparison, so only a new list object from the state triggers a rebuild. It
		// returns true only when the content was replaced.
		if (reports != state.getReports()) {
			reports = state.getReports();
			contentTable.clearChildren();
			contentTable.add(createReportsContent());
			relayout();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Image getIcon() {
		return new Image(assets.getSkin().getRegion("icon_report"));
	}
}
