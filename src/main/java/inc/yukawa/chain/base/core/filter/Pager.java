/*
 * Immutable row cap; find hands the limit to setMaxResults whenever a pager is present.
 */
package inc.yukawa.chain.base.core.filter;

public class Pager {
	private final int limit;

	public Pager(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}
}
