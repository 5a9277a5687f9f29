/*
 * Typed dispatch interfaces: handing a source a handler returns a sink of that handler's type.
 */
package app.events;

public interface EventSource {
   <E extends EventSink> E dispatch(EventHandler<E> handler);

   public interface EventHandler<E extends EventSink> {
   }

   public interface EventSink extends EventSource {
   }
}
