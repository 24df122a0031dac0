/*
 * Plain holder for a video's title, path, size, id and duration.
 */
package com.tellefen.xu.jumai.chat.domain;

public class VideoEntity {
	
	public String title;
	public String filePath;
	public int size;
	public int ID;
	public int duration;
	

}
