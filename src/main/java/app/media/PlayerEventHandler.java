/*
 * Routes Android Handler messages to one of two targets, chosen at construction by kind. With kind
 * 0 the target is a VideoPlayer, and each message code is passed to the matching listener field on
 * that player, with arg1 and arg2 as event data. Both the completion code and the error code clear
 * the player's playing flag. Any other kind treats the target as a FileSenderActivity and, for one
 * message code, refreshes its text views from formatted sizes. In that refresh, two of the views
 * turn yellow when the counts or sizes match the app cache.
 */
package app.media;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bluberry.screengo.R;
import com.solnero.app.App;
import com.vincent.filepicker.activity.FileSenderActivity;

import app.file.FileInfo;
import format.FormattedSize;
import net.protyposis.android.mediaplayer.VideoView;

public final class PlayerEventHandler extends Handler{
	@Override
	public final void handleMessage(Message message0){
		// Kind decides how target is cast, so a target of the wrong type makes the cast throw
		// ClassCastException.
		switch(this.kind){
		case 0:
			VideoPlayer player=(VideoPlayer)target;
			switch (message0.what) {
			case 3:
				// buffering update, arg1 holds the percentage
				if (player.bufferingListener != null)
					player.bufferingListener.onBufferingUpdate(player,
							message0.arg1);
				break;
			case 200:
				Log.d("s","onInfo");
				if (player.infoListener != null)
					player.infoListener.onInfo(player, message0.arg1, message0.arg2);
				break;
			case 100:
				Log.e("s","Error ("+ message0.arg1+ ","+ message0.arg2+ ")");
				// Completion is signalled after an error only when there is no error listener or
				// it returns false; the playing flag is cleared either way.
				boolean handled = false;
				if (player.errorListener != null)
					handled = player.errorListener.onError(player, message0.arg1,
							message0.arg2);
				if (player.completionListener != null && !handled)
					player.completionListener.onCompletion(player);
				player.setPlaying(false);
				break;
			case 1:
				Log.d("s","onPrepared");
				if (player.preparedListener != null)
					player.preparedListener.onPrepared(player);
				break;
			case 2:
				Log.d("s","onPlaybackComplete");
				if (player.completionListener != null)
					player.completionListener.onCompletion(player);
				player.setPlaying(false);
				break;
			case 4:
				Log.d("s","onSeekComplete");
				if (player.seekCompleteListener != null)
					player.seekCompleteListener.onSeekComplete(player);
				break;
			case 5:
				Log.d("s","onVideoSizeChanged");
				if (player.videoSizeListener != null){
					// arg1 is the new video width, arg2 the height
					VideoView videoView=player.videoSizeListener.videoView;
					videoView.videoWidth=message0.arg1;
					videoView.videoHeight=message0.arg2;
					// The new size is written straight into the view, and requestLayout makes the
					// view measure itself again with it.
					videoView.requestLayout();
				}
				break;
			default:
			}
			break;
		default:
			// progress refresh of the file sender screen
			if(message0.what!=0x6666){
				// Messages with any other code are ignored for this kind.
				break;
			}
			FileSenderActivity activity=(FileSenderActivity)target;
			try{
				activity.u=FormattedSize.formatSize(activity.s);
				activity.d.setText(activity.u[0]);
				activity.e.setText(activity.u[1]);
				activity.x=FormattedSize.formatDisplay(activity.v);
				activity.f.setText(activity.x[0]);
				activity.g.setText(activity.x[1]);
				// When y equals the number of cache entries, both views turn yellow without
				// summing any sizes.
				if(activity.y==App.instance.cache.size()){
					activity.d.setTextColor(activity.getResources().getColor(R.color.color_yellow));
					activity.f.setTextColor(activity.getResources().getColor(R.color.color_yellow));
				}else{
					// Otherwise the sizes of non-null cache entries are summed, and both views
					// turn yellow only when that total equals s; for example, entries of 300 and
					// 700 with s at 1000.
					long totalSize=0L;
					for(FileInfo fileinfo:App.instance.cache.values()){
						if(fileinfo==null){
							continue;
						}
						totalSize+=fileinfo.size;
					}
					long percent=totalSize==0?0:100*activity.s/totalSize;
					if(totalSize==activity.s){
						activity.d.setTextColor(activity.getResources().getColor(R.color.color_yellow));
						activity.f.setTextColor(activity.getResources().getColor(R.color.color_yellow));
					}
				}
			}catch(Exception e){break;}
			break;
		}
	}

	public PlayerEventHandler(int kind,Object target){
		this.kind=kind;
		this.target=target;
	}

	public final int kind;
	public final Object target;

}
