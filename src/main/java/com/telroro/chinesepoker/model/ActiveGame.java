/*
 * Plain holder of a game's title, start date and three usernames.
 */
package com.telroro.chinesepoker.model;

public class ActiveGame {
	public String title;
	public String startDate;
	public String username2;
	public String username3;
	public String username4;
}
