/*
 * Adapts a Sequence into a standard Iterable so it works with for-each loops and other
 * Iterable-based APIs; each iterator call delegates straight to the wrapped sequence.
 */
package app.sequence;

import A3.i_2;

import java.util.Iterator;

class SequenceBuilders extends SequenceTransforms{
    public static <T> Iterable<T> asIterable(Sequence<? extends T> sequence) {
        i_2.e(sequence, "<this>");
        final class SequenceIterable implements Iterable<T>, B3.a_2 {
            @Override
            @SuppressWarnings("unchecked")
            public Iterator<T> iterator() {
                return (Iterator<T>) sequence.iterator();
            }
        }
        return new SequenceIterable();
    }
}
