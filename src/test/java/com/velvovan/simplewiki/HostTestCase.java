package com.velvovan.simplewiki;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import standin.Host;

/**
 * Starts the stand-in host with the sample data in a temporary home, as the README's start command
 * does, once for the tests of a class; the plug-in's components come from its descriptor.
 */
public abstract class HostTestCase {

    @ClassRule
    public static final TemporaryFolder HOME = new TemporaryFolder();

    protected static Host host;

    @BeforeClass
    public static void startHost() throws Exception {
        host = new Host(new File("stubs/sample-data.json"), HOME.getRoot(), 0);
        host.start();
    }

    @AfterClass
    public static void stopHost() throws Exception {
        host.stop();
    }

    @After
    public void logOut() {
        host.getHostServices().setCurrentUser(null);
    }

    protected static <T> T component(String key, Class<T> type) {
        return host.getPlugin().getComponent(key, type);
    }

    protected static <T> T module(Class<T> type) {
        return host.getPlugin().createModule(type.getName());
    }

    protected static void logIn(String name) {
        host.getHostServices().setCurrentUser(host.getHostServices().getUser(name));
    }
}
