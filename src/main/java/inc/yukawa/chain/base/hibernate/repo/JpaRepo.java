/*
 * Repository joining a read DAO and a write DAO, with reads passed straight through. On writes it
 * stamps audit data: create sets both created and change to one shared stamp, so they start equal,
 * while put refreshes only change. Each stamp takes its user from the optional caller supplier.
 */
package inc.yukawa.chain.base.hibernate.repo;

import inc.yukawa.chain.base.core.domain.change.Change;
import inc.yukawa.chain.base.core.domain.change.Changed;
import inc.yukawa.chain.base.core.filter.Filter;

import java.util.Date;
import java.util.function.Supplier;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class JpaRepo<K, E extends Changed, F extends Filter> {
	private final HibernateReactiveReadDao<K, E, F> readDao;
	private final HibernateReactiveWriteDao<K, E> writeDao;
	private final Supplier<Mono<String>> callerSupplier;

	public JpaRepo(HibernateReactiveReadDao<K, E, F> readDao, HibernateReactiveWriteDao<K, E> writeDao, Supplier<Mono<String>> callerSupplier) {
		this.readDao = readDao;
		this.writeDao = writeDao;
		this.callerSupplier = callerSupplier;
	}

	public Mono<E> load(K key) {
		return readDao.load(key);
	}

	public Flux<E> find(F filter) {
		return readDao.find(filter);
	}

	public Mono<E> create(E entity) {
		return change().flatMap(change -> {
			entity.setCreated(change);
			entity.setChange(change);
			return writeDao.create(entity);
		});
	}

	public Mono<E> put(E entity) {
		return change().flatMap(change -> {
			entity.setChange(change);
			return writeDao.put(entity);
		});
	}

	private Mono<Change> change() {
		// A null supplier and an empty caller Mono both yield a stamp with a null user, so the
		// write still proceeds. The fallback Change is built when change() is called, not when the
		// Mono is subscribed.
		return (callerSupplier != null ? callerSupplier.get() : Mono.<String>empty())
				.map(caller -> new Change(caller, new Date()))
				.defaultIfEmpty(new Change(null, new Date()));
	}
}
