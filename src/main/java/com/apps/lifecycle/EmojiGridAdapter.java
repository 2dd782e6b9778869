/*
 * Builds the cells of one page of an emoji grid, 7 columns by 3 rows, laid over the given width
 * and the height minus 111 dp, starting at firstEmojiIndex. Each call creates a new cell holding a
 * centred, square icon. The icon is an emoji drawable, or the delete icon in the page's last slot
 * or the slot just past the final emoji.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lqr.emoji.R;

public class EmojiGridAdapter extends BaseAdapter {
  public Context context;
  public int firstEmojiIndex;
  public final float cellWidth;
  public final float cellHeight;
  public final float iconSize;
  public int gridWidth;
  public int gridHeight;
  public EmojiGridAdapter(Context context, int width, int height, int firstEmojiIndex) {
    this.context = context;
    this.firstEmojiIndex = firstEmojiIndex;
    gridWidth = width;
    gridHeight = height - DisplayUtil.dp2px(111);
    // 7 columns by 3 rows
    cellWidth = gridWidth * 1.0f / 7;
    cellHeight = gridHeight * 1.0f / 3;
    // Icons take 60% of the smaller cell side so they stay square: cells of 100x80 px give 48 px
    // icons.
    iconSize = Math.min(cellWidth * 0.6f, cellHeight * 0.6f);
  }

  @Override
  public int getCount() {
    int last = EmojiManager.getEmojiCount();
    // The page is capped at 21 cells, and the +1 adds a cell past the final emoji for delete: with
    // getEmojiCount() 30 and firstEmojiIndex 20, the count is 11.
    return Math.min(last - firstEmojiIndex + 1, 21);
  }

  @Override
  public Object getItem(int i) {
    return null;
  }

  @Override
  public long getItemId(int i) {
    // The id is the absolute emoji index, not the position within the page.
    return firstEmojiIndex + i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // The passed-in view is not reused, so a new cell is built on every call.
    RelativeLayout layout = new RelativeLayout(context);
    layout.setLayoutParams(new AbsListView.LayoutParams(-1, (int) cellHeight));

    ImageView imageView = new ImageView(context);
    int last = EmojiManager.getEmojiCount();
    int index = firstEmojiIndex + i;
    // The last cell of a page and the cell after the last emoji hold the delete button
    if (i == 20 || index == last) {
      imageView.setBackgroundResource(R.drawable.ic_emoji_del);
    } else if (index < last) {
      String text = null;
      // An index outside emojiList leaves text null, so the cell gets no background.
      if (index >= 0 && index < EmojiManager.emojiList.size()) {
        text = EmojiManager.emojiList.get(index).text;
      }
      imageView.setBackground(text != null ? EmojiManager.getDrawable(context, text) : null);
    }

    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    layoutParams.width = (int) iconSize;
    layoutParams.height = (int) iconSize;
    imageView.setLayoutParams(layoutParams);

    layout.setGravity(Gravity.CENTER);
    layout.addView(imageView);

    return layout;
  }
}
