/*
 * A MediaController whose hide() does nothing, so once shown its playback controls stay on screen.
 */
package com.cysanix.africanamericansocialnetwork.MusicPlayer;

import android.content.Context;
import android.widget.MediaController;

public class MusicController extends MediaController {
	
	public MusicController(Context c){
		super(c);
	}
	
	@Override
	public void hide(){}

}
