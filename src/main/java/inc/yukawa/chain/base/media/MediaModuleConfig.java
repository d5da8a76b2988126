/*
 * Wires the Image repository used by ImageService, made from a read DAO and a write DAO that share
 * one Mutiny session factory.
 */
package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.media.Image;
import inc.yukawa.chain.base.core.domain.media.ImageFilter;
import inc.yukawa.chain.base.hibernate.repo.JpaRepo;

import java.util.function.Supplier;

import org.hibernate.reactive.mutiny.Mutiny;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import reactor.core.publisher.Mono;

@Configuration
public class MediaModuleConfig {
	/**
	 * The caller supplier is optional: if no bean named chain.callerSupplier exists, Spring passes
	 * null to JpaRepo.
	 */
	@Bean
	public JpaRepo<Integer, Image, ImageFilter> imageRepo(Mutiny.SessionFactory sessionFactory,
	                                                      @Autowired(required = false)@Qualifier("chain.callerSupplier") Supplier<Mono<String>> callerSupplier) {
		return new JpaRepo<>(new ImageReadDao(sessionFactory), new ImageWriteDao(sessionFactory), callerSupplier);
	}
}
