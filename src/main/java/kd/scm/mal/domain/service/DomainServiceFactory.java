package kd.scm.mal.domain.service;

import java.util.Map;

import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.domain.service.impl.MalCompareServiceImpl;
import kd.scm.mal.domain.service.impl.MalLadderPriceRangeServiceImpl;

/**
 * Hands out one instance of each mall domain service; an interface gets its implementation.
 */
public class DomainServiceFactory {

    private static final Map<Class<?>, Class<?>> IMPLEMENTATIONS = Map.of(IMalCompareService.class, MalCompareServiceImpl.class,
        MalLadderPriceRangeService.class, MalLadderPriceRangeServiceImpl.class);

    public static <T> T serviceOf(Class<T> type) {
        return type.cast(MalBusinessFactory.serviceOf(IMPLEMENTATIONS.getOrDefault(type, type)));
    }
}
