/*
 * Embeddable stamp of which user made a change and when; it is set through its two-argument
 * constructor and read only through getters.
 */
package inc.yukawa.chain.base.core.domain.change;

import java.util.Date;

import javax.persistence.Embeddable;

@Embeddable
public class Change {
	private String user;
	private Date date;

	public Change() {
	}

	public Change(String user, Date date) {
		this.user = user;
		this.date = date;
	}

	public String getUser() {
		return user;
	}

	public Date getDate() {
		return date;
	}
}
