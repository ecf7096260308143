/*
 * Callback the event handler calls once a player reports it is prepared.
 */
package app.media;

public interface PreparedListener{
	void onPrepared(VideoPlayer player);
}
