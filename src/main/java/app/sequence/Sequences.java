/*
 * Final public class that adds nothing itself and exposes the static helpers inherited through
 * SequenceBuilders.
 */
package app.sequence;

public final class Sequences extends SequenceBuilders{
}
