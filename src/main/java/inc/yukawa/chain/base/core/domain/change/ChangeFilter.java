/*
 * Criteria for matching a change stamp by user and by a date range; it exposes getters only.
 */
package inc.yukawa.chain.base.core.domain.change;

import inc.yukawa.chain.base.core.filter.DateRange;

public class ChangeFilter {
	private String user;
	private DateRange date;

	public String getUser() {
		return user;
	}

	public DateRange getDate() {
		return date;
	}
}
