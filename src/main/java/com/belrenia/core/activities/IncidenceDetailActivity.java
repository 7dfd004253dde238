package com.belrenia.core.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Detall d'una incidencia; l'extra "INCIDENCE" es la posicio a la llista
 */
public class IncidenceDetailActivity extends AppCompatActivity
{
}
