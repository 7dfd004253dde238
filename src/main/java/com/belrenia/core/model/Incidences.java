package com.belrenia.core.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Classe que gestiona la llista d'incidencies del ciutada
 */
public class Incidences
{
    /**
     * One shared list. The private constructor prevents any other instance from being created.
     */
    private static final Incidences sInstance = new Incidences();
    private ArrayList<Incidence> mIncidences = new ArrayList<Incidence>();

    /**
     * Obtenir la instancia
     * @return Incidences
     */
    public static Incidences getInstance() {
        return sInstance;
    }

    /**
     * Obte la quantitat d'incidéncies
     * @return int
     */
    public int count()
    {
        return mIncidences.size();
    }

    /**
     * Eliminar una incidencia (no implementat, no fa res)
     * @param i int
     */
    public void delete(int i) {
    }

    /**
     * Obtenir una incidencia
     * @param i int
     * @return Incidence
     */
    public Incidence get(int i)
    {
        return mIncidences.get(i);
    }

    private Incidences(){}

    /**
     * Afegir un array de incidencies
     * @param array JsonArray
     */
    public void setIncidences(JsonArray array)
    {
        // Clearing first makes each call replace the list rather than append to it.
        mIncidences.clear();
        for (int i = 0; i < array.size(); i++) {
            // Null entries are skipped, so an index here may not match the position in the source
            // array.
            JsonObject data = array.get(i).getAsJsonObject();
            if (data != null)
                mIncidences.add( new Incidence(data));
        }
    }

}
