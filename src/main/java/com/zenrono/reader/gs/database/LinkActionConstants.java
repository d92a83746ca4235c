package com.zenrono.reader.gs.database;

/** Columns of the table link_action (created by CommonDAO). */
public class LinkActionConstants {

	public static final String[] LINK_ACTION_ALL_COLUMNS = { "_id", "link",
			"action_json" };
}
