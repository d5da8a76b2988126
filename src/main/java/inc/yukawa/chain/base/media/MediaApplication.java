/*
 * Spring Boot entry point that also provides the Hibernate Reactive session factory.
 */
package inc.yukawa.chain.base.media;

import java.util.Map;

import javax.persistence.Persistence;

import org.hibernate.reactive.mutiny.Mutiny;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class MediaApplication {
	public static void main(String[] args) {
		SpringApplication.run(MediaApplication.class, args);
	}

	@Bean
	public Mutiny.SessionFactory sessionFactory(@Value("${chain.media.db.url}") String url) {
		// Builds the persistence unit named media, overriding only its JDBC URL with the
		// chain.media.db.url property, then unwraps the Mutiny factory from it.
		return Persistence.createEntityManagerFactory("media", Map.of("javax.persistence.jdbc.url", url))
				.unwrap(Mutiny.SessionFactory.class);
	}
}
