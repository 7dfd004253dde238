package com.belrenia.core.model;

import X0.k_2;

/**
 * Dades per defecte del servidor
 */
public class Defaults
{
    /**
     * May be null. Every getter checks it and falls back to false, 0 or an empty string instead of
     * throwing.
     */
    private k_2 mJson;

    /**
     * Constructor
     * @param json del json
     */
    public Defaults(k_2 json)
    {
        mJson = json;
    }

    /**
     * Returns null when there is no data or no "rgpd" key. All RGPD getters rely on this and
     * return their fallback value.
     */
    private k_2 getRGPD() {
        k_2 result = null;
        if ((mJson!=null)&&(mJson.u("rgpd")))
            result = mJson.t("rgpd");
        return result;
    }

    /**
     * Obte si es pot enviar fora de l'area
     * @return Boolean
     */
    public Boolean admitOuterRadius() {
        // A missing radius reads as 0, so absent data or an absent "radius" key both allow sending
        // outside the area.
        return (getRadius()==0);
    }

    /**
     * Obte la latitud
     * @return Double
     */
    public Double getLocationLatitude()
    {
        // Stays 0 when the data, the "location" entry or the "latitude" key is missing, so callers
        // get 0.0, never null.
        double result = 0;
        if (mJson!=null)
        {
            // The result of t is null-checked next, so a missing "location" entry is tolerated.
            k_2 location = mJson.t("location");
            if ((location!=null)&&(location.u("latitude")))
                result = location.s("latitude").b();
        }
        return result;
    }

    /**
     * Obte la Longitud
     * @return Double
     */
    public Double getLocationLongitude()
    {
        // Same fallback as the latitude: 0 when any level is missing.
        double result = 0;
        if (mJson!=null)
        {
            k_2 location = mJson.t("location");
            if ((location!=null)&&(location.u("longitude")))
                result = location.s("longitude").b();
        }
        return result;
    }

    /**
     * Obte el radi per defecte
     * @return int
     */
    public int getRadius()
    {
        // 0 also means "no radius", and admitOuterRadius depends on that.
        return ((mJson!=null)&&(mJson.u("radius"))) ?
                mJson.s("radius").c() : 0;
    }

    /**
     * Obte si te camp RGPD
     * @return Boolean
     */
    public Boolean hasRGPD() {
        k_2 rgpd = getRGPD();
        // False unless "rgpd" exists, has an "active" key, and that value reads true.
        return (rgpd!=null)&&(rgpd.u("active"))&&(rgpd.s("active").a());
    }

    /**
     * Obte si l'adress es obligatori
     * @return Boolean
     */
    public Boolean requireAddressField() {
        return (mJson!=null)&&(mJson.u("requiredAddress"))&&(mJson.s("requiredAddress").a());
    }

    /**
     * Obte si l'comentaris es obligatori
     * @return Boolean
     */
    public Boolean requireCommentsField() {
        return (mJson!=null)&&(mJson.u("requiredComments"))&&(mJson.s("requiredComments").a());
    }

    /**
     * Obte si l'email es obligatori
     * @return Boolean
     */
    public Boolean requireEmailField() {
        return (mJson!=null)&&(mJson.u("requiredEmail"))&&(mJson.s("requiredEmail").a());
    }

    /**
     * Mirar si el nom es obligatori
     * @return Boolean
     */
    public Boolean requireNameField() {
        return (mJson!=null)&&(mJson.u("requiredName"))&&(mJson.s("requiredName").a());
    }

    /**
     * Mirar si el telefon es obligatori
     * @return Boolean
     */
    public Boolean requirePhoneField() {
        return (mJson!=null)&&(mJson.u("requiredPhone"))&&(mJson.s("requiredPhone").a());
    }

    /**
     * Mirar si el VAT es obligatori
     * @return Boolean
     */
    public Boolean requireVATField() {
        // The VAT flag is read from "requiredIdNumber", not from a key named after VAT.
        return (mJson!=null)&&(mJson.u("requiredIdNumber"))&&(mJson.s("requiredIdNumber").a());
    }

    /**
     * Obte el text del boto d'acceptar
     * @return String
     */
    public String rgpdButtonAccept() {
        // Returns an empty string, not null, when the text is missing, so it can be shown
        // directly.
        String result = "";
        k_2 rgpd = getRGPD();
        if ((rgpd!=null)&&(rgpd.u("accept")))
            result = rgpd.s("accept").h();
        return result;
    }

    /**
     * Obte el text del boto de cancelar
     * @return String
     */
    public String rgpdButtonDecline() {
        String result = "";
        k_2 rgpd = getRGPD();
        if ((rgpd!=null)&&(rgpd.u("decline")))
            result = rgpd.s("decline").h();
        return result;
    }

    /**
     *  Obte el link a mostrar
     * @return String
     */
    public String rgpdLink() {
        String result = "";
        k_2 rgpd = getRGPD();
        if ((rgpd!=null)&&(rgpd.u("link")))
            result = rgpd.s("link").h();
        return result;
    }

    /**
     * Obte el missatge del RGPD
     * @return String
     */
    public String rgpdMessage() {
        String result = "";
        k_2 rgpd = getRGPD();
        if ((rgpd!=null)&&(rgpd.u("message")))
            result = rgpd.s("message").h();
        return result;
    }

    /**
     * Obte si el camp es obligatori
     * @return Boolean
     */
    public Boolean rgpdRequired() {
        k_2 rgpd = getRGPD();
        return (rgpd!=null)&&(rgpd.u("mustAccept"))&&(rgpd.s("mustAccept").a());
    }

    /**
     * Obte el title del rgpd
     * @return String
     */
    public String rgpdTitle() {
        String result = "";
        k_2 rgpd = getRGPD();
        if ((rgpd!=null)&&(rgpd.u("title")))
            result = rgpd.s("title").h();
        return result;
    }

    /**
     * Si s'ha de mostrar l'adres.
     * @return Boolean
     */
    public Boolean visibleAddressField() {
        return (mJson!=null)&&(mJson.u("visibleAddress"))&&(mJson.s("visibleAddress").a());
    }

    /**
     * Indicar si es mostra el camp de commentaris
     * @return Boolean
     */
    public Boolean visibleCommentsField() {
        return (mJson!=null)&&(mJson.u("visibleComments"))&&(mJson.s("visibleComments").a());
    }

    /**
     * Obte si s'ha de mostrar el camp del email
     * @return Boolean
     */
    public Boolean visibleEmailField() {
        return (mJson!=null)&&(mJson.u("visibleEmail"))&&(mJson.s("visibleEmail").a());
    }

    /**
     * Mostrar el camp del nom
     * @return Boolean
     */
    public Boolean visibleNameField() {
        return (mJson!=null)&&(mJson.u("visibleName"))&&(mJson.s("visibleName").a());
    }

    /**
     * Obtenir si s'ha de mostrar el telefon
     * @return Boolean
     */
    public Boolean visiblePhoneField() {
        return (mJson!=null)&&(mJson.u("visiblePhone"))&&(mJson.s("visiblePhone").a());
    }

    /**
     * Obtenir si s'ha de mostrar el VAT
     * @return Boolean
     */
    public Boolean visibleVATField() {
        // Reads "visibleIdNumber". Keep it in step with requireVATField.
        return (mJson!=null)&&(mJson.u("visibleIdNumber"))&&(mJson.s("visibleIdNumber").a());
    }
}
