/*
 * Callback for player errors; returning true skips the completion callback.
 */
package app.media;

public interface ErrorListener{
	boolean onError(VideoPlayer player,int what,int extra);
}
