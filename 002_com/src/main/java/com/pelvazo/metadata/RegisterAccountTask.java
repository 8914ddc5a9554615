/*
 * Creates an account on the service and stores the returned owner id in the configuration. With no
 * credentials it requests a temporary account and takes the whole trimmed response body as the id;
 * with username, email and password it posts the password in a form and reads the id from the uuid
 * attribute of the response element. Email, username and password are saved only in the credential
 * mode, after the id is known and the job is still not cancelled.
 */
package com.pelvazo.metadata;

import java.util.Hashtable;

import app.error.AppException;
import app.error.ResourceException;
import app.job.AbstractJobHandler;
import app.job.TimedJob;
import app.net.HttpProtocol;
import org.xmlpull.v1.XmlPullParser;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;

/**
 * service response returns uuid
 */
public final class RegisterAccountTask extends AbstractJobHandler {
    /**
     * Set only by the three-argument constructor, and decides between posting the form and a plain
     * download.
     */
    private boolean withCredentials;
    private String username;
    private String password;
    private String email;
    
    public RegisterAccountTask()
    { }
    public RegisterAccountTask(String username, String email, String password) {
        this.username = username; this.email = email; this.password = password;
        this.withCredentials = true;
    }

    public final void attach(TimedJob job) throws AppException {
        super.attach(job);
        if (cancelled) return;
          
        String device = Bootstrap.getConfig().get("device.id");
        UrlBuilder builder;
        Hashtable form = new Hashtable();
        // If any field is null the request goes to the temporary-account URL.
        if (username == null || email == null || password == null) {
            builder = new UrlBuilder(Bootstrap.getConfig().get("service.url.register_tmp"));
        } else {
            // The only email check is its length: after trimming it must have at least 6
            // characters.
            if (email.trim().length() < 6)
                throw new AppException("Invalid email");
            builder = new UrlBuilder(Bootstrap.getConfig().get("service.url.register_user"));
            builder.addParam("handle", username);
            builder.addParam("email", email);
            form.put("pass", password);
        }
        if (device != null) {
            builder.addParam("device", device); }
        
        String url = builder.buildSignedUrl(Bootstrap.getConfig().get("api.key"),
                Bootstrap.getConfig().get("api.secret"));
        
        String ownerId = null;
        if (withCredentials) {
            HttpProtocol http = Bootstrap.createHttpConnection();
            // the password goes in the request body, out of the URL
            byte[] xml = http.post(url, form);
            try {
                XmlPullParser xpp = Bootstrap.parseXml(xml);
                
                exit: while (! cancelled) {
                    int eventType = xpp.next();
                    switch (eventType) {
                    case XmlPullParser.END_DOCUMENT:
                        break exit;
                    case XmlPullParser.START_TAG:
                        if ("response".equals(xpp.getName())) {

                            // A success attribute of false turns the element's text into the
                            // error, which the handler below catches and wraps as the cause; any
                            // other value, or none, takes the uuid attribute.
                            String success = xpp.getAttributeValue(null, "success");
                            if ("false".equals(success)) {
                                String errorMessage = xpp.nextText();
                                throw new AppException(errorMessage); }
                            else {
                                ownerId = xpp.getAttributeValue(null, "uuid"); }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                throw new AppException("error parsing registration xml.", e);
            }
        } else {
            try {
                // A network outage and a permission failure become the localized network.outage
                // and network.permissions messages.
                HttpProtocol http = Bootstrap.createHttpConnection();
                ownerId = http.downloadString(url, null);
            } catch (ResourceException e) {
                throw new AppException(Bootstrap.getMessage("network.outage"), e);
            } catch (SecurityException e) {
                throw new AppException(Bootstrap.getMessage("network.permissions")); }
        }
        
        // A null or blank id fails in both modes.
        if (ownerId == null || ownerId.trim().length() == 0) {
            throw new AppException("Failed to create account, please check the fields and try again");
        }
        
        // A cancelled job stops here, so nothing is written to the configuration.
        if (cancelled) return;
        // The id is trimmed before storing, dropping surrounding whitespace such as a trailing
        // newline from the plain response.
        Bootstrap.getConfig().put("ownerId", ownerId.trim(), true);
        
        if (withCredentials) {
            Bootstrap.getConfig().put("email", email, true);
            // The password is stored with false as the last argument, while the other entries pass
            // true.
            Bootstrap.getConfig().put("password", password, false);
            Bootstrap.getConfig().put("username", username, true);
        }
    }
}
