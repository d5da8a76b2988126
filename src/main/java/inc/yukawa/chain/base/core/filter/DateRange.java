/*
 * Optional inclusive bounds; whereBetween adds a condition only for each bound that is set.
 */
package inc.yukawa.chain.base.core.filter;

import java.util.Date;

public class DateRange {
	private Date from;
	private Date to;

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}
}
