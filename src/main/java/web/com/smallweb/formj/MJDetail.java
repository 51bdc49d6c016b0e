/*
 * Serializable carrier for three strings, a web page URL, a forced-update URL and a status, so it
 * can ride in an Intent extra; WebViewActivity reads it under the key "mj" and loads its web_url.
 */
package web.com.smallweb.formj;

import java.io.Serializable;

public class MJDetail implements Serializable {

    private String web_url;
    private String force_update_url;
    private String status;

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getForce_update_url() {
        return force_update_url;
    }

    public void setForce_update_url(String force_update_url) {
        this.force_update_url = force_update_url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
