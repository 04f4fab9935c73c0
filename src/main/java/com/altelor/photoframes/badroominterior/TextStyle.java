package com.altelor.photoframes.badroominterior;

import android.graphics.Color;
import android.graphics.Shader;

/** The style new text stickers get, shared by both editors: font, colour, and a shader that wins over the colour. */
public class TextStyle {
    public static int fontIndex = 0;
    public static int textColor = Color.BLACK;
    public static Shader textShader = null;
}
