/*
 * Lets a repository stamp the creation and latest-change records onto an entity before writing it.
 */
package inc.yukawa.chain.base.core.domain.change;

public interface Changed {
	void setCreated(Change created);

	void setChange(Change change);
}
