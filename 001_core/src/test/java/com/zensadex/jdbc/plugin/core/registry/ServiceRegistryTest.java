/*
 * Checks ServiceRegistry lookups on fresh registries: a registered instance comes back as the same
 * object, an unregistered type gives empty, a concrete implementation class is built once and
 * reused, and a mapping to an abstract class gives empty.
 */
package com.zensadex.jdbc.plugin.core.registry;

import com.zensadex.jdbc.plugin.core.api.IMetaDataService;
import com.zensadex.jdbc.plugin.core.api.JdbcQueryRowMapper;
import com.zensadex.jdbc.plugin.core.api.impl.AbstractMetaDataService;
import com.zensadex.jdbc.plugin.core.interceptor.IMethodInterceptor;
import com.zensadex.jdbc.plugin.core.interceptor.impl.LoggingInterceptor;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class ServiceRegistryTest {

    @Test
    void registeredInstanceIsReturnedAndUnknownServiceIsEmpty() {
        ServiceRegistry registry = new ServiceRegistry();
        // A lambda, so the stored object can be compared by identity and also called.
        JdbcQueryRowMapper<String> mapper = row -> String.valueOf(row.getFirst());
        registry.registerService(JdbcQueryRowMapper.class, mapper);

        assertThat(registry.getService(JdbcQueryRowMapper.class)).containsSame(mapper);
        // String.valueOf of the first row value 7 gives "7".
        assertThat(registry.getService(JdbcQueryRowMapper.class).get().mapRow(List.of(7))).isEqualTo("7");
        assertThat(registry.getService(IMethodInterceptor.class)).isEmpty();
    }

    @Test
    void implementationClassIsCreatedOnceUnlessAbstract() {
        ServiceRegistry registry = new ServiceRegistry();
        registry.registerService(IMethodInterceptor.class, LoggingInterceptor.class);
        // Plugin's default registerServices maps IMetaDataService to the abstract base class.
        registry.registerService(IMetaDataService.class, AbstractMetaDataService.class);

        Optional<IMethodInterceptor> interceptor = registry.getService(IMethodInterceptor.class);
        assertThat(interceptor).containsInstanceOf(LoggingInterceptor.class);
        // The second call must return the instance built by the first, proving it was stored.
        assertThat(registry.getService(IMethodInterceptor.class)).containsSame(interceptor.get());
        // AbstractMetaDataService is abstract, so getService does not try to build it.
        assertThat(registry.getService(IMetaDataService.class)).isEmpty();
    }
}
