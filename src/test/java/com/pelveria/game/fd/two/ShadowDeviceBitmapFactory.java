package com.pelveria.game.fd.two;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/** As on a device, decodeResource gives null for an id that is no image instead of throwing. */
@Implements(BitmapFactory.class)
public class ShadowDeviceBitmapFactory extends ShadowBitmapFactory {
  @Implementation
  protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
    try {
      return ShadowBitmapFactory.decodeResource(res, id, options);
    } catch (Resources.NotFoundException e) {
      return null;
    }
  }
}
