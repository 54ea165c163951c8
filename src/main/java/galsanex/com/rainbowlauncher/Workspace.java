/*
 * Animates app icons that drift across the view and bounce off its edges, and lets them be grabbed
 * by touch. init loads the saved items and keeps a reference to SaveManager's own list, so addItem
 * appends to that shared list. Each onDraw draws every icon, steps it once, then posts a redraw
 * after frameRate, which keeps the animation running. onTouchDown marks the topmost hit icon as
 * grabbed, so it is drawn darker and stops moving until onTouchUp.
 */
package galsanex.com.rainbowlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class Workspace extends View {

  List<WorkspaceItem> items;
  Handler handler;
  /**
   * Milliseconds passed to postDelayed between redraws, not frames per second.
   */
  final int frameRate = 2;
  Paint textPaint;
  Paint bitmapPaint;
  Paint grabbingPaint;

  public Workspace(Context context) {
    super(context);
    init();
  }

  public Workspace(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public Workspace(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  void init() {
    handler = new Handler();

    textPaint = new Paint();
    textPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_color));
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setAlpha(1);

    bitmapPaint = new Paint();
    bitmapPaint.setAlpha(255);

    grabbingPaint = new Paint();
    // Multiplying each colour channel by 0x7f roughly halves its brightness, so a grabbed icon
    // looks dimmed.
    grabbingPaint.setColorFilter(new LightingColorFilter(0xff7f7f7f, 0));

    SaveManager.loadWorkspaceItems(getContext());
    items = SaveManager.items;
  }

  public void changeItemOpacity(float percent, int position) {
    // Page 0 fades the icons out as percent rises, for example percent 0.25 gives alpha
    // (int)(0.75*255) = 191, while any other page hides them completely.
    if (position == 0) {
      percent = 1 - percent;
      textPaint.setAlpha((int) (percent * 255));
      bitmapPaint.setAlpha((int) (percent * 255));
    } else {
      textPaint.setAlpha(0);
      bitmapPaint.setAlpha(0);
    }
    invalidate();
  }

  public void addItem(AppDetails app, float x, float y) {
    float bitmapScale = getResources().getDimension(R.dimen.bitmapWidth);
    // The icon is scaled to a square of bitmapWidth pixels.
    Bitmap tempIcon = SaveManager.getBitmap(app.icon, (int) bitmapScale);
    items.add(new WorkspaceItem(app, Bitmap.createScaledBitmap(
        tempIcon, (int) bitmapScale, (int) bitmapScale, true), x, y, bitmapScale));
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    for (WorkspaceItem item : items) {
      if (item.grabbing) {
        canvas.drawBitmap(item.icon, item.x, item.y, grabbingPaint);
      } else {
        canvas.drawBitmap(item.icon, item.x, item.y, bitmapPaint);
      }
      // Motion is advanced inside drawing, so icon speed follows the actual redraw rate.
      item.move(canvas.getWidth(), canvas.getHeight());
    }
    handler.postDelayed(redrawTask, frameRate);
  }

  WorkspaceItem onTouchDown(float x, float y) {
    WorkspaceItem item = null;
    // Scans from the end because later items are drawn on top, so the visible topmost icon is
    // picked. The bounds checks are strict, so a touch exactly on an edge misses.
    for (int counter = items.size()-1; counter >= 0; counter --) {
      item = items.get(counter);
      if (x > item.x
          && x < item.x + item.bitmapScale
          && y > item.y
          && y < item.y + item.bitmapScale) {
        item.grabbing = true;
        return item;
      }
    }
    return null;
  }

  void onTouchMove(float x, float y) {
  }

  /**
   * Releases every item, not only the one returned by onTouchDown.
   */
  void onTouchUp() {
    for (WorkspaceItem item : items) {
      item.grabbing = false;
    }
  }

  private Runnable redrawTask = new Runnable() {
    @Override
    public void run() {
      invalidate();
    }
  };
}
