/*
 * Serialisable record of a hand's score breakdown: points per row, surrender, scoop and natural
 * bonuses, row royalties, a total and a misset flag. Nothing here fills or checks them.
 */
package com.telroro.chinesepoker.model;

import java.io.Serializable;

public class PointValues implements Serializable
{

	private static final long	serialVersionUID	= 1956670779973616733L;

	public int					topLine;

	public int					middleLine;

	public int					bottomLine;

	public int					surrenderPoints;

	public int					scoopPoints;

	public int					naturalPoints;

	public int					topRoyalties;

	public int					middleRoyalties;

	public int					bottomRoyalties;

	public int					total;

	public boolean				isMisset;

}
