/*
 * Wraps a MessageDigest so it can be pooled as a Poolable, and returns its own StateVerifier,
 * created once per holder, from getVerifier.
 */
package app.cache;

import pool.Poolable;
import pool.StateVerifier;

import java.security.MessageDigest;

public final class DigestHolder implements Poolable {
   public final StateVerifier state = new StateVerifier();
   public final MessageDigest digest;

   public DigestHolder(MessageDigest digest) {
      this.digest = digest;
   }

   @Override
   public final StateVerifier getVerifier() {
      return this.state;
   }
}
