// Stand-in for the form platform (kd.bos): the address the platform is served at, from the
// system property "domain.url" (this machine by default).
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.url", "http://localhost/ierp");
    }
}
