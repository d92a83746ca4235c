package com.zenrono.loginlibrary.login;

import java.util.concurrent.Executor;

/**
 * Runs each task on a new thread of its own, so a task never waits behind another.
 */
public class ThreadPerTaskExecutor implements Executor {

	@Override
	public void execute(Runnable task) {
		new Thread(task).start();
	}
}
