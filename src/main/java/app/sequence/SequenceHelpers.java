/*
 * Adds no members of its own; it only links SequenceFactories into the chain of sequence utility
 * classes.
 */
package app.sequence;

class SequenceHelpers extends SequenceFactories{
}
