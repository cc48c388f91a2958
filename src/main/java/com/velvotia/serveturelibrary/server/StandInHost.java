package com.velvotia.serveturelibrary.server;

/**
 * The one setting that points the app's base URLs at the stand-in server (stubs/server). Its
 * value is the Java system property "vertical.standin", e.g. "http://127.0.0.1:8080/", read each
 * time a base URL is built, so a value set before the app builds its clients applies to all of
 * them. Without it every URL is returned unchanged.
 */
public class StandInHost {

  /**
   * With the setting, a URL on another host moves to the stand-in under the service's prefix,
   * keeping its path and query: url("https://api.poeditor.com/", "poeditor") gives
   * "http://127.0.0.1:8080/poeditor/", and url("https://prod1.api-host.example/api/", "") gives
   * "http://127.0.0.1:8080/api/". A bare host with a prefix gets the "/" Retrofit would read it
   * with. A URL already on the stand-in's host and port (built from the stand-in's data, with
   * https:// forced by the code) is kept, with the setting's scheme (http://). Null and empty
   * URLs, and every URL when the setting is absent, come back unchanged.
   */
  public static String url(String url, String prefix) {
    String root = System.getProperty("vertical.standin");
    if (root == null || root.trim().isEmpty() || url == null || url.isEmpty()) {
      return url;
    }
    // The stand-in's root without the trailing slash, e.g. "http://127.0.0.1:8080"
    root = root.trim().replaceAll("/+$", "");
    int start = url.indexOf("://");
    start = start < 0 ? 0 : start + 3;
    int end = start;
    while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
      end++;
    }
    String host = url.substring(start, end);
    String rest = url.substring(end);
    if (prefix.isEmpty() || host.equalsIgnoreCase(root.substring(root.indexOf("://") + 3))) {
      return root + rest;
    }
    if (!rest.startsWith("/")) {
      rest = "/" + rest;
    }
    return root + "/" + prefix + rest;
  }
}
