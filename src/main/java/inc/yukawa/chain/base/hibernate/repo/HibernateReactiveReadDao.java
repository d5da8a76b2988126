/*
 * Generic reactive read side built on Hibernate Reactive's Mutiny API and adapted to Reactor
 * types. A subclass fixes the entity type through its generic superclass and supplies the fetch
 * setup and the predicate list for its filter type. find combines these into one criteria query,
 * applies the optional pager limit and streams the rows. Each call opens its own session from the
 * shared factory.
 */
package inc.yukawa.chain.base.hibernate.repo;

import inc.yukawa.chain.base.core.filter.DateRange;
import inc.yukawa.chain.base.core.filter.Filter;

import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.reactive.mutiny.Mutiny;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public abstract class HibernateReactiveReadDao<K, E, F extends Filter> {
	protected final Mutiny.SessionFactory sessionFactory;
	private final Class<E> entityClass;

	@SuppressWarnings("unchecked")
	protected HibernateReactiveReadDao(Mutiny.SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		// Reads the second type argument of the direct generic superclass, so a subclass must
		// extend this class with a concrete entity class as that argument.
		this.entityClass = (Class<E>)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[1];
	}

	public Mono<E> load(K key) {
		// Passing a method reference defers subscription to the Uni until the Mono is subscribed;
		// a missing row completes the Mono empty.
		return Mono.fromCompletionStage(sessionFactory.withSession(session -> session.find(entityClass, key))::subscribeAsCompletionStage);
	}

	public Flux<E> find(F filter) {
		final CriteriaBuilder cb = sessionFactory.getCriteriaBuilder();
		final CriteriaQuery<E> query = cb.createQuery(entityClass);
		final Root<E> root = query.from(entityClass);
		withFetch(query, root, filter);
		// An empty predicate list leaves the query unrestricted, so a filter with nothing set
		// returns every row up to the pager limit.
		query.where(withPredicates(filter, root, cb).toArray(new Predicate[0]));
		return Mono.fromCompletionStage(sessionFactory.withSession(session -> {
			final Mutiny.Query<E> q = session.createQuery(query);
			if(filter.getPager() != null) {
				q.setMaxResults(filter.getPager().getLimit());
			}
			return q.getResultList();
		})::subscribeAsCompletionStage).flatMapIterable(list -> list);
	}

	protected abstract void withFetch(CriteriaQuery<?> outerQuery, Root<E> criteriaRoot, F filter);

	protected abstract List<Predicate> withPredicates(F filter, Root<E> criteriaRoot, CriteriaBuilder cb);

	/**
	 * Adds no condition when the value is null. The supplier is called twice, so it must return
	 * the same value on each call.
	 */
	protected <T> void whereEquals(List<Predicate> predicates, CriteriaBuilder cb, Path<T> path, Supplier<T> value) {
		if(value.get() != null) {
			predicates.add(cb.equal(path, value.get()));
		}
	}

	/**
	 * An empty collection is skipped just as null is, so an empty id list matches all rows rather
	 * than none.
	 */
	protected <T> void whereIn(List<Predicate> predicates, CriteriaBuilder cb, Path<T> path, Supplier<? extends Collection<T>> values) {
		if(values.get() != null && !values.get().isEmpty()) {
			predicates.add(path.in(values.get()));
		}
	}

	/**
	 * The pattern goes to LIKE unchanged, so callers supply their own % or _ wildcards.
	 */
	protected void whereLike(List<Predicate> predicates, CriteriaBuilder cb, Path<String> path, Supplier<String> pattern) {
		if(pattern.get() != null) {
			predicates.add(cb.like(path, pattern.get()));
		}
	}

	/**
	 * Each bound is inclusive and independent: for example, a range with only from set to an hour
	 * ago adds just date >= that instant.
	 */
	protected void whereBetween(List<Predicate> predicates, CriteriaBuilder cb, Path<Date> path, Supplier<DateRange> range) {
		final DateRange r = range.get();
		if(r != null && r.getFrom() != null) {
			predicates.add(cb.greaterThanOrEqualTo(path, r.getFrom()));
		}
		if(r != null && r.getTo() != null) {
			predicates.add(cb.lessThanOrEqualTo(path, r.getTo()));
		}
	}
}
