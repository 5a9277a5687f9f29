package app.state;

import app.proto.CaptchaProto;
import proto.SyncProto.ReportUpdate.ReportStateReceived;

/**
 * The player reports the player sees, with the votes on them, and the report requests waiting for an answer.
 */
public class ReportsState {
    private ReportStateReceived reportState;
    private CaptchaProto.Reports.ReportList reports;
    /** Whether a new report is told while the reports are followed (the reports window's box, checked at first). */
    private boolean notify = true;
    private long activeVotes;
    private CaptchaProto.ReportAction.CloseReport pendingClose;
    private CaptchaProto.ReportAction.SendMessage pendingMessage;
    private CaptchaProto.ReportBatch.ReportRecord pending;

    public ReportStateReceived getReportState() {
        return reportState;
    }

    public CaptchaProto.Reports.ReportList getReports() {
        return reports;
    }

    public void setReports(CaptchaProto.Reports.ReportList reports) {
        this.reports = reports;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    /**
     * Whether a new report is told: the notify box of the reports window.
     */
    public boolean isActive() {
        return notify;
    }

    /**
     * The id of the report shown now.
     */
    public long getActiveVotes() {
        return activeVotes;
    }

    public void setActiveReportId(long activeVotes) {
        this.activeVotes = activeVotes;
    }

    /**
     * The state that carries the report list replaces the list the reports window shows.
     */
    public void applyReportState(ReportStateReceived reportState) {
        this.reportState = reportState;
        if (reportState.hasReports()) {
            reports = reportState.getReports();
        }
    }

    /**
     * Sets the pending close request; the server's answer clears it.
     */
    public void clearCaseCleared(CaptchaProto.ReportAction.CloseReport request) {
        pendingClose = request;
    }

    /**
     * Sets the pending message request; the server's answer clears it.
     */
    public void clearCaseStatus(CaptchaProto.ReportAction.SendMessage request) {
        pendingMessage = request;
    }

    /**
     * Sets the pending new report; the server's answer clears it.
     */
    public void clearReportSubmitted(CaptchaProto.ReportBatch.ReportRecord request) {
        pending = request;
    }

    /**
     * The new report sent and not yet answered.
     */
    public CaptchaProto.ReportBatch.ReportRecord getPending() {
        return pending;
    }

    public void setPending(CaptchaProto.ReportBatch.ReportRecord pending) {
        this.pending = pending;
    }

    public CaptchaProto.ReportAction.CloseReport getPendingClose() {
        return pendingClose;
    }

    public void setPendingClose(CaptchaProto.ReportAction.CloseReport pendingClose) {
        this.pendingClose = pendingClose;
    }

    public CaptchaProto.ReportAction.SendMessage getPendingMessage() {
        return pendingMessage;
    }

    public void setPendingMessage(CaptchaProto.ReportAction.SendMessage pendingMessage) {
        this.pendingMessage = pendingMessage;
    }
}
