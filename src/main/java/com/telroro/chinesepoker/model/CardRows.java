package com.telroro.chinesepoker.model;

/**
 * Stores the possible card rows.
 */
public enum CardRows {
	/**
	 * Numbers are set explicitly in a different order than Card.CardPosition, so never convert
	 * between them by ordinal.
	 */
	top(0), middle(1), bottom(2), deck(3), passed(4), unassigned(5);

	int value = -1;

	private CardRows(int row) {
		this.value = row;
	}

}
