package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.interfaces.LogoItem;
import com.melvero.mca.gvpclient.model.type.ImageType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

/**
 * A producer company of the ITAAS catalogue, shown with its logo.
 */
public class ItaasCompanyProducer implements LogoItem {

    @Key("Pid")
    public String pid;

    @Key("Title")
    public String title;

    @Key("Images")
    public ItaasImages images;

    @Override
    public long getId() {
        return ChannelIdParser.parseId(pid);
    }

    /**
     * The logo for this kind of device, or null when there is none.
     */
    @Override
    public String getLogoImageUrl() {
        ItaasImage logo = images != null ? images.getImage(ImageType.LOGO) : null;
        return logo != null ? logo.url : null;
    }

    @Override
    public String toString() {
        return "ItaasCompanyProducer{pid=" + pid + ", title=" + title + '}';
    }
}
