package de.milatec.client;

/**
 * Duck interface holding the flip angle of an entity.
 */
public interface SlimeFlipState {

	/**
	 * Getter and setter for the flip angle kept on the entity.
	 */
	float milatec$flip();

	void milatec$setFlip(float flip);
}
