/*
 * Base for REST controllers, holding the repository aspect through which subclasses can load,
 * find, create and put.
 */
package inc.yukawa.chain.base.rest.ctrl;

import inc.yukawa.chain.base.core.domain.change.Changed;
import inc.yukawa.chain.base.core.filter.Filter;
import inc.yukawa.chain.base.service.InterceptedRepoAspect;

public class RepoAspectRest<K, E extends Changed, F extends Filter> {
	protected final InterceptedRepoAspect<K, E, F> aspect;

	public RepoAspectRest(InterceptedRepoAspect<K, E, F> aspect) {
		this.aspect = aspect;
	}
}
