package de.milatec.client;

/** Duck interface: per-entity color tint. */
public interface TintState {

	/**
	 * Getter and setter for the tint color kept per entity.
	 */
	int milatec$tint();

	void milatec$setTint(int tint);
}
