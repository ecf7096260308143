/*
 * Callback run when playback ends, or when an error was not handled.
 */
package app.media;

public interface CompletionListener{
	void onCompletion(VideoPlayer player);
}
