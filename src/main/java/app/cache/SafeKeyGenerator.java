/*
 * Turns a Key into the hex text of its message digest and memoizes results in an LruCache created
 * with a max size of 1000. On a miss, it borrows a DigestHolder from digestPool and feeds the key
 * into that holder's digest. It then encodes the hash into the shared Util.HEX_BUFFER and returns
 * the holder in a finally block.
 */
package app.cache;

import load.Key;
import pool.IndexedCallback;
import pool.Pool;
import pool.PoolFactory;
import util.LruCache;
import util.Util;

public final class SafeKeyGenerator {
   public final Pool digestPool;
   public final LruCache memoryCache;

   public SafeKeyGenerator() {
      this.memoryCache = new LruCache(1000L);
      this.digestPool = PoolFactory.create(10, new IndexedCallback(15));
   }

   public final String getSafeKey(Key key) {
      String safeKey;
      // The cache is locked only around get and put, not around the computation. Two threads that
      // miss on the same key may both compute it and both store it.
      synchronized(this.memoryCache) {
         safeKey = (String)this.memoryCache.get(key);
      }

      String result = safeKey;
      if (safeKey == null) {
         DigestHolder holder = (DigestHolder)this.digestPool.acquire();

         try {
            // digest() returns the hash and also resets the MessageDigest, so the holder goes back
            // to the pool ready for its next user.
            key.updateDigest(holder.digest);
            byte[] hash = holder.digest.digest();
            char[] hexBuffer = Util.HEX_BUFFER;
            // the hex buffer is shared, so encoding is done while holding its lock
            synchronized (hexBuffer) {
               for (int i = 0; i < hash.length; i++) {
                  byte value = hash[i];
                  // Each byte fills two chars, high nibble first. For example, byte 0x3C writes
                  // HEX_CHARS[3] at index 2i and HEX_CHARS[12] at 2i+1. The & 0xff keeps a
                  // negative byte from sign-extending before the shift.
                  int index = i * 2;
                  char[] hexChars = Util.HEX_CHARS;
                  hexBuffer[index] = hexChars[(value & 0xff) >>> 4];
                  hexBuffer[index + 1] = hexChars[value & 0xf];
               }
               // The whole buffer is copied, so the buffer's length must be exactly twice the hash
               // length for the string to hold only this key's hex.
               safeKey = new String(hexBuffer);
            }
         } finally {
            // Releasing in finally returns the holder to the pool even when updateDigest or digest
            // throws.
            this.digestPool.release(holder);
         }

         result = safeKey;
      }

      synchronized(this.memoryCache) {
         this.memoryCache.put(key, result);
         return result;
      }
   }
}
