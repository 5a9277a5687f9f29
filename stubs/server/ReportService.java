// Stands in for the game server's support reports: the reports players write about a player, a
// chat line or a problem, with the replies on each and whether staff closed it; it answers the
// report list, a new report, a reply and a close from what it keeps.
package server;

import app.proto.CaptchaProto;
import app.proto.ClientMessage;
import app.proto.ServerProto;

import game.hero.ButtonIds.ButtonIdGroup.ButtonId;

import proto.SyncProto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every report by id, its first reply the message its author wrote. A player follows the reports
 * it wrote; staff (ModerationService roles) follow them all and close them, and are told of each
 * new one. A closed report takes no more replies, nor does one with 50; a reply by another glows
 * the author's reports button. An author reports a player once.
 */
public class ReportService {

    private final Store store;
    private final List<CaptchaProto.Report> reports = new ArrayList<>();

    ReportService(Store store) {
        this.store = store;
    }

    /** The reports kept, in the order they were written. */
    public synchronized List<CaptchaProto.Report> getReports() {
        return reports;
    }

    private boolean isStaff(Connection connection) {
        return app.client.FeatureFlags.isStaffRole(store.getModeration().roleOf(connection.getAccount()));
    }

    /**
     * @return false when the message is none of the report requests
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        Store.Character character = connection.getCharacter();
        CaptchaProto.ReportRequest request = message.hasReportRequest() ? message.getReportRequest()
                : message.hasSettingsUpdate() && message.getSettingsUpdate().hasReportRequest()
                        ? message.getSettingsUpdate().getReportRequest() : null;
        boolean record = message.hasSettingsUpdate() && message.getSettingsUpdate().hasReportBatch();
        if (character == null || (request == null && !record)) {
            return false;
        }
        SyncProto.ReportUpdate.Builder answer = null;
        synchronized (this) {
            if (record) {
                CaptchaProto.ReportBatch.ReportRecord report = message.getSettingsUpdate().getReportBatch().getRecord();
                boolean again = false;
                for (CaptchaProto.Report kept : reports) {
                    again |= report.getTarget().hasPlayer() && kept.getAuthor().equals(character.getName())
                            && kept.getTarget().getPlayer().equals(report.getTarget().getPlayer());
                }
                if (!again) {
                    reports.add(CaptchaProto.Report.newBuilder().setId(reports.size() + 1).setAuthor(character.getName())
                            .setType(report.getType()).setTarget(report.getTarget())
                            .addReply(reply(character, report.getMessage())).build());
                    tellStaff(connection, reports.get(reports.size() - 1));
                }
                answer = SyncProto.ReportUpdate.newBuilder().setReportSubmitted(SyncProto.ReportUpdate.ReportSubmitted
                        .newBuilder().setCode(again ? SyncProto.ReportUpdate.ReportSubmitted.ErrorCode.ALREADY_REPORTED
                                : SyncProto.ReportUpdate.ReportSubmitted.ErrorCode.SUCCESSFUL));
            } else if (request.hasAction()) {
                CaptchaProto.ReportAction action = request.getAction();
                long id = action.hasClose() ? action.getClose().getReportId() : action.getSendMessage().getReportId();
                int at = (int) id - 1;
                CaptchaProto.Report report = at >= 0 && at < reports.size() ? reports.get(at) : null;
                boolean allowed = report != null && !report.getComplete()
                        && (isStaff(connection) || report.getAuthor().equals(character.getName()));
                if (action.hasClose()) {
                    allowed = allowed && isStaff(connection);
                    if (allowed) {
                        reports.set(at, report.toBuilder().setComplete(true).build());
                    }
                    answer = SyncProto.ReportUpdate.newBuilder().setCaseCleared(SyncProto.ReportUpdate.CaseCleared
                            .newBuilder().setCode(allowed ? SyncProto.ReportUpdate.CaseCleared.ErrorCode.SUCCESSFUL
                                    : SyncProto.ReportUpdate.CaseCleared.ErrorCode.OTHER_ERROR));
                } else {
                    allowed = allowed && report.getReplyCount() < 50;
                    if (allowed) {
                        reports.set(at, report.toBuilder()
                                .addReply(reply(character, action.getSendMessage().getText())).build());
                        Connection author = store.getDeaths().connectionOf(store.findCharacter(report.getAuthor()));
                        if (author != null && author != connection) {
                            // the author's reports button glows: its report has a new reply
                            WorldNotices.glow(author, ButtonId.REPORTS_BUTTON_ID);
                        }
                    }
                    answer = SyncProto.ReportUpdate.newBuilder().setCaseStatusSet(SyncProto.ReportUpdate.CaseStatusSet
                            .newBuilder().setCode(allowed ? SyncProto.ReportUpdate.CaseStatusSet.ErrorCode.SUCCESSFUL
                                    : SyncProto.ReportUpdate.CaseStatusSet.ErrorCode.OTHER_ERROR));
                }
            }
        }
        if (answer != null) {
            send(connection, answer);
        }
        // every answer ends with the reports as they now stand
        send(connection, SyncProto.ReportUpdate.newBuilder().setReportStateReceived(
                SyncProto.ReportUpdate.ReportStateReceived.newBuilder().setReports(list(connection))));
        return true;
    }

    /**
     * The staff in the world are told of a new report (a vote update of a report they have not
     * seen).
     */
    private void tellStaff(Connection from, CaptchaProto.Report report) {
        for (Connection staff : store.getDeaths().connections()) {
            if (staff != from && isStaff(staff)) {
                try {
                    send(staff, SyncProto.ReportUpdate.newBuilder().setVoteUpdate(SyncProto.ReportUpdate.ReportVoteUpdate
                            .newBuilder().setReportId((int) report.getId()).setReporter(report.getAuthor())
                            .setReason(report.getType().getNumber())));
                } catch (IOException e) {
                    // a staff member who left is told no more
                }
            }
        }
    }

    private static CaptchaProto.Report.Reply reply(Store.Character character, String text) {
        return CaptchaProto.Report.Reply.newBuilder().setDate(System.currentTimeMillis())
                .setAuthor(character.getName()).setText(text).build();
    }

    private synchronized CaptchaProto.Reports.ReportList list(Connection connection) {
        boolean staff = isStaff(connection);
        CaptchaProto.Reports.ReportList.Builder list = CaptchaProto.Reports.ReportList.newBuilder();
        for (CaptchaProto.Report report : reports) {
            if (staff || report.getAuthor().equals(connection.getCharacter().getName())) {
                if (report.getComplete()) {
                    list.addClosedReports(report);
                } else {
                    list.addOpenReports(report);
                }
            }
        }
        return list.build();
    }

    private static void send(Connection connection, SyncProto.ReportUpdate.Builder update) throws IOException {
        connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                .setSync(SyncProto.SyncMessage.newBuilder().setReportUpdate(update))).build());
    }
}
