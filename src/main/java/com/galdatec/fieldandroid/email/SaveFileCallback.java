/*
 * Base progress callback whose hooks do nothing, so callers override only onStart, onDownloading
 * or onFinish as they need.
 */
package com.galdatec.fieldandroid.email;

public class SaveFileCallback {
	
	public int percent = 0;
	public void onStart(String fileName) {
		
	}
	public void onFinish(String fileName) {
		
	}
	public void onDownloading(int totalSize, int currentSize) {
		
	}
}
