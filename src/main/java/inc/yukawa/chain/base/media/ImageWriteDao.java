/*
 * Write DAO for Image records keyed by Integer; all write behaviour comes from
 * HibernateReactiveWriteDao with the given session factory.
 */
package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.media.Image;
import inc.yukawa.chain.base.hibernate.repo.HibernateReactiveWriteDao;

import org.hibernate.reactive.mutiny.Mutiny;
import org.springframework.stereotype.Repository;

@Repository
public class ImageWriteDao extends HibernateReactiveWriteDao<Integer, Image> {
	public ImageWriteDao(Mutiny.SessionFactory sessionFactory) {
		super(sessionFactory);
	}
}
