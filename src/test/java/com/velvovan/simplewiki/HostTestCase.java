package com.velvovan.simplewiki;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.io.IOUtils;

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

    /**
     * Calls the started host over HTTP as the user (password = name in the sample data; null is
     * anonymous) and answers the status and the body, e.g. "200 {...}".
     */
    protected static String call(String user, String method, String path, String contentType, String body) throws IOException {
        HttpURLConnection connection = connect(user, method, path);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return answer(connection);
    }

    /** A connection to a path of the started host as the user, preferring JSON and following no redirect. */
    protected static HttpURLConnection connect(String user, String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + host.getPort() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept", "application/json, */*;q=0.1");
        if (user != null) {
            String credentials = Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8));
            connection.setRequestProperty("Authorization", "Basic " + credentials);
        }
        return connection;
    }

    /** The status and the body of the connection's answer, e.g. "200 {...}". */
    protected static String answer(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        return status + " " + (in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8));
    }

    /** A page as the REST resources take it in JSON: the name, its title (name + " title"), body and project, plus more members. */
    protected static String page(String project, String name, String body, String moreMembers) {
        return "{\"name\":\"" + name + "\",\"title\":\"" + name + " title\",\"body\":\"" + body + "\","
                + "\"project\":{\"projectKey\":\"" + project + "\"}" + moreMembers + "}";
    }

    protected static void assertContains(String actual, String... parts) {
        for (String part : parts) {
            org.junit.Assert.assertTrue(part + " in " + actual, actual.contains(part));
        }
    }

    protected static void logIn(String name) {
        host.getHostServices().setCurrentUser(host.getHostServices().getUser(name));
    }
}
