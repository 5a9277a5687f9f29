/*
 * Reconciles the conditional user properties held by the analytics SDK for one origin with a list
 * of experiment maps. replaceExperiments checks that the SDK is present, rejects a null list,
 * converts each map to an Experiment and hands the result to applyExperiments. An empty list
 * clears every active entry. Otherwise active entries whose names are absent from the new list are
 * cleared, and only names not yet active are pushed. pushExperiments keeps the count under the
 * SDK's per-origin limit by clearing the oldest entries first, and that limit is fetched once and
 * cached.
 */
package app.analytics;

import providers.AnalyticsProvider;

import android.content.Context;

import connector.Analytics;
import connector.Analytics.AnalyticsEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replaces the active analytics experiments with a list of new experiments.
 */
public class ExperimentReplacer {

    private final AnalyticsProvider<Analytics> analytics;

    private final String origin;

    /**
     * Per-origin limit read lazily by getMaxExperiments; null means not fetched yet, so the first
     * push performs the SDK lookup and later pushes reuse the value.
     */
    private Integer maxExperiments;

    public ExperimentReplacer(Context context, AnalyticsProvider<Analytics> analytics, String origin) {
        this.analytics = analytics;
        this.origin = origin;
        this.maxExperiments = null;
    }

    private void setConditionalProperty(AnalyticsEvent experiment) {
        analytics.get().setConditionalUserProperty(experiment);
    }

    private void pushExperiments(List<Experiment> experiments) {

        // Seeds a FIFO with the entries still active after stale ones were cleared, in the order
        // the SDK returns them, so the head is the first to be evicted when room is needed.
        List<AnalyticsEvent> currentExperiments = getActiveExperiments();
        Deque<AnalyticsEvent> stack = new ArrayDeque<>(currentExperiments);

        int maxExperiments = getMaxExperiments();

        for (Experiment experiment : experiments) {
            // clear old if we're at any limits
            while (stack.size() >= maxExperiments) {
                // pollFirst takes the head while offer appends at the tail. Example: with a limit
                // of 3 and three active entries, pushing one experiment clears one active entry
                // first, leaving 2 + 1 = 3.
                AnalyticsEvent event = stack.pollFirst();
                clearProperty(event.name);
            }

            AnalyticsEvent event = experiment.toAnalyticsEvent(origin);
            setConditionalProperty(event);

            // remember the new event
            stack.offer(event);
        }
    }

    /**
     * Maps are converted in order; if Experiment.fromMap throws on any one, the exception escapes
     * before applyExperiments runs, so nothing is changed in the SDK.
     */
    private static List<Experiment> toExperiments(List<Map<String, String>> jsonObjects) throws AnalyticsException {
        List<Experiment> experiments = new ArrayList<>();
        for (Map<String, String> jsonObject : jsonObjects) {
            experiments.add(Experiment.fromMap(jsonObject));
        }
        return experiments;
    }

    private List<AnalyticsEvent> getActiveExperiments() {
        return analytics.get().getConditionalUserProperties(origin, "");
    }

    /**
     * Keeps only experiments whose names are not already active, so a name present in both lists
     * is left in place and not sent again.
     */
    private ArrayList<Experiment> getNewExperiments(List<Experiment> experiments, Set<String> activeNames) {
        ArrayList<Experiment> list = new ArrayList<>();
        for (Experiment experiment : experiments) {
            if (!activeNames.contains(experiment.getName())) {
                list.add(experiment);
            }
        }
        return list;
    }

    /**
     * Collects active entries whose names are missing from the replacement list; these are the
     * ones applyExperiments clears.
     */
    private ArrayList<AnalyticsEvent> getStaleExperiments(List<AnalyticsEvent> activeExperiments, Set<String> newNames) {
        ArrayList<AnalyticsEvent> list = new ArrayList<>();

        for (AnalyticsEvent experiment : activeExperiments) {
            if (!newNames.contains(experiment.name)) {
                list.add(experiment);
            }
        }

        return list;
    }

    private int getMaxExperiments() {
        if (maxExperiments == null) {
            maxExperiments = analytics.get().getMaxUserProperties(origin);
        }
        return maxExperiments;
    }

    public void clearExperiments() throws AnalyticsException {
        checkAvailable();

        clearProperties(getActiveExperiments());
    }

    private void clearProperty(String name) {
        // Clears by name alone, passing null for the other two arguments.
        analytics.get().clearConditionalUserProperty(name, null, null);
    }

    private void clearProperties(Collection<AnalyticsEvent> currentExpiments) {
        for (AnalyticsEvent event : currentExpiments) {
            clearProperty(event.name);
        }
    }

    /**
     * Stale entries are cleared before new ones are pushed, so the fresh read inside
     * pushExperiments sees the reduced active set and evicts fewer entries.
     */
    private void applyExperiments(List<Experiment> newExperiments) throws AnalyticsException {
        if (newExperiments.isEmpty()) {
            // if experiment list is empty, then clear all experiments
            clearExperiments();
        } else {

            Set<String> newNames = new HashSet<>();
            for (Experiment experiment : newExperiments) {
                newNames.add(experiment.getName());
            }

            // Both the stale filter and the active-name set come from this one snapshot.
            List<AnalyticsEvent> activeExperiments = getActiveExperiments();
            Set<String> activeNames = new HashSet<>();
            for (AnalyticsEvent experiment : activeExperiments) {
                activeNames.add(experiment.name);
            }

            clearProperties(getStaleExperiments(activeExperiments, newNames));
            pushExperiments(getNewExperiments(newExperiments, activeNames));
        }
    }

    /**
     * Throws when the provider yields null; both public entry points call it before any SDK call.
     */
    private void checkAvailable() throws AnalyticsException {
        Analytics analytics = this.analytics.get();
        if (analytics == null) {
            throw new AnalyticsException(
                    "The Analytics SDK is not available. Please check that the Analytics SDK is included in your app dependencies.");
        }
    }

    /**
     * Replaces Analytics experiments with the provided experiments. Note that
     * this will implicitly clear the experiments if the list is empty.
     *
     * @param replacementExperiments experiments with which to replace.
     */
    public void replaceExperiments(List<Map<String, String>> replacementExperiments) throws AnalyticsException {
        checkAvailable();

        // Checked after availability, so a missing SDK is reported ahead of a null list.
        if (replacementExperiments == null) {
            throw new IllegalArgumentException("The replacementExperiments list is null.");
        }

        applyExperiments(toExperiments(replacementExperiments));
    }
}
