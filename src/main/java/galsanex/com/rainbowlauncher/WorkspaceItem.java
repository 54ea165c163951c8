/*
 * Keeps one icon's position, square size and heading in degrees, and moves it each frame by
 * SaveManager.velocity, reflecting the heading at the edges. While grabbing is set it does not
 * move, and touchMove centres it under the finger.
 */
package galsanex.com.rainbowlauncher;

import android.graphics.Bitmap;

import java.util.Random;

class WorkspaceItem {
  AppDetails app;
  Bitmap icon;
  float x;
  float y;
  float direction;
  float bitmapScale;
  boolean grabbing;

  WorkspaceItem(AppDetails app, Bitmap icon, float x, float y, float bitmapScale) {
    this.app = app;
    this.x=x;
    this.y=y;
    direction = new Random().nextInt(360);
    this.icon = icon;
    this.bitmapScale = bitmapScale;
    grabbing = false;
  }

  void move(float maxWidth, float maxHeight) {
    if (!grabbing) {
      // Bounce off the edges by reflecting the direction angle
      if (x < 0) {
        x = 0;
        direction = 180 - direction;
      }
      if (x > maxWidth - bitmapScale) {
        x = maxWidth - bitmapScale;
        direction = 180 - direction;
      }
      if (y < 0) {
        y = 0;
        direction = 360 - direction;
      }
      if (y > maxHeight - bitmapScale) {
        y = maxHeight - bitmapScale;
        direction = 360 - direction;
      }
      // The angle is negated, so heading 0 moves the icon left and 90 moves it up, each by
      // velocity pixels per step.
      x -= SaveManager.velocity * Math.cos((Math.PI*direction)/ (-180));
      y += SaveManager.velocity * Math.sin((Math.PI*direction)/ (-180));
    }
  }

  void touchMove(float x, float y) {
    this.x = x - (bitmapScale/2);
    this.y = y - (bitmapScale/2);
  }
}
