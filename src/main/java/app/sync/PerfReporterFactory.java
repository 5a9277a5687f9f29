/*
 * Creates performance reporters that each use a new default Clock.
 */
package app.sync;

public class PerfReporterFactory {

    public PerfReporter createReporter() {
        return new PerfReporter();
    }

}
