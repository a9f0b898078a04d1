/*
 * Map markers are tinted only by hue, so the color string is converted to HSV and only its hue
 * value is kept.
 */
package lv.alsaren.TrisPlusKarte;

import android.graphics.Color;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Factory for creating {@link BitmapDescriptor} objects from a color-string.
 */
public final class CustomBitmapDescriptorFactory
{
    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a hex
     * value without the leading #.
     */
    private static float[] getHsvFromColor(String colorString)
    {
        float[] hsvColors = new float[3];
        Color.colorToHSV(Color.parseColor(colorString), hsvColors);
        return hsvColors;
    }

    public static BitmapDescriptor fromColorString(String colorString)
    {
        // Saturation and brightness are dropped: "#FF0000" and "#800000" both give hue 0 and
        // therefore the same red marker.
        return BitmapDescriptorFactory.defaultMarker(getHsvFromColor(colorString)[0]);
    }
}
