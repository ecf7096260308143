/*
 * Callback for player info events; the event handler ignores its boolean result.
 */
package app.media;

public interface InfoListener{
	boolean onInfo(VideoPlayer player,int what,int extra);
}
