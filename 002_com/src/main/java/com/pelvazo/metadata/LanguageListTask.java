/*
 * Produces the list of selectable languages, each a LanguageItem of code and display name, with a
 * fixed default entry first. attach takes the XML from the Bootstrap cache once an earlier run has
 * cached it, and otherwise downloads it from the signed languages URL, parses it and caches it
 * when it held at least one server language. getLanguages returns what the last attach parsed.
 */
package com.pelvazo.metadata;

import java.util.Vector;

import app.error.AppException;
import app.job.AbstractJobHandler;
import app.job.TimedJob;
import app.net.HttpProtocol;
import org.xmlpull.v1.XmlPullParser;
import com.pelvazo.player.LanguageItem;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;

public final class LanguageListTask extends AbstractJobHandler {
    private LanguageItem[] languages;
    /**
     * Static, so shared by all instances: once set, later tasks try the cached XML before going to
     * the network.
     */
    private static boolean languagesCached = false;

    public final void attach(TimedJob job) throws AppException {
        super.attach(job);
        if (cancelled)
            return;

        byte[] xml = null;
        if (languagesCached) {
            // see if we've cached languages
            xml = Bootstrap.getCachedLanguageList();
        }

        // A null or empty cache falls back to the download even when the flag is set.
        if (xml == null || xml.length == 0) {
            // not cached, go ahead and download
            UrlBuilder builder = new UrlBuilder(Bootstrap.getConfig().get("service.url.languages"));
            builder.addParam("user", Bootstrap.getOwnerId());
            String device = Bootstrap.getConfig().get("device.id");
            if (device != null) {
                builder.addParam("device", device);
            }

            String url = builder.buildSignedUrl(Bootstrap.getConfig().get("api.key"), Bootstrap
                    .getConfig().get("api.secret"));

            HttpProtocol http = Bootstrap.createHttpConnection();
            xml = http.downloadBytes(url, null);

            if (xml == null || xml.length == 0) {
                throw new AppException("Failed to download language xml");
            }

            if (cancelled)
                return;

            this.languages = parseLanguages(xml);

            // Since parseLanguages always prepends the default item, a length above one means the
            // server sent at least one usable language; a reply with none is not cached and the
            // next task downloads again.
            if (this.languages != null && this.languages.length > 1) {
                Bootstrap.cacheLanguageList(xml);
                languagesCached=true;
            }

        } else {
            // parse the previously cached xml-file
            this.languages = parseLanguages(xml);
        }
    }

    public final LanguageItem[] getLanguages() {
        return this.languages;
    }

    /**
     * Reads each language element's code attribute and its text as the name, dropping elements
     * that lack either. For example two valid elements give a three-item array: default first,
     * then the two in document order.
     */
    private static LanguageItem[] parseLanguages(byte[] xml) throws AppException {
        Vector<LanguageItem> languages = new Vector<LanguageItem>();
        try {
            XmlPullParser xpp = Bootstrap.parseXml(xml);

            exit: while (true) {
                int eventType = xpp.next();
                switch (eventType) {
                case XmlPullParser.END_DOCUMENT:
                    break exit;
                case XmlPullParser.START_TAG:
                    if ("language".equals(xpp.getName())) {
                        String code = xpp.getAttributeValue(null, "code");
                        String name = xpp.nextText();
                        if (code != null && name != null)
                            languages.addElement(new LanguageItem(code, name));
                    }
                    break;
                }//end of switch
            }
        } catch (Exception e) {
            throw new AppException("error parsing language xml.", e);
        }

        // The default entry, with code and name both set to default, goes at index 0 every time,
        // so the result always has at least one item.
        languages.insertElementAt(new LanguageItem("default", "default"), 0);

        LanguageItem[] languagesArr = new LanguageItem[languages.size()];
        languages.copyInto(languagesArr);
        return languagesArr;
    }
}
