package com.belrenia.core.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Pantalla per crear una incidencia nova
 */
public class IncidenceActivity extends AppCompatActivity
{
}
