/*
 * Holds one purchase of a paid template: who bought it, from which device, for which page and
 * template, the price paid against the template's price, and whether it was paid. Only webId can
 * be read back here; the other fields have setters alone.
 */
package web.com.smallweb.javabean;

/**
 * A purchase of a paid template for a page (webId).
 */
public class Buy extends BaseBean {

    private String userId;
    private String userName;
    private String deviceId;
    private String device;
    private String webId;
    private String webDemoId;
    /**
     * Boxed types, so a field never set stays null rather than 0 or false; the setters take
     * primitives.
     */
    private Double payPrice;
    private Double demoPrice;
    private Boolean isPay;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getWebId() {
        return webId;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

    public void setWebDemoId(String webDemoId) {
        this.webDemoId = webDemoId;
    }

    public void setPayPrice(double payPrice) {
        this.payPrice = payPrice;
    }

    public void setDemoPrice(double demoPrice) {
        this.demoPrice = demoPrice;
    }

    public void setPay(boolean isPay) {
        this.isPay = isPay;
    }
}
