/*
 * Callback the event handler calls when a player reports a finished seek.
 */
package app.media;

public interface SeekCompleteListener{
	void onSeekComplete(VideoPlayer player);
}
