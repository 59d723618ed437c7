package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** GET query and POST form against the in-process stand-in server; null response on failure. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void getSendsParamsUrlEncodedInTheQuery() throws Exception {
        // Persian text and a URL that already has a query, as the geocoder settings have.
        RestClient client = new RestClient("http://localhost:18080/geocode?language=fa");
        client.AddParam("place", "تبریز");
        client.Execute(RestClient.RequestMethod.GET);
        JSONObject first = new JSONObject(client.getResponse()).getJSONArray("results").getJSONObject(0);
        assertTrue(first.getString("formatted_address"), first.getString("formatted_address").startsWith("تبریز"));

        // An error status still gives the server's reply (the screens show its message).
        RestClient bad = new RestClient("http://localhost:18080/weather");
        bad.AddParam("lat", "north");
        bad.Execute(RestClient.RequestMethod.GET);
        assertTrue(new JSONObject(bad.getResponse()).has("error_message"));
    }

    @Test
    public void postSendsParamsAsAForm() throws Exception {
        RestClient client = new RestClient("http://localhost:18080/register");
        client.AddParam("mail", "user@example.com");
        client.AddParam("phone", "09121234567");
        // A value the device can't give (ANDROID_ID may be null) is sent empty.
        client.AddParam("androidid", null);
        client.Execute(RestClient.RequestMethod.POST);
        assertEquals("ok", new JSONObject(client.getResponse()).getString("register"));

        // Without the required field the server answers an error: the fields really arrive.
        RestClient empty = new RestClient("http://localhost:18080/register");
        empty.AddParam("phone", "09121234567");
        empty.Execute(RestClient.RequestMethod.POST);
        assertEquals("error", new JSONObject(empty.getResponse()).getString("register"));
    }

    @Test
    public void responseIsNullWhenTheServerCannotBeReached() throws Exception {
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        RestClient client = new RestClient("http://localhost:" + port + "/notif");
        client.AddParam("last", "0");
        try {
            client.Execute(RestClient.RequestMethod.GET);
            fail("no server on port " + port);
        } catch (Exception expected) {
        }
        assertNull(client.getResponse());
    }
}
