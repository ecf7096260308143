/*
 * Keeps HeaderParser objects for reuse in an ArrayDeque. release clears a parser's rawData and
 * header before queueing it. Variant 1 starts the deque at capacity 0; any other variant uses the
 * default capacity.
 */
package app.cache;

import java.util.ArrayDeque;

import parser.HeaderParser;
import util.Util;

public final class BufferPool {
   public final ArrayDeque pool;

   public BufferPool(int variant) {
      switch (variant) {
         case 1: {
            // reading the field loads Util
            char[] hexChars = Util.HEX_CHARS;
            this.pool = new ArrayDeque<>(0);
            return;
         }
         default:
            this.pool = new ArrayDeque<>();
            return;
      }
   }

   /**
    * The references are nulled first so a pooled parser does not keep its last buffers reachable.
    * The method is synchronized because ArrayDeque is not thread-safe.
    */
   public synchronized void release(HeaderParser parser) {
      parser.rawData = null;
      parser.header = null;
      this.pool.offer(parser);
   }
}
