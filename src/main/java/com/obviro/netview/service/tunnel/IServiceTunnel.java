package com.obviro.netview.service.tunnel;

public interface IServiceTunnel {

    String SERVLET_PATH = "/stun/";

    String SERVLET_CTX_PATH = "/netview" + SERVLET_PATH;

    String METHOD_POST = "POST";

    String CONTENT_TYPE = "Content-Type";

    String LOCALHOST = "localhost";

    String LOCALURL = "http://%s";

    String GET_FORMAT = LOCALURL + "%s?%s";

    String POST_FORMAT = LOCALURL + "%s";

}
