/*
 * Holds the same item fields as a plain object built straight from a JSON object. At construction,
 * creation and expiration dates are converted from the compact yyyyMMddHHmmss form to dd/MM/yyyy
 * HH:mm. getLeftDays parses those display strings back and returns the whole days between the two
 * dates as text.
 */
package com.talrinia.androidemotion.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MagicFoto {
	/**
	 * 86,400,000 ms; the int product fits in int before it is widened to long.
	 */
	final long DAY_IN_MILLIS = 1000 * 60 * 60 * 24;

    private String mEmotionId;
    private String mName;
    private String mImageUrl;
    private String mVideoUrl;
    private String mImageGroupId;
    private String mCreateAt;
    private String mExpirationDate;
    
    public MagicFoto() {}

    public MagicFoto(JSONObject jsonObject) {
    	try {
    		mEmotionId = (jsonObject.isNull("eMotionId"))? "":jsonObject.getString("eMotionId");
    		mName = (jsonObject.isNull("name"))? "":jsonObject.getString("name");
    		mImageUrl = (jsonObject.isNull("image"))? "":jsonObject.getString("image");
    		mVideoUrl = (jsonObject.isNull("video"))? "":jsonObject.getString("video");
    		mImageGroupId = (jsonObject.isNull("imageGroupId"))? "":jsonObject.getString("imageGroupId");
    		// Dates are stored already formatted, so the getters and getLeftDays see the display
    		// form.
    		mCreateAt = (jsonObject.isNull("createdAt"))? "":formatDate(jsonObject.getString("createdAt"));
    		mExpirationDate = (jsonObject.isNull("expirationDate"))? "":formatDate(jsonObject.getString("expirationDate"));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * If parsing fails, the input is returned unchanged, so a field may hold the raw string
     * instead of the display form.
     */
    private String formatDate(String dateString){
    	Date dateFormated;
		try {
			dateFormated = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(dateString);
			DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    		return dateFormat.format(dateFormated);
		} catch (ParseException e) {
			e.printStackTrace();
			return dateString;
		}
    }
    
    /**
     * Measures from creation to expiration, not from the current time. For example, two dates 36
     * hours apart give 129,600,000 / 86,400,000 = 1, and an expiration earlier than creation gives
     * a negative count.
     */
    public String getLeftDays(){
    	Date createAt;
		try {
			// A field left as "" or in its raw unparsed form throws ParseException here, and the
			// method returns "0".
			createAt = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).parse(getmCreateAt());
			Date expirationDate = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).parse(getmExpirationDate());
			
			// The cast truncates toward zero, so partial days are dropped.
			return String.valueOf((int)((expirationDate.getTime()-createAt.getTime())/(DAY_IN_MILLIS)));
		} catch (ParseException e) {
			e.printStackTrace();
			return "0";
		}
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
}
