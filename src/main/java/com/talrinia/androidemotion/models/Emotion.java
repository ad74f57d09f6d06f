/*
 * Models a recognized AR item from the cloud recognition JSON. The constructor reads the
 * product_data fields, using "" for an absent or null key and false for rotation. Tracking start
 * and loss from the SDK base class are forwarded to an optional Listener as true or false.
 * Equality and hashing depend only on the emotion id.
 */
package com.talrinia.androidemotion.models;

import android.content.Context;
import android.text.TextUtils;

import com.catchoom.CatchoomARItem;
import com.catchoom.CatchoomSDKException;
import com.talrinia.androidemotion.SessionManagement;

import org.json.JSONException;
import org.json.JSONObject;

public class Emotion extends CatchoomARItem  {

    private String mEmotionId;
    private String mName;
    private String mImageUrl;
    private String mVideoUrl;
    private String mImageGroupId;
    private String mCreateAt;
    private String mExpirationDate;
    private boolean rotate;
    /**
     * Stays null until registerListener is called; the tracking callbacks skip the call while it
     * is null.
     */
    private Listener mListener = null;
    private Context context;
	/**
	 * Built anew by each setContext call from the given context.
	 */
	private SessionManagement session = null;

    public Emotion(JSONObject raw) throws CatchoomSDKException {
        super(raw);

        try {
            // Without product_data, none of the string fields are assigned and they stay null, not
            // "". rotate stays false.
            if (!raw.isNull("product_data")) {
                JSONObject jsonObject = raw.getJSONObject("product_data");

                // Each field uses the same rule: a missing or JSON-null key becomes "", and
                // otherwise getString's text is used.
                mEmotionId = (jsonObject.isNull("eMotionId"))? "":jsonObject.getString("eMotionId");
                mName = (jsonObject.isNull("name"))? "":jsonObject.getString("name");
                mImageUrl = (jsonObject.isNull("image"))? "":jsonObject.getString("image");
                mVideoUrl = (jsonObject.isNull("video"))? "":jsonObject.getString("video");
                mImageGroupId = (jsonObject.isNull("imageGroupId"))? "":jsonObject.getString("imageGroupId");
                mCreateAt = (jsonObject.isNull("createdAt"))? "":jsonObject.getString("createdAt");
                mExpirationDate = (jsonObject.isNull("expirationDate"))? "":jsonObject.getString("expirationDate");
                rotate = (jsonObject.isNull("rotation"))? false : jsonObject.getBoolean("rotation");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void registerListener(Listener listener) {
		mListener = listener;
	}
    
    public void setContext(Context c){
    	context = c;
    	session = new SessionManagement(context);
    }

    @Override
    public void trackingStarted() {
        super.trackingStarted();

        if (mListener != null) {
            mListener.onStateChange(true);
        }
    }
    
    @Override
    public void trackingLost() {
        super.trackingLost();

        if (mListener != null) {
            mListener.onStateChange(false);
        }
    }

    /**
     * onStateChange receives true when tracking starts and false when it is lost.
     */
    public static interface Listener {
        public void onStateChange(boolean hasTracking);
    }
    
    public String getmEmotionId() {
		return mEmotionId;
	}

	public void setmEmotionId(String mEmotionId) {
		this.mEmotionId = mEmotionId;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmImageUrl() {
		return mImageUrl;
	}

	public void setmImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}

	public String getmVideoUrl() {
		return mVideoUrl;
	}

	public void setmVideoUrl(String mVideoUrl) {
		this.mVideoUrl = mVideoUrl;
	}

	public String getmImageGroupId() {
		return mImageGroupId;
	}

	public void setmImageGroupId(String mImageGroupId) {
		this.mImageGroupId = mImageGroupId;
	}

	public String getmCreateAt() {
		return mCreateAt;
	}

	public void setmCreateAt(String mCreateAt) {
		this.mCreateAt = mCreateAt;
	}

	public String getmExpirationDate() {
		return mExpirationDate;
	}

	public void setmExpirationDate(String mExpirationDate) {
		this.mExpirationDate = mExpirationDate;
	}
	
	public boolean isRotate() {
		return rotate;
	}

	public void setRotate(boolean rotate) {
		this.rotate = rotate;
	}

	/**
	 * Equality and hash use mEmotionId alone, so two items with the same id, or both without one,
	 * match whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Emotion) {
			Emotion other = (Emotion) o;
			
			return TextUtils.equals(this.getmEmotionId(), other.getmEmotionId());
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0, and TextUtils.equals treats two null ids as
		// equal.
		return this.getmEmotionId() == null ? 0 : this.getmEmotionId().hashCode();
	}
}
