package com.mivenex.Utils;

/**
 * Where the car server is: the saved setting, else application.server.* in the config.
 */
public class Server {
    public static String host = "";
    public static int port = 0;

    public static void checkDomain() {
        host = UtilsField.setting("server.host");
        port = Utils.getInt(UtilsField.setting("server.port"));
    }
}
