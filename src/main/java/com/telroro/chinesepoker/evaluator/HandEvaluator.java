/*
 * Scores a round of Chinese poker between every pair of hands at the table under a
 * RuleConfiguration, and splits the results into surrender, natural, per-line, scoop and royalty
 * categories. Each category is computed once, on first request, by a lazy calculate method. That
 * method walks each unordered pair of positions, adds the pair's score to the first position and
 * subtracts it from the second, so every category array sums to zero. The pairwise scorers read
 * per-hand PokerLib ranks and misset flags, and both are cached in handRanks and handsMisset.
 * Changes to the hands after the first query are therefore not reflected.
 */
package com.telroro.chinesepoker.evaluator;

import com.telroro.chinesepoker.model.Card;
import com.telroro.chinesepoker.model.Hand;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.util.comparators.CardRankComparator;

import java.util.ArrayList;
import java.util.Collections;

/*
 * This class takes the arraylist of hands that need to be evaluated and
 * provides methods to grab the individual totals for each category of scoring
 * (natural, top, middle, bottom, royalties, scoops), and for each of the hands
 * individually.
 * 
 * This is done based on whatever rule configuration is passed in.
 * Ideally, the results returned from these methods should sum up to zero,
 * if all the points awarded to players are awarded from other players.
 * 
 * The 'position' parameter used in the methods below relates to the index of 
 * the hand in the hand array list declared below.
 * 
 * In order to avoid re-checking totals, the calculations here used lazy evaluation,
 * with the invocation of a getter. 
 */
public class HandEvaluator {

	/**
	 * Hands indexed by seat position; every position argument below is an index into this list,
	 * and its size fixes the length of every result array.
	 */
	private ArrayList<Hand> hands;
	private RuleConfiguration rules;
	/**
	 * Per-category result arrays with one slot per position; null means not yet computed, and once
	 * filled an array is reused as is, so anything written into these public fields changes later
	 * results.
	 */
	public int[] topRoyalties;
	public int[] middleRoyalties;
	public int[] bottomRoyalties;
	public int[] topTotals;
	public int[] middleTotals;
	public int[] bottomTotals;
	public int[] scoopPoints;
	public int[] naturalHands;
	public int[] surrenderScores;
	/**
	 * Per-position cache of evaluator ranks in the order top, middle, bottom; a null row means
	 * that hand has not been ranked yet. In every line comparison below, a lower value is the
	 * stronger hand.
	 */
	public short[][] handRanks;
	/**
	 * Boxed so that null can mark a position whose misset check has not run yet.
	 */
	public Boolean[] handsMisset;

	/**
	 * Only the two per-player caches are allocated here; the category arrays stay null until first
	 * requested.
	 */
	public HandEvaluator(ArrayList<Hand> hands, RuleConfiguration rules) {
		super();
		this.hands = hands;
		this.rules = rules;
		this.handsMisset = new Boolean[hands.size()];
		this.handRanks = new short[hands.size()][];
	}

	/**
	 * Sums all nine categories. Because each category sums to zero across positions, the totals
	 * for all positions do too. The first call triggers every lazy calculation.
	 */
	public int totalPointsForPlayerAtPosition(int playerPosition) {
		int points = 0;
		
		points += this.getSurrenderScoreForPlayerAtPosition(playerPosition);
		points += this.getNaturalScoreForPlayerAtPosition(playerPosition);
		points += this.getTopTotalForPlayerAtPosition(playerPosition);
		points += this.getMiddleTotalForPlayerAtPosition(playerPosition);
		points += this.getBottomTotalForPlayerAtPosition(playerPosition);
		points += this.getScoopPointsForPlayerAtPosition(playerPosition);
		points += this.getTopRoyaltiesForPlayerAtPosition(playerPosition);
		points += this.getMiddleRoyaltiesForPlayerAtPosition(playerPosition);
		points += this.getBottomRoyaltiesForPlayerAtPosition(playerPosition);

		return points;
	}

	/**
	 * Like every per-category getter here, this runs the full pairwise pass on first use and
	 * afterwards only reads the cached slot.
	 */
	public int getSurrenderScoreForPlayerAtPosition(int playerPosition) {
		int points = 0;
		points = this.calculateSurrenderScores()[playerPosition];
		return points;
	}

	/**
	 * Filled once; later calls return the cached array even if hand states have changed since.
	 */
	private int[] calculateSurrenderScores() {
		if (this.surrenderScores == null) {
			this.surrenderScores = new int[this.hands.size()];
			// Unlike the other categories, pairs are not filtered by shouldEvaluatePlayers,
			// because surrendered or departed hands must still be paired to pay or collect
			// surrender points; only criss-cross skipping applies.
			for (int i = 0; i < this.hands.size() - 1; i++) {
				for (int j = i + 1; j < this.hands.size(); j++) {
					if (shouldEvaluatePlayersInCrissCross(i, j)) {
						int score = this.surrenderScoreForPVP(i, j);
						this.surrenderScores[i] += score;
						this.surrenderScores[j] -= score;
					}
				}
			}
		}
		return this.surrenderScores;
	}

	/**
	 * Returns the result from player's side. With surrenderPoints at 3, an opponent who alone
	 * surrendered gives +3 and a player who alone surrendered gives -3. A departed seat or a
	 * double surrender gives 0.
	 */
	private int surrenderScoreForPVP(int player, int opponent) {
		int score = 0;

		// Check to see if either one has left the game, or has surrendered.
		boolean playerLeft = this.hands.get(player).hasLeft();
		boolean opponentLeft = this.hands.get(opponent).hasLeft();
		boolean playerSurrendered = this.hands.get(player).isSurrendered;
		boolean opponentSurrendered = this.hands.get(opponent).isSurrendered;
		
		// If either has left, or both have surrendered, then the hands are 0 score.
		score = (playerLeft | opponentLeft | (playerSurrendered & opponentSurrendered)) ? 0
				// If just the opponent has surrendered, the score is positive for the player.
				: (opponentSurrendered ? this.rules.surrenderPoints
				// If just the player has surrendered, the score is negative for the player.
						: (playerSurrendered ? this.rules.surrenderPoints * -1
				// If neither has surrendered, return the neutral 'no score' result.
								: 0));

		return score;
	}

	public int getNaturalScoreForPlayerAtPosition(int playerPosition) {
		int points = 0;
		points = this.calculateNaturalScores()[playerPosition];
		return points;
	}

	private int[] calculateNaturalScores() {
		if (this.naturalHands == null) {
			// Each player with a natural collects its full bonus from every other eligible player.
			// If both sides of a pair hold naturals, bonuses flow both ways and the pair nets the
			// difference.
			this.naturalHands = new int[this.hands.size()];
			for (int i = 0; i < this.hands.size(); i++) {
				int bonus = this.naturalsBonusForPlayer(i);
				if (bonus > 0) {
					// The inner loop covers every position including i itself; that self-pair adds
					// and subtracts the same bonus and nets zero.
					for (int j = 0; j < this.hands.size(); j++) {
						if (this.shouldEvaluatePlayers(i, j)
								& shouldEvaluatePlayersInCrissCross(i, j)) {
							this.naturalHands[i] += bonus;
							this.naturalHands[j] -= bonus;
						}
					}
				}
			}
		}

		return this.naturalHands;
	}

	public int getTopTotalForPlayerAtPosition(int playerPosition) {
		int points = 0;
		points = this.calculateTopTotals()[playerPosition];
		return points;
	}

	private int[] calculateTopTotals() {
		if (this.topTotals == null) {
			this.topTotals = new int[this.hands.size()];
			// Hands that surrendered or left are excluded here; their surrender payments are
			// settled only in calculateSurrenderScores.
			for (int i = 0; i < this.hands.size() - 1; i++) {
				for (int j = i + 1; j < this.hands.size(); j++) {
					if (this.shouldEvaluatePlayers(i, j)
							& shouldEvaluatePlayersInCrissCross(i, j)) {
						int score = this.topLineScoreForPVP(i, j);
						this.topTotals[i] += score;
						this.topTotals[j] -= score;
					}
				}
			}
		}
		return this.topTotals;
	}

	public int getMiddleTotalForPlayerAtPosition(int playerPosition) {
		int points = 0;
		points = this.calculateMiddleTotals()[playerPosition];
		return points;
	}

	private int[] calculateMiddleTotals() {
		if (this.middleTotals == null) {
			this.middleTotals = new int[this.hands.size()];
			for (int i = 0; i < this.hands.size() - 1; i++) {
				for (int j = i + 1; j < this.hands.size(); j++) {
					if (this.shouldEvaluatePlayers(i, j)
							& shouldEvaluatePlayersInCrissCross(i, j)) {
						int score = this.middleLineScoreForPVP(i, j);
						this.middleTotals[i] += score;
						this.middleTotals[j] -= score;
					}
				}
			}
		}
		return this.middleTotals;
	}

	public int getBottomTotalForPlayerAtPosition(int playerPosition) {
		int points = 0;
		points = this.calculateBottomTotals()[playerPosition];
		return points;
	}

	private int[] calculateBottomTotals() {
		if (this.bottomTotals == null) {
			this.bottomTotals = new int[this.hands.size()];
			for (int i = 0; i < this.hands.size() - 1; i++) {
				for (int j = i + 1; j < this.hands.size(); j++) {
					if (this.shouldEvaluatePlayers(i, j)
							& shouldEvaluatePlayersInCrissCross(i, j)) {
						int score = this.bottomLineScoreForPVP(i, j);
						this.bottomTotals[i] += score;
						this.bottomTotals[j] -= score;
					}
				}
			}
		}

		return this.bottomTotals;
	}

	public int getScoopPointsForPlayerAtPosition(int playerPosition) {
		int points = 0;
		points = this.calculateScoopTotals()[playerPosition];
		return points;
	}

	/**
	 * Recomputes the three line scores per pair instead of reading the line totals, because those
	 * totals are summed over all opponents while a scoop is decided pair by pair.
	 */
	private int[] calculateScoopTotals() {

		if (this.scoopPoints == null) {
			this.scoopPoints = new int[this.hands.size()];
			for (int i = 0; i < this.hands.size() - 1; i++) {
				for (int j = i + 1; j < this.hands.size(); j++) {
					if (this.shouldEvaluatePlayers(i, j)
							& this.shouldEvaluatePlayersInCrissCross(i, j)) {
						int score = this.scoopBonusForPVP(i, j);
						this.scoopPoints[i] += score;
						this.scoopPoints[j] -= score;
					}
				}
			}
		}
		return this.scoopPoints;
	}

	public int getTopRoyaltiesForPlayerAtPosition(int playerPosition) {
		int points = 0;
		points = this.calculateTopRoyalties()[playerPosition];
		return points;
	}

	private int[] calculateTopRoyalties() {
		if (this.topRoyalties == null) {
			this.topRoyalties = new int[this.hands.size()];
			for (int i = 0; i < this.hands.size() - 1; i++) {
				for (int j = i + 1; j < this.hands.size(); j++) {
					if (this.shouldEvaluatePlayers(i, j)
							& this.shouldEvaluatePlayersInCrissCross(i, j)) {
						int score = this.topLineRoyaltiesForPVP(i, j);
						this.topRoyalties[i] += score;
						this.topRoyalties[j] -= score;
					}
				}
			}
		}
		return this.topRoyalties;
	}

	public int getMiddleRoyaltiesForPlayerAtPosition(int playerPosition) {
		int points = 0;
		points = this.calculateMiddleRoyalties()[playerPosition];
		return points;
	}

	private int[] calculateMiddleRoyalties() {
		if (this.middleRoyalties == null) {
			this.middleRoyalties = new int[this.hands.size()];
			for (int i = 0; i < this.hands.size() - 1; i++) {
				for (int j = i + 1; j < this.hands.size(); j++) {
					if (this.shouldEvaluatePlayers(i, j)
							& this.shouldEvaluatePlayersInCrissCross(i, j)) {
						int score = this.middleLineRoyaltiesForPVP(i, j);
						this.middleRoyalties[i] += score;
						this.middleRoyalties[j] -= score;
					}
				}
			}
		}

		return this.middleRoyalties;
	}

	public int getBottomRoyaltiesForPlayerAtPosition(int playerPosition) {
		int points = 0;
		points = this.calculateBottomRoyalties()[playerPosition];
		return points;
	}

	private int[] calculateBottomRoyalties() {
		if (this.bottomRoyalties == null) {
			this.bottomRoyalties = new int[this.hands.size()];
			for (int i = 0; i < this.hands.size() - 1; i++) {
				for (int j = i + 1; j < this.hands.size(); j++) {
					if (this.shouldEvaluatePlayers(i, j)
							& this.shouldEvaluatePlayersInCrissCross(i, j)) {
						int score = this.bottomLineRoyaltiesForPVP(i, j);
						this.bottomRoyalties[i] += score;
						this.bottomRoyalties[j] -= score;
					}
				}
			}
		}

		return this.bottomRoyalties;
	}

	/**
	 * Royalty exchange on the top line for one pair, positive when it favours player1. With
	 * onlyHigherRoyalty off it is the difference: player1 royalty 2 against player2 royalty 5
	 * gives -3.
	 */
	private int topLineRoyaltiesForPVP(int player1, int player2) {
		int score = 0;

		// Check for surrender.
		if (this.hands.get(player1).isSurrenderedOrPlayerLeft() || this.hands.get(player2).isSurrenderedOrPlayerLeft()) {
			score = 0;
		} else // No surrender, keep evaluating.
		// Check for naturals end hand.
		if (this.rules.naturalsEndHand
				&& (this.naturalsBonusForPlayer(player1) > 0 || this
						.naturalsBonusForPlayer(player2) > 0)) {
			// When naturals end the hand, a natural held by either side cancels this pair's
			// royalties; the naturals themselves are paid in calculateNaturalScores.
			score = 0;
		} else {
			// Getting down to it. Are the players timed out or misset?
			boolean playerHandNoScore = this.isPlayerTimedOut(player1)
					|| this.isPlayerMisset(player1) ? true : false;
			boolean opponentHandNoScore = this.isPlayerTimedOut(player2)
					|| this.isPlayerMisset(player2) ? true : false;
			int playerRoyalties = 0;
			int opponentRoyalties = 0;
			int playerHandRank = 0;
			int opponentHandRank = 0;
			if (!playerHandNoScore) {
				playerHandRank = this.getTopCardRank(player1);
				playerRoyalties = this
						.getThreeCardRoyaltyForRank(playerHandRank);
			}

			if (!opponentHandNoScore) {
				opponentHandRank = this.getTopCardRank(player2);
				opponentRoyalties = this
						.getThreeCardRoyaltyForRank(opponentHandRank);
			}

			// A timed-out or misset hand earns no royalty but still pays the opponent's full
			// royalty; if both hands are in that state the pair scores 0.
			if (playerHandNoScore == true) {
				if (opponentHandNoScore == false) {
					score = opponentRoyalties * -1;
				}
			} else if (opponentHandNoScore == true) {
				score = playerRoyalties;
			} else if (this.rules.onlyHigherRoyalty) {
				if (playerHandNoScore == false
						&& (playerHandRank < opponentHandRank || opponentHandNoScore))
					score = playerRoyalties;
				else if (opponentHandNoScore == false
						&& (opponentHandRank < playerHandRank || playerHandNoScore)) {
					score = opponentRoyalties * -1;
				}
			} else
				score = playerRoyalties - opponentRoyalties;

		}

		return score;
	}

	/**
	 * Same rules as the top line, but ranks come from the middle five cards and royalty amounts
	 * from rules.middleLineRoyalties.
	 */
	private int middleLineRoyaltiesForPVP(int player1, int player2) {
		int score = 0;

		// Check for surrender.
		if (this.hands.get(player1).isSurrenderedOrPlayerLeft() || this.hands.get(player2).isSurrenderedOrPlayerLeft()) {
			score = 0;
		} else // No surrender, keep evaluating.
		// Check for naturals end hand.
		if (this.rules.naturalsEndHand
				&& (this.naturalsBonusForPlayer(player1) > 0 || this
						.naturalsBonusForPlayer(player2) > 0)) {
			score = 0;
		} else {
			// Getting down to it. Are the players timed out or misset?
			boolean playerHandNoScore = this.isPlayerTimedOut(player1)
					|| this.isPlayerMisset(player1) ? true : false;
			boolean opponentHandNoScore = this.isPlayerTimedOut(player2)
					|| this.isPlayerMisset(player2) ? true : false;
			int playerRoyalties = 0;
			int opponentRoyalties = 0;
			int playerHandRank = 0;
			int opponentHandRank = 0;
			if (!playerHandNoScore) {
				playerHandRank = this.getMiddleCardRank(player1);
				playerRoyalties = this
						.getMiddleCardRoyaltyForRank(playerHandRank);
			}

			if (!opponentHandNoScore) {
				opponentHandRank = this.getMiddleCardRank(player2);
				opponentRoyalties = this
						.getMiddleCardRoyaltyForRank(opponentHandRank);
			}

			if (playerHandNoScore == true) {
				if (opponentHandNoScore == false) {
					score = opponentRoyalties * -1;
				}
			} else if (opponentHandNoScore == true) {
				score = playerRoyalties;
			} else if (this.rules.onlyHigherRoyalty) {
				if (playerHandNoScore == false
						&& (playerHandRank < opponentHandRank || opponentHandNoScore))
					score = playerRoyalties;
				else if (opponentHandNoScore == false
						&& (opponentHandRank < playerHandRank || playerHandNoScore)) {
					score = opponentRoyalties * -1;
				}
			} else
				score = playerRoyalties - opponentRoyalties;

		}

		return score;
	}

	/**
	 * Same rules as the top line, but ranks come from the bottom five cards and royalty amounts
	 * from rules.bottomLineRoyalties.
	 */
	private int bottomLineRoyaltiesForPVP(int player1, int player2) {
		int score = 0;

		// Check for surrender.
		if (this.hands.get(player1).isSurrenderedOrPlayerLeft() || this.hands.get(player2).isSurrenderedOrPlayerLeft()) {
			score = 0;
		} else // No surrender, keep evaluating.
		// Check for naturals end hand.
		if (this.rules.naturalsEndHand
				&& (this.naturalsBonusForPlayer(player1) > 0 || this
						.naturalsBonusForPlayer(player2) > 0)) {
			score = 0;
		} else {
			// Getting down to it. Are the players timed out or misset?
			boolean playerHandNoScore = this.isPlayerTimedOut(player1)
					|| this.isPlayerMisset(player1) ? true : false;
			boolean opponentHandNoScore = this.isPlayerTimedOut(player2)
					|| this.isPlayerMisset(player2) ? true : false;
			int playerRoyalties = 0;
			int opponentRoyalties = 0;
			int playerHandRank = 0;
			int opponentHandRank = 0;
			if (!playerHandNoScore) {
				playerHandRank = this.getBottomCardRank(player1);
				playerRoyalties = this
						.getBottomCardRoyaltyForRank(playerHandRank);
			}

			if (!opponentHandNoScore) {
				opponentHandRank = this.getBottomCardRank(player2);
				opponentRoyalties = this
						.getBottomCardRoyaltyForRank(opponentHandRank);
			}

			if (playerHandNoScore == true) {
				if (opponentHandNoScore == false) {
					score = opponentRoyalties * -1;
				}
			} else if (opponentHandNoScore == true) {
				score = playerRoyalties;
			} else if (this.rules.onlyHigherRoyalty) {
				if (playerHandNoScore == false
						&& (playerHandRank < opponentHandRank || opponentHandNoScore))
					score = playerRoyalties;
				else if (opponentHandNoScore == false
						&& (opponentHandRank < playerHandRank || playerHandNoScore)) {
					score = opponentRoyalties * -1;
				}
			} else
				score = playerRoyalties - opponentRoyalties;

		}

		return score;
	}

	/**
	 * Maps a three-card evaluator rank to its class with PokerLib.hand_rank3 and looks up the
	 * configured top-line royalty. Any class without a case, such as a high-card hand, falls
	 * through with royalty 0.
	 */
	private int getThreeCardRoyaltyForRank(int playerHandRank) {

		int royalty = 0;
		int rank = PokerLib.hand_rank3((short) playerHandRank);

		// Three card hand classes: 10-22 are pairs 22..AA, 23-35 are trips 222..AAA.
		switch (rank) {
		case PokerLib.PAIR_22:
			royalty = this.rules.topLineRoyalties.royalty22;
			break;
		case PokerLib.PAIR_33:
			royalty = this.rules.topLineRoyalties.royalty33;
			break;
		case PokerLib.PAIR_44:
			royalty = this.rules.topLineRoyalties.royalty44;
			break;
		case PokerLib.PAIR_55:
			royalty = this.rules.topLineRoyalties.royalty55;
			break;
		case PokerLib.PAIR_66:
			royalty = this.rules.topLineRoyalties.royalty66;
			break;
		case PokerLib.PAIR_77:
			royalty = this.rules.topLineRoyalties.royalty77;
			break;
		case PokerLib.PAIR_88:
			royalty = this.rules.topLineRoyalties.royalty88;
			break;
		case PokerLib.PAIR_99:
			royalty = this.rules.topLineRoyalties.royalty99;
			break;
		case PokerLib.PAIR_TT:
			royalty = this.rules.topLineRoyalties.royaltyTT;
			break;
		case PokerLib.PAIR_JJ:
			royalty = this.rules.topLineRoyalties.royaltyJJ;
			break;
		case PokerLib.PAIR_QQ:
			royalty = this.rules.topLineRoyalties.royaltyQQ;
			break;
		case PokerLib.PAIR_KK:
			royalty = this.rules.topLineRoyalties.royaltyKK;
			break;
		case PokerLib.PAIR_AA:
			royalty = this.rules.topLineRoyalties.royaltyAA;
			break;

		case PokerLib.THREE_222:
			royalty = this.rules.topLineRoyalties.royalty222;
			break;
		case PokerLib.THREE_333:
			royalty = this.rules.topLineRoyalties.royalty333;
			break;
		case PokerLib.THREE_444:
			royalty = this.rules.topLineRoyalties.royalty444;
			break;
		case PokerLib.THREE_555:
			royalty = this.rules.topLineRoyalties.royalty555;
			break;
		case PokerLib.THREE_666:
			royalty = this.rules.topLineRoyalties.royalty666;
			break;
		case PokerLib.THREE_777:
			royalty = this.rules.topLineRoyalties.royalty777;
			break;
		case PokerLib.THREE_888:
			royalty = this.rules.topLineRoyalties.royalty888;
			break;
		case PokerLib.THREE_999:
			royalty = this.rules.topLineRoyalties.royalty999;
			break;
		case PokerLib.THREE_TTT:
			royalty = this.rules.topLineRoyalties.royaltyTTT;
			break;
		case PokerLib.THREE_JJJ:
			royalty = this.rules.topLineRoyalties.royaltyJJJ;
			break;
		case PokerLib.THREE_QQQ:
			royalty = this.rules.topLineRoyalties.royaltyQQQ;
			break;
		case PokerLib.THREE_KKK:
			royalty = this.rules.topLineRoyalties.royaltyKKK;
			break;
		case PokerLib.THREE_AAA:
			royalty = this.rules.topLineRoyalties.royaltyAAA;
			break;

		}

		return royalty;
	}

	/**
	 * Classes without a case, such as high card, leave the royalty at 0. The amounts come from the
	 * middle table, which can differ from the bottom one.
	 */
	private int getMiddleCardRoyaltyForRank(int playerHandRank) {
		int royalty = 0;
		int rank = PokerLib.hand_rank(playerHandRank);

		// Five card hand classes: 0 royal flush down to 8 pair.
		switch (rank) {
		case PokerLib.ROYAL_FLUSH:
			royalty = this.rules.middleLineRoyalties.royaltyRoyalFlush;
			break;
		case PokerLib.STRAIGHT_FLUSH:
			royalty = this.rules.middleLineRoyalties.royaltyStraightFlush;
			break;
		case PokerLib.FOUR_OF_A_KIND:
			royalty = this.rules.middleLineRoyalties.royaltyFourOfAKind;
			break;
		case PokerLib.FULL_HOUSE:
			royalty = this.rules.middleLineRoyalties.royaltyFullHouse;
			break;
		case PokerLib.FLUSH:
			royalty = this.rules.middleLineRoyalties.royaltyFlush;
			break;
		case PokerLib.STRAIGHT:
			royalty = this.rules.middleLineRoyalties.royaltyStraight;
			break;
		case PokerLib.THREE_OF_A_KIND:
			royalty = this.rules.middleLineRoyalties.royaltyThreeOfAKind;
			break;
		case PokerLib.TWO_PAIR:
			royalty = this.rules.middleLineRoyalties.royaltyTwoPair;
			break;
		case PokerLib.ONE_PAIR:
			royalty = this.rules.middleLineRoyalties.royaltyPair;
			break;
		}
		return royalty;
	}

	/**
	 * Bottom-line counterpart of the middle lookup, reading rules.bottomLineRoyalties; unmatched
	 * classes give 0.
	 */
	private int getBottomCardRoyaltyForRank(int playerHandRank) {

		int royalty = 0;
		int rank = PokerLib.hand_rank(playerHandRank);

		// Five card hand classes: 0 royal flush down to 8 pair.
		switch (rank) {
		case PokerLib.ROYAL_FLUSH:
			royalty = this.rules.bottomLineRoyalties.royaltyRoyalFlush;
			break;
		case PokerLib.STRAIGHT_FLUSH:
			royalty = this.rules.bottomLineRoyalties.royaltyStraightFlush;
			break;
		case PokerLib.FOUR_OF_A_KIND:
			royalty = this.rules.bottomLineRoyalties.royaltyFourOfAKind;
			break;
		case PokerLib.FULL_HOUSE:
			royalty = this.rules.bottomLineRoyalties.royaltyFullHouse;
			break;
		case PokerLib.FLUSH:
			royalty = this.rules.bottomLineRoyalties.royaltyFlush;
			break;
		case PokerLib.STRAIGHT:
			royalty = this.rules.bottomLineRoyalties.royaltyStraight;
			break;
		case PokerLib.THREE_OF_A_KIND:
			royalty = this.rules.bottomLineRoyalties.royaltyThreeOfAKind;
			break;
		case PokerLib.TWO_PAIR:
			royalty = this.rules.bottomLineRoyalties.royaltyTwoPair;
			break;
		case PokerLib.ONE_PAIR:
			royalty = this.rules.bottomLineRoyalties.royaltyPair;
			break;
		}
		return royalty;
	}

	/**
	 * Top-line result for one pair, plus or minus pointsPerLine from player1's view. The no-score
	 * check runs before the naturals check, so a timed-out or misset hand loses the line to a
	 * valid opponent even when naturalsEndHand is set.
	 */
	private int topLineScoreForPVP(int player1, int player2) {
		int score = 0;
		// Getting down to it. Are the players timed out or misset?
		boolean playerHandNoScore = this.isPlayerTimedOut(player1)
				|| this.isPlayerMisset(player1) ? true : false;
		boolean opponentHandNoScore = this.isPlayerTimedOut(player2)
				|| this.isPlayerMisset(player2) ? true : false;

		if (playerHandNoScore) {
			if (!opponentHandNoScore)
				score = -1 * this.rules.pointsPerLine;
		} else if (opponentHandNoScore) {
			score = this.rules.pointsPerLine;
		} else

		// Check for naturals end hand.
		if (this.rules.naturalsEndHand
				&& (this.naturalsBonusForPlayer(player1) > 0 || this
						.naturalsBonusForPlayer(player2) > 0)) {
			score = 0;
		} else {
			int playerHandRank = this.getTopCardRank(player1);
			int opponentHandRank = this.getTopCardRank(player2);

			// A smaller evaluator rank is the stronger hand and wins the point; equal ranks tie at
			// 0.
			if ((playerHandRank < opponentHandRank))
				score = this.rules.pointsPerLine;
			else if (opponentHandRank < playerHandRank)
				score = -1 * this.rules.pointsPerLine;
		}
		return score;
	}

	private int middleLineScoreForPVP(int player1, int player2) {
		int score = 0;
		// Getting down to it. Are the players timed out or misset?
		boolean playerHandNoScore = this.isPlayerTimedOut(player1)
				|| this.isPlayerMisset(player1) ? true : false;
		boolean opponentHandNoScore = this.isPlayerTimedOut(player2)
				|| this.isPlayerMisset(player2) ? true : false;

		if (playerHandNoScore) {
			if (!opponentHandNoScore)
				score = -1 * this.rules.pointsPerLine;
		} else if (opponentHandNoScore) {
			score = this.rules.pointsPerLine;
		} else

		// Check for naturals end hand.
		if (this.rules.naturalsEndHand
				&& (this.naturalsBonusForPlayer(player1) > 0 || this
						.naturalsBonusForPlayer(player2) > 0)) {
			score = 0;
		} else {
			int playerHandRank = this.getMiddleCardRank(player1);
			int opponentHandRank = this.getMiddleCardRank(player2);

			// With highOnly set the sign flips, so on this line the numerically higher rank takes
			// the point. With pointsPerLine 1 and ranks 100 against 200, player1 gets -1 instead
			// of +1.
			int deuceVariation = this.rules.highOnly ? -1 : 1;

			if ((playerHandRank < opponentHandRank))
				score = deuceVariation * this.rules.pointsPerLine;
			else if (opponentHandRank < playerHandRank)
				score = deuceVariation * -1 * this.rules.pointsPerLine;

		}
		return score;
	}

	/**
	 * Bottom-line counterpart of topLineScoreForPVP, with the same no-score, naturals and
	 * lower-rank-wins rules.
	 */
	private int bottomLineScoreForPVP(int player1, int player2) {
		int score = 0;
		// Getting down to it. Are the players timed out or misset?
		boolean playerHandNoScore = this.isPlayerTimedOut(player1)
				|| this.isPlayerMisset(player1) ? true : false;
		boolean opponentHandNoScore = this.isPlayerTimedOut(player2)
				|| this.isPlayerMisset(player2) ? true : false;

		if (playerHandNoScore) {
			if (!opponentHandNoScore)
				score = -1 * this.rules.pointsPerLine;
		} else if (opponentHandNoScore) {
			score = this.rules.pointsPerLine;
		} else

		// Check for naturals end hand.
		if (this.rules.naturalsEndHand
				&& (this.naturalsBonusForPlayer(player1) > 0 || this
						.naturalsBonusForPlayer(player2) > 0)) {
			score = 0;
		} else {
			int playerHandRank = this.getBottomCardRank(player1);
			int opponentHandRank = this.getBottomCardRank(player2);

			if ((playerHandRank < opponentHandRank))
				score = this.rules.pointsPerLine;
			else if (opponentHandRank < playerHandRank)
				score = -1 * this.rules.pointsPerLine;
		}
		return score;
	}

	private int scoopBonusForPVP(int player1, int player2) {
		int result = 0;
		if (!this.hands.get(player1).isSurrenderedOrPlayerLeft() && !this.hands.get(player2).isSurrenderedOrPlayerLeft()) {
			int topScore = this.topLineScoreForPVP(player1, player2);
			int middleScore = this.middleLineScoreForPVP(player1, player2);
			int bottomScore = this.bottomLineScoreForPVP(player1, player2);

			// A scoop needs all three lines strictly won, or all three strictly lost; a single
			// tied line, such as equal top ranks, gives 0 scoop points.
			result = (topScore > 0 && middleScore > 0 && bottomScore > 0) ? this.rules.scoopPoints
					: (topScore < 0 && middleScore < 0 && bottomScore < 0) ? (this.rules.scoopPoints * -1)
							: 0;
		}
		return result;
	}

	/**
	 * Adds every natural pattern the hand matches, so bonuses stack. A hand with six pairs and no
	 * card of value 10 or more earns both the six-pairs and the no-broadway bonus.
	 */
	private int naturalsBonusForPlayer(int player) {
		int bonus = 0;
		Hand hand = this.hands.get(player);

		// A hand disqualified in any of these ways earns no natural bonus at all.
		if (!this.rules.naturalsAllowed
				|| this.isPlayerTimedOut(player)
				|| hand.isSurrenderedOrPlayerLeft() 
				|| this.isPlayerMisset(player)) {
			return bonus;
		}

		bonus += this.isNoBroadWayCards(hand) ? this.rules.naturalsPoints.naturalsBonusNoBroadway
				: 0;
		bonus += this.isThreeFlushes(player, hand) ? this.rules.naturalsPoints.naturalsBonusThreeFlushes
				: 0;
		bonus += this.isThreeStraights(player, hand) ? this.rules.naturalsPoints.naturalsBonusThreeStraights
				: 0;
		bonus += this.isSixPairs(hand) ? this.rules.naturalsPoints.naturalsBonusSixPairs
				: 0;
		bonus += this.isCompleteStraight(hand) ? this.rules.naturalsPoints.naturalsBonusDragon
				: 0;

		return bonus;
	}

	/**
	 * Both five-card lines must rank in a flush class (flush, straight flush or royal flush)
	 * before the top three cards are checked for a single suit.
	 */
	private boolean isThreeFlushes(int player, Hand hand) {
		boolean result = false;
		int rank, absoluteRank;
		rank = this.getBottomCardRank(player);
		absoluteRank = PokerLib.hand_rank(rank);
		if (absoluteRank == PokerLib.FLUSH
				|| absoluteRank == PokerLib.STRAIGHT_FLUSH
				|| absoluteRank == PokerLib.ROYAL_FLUSH) {
			rank = this.getMiddleCardRank(player);
			absoluteRank = PokerLib.hand_rank(rank);
			if (absoluteRank == PokerLib.FLUSH
					|| absoluteRank == PokerLib.STRAIGHT_FLUSH
					|| absoluteRank == PokerLib.ROYAL_FLUSH) {
				result = this.isThreeCardFlush(hand.getTopCards());
			}
		}
		return result;
	}

	/**
	 * Compares the type field of the first three cards; the list must hold at least three cards.
	 */
	private boolean isThreeCardFlush(ArrayList<Card> cards) {
		Card c1 = cards.get(0);
		Card c2 = cards.get(1);
		Card c3 = cards.get(2);

		return (c1.type == c2.type && c2.type == c3.type) ? true : false;
	}

	/**
	 * Fails on the first card with value 10 or more; an empty card list passes.
	 */
	private boolean isNoBroadWayCards(Hand hand) {
		for (Card card : hand.getAllCards()) {
			if (card.value >= 10)
				return false;
		}
		return true;
	}

	/**
	 * Sorts a copy so the hand's own list order is untouched. It then passes only when the sorted
	 * values read 14, 13, 12 and so on with no gap or repeat, so thirteen cards pass only as 14
	 * down to 2.
	 */
	private boolean isCompleteStraight(Hand hand) {
		ArrayList<Card> cards = hand.getAllCards();
		ArrayList<Card> cardsAux = new ArrayList<Card>(cards);
		Collections.sort(cardsAux, new CardRankComparator());
		int expectedRank = 14;
		for (Card card : cardsAux) {
			if (card.value != expectedRank--)
				return false;
		}
		return true;
	}

	private boolean isSixPairs(Hand hand) {
		ArrayList<Card> cards = hand.getAllCards();
		ArrayList<Card> cardsAux = new ArrayList<Card>(cards);
		Collections.sort(cardsAux, new CardRankComparator());
		// A matched pair resets previousCard to -1, so each card is paired at most once: three
		// sevens count as one pair and four sevens as two.
		int previousCard = -1;
		int pairs = 0;
		for (Card card : cardsAux) {
			if (card.value == previousCard) {
				previousCard = -1;
				pairs++;
			} else {
				previousCard = card.value;
			}
		}
		// Exactly six pairs are required; a count of seven fails.
		return pairs == 6;

	}

	/**
	 * Same shape as isThreeFlushes, but both five-card lines must be a straight, straight flush or
	 * royal flush before the top three cards are tested.
	 */
	private boolean isThreeStraights(int player, Hand hand) {
		boolean result = false;
		int rank, absoluteRank;
		rank = this.getBottomCardRank(player);
		absoluteRank = PokerLib.hand_rank(rank);
		if (absoluteRank == PokerLib.STRAIGHT
				|| absoluteRank == PokerLib.STRAIGHT_FLUSH
				|| absoluteRank == PokerLib.ROYAL_FLUSH) {
			rank = this.getMiddleCardRank(player);
			absoluteRank = PokerLib.hand_rank(rank);
			if (absoluteRank == PokerLib.STRAIGHT
					|| absoluteRank == PokerLib.STRAIGHT_FLUSH
					|| absoluteRank == PokerLib.ROYAL_FLUSH) {
				result = this.isThreeCardStraight(hand.getTopCards());
			}
		}
		return result;
	}

	/**
	 * Reads the sorted copy highest first. It accepts three consecutive values such as 12, 11, 10,
	 * or 14, 3, 2 with the ace playing low.
	 */
	private boolean isThreeCardStraight(ArrayList<Card> cards) {
		boolean result = false;
		ArrayList<Card> cardAux = new ArrayList<Card>(cards);
		Collections.sort(cardAux, new CardRankComparator());

		Card c1 = cardAux.get(0);
		Card c2 = cardAux.get(1);
		Card c3 = cardAux.get(2);
		result = (c1.value == 14 && c3.value == 2 && c2.value == 3)
				|| (c2.value + 1 == c1.value && c3.value + 1 == c2.value) ? true
				: false;
		return result;
	}

	/**
	 * Caches the result per position, and a surrendered or departed hand is never misset.
	 * Otherwise lower ranks count as stronger: under highOnly only a top stronger than the bottom
	 * counts, else a top stronger than the middle or a middle stronger than the bottom.
	 */
	public boolean isPlayerMisset(int player) {
		boolean result = false;

		if (this.handsMisset[player] == null) {
			Hand hand = this.hands.get(player);
			hand.getTopCards();
			hand.getMiddleCards();
			hand.getBottomCards();

			if (hand.isSurrenderedOrPlayerLeft()) {
				this.handsMisset[player] = false;
				return result;
			}

			int topHandRank = this.getTopCardRank(player);
			int middleHandRank = this.getMiddleCardRank(player);
			int bottomHandRank = this.getBottomCardRank(player);

			this.handsMisset[player] = (result = this.rules.highOnly ? (topHandRank < bottomHandRank ? true
					: false)
					: ((topHandRank < middleHandRank || middleHandRank < bottomHandRank) ? true
							: false));
		} else {
			result = this.handsMisset[player];
		}
		return result;
	}

	/**
	 * Converts each of the first five cards to the evaluator's integer form and returns PokerLib's
	 * five-card rank; the list needs at least five cards.
	 */
	private short getFiveCardRank(ArrayList<Card> cards) {
		return PokerLib.eval_5hand_fast(this.convertToEvaluatorCard(cards.get(0)),
				this.convertToEvaluatorCard(cards.get(1)), this
						.convertToEvaluatorCard(cards.get(2)), this
						.convertToEvaluatorCard(cards.get(3)), this
						.convertToEvaluatorCard(cards.get(4)));
	}

	/**
	 * Three-card counterpart used for the top line; the list needs at least three cards.
	 */
	private short getThreeCardRank(ArrayList<Card> topCards) {
		return PokerLib.eval_3hand_fast(this.convertToEvaluatorCard(topCards.get(0)),
				this.convertToEvaluatorCard(topCards.get(1)), this
						.convertToEvaluatorCard(topCards.get(2)));
	}

	/**
	 * Ranks all three lines of a hand on first request and caches them in the order top, middle,
	 * bottom. The getters below index that row as 0, 1 and 2.
	 */
	private short[] calculateRanks(int player) {

		if (this.handRanks[player] == null) {

			this.handRanks[player] = new short[3];
			Hand hand = this.hands.get(player);

			this.handRanks[player][0] = this.getThreeCardRank(hand.getTopCards());
			this.handRanks[player][1] = this.getFiveCardRank(hand.getMiddleCards());
			this.handRanks[player][2] = this.getFiveCardRank(hand.getBottomCards());

		}
		return this.handRanks[player];
	}

	/**
	 * Returns a short, while the middle and bottom getters widen to int; all three read the same
	 * cached row.
	 */
	public short getTopCardRank(int player) {
		return this.calculateRanks(player)[0];
	}

	public int getMiddleCardRank(int player) {
		return this.calculateRanks(player)[1];
	}

	public int getBottomCardRank(int player) {
		return this.calculateRanks(player)[2];
	}

	/**
	 * Encodes the card's rank and suit in the integer form that PokerLib's evaluators take.
	 */
	private int convertToEvaluatorCard(Card card) {
		return PokerLib.card_with_rank_and_suit(card.getRank(), card.getSuit());
	}

	private boolean isPlayerTimedOut(int player) {
		Hand hand = this.hands.get(player);
		return hand.isTimedOut();
	}

	/**
	 * False when either hand has surrendered or left, so every category except surrender skips
	 * that pair.
	 */
	private boolean shouldEvaluatePlayers(int player1, int player2) {
		Hand hand1 = this.hands.get(player1);
		Hand hand2 = this.hands.get(player2);

		return !hand1.isSurrenderedOrPlayerLeft() && !hand2.isSurrenderedOrPlayerLeft();
	}

	/**
	 * With crissCross on, positions exactly two apart are never scored against each other. At a
	 * four-seat table that skips 0 against 2 and 1 against 3, leaving four of the six pairs.
	 */
	private boolean shouldEvaluatePlayersInCrissCross(int player1, int player2) {
		return this.rules.crissCross && (Math.abs(player1 - player2) == 2) ? false
				: true;
	}

	/**
	 * Returns false for a surrendered, departed or misset hand, or when fantasyland is disabled.
	 * The non-short-circuit & runs and caches isPlayerMisset even when another check already
	 * fails.
	 */
	public boolean shouldBeNextRoundFantasyLand(int player, boolean isCurrentRoundFantasyLand) {
		boolean shouldBeNextRoundFantasyLand = false;
		if (!this.hands.get(player).isSurrenderedOrPlayerLeft() & !this.isPlayerMisset(player) & this.rules.fantasyland) {
			int topRank = PokerLib.hand_rank3(this
					.getTopCardRank(player));
			int middleRank = PokerLib.hand_rank(this
					.getMiddleCardRank(player));
			int bottomRank = PokerLib.hand_rank(this
					.getBottomCardRank(player));
			// A player already in fantasyland stays when any line meets its remain threshold. That
			// means a top class at or above it, or a middle or bottom class at or below it, since
			// five-card classes count down from royal flush at 0.
			if (isCurrentRoundFantasyLand) {
				if (this.rules.topLineRoyalties.remainFantasyland > topRank
						&& this.rules.middleLineRoyalties.remainFantasyland < middleRank
						&& this.rules.bottomLineRoyalties.remainFantasyland < bottomRank)
					shouldBeNextRoundFantasyLand = false;
				else
					shouldBeNextRoundFantasyLand = true;
			} else {
				// Entry is decided by the top line's class alone; the middle and bottom lines are
				// not consulted.
				if (this.rules.topLineRoyalties.enterFantasyland <= topRank)
					shouldBeNextRoundFantasyLand = true;
				else
					shouldBeNextRoundFantasyLand = false;

			}
		}

		return shouldBeNextRoundFantasyLand;

	}

}
