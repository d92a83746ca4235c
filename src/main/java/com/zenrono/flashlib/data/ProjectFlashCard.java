package com.zenrono.flashlib.data;

/**
 * The flash cards of one chapter (project); the code only declares lists of it.
 */
public class ProjectFlashCard {
}
