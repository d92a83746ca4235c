package com.zenrono.loginlibrary.gs.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The lessons of one chapter for one content type (study, test or revise); travels as the
 * "bookContent" extra.
 */
public class GSBookContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<GSLesson> lessonList;

	public ArrayList<GSLesson> getLessonList() {
		return lessonList;
	}

	public void setLessonList(ArrayList<GSLesson> lessonList) {
		this.lessonList = lessonList;
	}
}
