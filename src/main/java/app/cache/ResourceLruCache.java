/*
 * An LruCache of Resource values, where each entry weighs the resource's own getSize and a null
 * value weighs 1. When an entry is evicted, its resource is passed to the owner listener's
 * recycler, but only if owner has been set and the resource is non-null.
 */
package app.cache;

import engine.Listener;
import engine.Resource;

import util.LruCache;

public final class ResourceLruCache extends LruCache {
   public Listener owner;

   public ResourceLruCache(long maxSize) {
      super(maxSize);
   }

   @Override
   public final int getSize(Object item) {
      Resource resource = (Resource) item;
      return resource == null ? 1 : resource.getSize();
   }

   @Override
   public final void onItemEvicted(Object key, Object item) {
      Resource resource = (Resource) item;
      Listener listener = this.owner;
      if (listener != null && resource != null) {
         listener.recycler.recycle(resource, true);
      }
   }
}
