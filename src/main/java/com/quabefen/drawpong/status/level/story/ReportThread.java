/*
 * Sends one pass or fail report for an adventure as an HTTP GET on its own thread, so the request
 * stays off the caller's thread. The constructor that is used sets mPassed, and run builds the
 * query from it. Any exception is printed and then dropped.
 */
package com.quabefen.drawpong.status.level.story;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ReportThread extends Thread {
	private String mId;
	private int mCurrentPaint;
	private float mSpeed;
	private int mBallPos;
	private int mCurrentX;
	private boolean mPassed;
	private String mVersionName;

	/**
	 * Positions and paint are cast to int, which truncates toward zero (123.9 becomes 123). Speed
	 * keeps its float value in the query.
	 */
	public ReportThread(String id, float currentX, float xPos, float speed, float currentPaint, String versionName) {
		mId = id;
		mCurrentX = (int) currentX;
		mBallPos = (int) xPos;
		mSpeed = speed;
		mCurrentPaint = (int) currentPaint;
		mPassed = false;
		mVersionName = versionName;
	}

	/**
	 * A pass report sets only the id and the version name. The other fields keep their defaults.
	 */
	public ReportThread(String id, String versionName) {
		mId = id;
		mPassed = true;
		mVersionName = versionName;
	}

	@Override
	public void run() {
		try {
			HttpClient client = new DefaultHttpClient();
			String requestString; 
			if (mPassed) {
				requestString = "http://reports.example/reportPass.php?adventureId="+mId+"&version="+mVersionName;
			} else {
				requestString = "http://reports.example/reportFail.php?adventureId="+mId+"&version="+mVersionName+"&scrollX="+mCurrentX+"&ballX="+mBallPos+"&remainingPaint="+mCurrentPaint+"&ballSpeed="+mSpeed;
			}
			client.execute(new HttpGet(requestString));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
