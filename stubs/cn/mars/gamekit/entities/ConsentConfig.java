// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.entities;

public class ConsentConfig {

    private final String cmpId;
    private final String cmpCodeId;
    private final String domain;
    private final String appName;
    private final String language;

    public ConsentConfig(String cmpId, String cmpCodeId, String domain, String appName, String language) {
        this.cmpId = cmpId;
        this.cmpCodeId = cmpCodeId;
        this.domain = domain;
        this.appName = appName;
        this.language = language;
    }
}
