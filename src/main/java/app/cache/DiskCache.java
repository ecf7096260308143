/*
 * Contract for a file cache: get returns the File for a Key, and put stores an entry through a
 * CacheWriter.
 */
package app.cache;

import java.io.File;

import engine.CacheWriter;
import load.Key;

public interface DiskCache {
   File get(Key key);

   void put(Key key, CacheWriter writer);
}
