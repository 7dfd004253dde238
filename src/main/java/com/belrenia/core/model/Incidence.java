package com.belrenia.core.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.belrenia.core.model.tools.Tools;

import java.util.ArrayList;

/**
 * Classe per gestionar una incidencia
 */
public class Incidence {

    /**
     * Only the data constructor sets this. The field-by-field constructor leaves it null, so
     * canRespond, changed, getDate, getId and getUser may only be called on instances built from
     * data.
     */
    private JsonObject mData;
    private Double mLongitude;
    private Double mLatitude;
    private String mAddress;
    private String mName;
    private String mEmail;
    private String mPhone;
    private String mNotes;
    private String mVat;
    private Boolean mRgpd;
    private ArrayList<String> mPhotos = new ArrayList<>();
    private ArrayList<PublicNote> mPublicNotes = new ArrayList<>();
    private State mState;
    private JsonObject mType;

    /**
     * Construtor
     * @param data JsonObject
     **/
    public Incidence(JsonObject data)
    {
        mData = data;
        // "type" and "state" are read without a presence check, so the data must contain both.
        mType = mData.get("type").getAsJsonObject();
        mState = new State(mData.get("state").getAsJsonObject());
        if (mData.has("publicNotes"))
        {
            JsonArray array = mData.get("publicNotes").getAsJsonArray();
            for (int i=0;i<array.size();i++)
            {
                // Null entries are skipped, so the note list may be shorter than the source array.
                JsonObject note = array.get(i).getAsJsonObject();
                if (note != null)
                    mPublicNotes.add(new PublicNote(note));
            }
        }
        if (mData.has("photos"))
        {
            JsonArray array = mData.get("photos").getAsJsonArray();
            for (int i=0;i<array.size();i++)
            {
                // Each photo entry adds its "id" appended to a fixed prefix. Entries that come
                // back null are skipped.
                JsonObject item = array.get(i).getAsJsonObject();
                if (item != null)
                    mPhotos.add(Server.PHOTO_URL + item.get("id").getAsString());
            }
        }
        if (mData.has("address")) {
            JsonObject address = mData.get("address").getAsJsonObject();
            JsonObject coord = address.getAsJsonObject("geolocation");
            // Without a geolocation, latitude and longitude stay null, not 0.
            if (coord != null) {
                mLatitude = coord.get("latitude").getAsDouble();
                mLongitude = coord.get("longitude").getAsDouble();
            }
            // A missing street gives an empty string. A missing "address" key leaves mAddress
            // null.
            mAddress = address.has("street") ? address.get("street").getAsString() : "";
        }
    }

    /**
     * Obte el tipus de l'incidencia
     * @return JsonObject
     */
    public JsonObject getType() {
        return mType;
    }

    /**
     * Construtor per defecte
     * @param type JsonObject
     * @param latitude Double
     * @param longitude Double
     * @param name String
     * @param email String
     * @param phone String
     * @param vat String
     * @param rgpd Boolean
     * @param notes String
     * @param address String
     * @param photos ArrayList String
     */
    public Incidence(JsonObject type, Double latitude, Double longitude, String name, String email, String phone,
                     String vat, Boolean rgpd, String notes, String address, ArrayList<String> photos)
    {
        // This constructor sets no data or state, so getState returns null and getPublicNotes
        // returns an empty list.
        mType = type;
        mLatitude=latitude;
        mLongitude=longitude;
        mName=name;
        mEmail=email;
        mPhone=phone;
        mVat=vat;
        mRgpd=rgpd;
        mNotes=notes;
        mAddress=address;
        // The caller's list is stored as is, so later changes to it show up in getPhotos.
        mPhotos=photos;
    }

    /**
     * Indica si es pot respondre
     * @return Boolean
     */
    public Boolean canRespond() {
        return mData.get("publicUserCanRespond").getAsBoolean();
    }

    /**
     * Indicar si s'ha canviat l'estat de l'incidencia
     * @return Boolean
     */
    public Boolean changed() {
        return mData.get("changed").getAsBoolean();
    }

    /**
     * Obtenir l'adreça
     * @return String
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * Obtenir la data de creacio de la incidencia
     * @return String
     */
    public String getDate()
    {
        // The timestamp is cast to long, which drops any fraction before formatting.
        return Tools.timestampToString((long)mData.get("creationDate").getAsDouble());
    }

    /**
     * Obte el correu
     * @return String
     */
    public String getEmail() {
        return mEmail;
    }

    /**
     * Obtenir el id de l'incidencia
     * @return String
     */
    public String getId() {
        return mData.get("id").getAsString();
    }

    /**
     * Obte la latitut
     * @return Double
     */
    public Double getLatitude() {
        return mLatitude;
    }

    /**
     * Obte la longitud
     * @return Double
     */
    public Double getLongitude() {
        return mLongitude;
    }

    public String getName() {
        return mName;
    }

    /**
     * Obte les notes
     * @return String
     */
    public String getNotes() {
        return mNotes;
    }

    /**
     * Obte el numero d'incidencia
     * @return String
     */
    public String getNumber()
    {
        String result = "";
        // For example, number 42 gives "#42". Without data or a "number" key the result is empty.
        if ((mData!=null)&&(mData.has("number")))
            result = "#"+mData.get("number").getAsString();
        return result;
    }

    /**
     * Obtenir el telefon
     * @return String
     */
    public String getPhone() {
        return mPhone;
    }

    /**
     * Obtenir les fotografiea
     * @return ArrayList String
     */
    public ArrayList<String> getPhotos() {
        return mPhotos;
    }

    /**
     * Obte les notes publiques
     * @return ArrayList PublicNote
     */
    public ArrayList<PublicNote> getPublicNotes() {
        return mPublicNotes;
    }

    /**
     * Obte si ha acceptat o no el RGPD
     * @return Boolean
     */
    public Boolean getRgpd() {
        return mRgpd;
    }

    /**
     * Retornar el valor de l'estat
     * @return State
     */
    public State getState()
    {
        return mState;
    }

    /**
     * Obte el tipus de l'incidencia
     * @return String
     */
    public String getTypeName()
    {
        String result = "";
        if ((mType!=null)&&(mType.has("name")))
            result = mType.get("name").getAsString();
        return result;
    }

    /**
     * Obte l'usuari
     * @return User
     */
    public User getUser() {
        // A new User is built on every call.
        return new User(mData.get("user").getAsJsonObject());
    }

    /**
     * Retoranr el IVA
     * @return String
     */
    public String getVat() {
        return mVat;
    }
}
