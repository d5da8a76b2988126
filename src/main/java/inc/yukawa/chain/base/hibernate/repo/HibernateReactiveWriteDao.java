/*
 * Reactive writes, each run in its own transaction that opens on subscription and is adapted from
 * Mutiny to a Reactor Mono.
 */
package inc.yukawa.chain.base.hibernate.repo;

import org.hibernate.reactive.mutiny.Mutiny;

import reactor.core.publisher.Mono;

public abstract class HibernateReactiveWriteDao<K, E> {
	protected final Mutiny.SessionFactory sessionFactory;

	protected HibernateReactiveWriteDao(Mutiny.SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public Mono<E> create(E entity) {
		// Emits the same instance that was passed in, which by then holds its generated id; put
		// instead emits the copy that merge returns.
		return Mono.fromCompletionStage(sessionFactory.withTransaction(session -> session.persist(entity)).replaceWith(entity)::subscribeAsCompletionStage);
	}

	public Mono<E> put(E entity) {
		return Mono.fromCompletionStage(sessionFactory.withTransaction(session -> session.merge(entity))::subscribeAsCompletionStage);
	}
}
