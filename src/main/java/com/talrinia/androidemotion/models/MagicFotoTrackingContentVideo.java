/*
 * Wraps the SDK's tracked video content and keeps a play flag: play sets it, and pause, stop,
 * tracking loss and playback end clear it. The first tracking loss after a start and every
 * playback end are reported through an optional OnVideoChangeState callback.
 */
package com.talrinia.androidemotion.models;

import com.catchoom.CatchoomSDKException;
import com.catchoom.CatchoomTrackingContentVideo;

import org.json.JSONObject;

public class MagicFotoTrackingContentVideo extends CatchoomTrackingContentVideo {

    private boolean play;
    /**
     * Starts false and is reset by trackingStarted. It lets only the first loss after each start
     * clear play and notify the callback.
     */
    private boolean trackingLost;
    private OnVideoChangeState onVideoChangeState;

    public MagicFotoTrackingContentVideo(JSONObject data) throws CatchoomSDKException {
        super(data);
    }

    public boolean isPlay() {
        return play;
    }
    
    public String getVideoUri(){
    	// mVideoUri is a field inherited from the SDK base class.
    	return mVideoUri;
    }

    private void setPlay(boolean play) {
        this.play = play;
    }
    
    public OnVideoChangeState getOnVideoChangeState() {
		return onVideoChangeState;
	}

	public void setOnVideoChangeState(OnVideoChangeState onVideoChangeState) {
		this.onVideoChangeState = onVideoChangeState;
	}

    @Override
    public void pause (){
        super.pause();
        setPlay(false);
    }

    @Override
    public void play() {
        super.play();
        setPlay(true);
    }

    @Override
    public void stop() {
        super.stop();
        setPlay(false);
    }

    @Override
    protected void trackingStarted() {
        super.trackingStarted();
        trackingLost = false;
    }

    @Override
    protected void trackingLost() {
        super.trackingLost();
        // Further loss callbacks before the next trackingStarted are ignored.
        if (!trackingLost) {
            trackingLost = true;
            setPlay(false);
            
            if(onVideoChangeState!= null){
            	onVideoChangeState.trackingLost();
            }
        }
    }

    @Override
    protected void playbackFinished() {
        super.playbackFinished();
        setPlay(false);

        if(onVideoChangeState!= null){
        	onVideoChangeState.playbackFinished();
        }
    }
    
    public static interface OnVideoChangeState{
    	public abstract void trackingLost();
    	public abstract void playbackFinished();
    }
}
