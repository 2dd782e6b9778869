package com.apps.lifecycle;

import org.junit.Test;

import java.lang.reflect.Proxy;

import static org.junit.Assert.*;

public class MenuAccessTest {

    private static ApiImplContext contextWith(AuthChecker checker) {
        return (ApiImplContext) Proxy.newProxyInstance(ApiImplContext.class.getClassLoader(),
                new Class<?>[]{ApiImplContext.class},
                (proxy, method, args) -> method.getName().equals("getApi") && args[0] == AuthChecker.class ? checker : null);
    }

    private static <T extends AbstractApiFragment> T entry(T item, AuthChecker checker) {
        item.setApiImplContext(contextWith(checker));
        return item;
    }

    @Test
    public void menuEntriesShowOnlyForGrantedResourceAndMethod() {
        AuthChecker grantsSatellitePost = new AuthChecker() {
            public AuthResult authorize(String path, HttpMethod method) {
                return "androidLocatorSatellite".equals(path) && method == HttpMethod.POST ? AuthResult.GRANTED
                        : "androidLocatorSatelliteCompass".equals(path) ? AuthResult.ABSTAIN : AuthResult.DENIED;
            }

            public AuthResult authorize(String path, String subject, HttpMethod method) {
                return AuthResult.DENIED;
            }
        };
        assertTrue(entry(new LocatorSatelliteMenuMapButton(), grantsSatellitePost).isAuthorized());
        assertFalse(entry(new CompassMenuMapButton(), grantsSatellitePost).isAuthorized());
        assertFalse(entry(new SpatialReferenceSetupMenuMapButton(), grantsSatellitePost).isAuthorized());
        assertTrue("no checker registered: every entry shows",
                entry(new SpatialReferenceSetupMenuMapButton(), null).isAuthorized());
    }
}
