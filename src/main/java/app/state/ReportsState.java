package app.state;

import app.proto.CaptchaProto;
import proto.SyncProto.ReportUpdate.ReportStateReceived;

/**
 * The player reports the player sees, with the votes on them, and the report requests waiting for an answer.
 */
public class ReportsState {
    private ReportStateReceived reportState;
    private CaptchaProto.Reports reports;
    private boolean notify;
    private boolean active;
    private int activeVotes;
    private CaptchaProto.ReportRequest caseCleared;
    private CaptchaProto.ReportRequest caseStatus;
    private CaptchaProto.ReportRequest reportSubmitted;

    public ReportStateReceived getReportState() {
        return reportState;
    }

    public CaptchaProto.Reports getReports() {
        return reports;
    }

    public void setReports(CaptchaProto.Reports reports) {
        this.reports = reports;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The id of the report shown now.
     */
    public int getActiveVotes() {
        return activeVotes;
    }

    public void setActiveVotes(int activeVotes) {
        this.activeVotes = activeVotes;
    }

    public void applyReportState(ReportStateReceived reportState) {
        this.reportState = reportState;
    }

    public void clearCaseCleared(CaptchaProto.ReportRequest request) {
        caseCleared = request;
    }

    public void clearCaseStatus(CaptchaProto.ReportRequest request) {
        caseStatus = request;
    }

    public void clearReportSubmitted(CaptchaProto.ReportRequest request) {
        reportSubmitted = request;
    }
}
