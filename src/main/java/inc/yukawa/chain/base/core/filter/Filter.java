/*
 * Base for query filters, carrying an optional pager whose limit caps the rows that find returns.
 */
package inc.yukawa.chain.base.core.filter;

public abstract class Filter {
	private Pager pager;

	public Pager getPager() {
		return pager;
	}

	public void setPager(Pager pager) {
		this.pager = pager;
	}
}
