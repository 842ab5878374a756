package com.zensadex.starter.web.service;

import com.zensadex.starter.common.enums.EnvironmentTypeEnum;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * The runtime environment, read from the active Spring profiles (spring.profiles.active).
 */
@Service
public class EnvironmentService {

    private final Environment environment;

    /**
     * The active profiles joined with ",", or "" when none is active.
     */
    public String getEnv() {
        return String.join(",", environment.getActiveProfiles());
    }

    public boolean isDevEnvironment() {
        return environment.matchesProfiles(EnvironmentTypeEnum.DEV.getActive());
    }

    public boolean isProdEnvironment() {
        return environment.matchesProfiles(EnvironmentTypeEnum.PROD.getActive());
    }

    @Autowired
    public EnvironmentService(final Environment environment) {
        this.environment = environment;
    }
}
