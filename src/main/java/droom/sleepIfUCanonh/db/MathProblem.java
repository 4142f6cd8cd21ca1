/*
 * Builds a random arithmetic problem and its answer as strings from a difficulty level. It stores
 * its settings as "M,difficulty,problemCount" through toString, and the string constructor reads
 * fields 1 and 2 of that form back. getProblem and getAnswer stay null until generate has run, and
 * generate does not read problemCount.
 */
package droom.sleepIfUCanonh.db;

import droom.sleepIfUCanonh.utils.Logger;

public class MathProblem {

	int difficulty;
	int problemCount;
	String problem;
	String answer;

	public MathProblem() {
		difficulty = 2;
		problemCount = 3;
	}

	public MathProblem(String problemString) {

		try {
			// Any failure here lands in the catch, which resets both values, so a difficulty that
			// parsed is not kept when the count fails. Failures include null input, fewer than
			// three comma fields or non-numeric text.
			difficulty = Integer.parseInt(problemString.split(",")[1]);
			problemCount = Integer.parseInt(problemString.split(",")[2]);
		} catch (Exception e) {
			difficulty = 2;
			problemCount = 3;
		}
	}

	public void generate() {

		Logger.logError("difficulty : " + difficulty + ", #problems : "
				+ problemCount);

		int A, B, C;

		// Difficulty 2 with A=12, B=3, C=40 gives "(12x3)+40" and the answer "76". A difficulty
		// outside 0 to 4 leaves problem and answer unchanged.
		switch (difficulty) {
		case 0:
			// 2-2
			A = randomOfDigits(2);
			B = randomOfDigits(2);

			problem = A + "+" + B;
			answer = "" + (A + B);
			break;
		case 1:
			// 2-2-2
			A = randomOfDigits(2);
			B = randomOfDigits(2);
			C = randomOfDigits(2);

			problem = A + "+" + B + "+" + C;
			answer = "" + (A + B + C);
			break;
		case 2:
			// 2-1+2
			A = randomOfDigits(2);
			B = randomOfDigits(1);
			C = randomOfDigits(2);

			problem = "(" + A + "x" + B + ")+" + C;
			answer = "" + (A * B + C);
			break;
		case 3:
			// 2-2+3
			A = randomOfDigits(2);
			B = randomOfDigits(2);
			C = randomOfDigits(3);

			problem = "(" + A + "x" + B + ")+" + C;
			answer = "" + (A * B + C);
			break;
		case 4:
			// 3-2+4
			A = randomOfDigits(3);
			B = randomOfDigits(2);
			C = randomOfDigits(4);

			problem = "(" + A + "x" + B + ")+" + C;
			answer = "" + (A * B + C);
			break;
		default:
			break;
		}

		Logger.logError("problem : " + problem + ", answer : " + answer);
	}

	/**
	 * Folds the raw draw of 1 to 10^n back into exactly n digits. For two digits, 7 becomes 57 and
	 * 100 becomes 55, giving 10 to 99. One digit gives 2 to 9, and any other digit count returns
	 * 0.
	 */
	private int randomOfDigits(int digits) {

		int A = 0;

		switch (digits) {
		case 1:
			A = (int) (Math.random() * 10) + 1;

			if (A == 10)
				A = 5;
			else if (A == 1)
				A = 3;
			break;
		case 2:
			A = (int) (Math.random() * 100) + 1;

			if (A < 10)
				A += 50;
			else if (A == 100)
				A = 55;
			break;
		case 3:
			A = (int) (Math.random() * 1000) + 1;

			if (A < 100)
				A += 500;
			else if (A == 1000)
				A = 555;
			break;
		case 4:
			A = (int) (Math.random() * 10000) + 1;

			if (A < 1000)
				A += 5000;
			else if (A == 10000)
				A = 5555;
			break;
		}
		return A;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public int getProblemCount() {
		return problemCount;
	}

	public void setProblemCount(int problemCount) {
		// Caps the count at 99; zero and negative values are stored as given.
		this.problemCount = problemCount > 99 ? 99 : problemCount;
	}

	public String getProblem() {
		return problem;
	}

	public String getAnswer() {
		return answer;
	}

	@Override
	public String toString() {
		return "M" + "," + difficulty + "," + problemCount;
	}
}
