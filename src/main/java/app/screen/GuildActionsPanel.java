/*
 * Builds the guild actions window: a left column of general actions and a right column of officer
 * actions, each shown or hidden by the player's role and guild state at the moment the content is
 * built. Join, leave and overthrow send guild requests over the action queue, and each is guarded
 * by its own pending slot on the guild state, so a new request is refused while one is recorded.
 * The other buttons open sub-pages through the event bus, and the latest page of each kind is kept
 * in a field so onDispose can dispose it. onHide closes any confirmation dialog that is still
 * open.
 */
package app.screen;

import app.ui.WarRestrictions;

import advertising.AdManager;

import app.entity.PlayerProfile;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.model.Notification;

import app.proto.ClientMessage.ActionMessage;
import app.proto.GuildMessages;
import app.proto.GuildMessages.GuildData.Guild.GuildMember;
import app.proto.GuildMessages.GuildRequests;
import app.proto.GuildMessages.Roles.GuildRole;

import java.util.concurrent.TimeUnit;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;

import app.context.GameContext;
import app.panel.BasePanel;
import app.assets.Assets;
import app.net.ActionQueue;
import core.EventBus;

import app.battle.GuildRoles;

import app.util.Clock;
import app.util.LocalizedStrings;

import app.state.Guild;

public class GuildActionsPanel extends BasePanel {


    private final AdManager adManager;
    private final Clock clock;
    /**
     * These alias fields inherited from BasePanel. Java runs field initializers after super(game)
     * returns, so each one captures the inherited value as it stands once the base constructor has
     * finished.
     */
    private final Assets ui = assets;
    private final ActionQueue session = connection;
    private final EventBus host = windows;
    private final GameContext panelContext = context;

    /**
     * Each open method creates a fresh page, so each field holds only the page from its latest
     * open call. onDispose disposes whichever of these are set.
     */
    private GuildLogPage logsPanel;
    private GuildInvitePanel invitePanel;
    private ChangeMemberRolePage changeRolePanel;
    private KickMemberPage kickPanel;
    private GuildDescriptionPage descriptionPanel;
    private GuildBadgePanel badgePanel;
    private RenameRolePage renameRolePanel;

    /**
     * Holds the dialog returned by ConfirmDialogs.replaceConfirmText. It is passed back in on the
     * next leave request and hidden in onHide; it stays null until the first confirmation.
     */
    private AppDialog confirmPopup;

    public GuildActionsPanel(final GameContext game) {
        super(game);

        this.adManager = game.getAdManager();
        // The clock supplies the current time that the overthrow check compares with the leader's
        // last login.
        this.clock = new Clock();
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(ui, "GuildActions").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(ui.getSkin().getRegion("icon_guild"));
    }

    @Override
    protected Actor createContent() {
        final LocalizedStrings strings = new LocalizedStrings(ui, "GuildActions");
        final Skin skin = ui.getSkin();

        // Every button is created and given a listener, but only the ones added to a table below
        // are shown.
        final Actor logsTextButton = ButtonFactory.makeBigButton(strings.get("logs"), skin);
        logsTextButton.setName("guildLogsTextButton");
        final Actor inviteTextButton = ButtonFactory.makeBigButton(strings.get("invite"), skin);
        inviteTextButton.setName("inviteTextButton");
        final Actor changeRoleTextButton = ButtonFactory.makeBigButton(strings.get("changeRole"), skin);
        changeRoleTextButton.setName("changeRoleTextButton");
        final Actor kickTextButton = ButtonFactory.makeBigButton(strings.get("kick"), skin);
        kickTextButton.setName("kickTextButton");

        final Actor changeDescriptionTextButton = ButtonFactory.makeBigButton(strings.get("changeDescription"), skin);
        changeDescriptionTextButton.setName("changeDescriptionTextButton");

        final Actor changeBadgeTextButton = ButtonFactory.makeBigButton(strings.get("changeBadge"), skin);
        changeBadgeTextButton.setName("changeGuildBadgeTextButton");

        final Actor renameRoleTextButton = ButtonFactory.makeBigButton(strings.get("renameRole"), skin);
        renameRoleTextButton.setName("renameRoleTextButton");

        // Role and membership facts are read once, when the content is built. The set of buttons
        // shown stays the same until createContent runs again.
        final boolean leader = GuildRoles.isLeader(game);
        final boolean viceLeader = GuildRoles.isViceLeader(game);
        final Guild g = game.getGuild();
        final GuildMessages.GuildData.Guild data = g.getGuildInfo();
        final PlayerProfile self = game.getPlayer();
        // True when the player's id appears in the guild's member id list; this decides whether
        // the join button is added.
        final boolean inList = data.getMemberIdsList().contains(self.getId());
        // Compares the guild leader's name with the player's guild name. A match adds the leave
        // (or disband) button and is also a precondition in isOverthrowAllowed.
        final boolean nameMatches = g.getLeader().getName().equals(self.getGuildName());

        final Table buttonsLeft = new Table();
        buttonsLeft.add(logsTextButton).row();

        if (inList) {
            buttonsLeft.add(createJoinButton()).padTop(4F).row();
        }
        if (nameMatches) {
            buttonsLeft.add(createLeaveButton()).padTop(4F).row();
        }
        if (isOverthrowAllowed()) {
            buttonsLeft.add(createOverthrowButton()).padTop(4F).row();
        }

        // Only leaders get the description, badge and role-renaming buttons.
        if (leader) {
            buttonsLeft.add(changeDescriptionTextButton).padTop(4F).row();
            buttonsLeft.add(changeBadgeTextButton).padTop(4F).row();
            buttonsLeft.add(renameRoleTextButton).padTop(4F).row();
        }

        final Table buttonsRight = new Table();
        // Invite, role change and kick appear for leaders and vice leaders. For anyone else this
        // table stays empty.
        if (leader || viceLeader) {
            buttonsRight.add(inviteTextButton).padTop(4F).row();
            buttonsRight.add(changeRoleTextButton).padTop(4F).row();
            buttonsRight.add(kickTextButton).padTop(4F).row();
        }
        logsTextButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openLogsPanel();
            }
        });
        inviteTextButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openInvitePanel();
            }
        });
        changeRoleTextButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openChangeRolePanel();
            }
        });

        kickTextButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openKickPanel();
            }
        });

        changeDescriptionTextButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openDescriptionPanel();
            }
        });

        changeBadgeTextButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openBadgePanel();
            }
        });

        renameRoleTextButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openRenamePanel();
            }
        });
        final Table main = new Table();
        main.add(buttonsLeft).top();
        // An empty right column is left out, so non-officers get a single column without the
        // 4-unit left padding.
        if (buttonsRight.hasChildren()) {
            main.add(buttonsRight).padLeft(4F).top();
        }
        return main;
    }

    private ActionButton createJoinButton() {
        final LocalizedStrings strings = new LocalizedStrings(ui, "GuildActions");
        final ActionButton joinTextButton = ButtonFactory.makeBigButton(strings.get("join"), ui.getSkin());
        joinTextButton.setName("joinTextButton");
        joinTextButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                joinGuild();
            }
        });
        return joinTextButton;
    }

    /**
     * Scans the member list and returns the first member whose role is LEADER. When there is none,
     * it returns the default GuildMember instance rather than null, so callers read its default
     * field values.
     */
    private GuildMember findLeader() {
        final Guild g = game.getGuild();
        final GuildMessages.GuildData.Guild data = g.getGuildInfo();
        for (GuildMember m : data.getMembersList()) {
            if (m.getRole() == GuildRole.LEADER) {
                return m;
            }
        }
        return GuildMember.getDefaultInstance();
    }

    /**
     * Returns the last login of the member chosen by findLeader.
     */
    private long getLeaderLastActive() {
        GuildMember leader = findLeader();
        if (leader == null) {
            return clock.now();
        }
        return leader.getLastLogin();
    }

    /**
     * Overthrow is offered only to a player who is not the leader and whose guild name matches the
     * leader's name, once the leader has been inactive long enough. The clock's milliseconds are
     * turned into seconds, the last login is subtracted, and whole days are taken. Vice leaders
     * need 30 days and everyone else 35. Example: 2,678,400 seconds is 31 days, which is enough
     * for a vice leader but not for a plain member.
     */
    private boolean isOverthrowAllowed() {
        final boolean nameMatches = game.getGuild().getLeader().getName().equals(game.getPlayer().getGuildName());
        if (!GuildRoles.isLeader(game) && nameMatches) {
            final long lastActive = getLeaderLastActive();
            final long secondsPassed = TimeUnit.MILLISECONDS.toSeconds(clock.now()) - lastActive;

            final long days = TimeUnit.SECONDS.toDays(secondsPassed);
            final long neededDays = GuildRoles.isViceLeader(game) ? 30 : 35;

            return days >= neededDays;
        }

        return false;
    }

    private ActionButton createLeaveButton() {
        final LocalizedStrings strings = new LocalizedStrings(ui, "GuildActions");
        // Leaders see the disband label and others see leave. Both labels open the same
        // confirmation and send the same leave request.
        final ActionButton leaveTextButton = ButtonFactory.makeBigSecondaryButton(strings.get(GuildRoles.isLeader(game) ? "disband" : "leave"), ui.getSkin());
        leaveTextButton.setName("leaveTextButton");
        leaveTextButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showLeaveConfirmation();
            }
        });
        return leaveTextButton;
    }


    private ActionButton createOverthrowButton() {
        final LocalizedStrings strings = new LocalizedStrings(ui, "GuildActions");
        // Uses the sensitive button style, unlike the secondary style used for leave.
        final ActionButton overthrowTextButton = ButtonFactory.makeBigSensitiveButton(strings.get("overthrow"), ui.getSkin());
        overthrowTextButton.setName("overthrowTextButton");
        overthrowTextButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                overthrowGuild();
            }
        });
        return overthrowTextButton;
    }


    private void showLeaveConfirmation() {
        final LocalizedStrings strings = new LocalizedStrings(ui, "GuildActions");
        // leaveGuild runs from the dialog's callback rather than directly. The returned dialog
        // replaces the stored one so onHide can hide it.
        confirmPopup = ConfirmDialogs.replaceConfirmText(confirmPopup, stage, ui, strings.get("confirm"), new Runnable() {
            @Override
            public void run() {
                leaveGuild();
            }
        });
    }

    private void joinGuild() {
        // Stops early when WarRestrictions.checkCannotAct returns true.
        if (WarRestrictions.checkCannotAct(game, ui)) {
            return;
        }

        final Guild g = game.getGuild();

        // Only one join request may be pending. While one is recorded, the player gets a
        // notPossible error and nothing is sent.
        if (g.getPendingJoin() != null) {
            final LocalizedStrings strings = new LocalizedStrings(ui, "Status");
            final Notification notification = new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR);
            game.showNotification(notification);
            return;
        }
        // The join request names the guild by its leader's name. It is stored as pending before it
        // is sent, so a repeated tap is refused by the check above.
        final GuildRequests.JoinGuildRequest join = GuildRequests.JoinGuildRequest.newBuilder().setName(g.getLeader().getName()).build();
        g.setPendingJoin(join);

        final ActionMessage a = ActionMessage.newBuilder().setGuildRequest(GuildRequests.newBuilder().setJoinRequest(join)).build();
        session.send(a);
    }

    private void leaveGuild() {
        final LocalizedStrings strings = new LocalizedStrings(ui, "Status");

        final Guild g = game.getGuild();
        // Same single-pending rule as join: a recorded leave request yields a notPossible error
        // and nothing is sent.
        if (g.getPendingLeave() != null) {
            final Notification notification = new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR);
            game.showNotification(notification);
        } else {

            final GuildRequests.LeaveGuildRequest leave = GuildRequests.LeaveGuildRequest.newBuilder().build();
            g.setPendingLeave(leave);
            final ActionMessage a = ActionMessage.newBuilder().setGuildRequest(GuildRequests.newBuilder().setLeaveRequest(leave)).build();
            session.send(a);

            // The panel closes only when a leave request was actually sent; a refused leave keeps
            // it open.
            host.close(this);
        }
    }

    /**
     * Each open method builds a fresh page with the panel context, replaces the page held in its
     * field and shows the new one through the event bus. The same pattern holds for every open
     * method below.
     */
    private void openDescriptionPanel() {
        descriptionPanel = new GuildDescriptionPage(panelContext);
        host.show(descriptionPanel);
    }

    private void openChangeRolePanel() {
        changeRolePanel = new ChangeMemberRolePage(panelContext);
        host.show(changeRolePanel);
    }

    private void openBadgePanel() {
        badgePanel = new GuildBadgePanel(panelContext);
        host.show(badgePanel);
    }

    private void openLogsPanel() {
        logsPanel = new GuildLogPage(panelContext);
        host.show(logsPanel);
    }

    private void openInvitePanel() {
        invitePanel = new GuildInvitePanel(panelContext);
        host.show(invitePanel);
    }

    private void openKickPanel() {
        kickPanel = new KickMemberPage(panelContext);
        host.show(kickPanel);
    }

    private void openRenamePanel() {
        renameRolePanel = new RenameRolePage(panelContext);
        host.show(renameRolePanel);
    }

    /**
     * Guarded by its own pending slot, as join and leave are. The request targets the id of the
     * member chosen by findLeader and asks for the MEMBER role.
     */
    private void overthrowGuild() {
        final LocalizedStrings strings = new LocalizedStrings(ui, "Status");

        final Guild guild = game.getGuild();
        if (guild.getPendingOverthrow() != null) {
            final Notification notification = new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR);
            game.showNotification(notification);
            return;
        }

        final GuildRequests.OverthrowRequest request = GuildRequests.OverthrowRequest.newBuilder()
                .setMemberId(findLeader().getId())
                .setRole(GuildRole.MEMBER)
                .build();
        // Recorded as pending before sending, so a second tap is refused by the check above.
        game.getGuild().setPendingOverthrow(request);
        final ActionMessage a = ActionMessage.newBuilder().setGuildRequest(GuildRequests.newBuilder().setOverthrowRequest(request)).build();
        session.send(a);
    }

    @Override
    protected void onHide() {
        // Hides the confirmation dialog if one has been created.
        if (confirmPopup != null) {
            confirmPopup.hide();
        }
    }

    @Override
    protected void onDispose() {
        // Disposes each sub-page that has been opened at least once; pages that were never opened
        // are still null and are skipped.
        if (logsPanel != null) {
            logsPanel.dispose();
        }
        if (invitePanel != null) {
            invitePanel.dispose();
        }
        if (changeRolePanel != null) {
            changeRolePanel.dispose();
        }
        if (kickPanel != null) {
            kickPanel.dispose();
        }
        if (descriptionPanel != null) {
            descriptionPanel.dispose();
        }
        if (badgePanel != null) {
            badgePanel.dispose();
        }
        if (renameRolePanel != null) {
            renameRolePanel.dispose();
        }
    }
}
