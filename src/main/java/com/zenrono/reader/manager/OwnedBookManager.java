package com.zenrono.reader.manager;

/**
 * The owned-book manager of the chapter loader: the same database work as BookManager.
 */
public class OwnedBookManager extends BookManager {
}
