/*
 * Persisted ORMLite row of bonus points for natural hands, one column per kind. A new object
 * starts with 13 points for the dragon and 3 for each of the other four kinds.
 */
package com.telroro.chinesepoker.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "NaturalsBonusPoints")
public class NaturalsBonusPoints implements Serializable
{

	private static final long	serialVersionUID			= 2943746512345779112L;

	/**
	 * The row id is generated by the database when the row is inserted.
	 */
	@DatabaseField(generatedId = true)
	public int					id;

	@DatabaseField(columnName = "BonusDragon")
	public int					naturalsBonusDragon			= 13;

	@DatabaseField(columnName = "BonusNoBroadway")
	public int					naturalsBonusNoBroadway		= 3;

	@DatabaseField(columnName = "SixPairs")
	public int					naturalsBonusSixPairs		= 3;

	@DatabaseField(columnName = "ThreeFlushes")
	public int					naturalsBonusThreeFlushes	= 3;

	@DatabaseField(columnName = "ThreeStraights")
	public int					naturalsBonusThreeStraights	= 3;
}
