/*
 * Service layer between the REST controllers and JpaRepo. Each operation passes straight to the
 * repository, so audit stamping and querying behave exactly as in JpaRepo and the DAOs beneath it.
 */
package inc.yukawa.chain.base.service;

import inc.yukawa.chain.base.core.domain.change.Changed;
import inc.yukawa.chain.base.core.filter.Filter;
import inc.yukawa.chain.base.hibernate.repo.JpaRepo;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class InterceptedRepoAspect<K, E extends Changed, F extends Filter> {
	private final JpaRepo<K, E, F> repo;

	public InterceptedRepoAspect(JpaRepo<K, E, F> repo) {
		this.repo = repo;
	}

	public Mono<E> load(K key) {
		return repo.load(key);
	}

	public Flux<E> find(F filter) {
		return repo.find(filter);
	}

	public Mono<E> create(E entity) {
		return repo.create(entity);
	}

	public Mono<E> put(E entity) {
		return repo.put(entity);
	}
}
