/*
 * Checks that a bitmap saved through PreferenceHelper is stored as Base64 text of an image the
 * platform can decode back.
 */
package com.zenlavo.thepathfinders;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.zenlavo.thepathfinders.Extra.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    @Test
    public void aSavedBitmapCanBeReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Uses a 4×3 solid blue bitmap. Pixel (2,1) shows that the colours survived the round
        // trip, and a width of 4 shows that the size did.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        PreferenceHelper.setValuebitmap(context, "logo", bitmap);

        // The stored text is decoded by hand, which pins down the stored format rather than
        // testing a matching reader.
        byte[] png = Base64.decode(PreferenceHelper.getStringValueBitmap(context, "logo"), Base64.DEFAULT);
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(4, saved.getWidth());
        assertEquals(Color.BLUE, saved.getPixel(2, 1));
    }
}
