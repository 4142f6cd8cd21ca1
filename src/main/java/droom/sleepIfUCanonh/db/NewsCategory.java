package droom.sleepIfUCanonh.db;

import java.util.ArrayList;

public class NewsCategory {
	String title = null;
	ArrayList<NewsArticle> articles = new ArrayList<NewsArticle>();

	public NewsCategory() {
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show through getArticles.
	 */
	public NewsCategory(String title, ArrayList<NewsArticle> articles) {
		this.title = title;
		this.articles = articles;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<NewsArticle> getArticles() {
		return articles;
	}

}
