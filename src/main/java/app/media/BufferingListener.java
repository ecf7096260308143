/*
 * Callback the event handler calls with a player's buffering percentage.
 */
package app.media;

public interface BufferingListener{
	void onBufferingUpdate(VideoPlayer player,int percent);
}
