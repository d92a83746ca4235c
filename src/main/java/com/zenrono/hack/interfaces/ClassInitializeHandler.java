package com.zenrono.hack.interfaces;

import java.io.Serializable;

/**
 * Handed from the launcher to the screens it starts (inside an Intent, hence Serializable) so
 * they can set up the classes the app needs.
 */
public interface ClassInitializeHandler extends Serializable {

	void initializeClasses();
}
