/*
 * Builds the JPA criteria pieces that the inherited reactive read DAO uses to query Image records
 * from an ImageFilter. withFetch chooses at most one image body association to join-fetch, based
 * on the requested size. withPredicates turns each filter field into a WHERE predicate through the
 * inherited whereEquals, whereIn, whereLike and whereBetween helpers, and the list it returns goes
 * back to the base class to build the query. Nested filters for the related key, info, creation
 * and last change each map onto attributes of the matching embedded path.
 */
package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.change.Change;
import inc.yukawa.chain.base.core.domain.change.ChangeFilter;
import inc.yukawa.chain.base.core.domain.entity.ChainKey;
import inc.yukawa.chain.base.core.domain.info.Info;
import inc.yukawa.chain.base.core.domain.info.InfoFilter;
import inc.yukawa.chain.base.core.domain.media.Image;
import inc.yukawa.chain.base.core.domain.media.ImageFilter;
import inc.yukawa.chain.base.core.domain.media.Image_;
import inc.yukawa.chain.base.hibernate.repo.HibernateReactiveReadDao;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.reactive.mutiny.Mutiny;
import org.springframework.stereotype.Repository;

@Repository
public class ImageReadDao extends HibernateReactiveReadDao<Integer, Image, ImageFilter> {

	public ImageReadDao(Mutiny.SessionFactory sessionFactory) {
		super(sessionFactory);
	}

	@Override
	protected void withFetch(CriteriaQuery<?> outerQuery, Root<Image> criteriaRoot, ImageFilter filter) {
		// With no size set, no body is fetched at all; with a size set, exactly one body
		// association is joined.
		if(filter.getFetchBody() != null) {
			switch (filter.getFetchBody()) {
				case SMALL:
					criteriaRoot.fetch(Image_.thumbnailSmall);
					break;
				case MEDIUM:
					criteriaRoot.fetch(Image_.thumbnailMedium);
					break;
				case LARGE:
					criteriaRoot.fetch(Image_.thumbnailLarge);
					break;
				// Any size other than SMALL, MEDIUM or LARGE, such as the DEFAULT that
				// ImageService.download fills in, fetches the original image body.
				default:
					criteriaRoot.fetch(Image_.image);
			}
		}
	}

	@Override
	protected List<Predicate> withPredicates(ImageFilter filter, Root<Image> criteriaRoot, CriteriaBuilder cb) {
		List<Predicate> predicates = new ArrayList<>();
		// Each helper gets a getter instead of a value, so the helper reads the filter field
		// itself when it builds the predicate.
		whereEquals(predicates, cb, criteriaRoot.get(Image_.imageId), filter::getImageId);
		whereIn(predicates, cb, criteriaRoot.get(Image_.imageId), filter::getImageIds);
		whereEquals(predicates, cb, criteriaRoot.get(Image_.mime), filter::getMime);
		whereEquals(predicates, cb, criteriaRoot.get(Image_.category), filter::getCategory);
		whereEquals(predicates, cb, criteriaRoot.get(Image_.position), filter::getPosition);
		final ChainKey relatedFilter = filter.getRelated();
		// Each part of the related key (module, entity, id) gets its own whereEquals call on the
		// embedded key path, so the parts are matched one by one.
		if(relatedFilter != null) {
			final Path<ChainKey> relatedPath = criteriaRoot.get(Image_.related);
			whereEquals(predicates, cb, relatedPath.get("module"), relatedFilter::getModule);
			whereEquals(predicates, cb, relatedPath.get("entity"), relatedFilter::getEntity);
			whereEquals(predicates, cb, relatedPath.get("id"), relatedFilter::getId);
		}
		final InfoFilter infoFilter = filter.getInfo();
		if(infoFilter != null) {
			final Path<Info> infoPath = criteriaRoot.get(Image_.info);
			whereEquals(predicates, cb, infoPath.get("id"), infoFilter::getId);
			whereEquals(predicates, cb, infoPath.get("name"), infoFilter::getName);
			whereEquals(predicates, cb, infoPath.get("shortName"), infoFilter::getShortName);
			// The description is matched with whereLike, while the other info fields use
			// whereEquals.
			whereLike(predicates, cb, infoPath.get("desc"), infoFilter::getDesc);
		}
		final ChangeFilter createdFilter = filter.getCreated();
		// The creation and last-change stamps are filtered the same way: whereEquals on the user
		// and whereBetween on the date from the nested filter.
		if(createdFilter != null) {
			final Path<Change> createdPath = criteriaRoot.get(Image_.created);
			whereEquals(predicates, cb, createdPath.get("user"), createdFilter::getUser);
			whereBetween(predicates, cb, createdPath.get("date"), createdFilter::getDate);
		}
		final ChangeFilter changeFilter = filter.getChange();
		if(changeFilter != null) {
			final Path<Change> changePath = criteriaRoot.get(Image_.change);
			whereEquals(predicates, cb, changePath.get("user"), changeFilter::getUser);
			whereBetween(predicates, cb, changePath.get("date"), changeFilter::getDate);
		}
		return predicates;
	}
}
