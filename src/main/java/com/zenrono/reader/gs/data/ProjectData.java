package com.zenrono.reader.gs.data;

import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * A chapter (project) of the progress data from the server and its lesson count for one content
 * type. Two entries are equal when project id and content type match.
 */
public class ProjectData {

	private int project_id;
	private LoginLibUtils.UserSelection selection;
	private int count;

	public int getProject_id() {
		return project_id;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	public LoginLibUtils.UserSelection getSelection() {
		return selection;
	}

	public void setSelection(LoginLibUtils.UserSelection selection) {
		this.selection = selection;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ProjectData)) {
			return false;
		}
		ProjectData other = (ProjectData) o;
		return project_id == other.project_id && selection == other.selection;
	}

	@Override
	public int hashCode() {
		return 31 * project_id + (selection == null ? 0 : selection.hashCode());
	}
}
