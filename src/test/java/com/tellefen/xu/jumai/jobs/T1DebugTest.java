package com.tellefen.xu.jumai.jobs;

import com.sun.net.httpserver.HttpServer;
import com.tellefen.xu.jumai.AppTest;
import com.tellefen.xu.jumai.tools.Xutils;

import org.junit.Test;
import org.xutils.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;

public class T1DebugTest extends AppTest {
    @Test
    public void dump() throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 5);
        final String[] got = new String[1];
        s.createContext("/", ex -> {
            byte[] b = ex.getRequestBody().readAllBytes();
            got[0] = ex.getRequestHeaders().entrySet() + "\n" + new String(b, "ISO-8859-1");
            byte[] out = "{\"code\":200,\"msg\":\"ok\"}".getBytes();
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        s.start();
        RequestParams params = new RequestParams("http://127.0.0.1:8089/x.html");
        params.addBodyParameter("uid", "1");
        params.addBodyParameter("headpic", new ByteArrayInputStream(new byte[]{1, 2, 3, 4}), ".png", "/JuMai.png");
        Xutils.Post(params, null);
        waitFor("req", () -> got[0] != null);
        System.out.println("DUMP>>>" + got[0] + "<<<DUMP");
        s.stop(0);
    }
}
