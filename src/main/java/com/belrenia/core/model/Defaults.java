package com.belrenia.core.model;

import com.google.gson.JsonObject;

/**
 * Dades per defecte del servidor
 */
public class Defaults
{
    /**
     * May be null. Every getter checks it and falls back to false, 0 or an empty string instead of
     * throwing.
     */
    private JsonObject mJson;

    /**
     * Constructor
     * @param json del json
     */
    public Defaults(JsonObject json)
    {
        mJson = json;
    }

    /**
     * Les dades tal com han arribat, o null
     * @return JsonObject
     */
    JsonObject getJson()
    {
        return mJson;
    }

    /**
     * Returns null when there is no data or no "rgpd" key. All RGPD getters rely on this and
     * return their fallback value.
     */
    private JsonObject getRGPD() {
        JsonObject result = null;
        if ((mJson!=null)&&(mJson.has("rgpd")))
            result = mJson.getAsJsonObject("rgpd");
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
            // The result of getAsJsonObject is null-checked next, so a missing "location" entry is
            // tolerated.
            JsonObject location = mJson.getAsJsonObject("location");
            if ((location!=null)&&(location.has("latitude")))
                result = location.get("latitude").getAsDouble();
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
            JsonObject location = mJson.getAsJsonObject("location");
            if ((location!=null)&&(location.has("longitude")))
                result = location.get("longitude").getAsDouble();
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
        return ((mJson!=null)&&(mJson.has("radius"))) ?
                mJson.get("radius").getAsInt() : 0;
    }

    /**
     * Obte si te camp RGPD
     * @return Boolean
     */
    public Boolean hasRGPD() {
        JsonObject rgpd = getRGPD();
        // False unless "rgpd" exists, has an "active" key, and that value reads true.
        return (rgpd!=null)&&(rgpd.has("active"))&&(rgpd.get("active").getAsBoolean());
    }

    /**
     * Obte si l'adress es obligatori
     * @return Boolean
     */
    public Boolean requireAddressField() {
        return (mJson!=null)&&(mJson.has("requiredAddress"))&&(mJson.get("requiredAddress").getAsBoolean());
    }

    /**
     * Obte si l'comentaris es obligatori
     * @return Boolean
     */
    public Boolean requireCommentsField() {
        return (mJson!=null)&&(mJson.has("requiredComments"))&&(mJson.get("requiredComments").getAsBoolean());
    }

    /**
     * Obte si l'email es obligatori
     * @return Boolean
     */
    public Boolean requireEmailField() {
        return (mJson!=null)&&(mJson.has("requiredEmail"))&&(mJson.get("requiredEmail").getAsBoolean());
    }

    /**
     * Mirar si el nom es obligatori
     * @return Boolean
     */
    public Boolean requireNameField() {
        return (mJson!=null)&&(mJson.has("requiredName"))&&(mJson.get("requiredName").getAsBoolean());
    }

    /**
     * Mirar si el telefon es obligatori
     * @return Boolean
     */
    public Boolean requirePhoneField() {
        return (mJson!=null)&&(mJson.has("requiredPhone"))&&(mJson.get("requiredPhone").getAsBoolean());
    }

    /**
     * Mirar si el VAT es obligatori
     * @return Boolean
     */
    public Boolean requireVATField() {
        // The VAT flag is read from "requiredIdNumber", not from a key named after VAT.
        return (mJson!=null)&&(mJson.has("requiredIdNumber"))&&(mJson.get("requiredIdNumber").getAsBoolean());
    }

    /**
     * Obte el text del boto d'acceptar
     * @return String
     */
    public String rgpdButtonAccept() {
        // Returns an empty string, not null, when the text is missing, so it can be shown
        // directly.
        String result = "";
        JsonObject rgpd = getRGPD();
        if ((rgpd!=null)&&(rgpd.has("accept")))
            result = rgpd.get("accept").getAsString();
        return result;
    }

    /**
     * Obte el text del boto de cancelar
     * @return String
     */
    public String rgpdButtonDecline() {
        String result = "";
        JsonObject rgpd = getRGPD();
        if ((rgpd!=null)&&(rgpd.has("decline")))
            result = rgpd.get("decline").getAsString();
        return result;
    }

    /**
     *  Obte el link a mostrar
     * @return String
     */
    public String rgpdLink() {
        String result = "";
        JsonObject rgpd = getRGPD();
        if ((rgpd!=null)&&(rgpd.has("link")))
            result = rgpd.get("link").getAsString();
        return result;
    }

    /**
     * Obte el missatge del RGPD
     * @return String
     */
    public String rgpdMessage() {
        String result = "";
        JsonObject rgpd = getRGPD();
        if ((rgpd!=null)&&(rgpd.has("message")))
            result = rgpd.get("message").getAsString();
        return result;
    }

    /**
     * Obte si el camp es obligatori
     * @return Boolean
     */
    public Boolean rgpdRequired() {
        JsonObject rgpd = getRGPD();
        return (rgpd!=null)&&(rgpd.has("mustAccept"))&&(rgpd.get("mustAccept").getAsBoolean());
    }

    /**
     * Obte el title del rgpd
     * @return String
     */
    public String rgpdTitle() {
        String result = "";
        JsonObject rgpd = getRGPD();
        if ((rgpd!=null)&&(rgpd.has("title")))
            result = rgpd.get("title").getAsString();
        return result;
    }

    /**
     * Si s'ha de mostrar l'adres.
     * @return Boolean
     */
    public Boolean visibleAddressField() {
        return (mJson!=null)&&(mJson.has("visibleAddress"))&&(mJson.get("visibleAddress").getAsBoolean());
    }

    /**
     * Indicar si es mostra el camp de commentaris
     * @return Boolean
     */
    public Boolean visibleCommentsField() {
        return (mJson!=null)&&(mJson.has("visibleComments"))&&(mJson.get("visibleComments").getAsBoolean());
    }

    /**
     * Obte si s'ha de mostrar el camp del email
     * @return Boolean
     */
    public Boolean visibleEmailField() {
        return (mJson!=null)&&(mJson.has("visibleEmail"))&&(mJson.get("visibleEmail").getAsBoolean());
    }

    /**
     * Mostrar el camp del nom
     * @return Boolean
     */
    public Boolean visibleNameField() {
        return (mJson!=null)&&(mJson.has("visibleName"))&&(mJson.get("visibleName").getAsBoolean());
    }

    /**
     * Obtenir si s'ha de mostrar el telefon
     * @return Boolean
     */
    public Boolean visiblePhoneField() {
        return (mJson!=null)&&(mJson.has("visiblePhone"))&&(mJson.get("visiblePhone").getAsBoolean());
    }

    /**
     * Obtenir si s'ha de mostrar el VAT
     * @return Boolean
     */
    public Boolean visibleVATField() {
        // Reads "visibleIdNumber". Keep it in step with requireVATField.
        return (mJson!=null)&&(mJson.has("visibleIdNumber"))&&(mJson.get("visibleIdNumber").getAsBoolean());
    }
}
