package droom.sleepIfUCanonh.db;

import java.util.ArrayList;

public class ProblemGroup {
	String title = null;
	ArrayList<NewsArticle> problems = new ArrayList<NewsArticle>();

	public ProblemGroup() {
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show through getProblems.
	 */
	public ProblemGroup(String title, ArrayList<NewsArticle> problems) {
		this.title = title;
		this.problems = problems;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<NewsArticle> getProblems() {
		return problems;
	}

}
